/*
 * Runs two request slots, each tied to a BinaryStore entry named in storeNames. enqueue puts a
 * request type and a parameter string into a free slot; processPending, called repeatedly, sends
 * it by joining a base URL chosen by type with the parameters, and later takes the reply, decodes
 * it and hands it to a handler chosen by the same type. On timeout, types 0, 1, 50 and 51 move
 * ChannelInfo.baseUrl through ChannelInfo.backupUrls and are sent again, while other types are
 * dropped. The class also holds the user id, user name and session id strings.
 */
package unnamed;

/**
 * 两个通道（passport1/2）的请求队列，按请求类型分派响应，超时则切换后备地址
 */
public class RequestQueue {

    /**
     * Starts empty and is returned by both getUserId and getSession.
     */
    private static String userId = "";

    private static String userName = "";

    private static String sessionId = "";

    /** 两个请求通道的名称 */
    private static String[] storeNames = new String[]{"passport1", "passport2"};
    /** 各通道当前请求的类型 */
    private static byte[] priorities = new byte[]{-1, -1};
    /** 各通道待发送的请求参数 */
    private static String[] pendingData = new String[2];
    /** 各通道是否已发出请求、正在等待响应 */
    private static boolean[] inFlight = new boolean[]{false, false};
    /** 最近一次发出请求的时间 */
    private static long lastSendTime;
    /** 请求超时时间 */
    private static long timeoutMillis = 30000L;

    /** 超时回退时尚可尝试的后备地址 */
    private static String[] fallbackList;
    /**
     * Index in fallbackList of the backup now in use; it starts at 0, is kept across fallback
     * rounds and can be set with setFallbackIndex.
     */
    private static int fallbackIndex;

    /** 清空两个通道的待发送数据和状态 */
    public static void reset() {
        // New arrays mark both slots free; priorities, lastSendTime and any BinaryStore entries
        // are left as they are.
        pendingData = new String[2];
        inFlight = new boolean[]{false, false};
    }

    /**
     * 发出待发送的请求，分派已到达的响应，处理超时
     */
    public static void processPending() {
        // Read once per call and used as the send time; the timeout test below reads the clock
        // again.
        long now = ScreenUtil.currentTime();
        // Each slot goes through send, then reply, then timeout, so a reply that is ready in this
        // pass is taken before the timeout test can drop the request.
        for (int q = 0; q < storeNames.length; q++) {
            // 按请求类型选择基础地址并发出请求
            if (!inFlight[q] && pendingData[q] != null) {
                String baseUrl = ChannelInfo.baseUrl;
                // Type 110 or more uses baseUrl110, 101 to 109 use baseUrl101, 92 uses baseUrl92,
                // 91 to 100 use baseUrl91, and anything up to 90 uses baseUrl. For example, type
                // 95 goes to baseUrl91. Because enqueue stores the type as a byte, a type above
                // 127 wraps to a negative value and gets baseUrl.
                if (priorities[q] >= 110) {
                    baseUrl = ChannelInfo.baseUrl110;
                } else if (priorities[q] > 100) {
                    baseUrl = ChannelInfo.baseUrl101;
                } else if (priorities[q] > 90) {
                    if (priorities[q] == 92) {
                        baseUrl = ChannelInfo.baseUrl92;
                    } else {
                        baseUrl = ChannelInfo.baseUrl91;
                    }
                }

                // do HTTP request.
                baseUrl = baseUrl + pendingData[q];
                // The slot's store name keys the request, and isReady and takeData use the same
                // name to find its reply.
                BinaryStore.putEntry(storeNames[q], baseUrl, null, ChannelInfo.requestParams());
                ScreenUtil.trace(baseUrl);

                // One timestamp serves both slots, so any send restarts the timeout clock for the
                // other slot as well.
                lastSendTime = now;
                inFlight[q] = true;
            }

            // process if response is ready.
            if (BinaryStore.isReady(storeNames[q])) {
                // The slot is freed before dispatch, so a handler that calls enqueue can reuse it
                // at once.
                inFlight[q] = false;
                pendingData[q] = null;

                byte[] res = BinaryStore.takeData(storeNames[q]);
                String html = ScreenUtil.decode(res);

                // The stored type picks the handler. Types 53, 54, 14 and 113, and any type not
                // listed, use up the reply with no effect, and types 110 to 114 act without
                // reading the reply text.
                byte idx = priorities[q];
                if (idx == 0) {
                    LoginScreen.handleLoginResponse(html);
                } else if (idx == 1) {
                    LoginScreen.onRegisterResult(html);
                } else if (idx == 2) {
                    LoginScreen.onPasswordChanged(html);
                } else if (idx == 4) {
                    LoginScreen.onPasswordVerified(html);
                } else if (idx == 25) {
                    LoginScreen.handleActivityMessage(html);
                } else if (idx == 3) {
                    LoginScreen.onFlagReceived(html);
                } else if (idx == 5) {
                    LoginScreen.onSessionTokenReceived(html);
                } else if (idx == 6) {
                    LoginScreen.onContentReceived(html);
                } else if (idx == 7) {
                    LoginScreen.onCharacterListReceived(html);
                } else if (idx == 8) {
                    LoginScreen.onRoleInfoReceived(html);
                } else if (idx == 10) {
                    LoginScreen.onAntiAddictionResult(html);
                } else if (idx == 9) {
                    LoginScreen.loadServerList(html);
                } else if (idx == 18) {
                    LoginScreen.onRequestResultReceived(html);
                } else if (idx == 19){
                    LoginScreen.setBaseUrl(html);
                } else if (idx == 30) {
                    LoginScreen.setExtraInfo(html);
                } else if (idx == 50) {
                    AccountScreen.onResponseType50(html);
                } else if (idx == 51) {
                    AccountScreen.onResponseType51(html);
                } else if (idx == 52) {
                    AccountScreen.onResponseType52(html);
                } else if (idx == 53 || idx == 54) {
                    // 53、54 的响应不处理
                } else if (idx == 55) {
                    AccountScreen.onResponseType55(html);
                } else if (idx == 56) {
                    AccountScreen.onResponseType56(html);
                } else if (idx == 57) {
                    AccountScreen.onResponseType57(html);
                } else if (idx == 58) {
                    AccountScreen.onResponseType58(html);
                } else if (idx == 59) {
                    AccountScreen.onResponseType59(html);
                } else if (idx == 11) {
                    RechargeManager.onTypeList(html);
                } else if (idx == 12) {
                    RechargeManager.onRechargeResult(html);
                } else if (idx == 13) {
                    RechargeManager.onOrderSerial(html);
                } else if (idx == 16) {
                    ArmyScreen.onResponseType16(html);
                } else if (idx == 20) {
                    ChargeApi.handleApiResponse(html);
                } else if (idx == 14) {
                    // 14 的响应不处理
                } else if (idx == 15) {
                    GameStateMachine.onConfirmReply(html);
                } else if (idx == 15) {
                    GameStateMachine.onConfirmReply(html);
                } else if (idx == 17) {
                    RechargeManager.onGatewayUrl(html);
                } else if (idx == 91) {
                    GameScriptManager.parseResourceList(html);
                } else if (idx == 92) {
                    LoginScreen.onUpdateAddressReceived(html);
                } else if (idx == 101) {
                    // The same type 101 goes to the account screen in mode 1 and to the server
                    // list otherwise.
                    if (GameScriptManager.getMode() == 1) {
                        AccountScreen.onResponseType101(html);
                    } else {
                        LoginScreen.onServerListReceived(html);
                    }
                } else if (idx == 102) {
                    LoginScreen.onTransferResult(html);
                } else if (idx == 103){
                    LoginScreen.onResourceUrlReceived(html);
                } else if (idx == 110) {
                    LoginScreen.triggerActivate();
                } else if (idx == 111) {
                    LoginScreen.clearRoleName();
                } else if (idx == 112) {
                    LoginScreen.retryPending();
                } else if (idx == 113) {
                    // 113 的响应不处理
                } else if (idx == 114) {
                    LoginScreen.continuePending();
                } else if (idx == 115) {
                    LoginScreen.onArrivalResult(html);
                }

                // 曾切换过后备地址时通知
                if (fallbackList != null) {
                    GameScriptManager.savePassportUrl();
                }
                fallbackList = null;
            }

            // 请求超时处理
            if (inFlight[q] && ScreenUtil.currentTime() - lastSendTime >= timeoutMillis) {
                // The stored entry is removed so a late reply for this request is not collected.
                BinaryStore.remove(storeNames[q]);

                // 这几类请求超时后切换到后备地址重发
                if (priorities[q] == 0 || priorities[q] == 50 || priorities[q] == 1 || priorities[q] == 51) {
                    // backup base URLs.
                    if (fallbackList == null) {
                        // The copy is made once per round and shrinks as addresses fail.
                        fallbackList = new String[ChannelInfo.backupUrls.length];
                        for (int i = 0; i < ChannelInfo.backupUrls.length; i++) {
                            fallbackList[i] = ChannelInfo.backupUrls[i];
                        }
                    }

                    // 去掉当前失败的地址，取下一个可用的后备地址
                    fallbackList[fallbackIndex] = null;

                    boolean isFinish = true;
                    for (int i = 0; i < fallbackList.length; i++) {
                        if (fallbackList[i] != null) {
                            fallbackIndex = i;
                            isFinish = false;
                            ChannelInfo.baseUrl = fallbackList[i];
                            break;
                        }
                    }
                    // 后备地址都已用尽，放弃该请求
                    if (isFinish) {
                        fallbackList = null;
                        inFlight[q] = false;
                        pendingData[q] = null;
                    } else {
                        // pendingData is kept, so the next pass sends it again to the new baseUrl.
                        inFlight[q] = false; // allow re-send.
                    }
                } else {
                    // Every other type is dropped after a single timeout.
                    inFlight[q] = false;
                    pendingData[q] = null;
                }
            }
        }
    }

    /**
     * 把请求放入空闲的通道
     * @param type 请求类型
     * @param data 拼接在基础地址后的请求参数
     * @return 有空闲通道时为 true
     */
    public static boolean enqueue(int type, String data) {
        // The lowest free slot wins. A slot is free only when it is neither waiting for a reply
        // nor holding unsent data; false means both are busy and the caller must try again.
        for (int i = 0; i < inFlight.length; i++) {
            if (!inFlight[i] && pendingData[i] == null) {
                priorities[i] = (byte)type;
                pendingData[i] = data;
                return true;
            }
        }
        return false;
    }

    public static boolean send(int type, String data) {
        return enqueue(type, data);
    }

    /** 1 while a request waits in a slot or for its reply, else 0. */
    public static int getBlockState() {
        for (int i = 0; i < inFlight.length; i++) {
            if (inFlight[i] || pendingData[i] != null) {
                return 1;
            }
        }
        return 0;
    }

    /** -1 while a request is outstanding, 0 once every slot is free. */
    public static int poll() {
        return getBlockState() == 1 ? -1 : 0;
    }

    public static String getUserId() {
        return userId;
    }

    /** The session parameter of later requests: field 0 of the login (or register) reply. */
    public static String getSession() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
    public static String getSessionId() {
        return sessionId;
    }

    public static int getFallbackIndex() {
        return fallbackIndex;
    }
    public static void setFallbackIndex(int idx) {
        fallbackIndex = idx;
    }

    /**
     * 清除两个通道 passport1/2
     */
    public static void clearStoredPayloads() {
        BinaryStore.remove(storeNames[0]);
        BinaryStore.remove(storeNames[1]);
    }
}
