/*
 * Builds a signed payment request URL from the current recharge selection and hands it to
 * ScreenUtil.openUrl. The query and the signature string are both assembled from the same static
 * fields and RechargeManager state, in the same order. The signature string goes through an HMAC
 * built on CheckCipher's digest, is hex-encoded and is appended as the hmac parameter.
 * RechargeManager's order serial, amount text, entry codes and selected index must all be set
 * before buildSignedUrl runs.
 */
package unnamed;

public final class PaymentSigner {
   private static String signedUrl = "";
   private static String[] answers = new String[]{"", "", "", ""};
   private static String cmd = "";
   private static String reqType = "";
   private static String currency = "";
   private static String productId = "";
   private static String productCat = "";
   private static String productDesc = "";
   private static String callbackUrl = "";
   private static String extraInfo = "";
   private static String needResponse = "";
   private static String hmacKey = "";
   /**
    * Evaluated once, when the class is first loaded, so later changes to ChannelInfo.baseUrl are
    * not seen here.
    */
   private static String baseUrl = ChannelInfo.baseUrl + "pay/yeepay?";
   private static String merchantKey = "MERCHANT_KEY_PLACEHOLDER";
   private static String charset = "UTF-8";

   public static void buildSignedUrl() {
      String query = "p0_Cmd=" + cmd + "" + reqType + "&p2_Order="
                  + RechargeManager.orderSerial + ""
                  + RechargeManager.amountText + "&p4_Cur=" + currency
                  + "&p5_Pid=" + productId + "&p6_Pcat=" + productCat
                  + "&p7_Pdesc=" + productDesc + "&p8_Url=" + buildCheckInfoUrl()
                  + "" + callbackUrl + "" + extraInfo + ""
                  + getAnswer(RechargeManager.entryCodes[RechargeManager.selectedIndex])
                  + "&pr_NeedResponse=" + needResponse;
      // The signature carries the raw values without parameter names, in query order;
      // buildCheckInfoUrl is called a second time here with the same inputs.
      String signature = cmd + reqType + RechargeManager.orderSerial
                  + RechargeManager.amountText + currency + productId
                  + productCat + productDesc + buildCheckInfoUrl() + callbackUrl
                  + extraInfo
                  + getAnswer(RechargeManager.entryCodes[RechargeManager.selectedIndex])
                  + needResponse;
      // hmacMd5 can return null, and string concatenation then writes the text "null" as the hmac
      // value.
      signature = hmacMd5(signature, hmacKey);
      signedUrl = baseUrl + query + "&hmac=" + signature;
      // RechargeManager.selectedIndex must lie inside entryCodes, or the lookups above throw
      // ArrayIndexOutOfBoundsException before anything is opened.
      ScreenUtil.openUrl(signedUrl);
   }

   private static String buildCheckInfoUrl() {
      CheckCipher cipher = new CheckCipher();
      String checkInfo;
      checkInfo = cipher.buildCheckInfo(RechargeManager.orderSerial, RechargeManager.amountText,
                             merchantKey);
      return ChannelInfo.baseUrl + "asset/charge/yeepay.action?checkInfo=" + checkInfo;
   }

   private static String getAnswer(int code) {
      // Codes 2713, 2714 and 2715 pick answers 0 to 2; every other code, for example 0, falls back
      // to answers[3].
      String answer = answers[3];
      if (code == 2713) {
         answer = answers[0];
      } else if (code == 2714) {
         answer = answers[1];
      } else if (code == 2715) {
         answer = answers[2];
      }

      return answer;
   }

   private static String hmacMd5(String data, String key) {
      byte[] innerPad = new byte[64];
      byte[] outerPad = new byte[64];
      byte[] keyBytes;
      byte[] dataBytes;
      try {
         keyBytes = key.getBytes(charset);
         dataBytes = data.getBytes(charset);
      } catch (Exception e) {
         // Reached only if the named charset is unsupported; the platform default encoding is used
         // instead.
         keyBytes = key.getBytes();
         dataBytes = data.getBytes();
      }

      // Each pad is a 64-byte block holding the key bytes XORed with 54 or 92, with the rest
      // filled with the plain constant; a key longer than 64 bytes makes fillBytes throw
      // IllegalArgumentException.
      fillBytes(innerPad, keyBytes.length, 64, (byte)54);
      fillBytes(outerPad, keyBytes.length, 64, (byte)92);
      for (int i = 0; i < keyBytes.length; ++i) {
         innerPad[i] = (byte)(keyBytes[i] ^ 54);
         outerPad[i] = (byte)(keyBytes[i] ^ 92);
      }

      CheckCipher cipher = new CheckCipher();
      // The inner digest covers the inner pad followed by the data, and the outer digest covers
      // the outer pad followed by that inner result.
      byte[] innerHash = cipher.digest(innerPad, innerPad.length, dataBytes, dataBytes.length);
      byte[] mac = cipher.digest(outerPad, outerPad.length, innerHash, innerHash.length);
      if (mac == null) {
         return null;
      } else {
         StringBuffer hex = new StringBuffer(mac.length << 1);
         for (int i = 0; i < mac.length; ++i) {
            // Masking with 255 maps the signed byte to 0..255, and values below 16 get a leading
            // zero so each byte becomes exactly two lowercase hex digits: 10 gives "0a", -1 gives
            // "ff".
            int value = mac[i] & 255;
            if (value < 16) {
               hex.append("0");
            }

            hex.append(Integer.toString(value, 16));
         }

         return hex.toString();
      }
   }

   // 从 from 到 64 填充 value，越界检查同 Arrays.fill
   private static void fillBytes(byte[] bytes, int from, int to, byte value) {
      int length = bytes.length;
      int end = 64;
      int start = from;
      // With end fixed at 64, the 64-byte pads passed here throw only when start is above 64 or
      // below zero.
      if (start > end) {
         throw new IllegalArgumentException("fromIndex(" + start + ") > toIndex(" + end + ")");
      }
      if (start < 0) {
         throw new ArrayIndexOutOfBoundsException(start);
      }
      if (end > length) {
         throw new ArrayIndexOutOfBoundsException(end);
      }
      for (int i = from; i < 64; i++) {
         bytes[i] = value;
      }
   }
}
