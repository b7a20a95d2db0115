package unnamed;

/** MD5 digests for PaymentSigner: the HMAC inner and outer hashes and the check info of the payment callback. */
public class CheckCipher {

    private static final int[] SHIFTS = {
        7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
        5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
        4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
        6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    /** floor(abs(sin(i + 1)) * 2^32) for i = 0..63. */
    private static final int[] SINES = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    /**
     * The check info of the payment callback URL: the hex MD5 of order serial, amount and merchant
     * key, so the server can tell that the callback belongs to this order and amount.
     */
    public String buildCheckInfo(String orderSerial, String amount, String merchantKey) {
        byte[] data;
        String text = "" + orderSerial + amount + merchantKey;
        try {
            data = text.getBytes("UTF-8");
        } catch (Exception e) {
            data = text.getBytes();
        }
        byte[] hash = digest(data, data.length, new byte[0], 0);
        StringBuffer hex = new StringBuffer(32);
        for (int i = 0; i < hash.length; i++) {
            int value = hash[i] & 255;
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toString(value, 16));
        }
        return hex.toString();
    }

    /** The 16-byte MD5 of the first firstLength bytes of first followed by the first secondLength bytes of second. */
    public byte[] digest(byte[] first, int firstLength, byte[] second, int secondLength) {
        int length = firstLength + secondLength;
        // The message, a 0x80 byte, zeros up to 56 mod 64, then the bit length (little-endian).
        int padded = ((length + 8) / 64 + 1) * 64;
        byte[] message = new byte[padded];
        System.arraycopy(first, 0, message, 0, firstLength);
        System.arraycopy(second, 0, message, firstLength, secondLength);
        message[length] = (byte) 0x80;
        long bits = (long) length * 8;
        for (int i = 0; i < 8; i++) {
            message[padded - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int a0 = 0x67452301;
        int b0 = 0xefcdab89;
        int c0 = 0x98badcfe;
        int d0 = 0x10325476;
        int[] words = new int[16];
        for (int block = 0; block < padded; block += 64) {
            for (int i = 0; i < 16; i++) {
                int at = block + 4 * i;
                words[i] = (message[at] & 255) | (message[at + 1] & 255) << 8 | (message[at + 2] & 255) << 16
                        | (message[at + 3] & 255) << 24;
            }
            int a = a0;
            int b = b0;
            int c = c0;
            int d = d0;
            for (int i = 0; i < 64; i++) {
                int f;
                int g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) % 16;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) % 16;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) % 16;
                }
                int sum = a + f + SINES[i] + words[g];
                a = d;
                d = c;
                c = b;
                b = b + (sum << SHIFTS[i] | sum >>> (32 - SHIFTS[i]));
            }
            a0 += a;
            b0 += b;
            c0 += c;
            d0 += d;
        }
        byte[] hash = new byte[16];
        int[] state = {a0, b0, c0, d0};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                hash[4 * i + j] = (byte) (state[i] >>> (8 * j));
            }
        }
        return hash;
    }
}
