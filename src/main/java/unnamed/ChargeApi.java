/*
 * Builds the MyCard charge requests sent through RequestQueue and parses the game server's
 * replies, which handleApiResponse routes by their leading key. The list flow runs in steps. A
 * commonchargeList reply fills the chargeCodes/Names/Ids/Prices cache. For entry code 3402 a
 * billing service list is then requested, and parseChargeList turns its reply into the order
 * arrays, pricing each order from that cache. For 3403 the cache is used as the order list
 * directly. The ingameAuth reply stores gameAuthCode for requestIngameCharge, while the
 * memberlogin and billinglogin replies open a MyCard web page with the returned AuthCode.
 */
package unnamed;

public final class ChargeApi {

	// 提交mycard的ingame授权请求
	private static final String ingameAuthKeys[] = { "ingameAuth" };
	// 提交mycard的会员授权请求
    private static final String memberAuthKeys[] = { "auth", "memberlogin" };
	// mycard金流相关的接口标识
    private static String billingKeys[] =new String[] { "billingauth", "billinglogin","productsQuery", "paymensQueryFor", "paymensQueryForPriceUrl","commonchargeList" };
    
    /**
     * Both are filled together from one commonchargeList reply and are indexed in parallel.
     * parseChargeList looks prices up here by id, so they must be loaded before a billing list
     * reply arrives.
     */
    public static String chargeIds[];
    public static String chargePrices[];
    
    public static String chargeCodes[];
    public static String chargeNames[];
    private static String chargeIdCache[];
    
    /**
     * These are set, either from billing records or by aliasing the charge arrays, just before
     * ChargeScreen.showChargeList is called.
     */
    public static String orderCodes[];
    public static String orderNames[];
    public static String orderIds[];
    public static String orderPrices[];
    
    /**
     * Changes only on a successful ingameAuth reply and is sent as authCode by
     * requestIngameCharge.
     */
    private static String gameAuthCode = "";
	// 按照mycard整理出来的返回码，便于使用中再现
    private static String returnMessages[][] = {
		{"1", "要求成功"},
		{"-11", "錯誤的廠商 ID"},
		{"-12", "廠商 ID與當初申請之 IP 不符"},
		{"-13", "此服務代碼目前無法使用"},
		{"-14", "此服務代碼已超過使用期限 "},
		{"-15", "金額不符 "},
		{"-16", "金額不符 "},
		{"-17", " 商家交易序號重複 "},
		{"-19", "系統發生問題"}
	};

    /**
     * 用于处理游服返回信息
     * 根据游服返回接口不同，区分处理
     */
    public static void handleApiResponse(String returnMsg)
    {
        Display.log("解析请求的api  " + returnMsg);
        Display.log("解析请求的api后的字符串  " + returnMsg);
        
        // 1. ingameAuth 行
        if (returnMsg.startsWith(ingameAuthKeys[0])) {
            // Drops the key and its backquote separator, e.g. "ingameAuth`1`ok`ABC" becomes
            // "1`ok`ABC", which splits into status, message and auth code.
            returnMsg = returnMsg
                    .substring((ingameAuthKeys[0] + "`").length());
            Display.log("解析ingame授权结果：" + returnMsg);

            Painter.showLoading(false);

            String arrgame[] = StringSplitter.split(returnMsg,"`",false);
            // Any status other than "1" shows the server's message and leaves gameAuthCode and
            // flowState unchanged.
            if (!arrgame[0].equals("1")) {
                // 失败时直接弹出返回的错误信息
                Painter.showMessage(arrgame[1]);
                return;
            }
            gameAuthCode = arrgame[2];
            ChargeScreen.showChargeInfo(RechargeManager.selectedIndex);
            RechargeManager.flowState = 1;
            
        }
        // 2. 会员授权行
        else if (returnMsg.startsWith(memberAuthKeys[1])) {
        	// 用户引导到指定网站 进行授权(登入)
            returnMsg = returnMsg
                    .substring((memberAuthKeys[1] + "`").length());
            Display.log("解析会员授权结果：" + returnMsg);

            Painter.showLoading(false);
            
            // The reply is acted on only when it carries a <ReturnMsgNo> tag; otherwise the
            // loading indicator is hidden and nothing else is shown.
            if (returnMsg!=null 
            		&& returnMsg.indexOf("<ReturnMsgNo>")>-1)
            {
            	// extractTagValue returns the text between the tag and its closing form, e.g.
            	// "<ReturnMsgNo>-15</ReturnMsgNo>" gives "-15", which lookupMessage maps to row
            	// 5's text.
            	String returnMsgNo = extractTagValue("<ReturnMsgNo>", returnMsg);
            	if (returnMsgNo.equals(returnMessages[0][0])) 
            	{
            		String authCode = extractTagValue("<ReturnAuthCode>", returnMsg);
                    String authUrl = "AuthCode=" + authCode;
                    authUrl = "https://member.mycard520.com.tw/MemberLoginService?" + authUrl;
                    Display.log("请求会员登陆，跳出网站：" + authUrl);
                    Display.openUrl(authUrl);
                    return;
                } else {
                    // 如果没有找到对应的错误信息，那么用通用错误信息
                    String msg = lookupMessage(returnMsgNo,returnMessages);
                    // lookupMessage returns "" for a code not in the table, e.g. "-18", so the -19
                    // row's text is shown instead.
                    if ("".equals(msg) || msg == null) {
                        msg = returnMessages[8][1];
                    }
                    Painter.showMessage(msg);
                }
            }
            
        }
        // 3. 金流充值行
        else if (returnMsg.startsWith(billingKeys[0])) {
        }
        // 4. 金流授权行
        else if (returnMsg.startsWith(billingKeys[1])) {
            // 用户引导到指定网站 进行授权并充值
            returnMsg = returnMsg.substring(billingKeys[1].length()+1);
            Display.log("解析billing授权结果" + returnMsg);
            String arr[] = null;
            arr = splitFields(4,returnMsg);

            Painter.showLoading(false);
               
            // With fewer than three "|" the later fields stay null. E.g. "0|failed" fills only
            // arr[0], so arr[1] is null and the -19 row's text is shown.
            if( !"1".equals(arr[0]) )
            {
            	// 失败时直接弹出返回的错误信息
            	String errmsg = arr[1];
                if ("".equals(errmsg) || errmsg == null) {
                    errmsg = returnMessages[8][1];
                }
            	Painter.showMessage(errmsg);
                return;
            }
                
            // 提取成功的authCode
            String authCode = arr[3];
            String authUrl = "https://www.mycard520.com.tw/MyCardBilling?AuthCode=" + authCode;
            Display.log("请求billing交易 跳出网站：" + authUrl);
            Display.openUrl(authUrl);
        }
        // 5. 金流服务查询行
        else if (returnMsg.startsWith(billingKeys[2])) {
        }
        // 6. 所有金流服务和金额 行
        else if (returnMsg.startsWith(billingKeys[3])) {
        	// The remainder after the key and one separator is the comma-separated record list
        	// that parseChargeList reads.
        	ChargeApi.parseChargeList(returnMsg.substring(billingKeys[3].length()+1));
        }
        // 7. 所有金流金额的数据 行
        else if (returnMsg.startsWith(billingKeys[5])) {
			Display.log("解析所有金流金额的和对应黄金的数据 还有会员充值的充值列表billing 和会员都要请求:" + returnMsg);
			String dataStr = returnMsg;
			
			// Splits on "@" into five segments. The first begins with the key and is not read; the
			// next four are backquote lists of codes, names, ids and prices, in parallel.
			String datas[] = StringSplitter.split(dataStr,"@",false);
			// 返回数据分为5段时才写入缓存
			if(datas.length == 5) {
				
				// 初始化金流信息
				{
					chargeCodes = StringSplitter.split(datas[1],"`",true);
					chargeNames = StringSplitter.split(datas[2],"`",true);
					// chargeIdCache refers to the same array as chargeIds.
					chargeIds   = chargeIdCache = StringSplitter.split(datas[3],"`",true);
					chargePrices = StringSplitter.split(datas[4],"`",true);
				}
				
				// Entry code 3402 needs a second round trip: the billing list reply comes back
				// through the billingKeys[3] branch into parseChargeList, which prices its records
				// from the arrays just stored. For entry codes other than 3402 and 3403, the cache
				// is stored and no further step runs here.
				if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3402) {
					// 再向游服请求金流服务列表
					ChargeApi.requestBillingChargeList();
					Painter.showWaiting("正在初始化充值類型，請稍等...");
					return;
				}
				
				if (RechargeManager.entryCodes[RechargeManager.selectedIndex] == 3403) {
					// For 3403 the order arrays end up as the very same array objects as the
					// charge arrays, so a write to one shows in the other.
					orderCodes = new String[chargeIds.length];
					orderNames = new String[chargeIds.length];
					orderIds = new String[chargeIds.length];
					orderPrices = new String[chargeIds.length];
					
					orderCodes = chargeCodes;
					orderNames = chargeNames;
					orderIds = chargeIds;
					orderPrices = chargePrices;
					
					Painter.showLoading(false);
					ChargeScreen.showChargeList();
					RechargeManager.flowState = 99;
					return;
				}
			}
			else {
				// Any segment count other than five shows the no-billing message and keeps the
				// previous cache.
				Painter.showLoading(false);
				Painter.showMessage("没有使用的金流");
			}

        }
    }
    
    /**
     * 请求所有金流的金额列表
     */
    public static void requestCommonChargeList()
    {
        // Every mycardapi request shares this path, the user id as session, and target=1,91.
        // chargeType commonchargeList matches billingKeys[5], the branch that fills the charge
        // cache.
        String url = "";
        
        url += "asset/charge/mycardapi.action?session=" + RequestQueue.getUserId();
        url += "&chargeType=" + "commonchargeList";
        url += "&target=1,91";
        
        Display.log("请求billing 金流服务" + url);
        
        RequestQueue.enqueue(20, url);
    }
    
    /**
     * 请求billing的金流服务列表
     */
    public static void requestBillingChargeList()
    {
        String url = "";
        
        // reqType is billingKeys[3], the key that handleApiResponse routes to parseChargeList.
        url += "asset/charge/mycardapi.action?session=" + RequestQueue.getUserId();
        url += "&chargeType=" + "billing";
        url += "&reqType=" + billingKeys[3];
        url += "&target=1,91";
        
        Display.log("请求billing 金流服务" + url);
        
        RequestQueue.enqueue(20, url);
    }
    
    /**
     * Each comma-separated record is split into code, name and id. Its price is taken from the
     * first chargeIds entry with an equal id and stays null when no id matches. A null chargeIds
     * means no commonchargeList reply has been parsed yet.
     */
    private static void parseChargeList(String returnMsg){
    	//typecode|typename|typeid,typecode|typename|typeid,...
    	Display.log("解析billing 金流服务和金额" + returnMsg);
    	
    	String[] charge;
    	// splitChargeRecords returns an empty array for input without a comma, which leads to the
    	// no-billing message instead of a list.
    	if((charge = splitChargeRecords(returnMsg)).length > 0) {
    	//将mycard服务的不同面额的金流名称和金流id截取单个出来对用接口或显示
    		orderCodes = new String[charge.length];
			orderNames = new String[charge.length];
			orderIds = new String[charge.length];
			orderPrices = new String[charge.length];
	    	
	    	for(int i = 0;i<charge.length;i++) {
	    		orderCodes[i] = splitFields(3,charge[i])[0];
	    		orderNames[i] = splitFields(3,charge[i])[1];
	    		orderIds[i] = splitFields(3,charge[i])[2];
	    		// 比较金流id，找出其对用已经初始化的金流金额(缓存)
	    		for(int j = 0;j<chargeIds.length ;j++) {
	    			if(chargeIds[j].equals(orderIds[i])){
	    				orderPrices[i] = chargePrices[j];
	    				break;
	    			}
	    		}
	    	}
	    	
	    	Painter.showLoading(false);
			ChargeScreen.showChargeList();
			RechargeManager.flowState = 99;
			return;
	    	
    	}
    	else {
    		Painter.showLoading(false);
    		Painter.showMessage("沒有使用的金流");
    	}
    }

    /**
     * 根据 服务标识、金流标识，金额确定支付授权信息
     * @param serviceId
     * @param order
     * @param amount
     */
    public static void requestBillingAuth(String serviceId, String order, int amount)
    {
        String url = "";
        
        // Sends billingKeys[1] as reqType, the key whose reply branch opens the MyCard billing
        // page. amount is appended in decimal.
        url += "asset/charge/mycardapi.action?session=" + RequestQueue.getUserId();
        url += "&chargeType=" + "billing";
        url += "&reqType=" + billingKeys[1];
        url += "&serviceId=" + serviceId;
        url += "&order=" + order;
        url += "&amount=" + amount;
        url += "&target=1,91";
        
        Display.log("请求billing授权" + url);
        
        RequestQueue.enqueue(20, url);
    }
    
    public static void requestIngameAuth(String order)
    {
        String url = "";
        // handleApiResponse stores gameAuthCode from an ingameAuth reply, and requestIngameCharge
        // needs that code.
        url += "asset/charge/mycardapi.action?session=" + RequestQueue.getUserId();
        url += "&chargeType=" + "ingame";
        url += "&reqType=" + "memberlogin";
        url += "&order=" + order;
        url += "&target=1,91";
        
        Display.log("请求ingame授权" + url);
        RequestQueue.enqueue(20, url);
    }

    /**
     * 根据用户的session、金流的标识、充值金额 请求会员授权
     * @param order 对应的金流标识
     * @param total 充值的总金额
     */
    public static void requestMemberAuth(String order, int total)
    {
        String url = "";
        
        url += "asset/charge/mycardapi.action?session=" + RequestQueue.getUserId();
        url += "&chargeType=" + "member";
        url += "&amount=" + total;
        url += "&reqType=" + memberAuthKeys[1];
        url += "&order=" + order;
        url += "&target=1,91";
        
        Display.log("请求会员授权" + url);
        
        RequestQueue.enqueue(20, url);
    }
    
    /**
     * Ingame充值接口
     * @param typeId		{金流代碼}
     * @param account		{交易帳號}
     * @param password	{交易密碼}
     * @param order		{商家交易序號}
     */
    public static void requestIngameCharge(String typeId,String account, String password,String order)
    {
        String url = "";
        // Must follow a successful ingameAuth reply, since authCode is taken from gameAuthCode.
        // The server time is sent as gameUser, and the queue id is 12 rather than the 20 used by
        // the other requests.
        url += "asset/charge/mycardingame.action?session=" + RequestQueue.getUserId();
        url += "&typeId=" + typeId;
        url += "&account=" +account;
        url += "&password=" +password;
        url += "&gameUser=" + GameState.getServerTime();
        url += "&authCode=" + gameAuthCode;
        url += "&order=" +order;
        url += "&target=1,91";
        
        // 日志中隐藏密码
        int pwdStart = url.indexOf("&password=") + "&password=".length();
        Display.log("ingame请求充值：" + url.substring(0, pwdStart) + "***"
                + url.substring(pwdStart + String.valueOf(password).length()));
        RequestQueue.enqueue(12, url);
    }
    
    /**
     * 处理mycard 金流返回的字符串，按","拆分到一个String[]数据中
     */
    private static String[] splitChargeRecords(String str) {
			
				// Counts commas from the first ">" up to the second-last character, then cuts one
				// record per comma. The last record runs from the last comma to the first "<"
				// after ">". E.g. "x>a|b|c,d|e|f</y>" gives "a|b|c" and "d|e|f"; without a comma
				// the result is empty.
				int sepCount = 0;
				int index = 0;
				index = str.indexOf(">");
				
				
				for (int i = index; i + 1 < str.length(); i++) {
					String s = str.substring(i, i + 1);
					if (s.equals(",")) {
						sepCount++;
					}
				}

				String[] items = new String[0];
				if (sepCount > 0) {
					items = new String[sepCount + 1];
					int posIndex = 0;
					int posOffset = str.indexOf(">");
					for (int i = str.indexOf(">"); i + 1 < str.length(); i++) {
						String s = str.substring(i, i + 1);
						if (s.equals(",")) {
							posIndex++;
							items[posIndex - 1] = str.substring(posOffset + 1,i);
							posOffset = i;
						}

						if (posIndex == sepCount) {
							// length is the offset of "<" counted from ">", so indexOf(">") +
							// length is the absolute index of that "<".
							int length = str.substring(str.indexOf(">"),str.length()).indexOf("<");
							items[posIndex] = str.substring(posOffset + 1,str.indexOf(">") + length);
							break;
						}
					}
				}

				return items;
			}
    
    /**
     * 处理mycard金额返回的字符串，按"|"拆分到一个String[]数据中
     */
    private static String[] splitFields(int fieldSize, String str) {
        // When a ">" is present, fields start after it and the last ends at the first "<".
        // Otherwise offset stays -1, so the first field starts at index 0 and the last runs to the
        // end of the string. Splitting stops after fieldSize-1 separators, so any later "|" stays
        // inside the last field, and with fewer separators the remaining fields stay null. E.g.
        // splitFields(4, "1|ok||ABC") gives "1", "ok", "", "ABC".
        String fields[] = new String[fieldSize];
        int index = 0;
        int offset = str.indexOf(">");
        if (offset != -1) {
            for (int i = str.indexOf(">"); i + 1 < str.length(); i++) {
                String s = str.substring(i, i + 1);
                if (s.equals("|")) {
                    index++;
                    fields[index - 1] = str.substring(offset + 1, i);
                    offset = i;
                }

                if (index == fields.length - 1) {
                    int length = str.substring(str.indexOf(">"), str.length()).indexOf("<");
                    fields[index] = str.substring(offset + 1, str.indexOf(">") + length);
                    break;
                }

            }

            return fields;
        }

        for (int i = 0; i + 1 < str.length(); i++) {
            String s = str.substring(i, i + 1);
            if (s.equals("|")) {
                index++;
                fields[index - 1] = str.substring(offset + 1, i);
                offset = i;
            }

            if (index == fields.length - 1) {
                fields[index] = str.substring(offset + 1);
                break;
            }
        }

        return fields;
    }
	/**
	 * 提取标签中的值
	 * @param head 开始标签
	 * @param source 源字符串
	 */
	private static String extractTagValue(String head, String source)
	{
		// The closing tag is built by putting "/" after the first character, so "<ReturnAuthCode>"
		// closes with "</ReturnAuthCode>". A missing head gives "".
		String result = "";
		if (source.indexOf(head) > -1)
		{
			result = source.substring(source.indexOf(head) + head.length(), 
					source.indexOf(head.substring(0, 1) + "/" + head.substring(1)));
		}
		return result;
	}
	
	/**
	 * 根据返回的错误码查找对应的错误消息
	 * @param msgNo
	 */
	private static String lookupMessage(String msgNo, String[][] sourceMsgs)
	{
		// Linear search of the first column; the first match wins, and "" means not found.
		String result = "";
		
		// 按照错误码与提示映射汇总进行获取
		for (int idx = 0; idx < sourceMsgs.length; idx++)
		{
			if (msgNo.equals(sourceMsgs[idx][0]))
			{
				result = sourceMsgs[idx][1];
				break;
			}
		}
		
		return result;
	}
	
}
