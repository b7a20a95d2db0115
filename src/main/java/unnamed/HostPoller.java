/*
 * Sends game requests to a fixed list of hosts and handles the responses, keeping at most one open
 * exchange per host. In each pollHosts pass the hosts are walked in order. A free host gets a
 * request from NetSender, stored through BinaryStore, but only while NetSender has pending data. A
 * host with a cached response has it unpacked into groups of packets. A busy host that has waited
 * past timeoutMillis is freed and its cache entry evicted. Each packet goes through
 * NetSender.receive and is then deferred or dispatched by its type to the class that parses it,
 * while hosts, hostBusy and sendTimes share one index per host.
 */
package unnamed;

/**
 * All fields and methods are static, so every caller shares one set of busy flags and send times
 * for the loaded class.
 */
public class HostPoller {
    /**
     * Host names used as the key for BinaryStore.putEntry, isCached, getCached and evictCached. A
     * name's position in this array is its index into hostBusy and sendTimes, and it also sets the
     * order in which hosts are polled.
     */
    private static String[] hosts;
    /**
     * True from the moment a request is stored for the host until its response is handled or the
     * timeout frees it; while true, no new request goes to that host. The field is public, so code
     * elsewhere can read or change it between polls.
     */
    public static boolean[] hostBusy;
    /**
     * The ScreenUtil.currentTime() reading taken right after the last send to each host. It is
     * written only when a request goes out and compared only while the host is busy, so an old
     * value on a free host has no effect.
     */
    private static long[] sendTimes;
    /**
     * Timeout for a busy host, in the units ScreenUtil.currentTime() returns. The check uses >=,
     * so a gap exactly equal to this value already frees the host.
     */
    private static long timeoutMillis;

    static {
        // timeoutMillis is compared against the difference of two ScreenUtil.currentTime() readings.
        HostPoller.timeoutMillis = 30000L;
        // The length of this array fixes how many hosts are polled. The two arrays below are sized
        // from it, so adding or removing a name here is enough to keep all three indexes in step.
        HostPoller.hosts = new String[]{"h1", "h2"};
        // Java zero-fills new arrays, so every host starts free and no request is outstanding when
        // the class is first used.
        HostPoller.hostBusy = new boolean[HostPoller.hosts.length];
        // Entries start at 0 but are only compared while a host is busy, and a host only becomes
        // busy together with a fresh timestamp, so the initial zeros never trigger a timeout.
        HostPoller.sendTimes = new long[HostPoller.hosts.length];
    }

    /**
     * The per-frame network pump (GameStateMachine calls it every frame, also before login and
     * sometimes twice a frame): passport requests first, then the game packet hosts. Both return
     * quickly when nothing is queued or due.
     */
    public static void process() {
        // RequestQueue.processPending runs to completion before pollHosts starts, so the two never
        // interleave within one call.
        RequestQueue.processPending();
        // pollHosts is public and can also be called on its own, which polls the hosts without
        // running RequestQueue first.
        pollHosts();
    }

    /**
     * Each call does at most one send per host and handles at most one response overall. It
     * finishes with NetSender.afterPoll().
     */
    public static void pollHosts() {
        ScreenUtil.currentTime();
        // Read once per call, so every host that sends in this pass uses the same
        // ChannelInfo.gameUrl value, even if a response handler changes that field while the loop
        // is running.
        final String clientInfo = ChannelInfo.gameUrl;
        // Enforces the one-response-per-call limit. Once it is set, later hosts in this pass are
        // still checked for sending and for timeout, but their cached responses wait for a later
        // call.
        boolean responseHandled = false;
        // Hosts are visited in array order, so when several hosts have responses ready, the lowest
        // index is handled in this call and the others one per later call. The bound is
        // hostBusy.length, which the static block makes equal to hosts.length.
        for (int hostIndex = 0; hostIndex < HostPoller.hostBusy.length; ++hostIndex) {
            final String host = HostPoller.hosts[hostIndex];
            // A request goes out only to a host that is not busy, and only while NetSender.pendingCount is
            // positive. The same host can be sent to and have a response handled in one call.
            if (!HostPoller.hostBusy[hostIndex] && NetSender.pendingCount > 0) {
                // The request is stored under the host name, the same key the response and timeout
                // checks use, so a host has at most one open exchange. NetSender.buildBody() is
                // called again for each host that sends in this pass, and pendingCount is read
                // afresh for each host.
                BinaryStore.putEntry(host, clientInfo, NetSender.buildBody(), ChannelInfo.gameHost());
                HostPoller.hostBusy[hostIndex] = true;
                // The timestamp is taken after putEntry returns, so the time spent storing the
                // request does not count toward the timeout.
                HostPoller.sendTimes[hostIndex] = ScreenUtil.currentTime();
            }
            // A cached response is handled whether or not the host is marked busy. Either way the
            // host ends up marked free at the end of this block.
            if (!responseHandled && BinaryStore.isCached(host)) {
                responseHandled = true;
                // Every read below that passes this name advances the same cursor through the
                // response, so the reads must follow the response layout exactly and in order.
                final String respPack = "respPack";
                // loadBytes binds the cached bytes to the name before any read. The reader stays
                // open until closeReader("respPack") runs after the group loop.
                BinaryStore.loadBytes(BinaryStore.getCached(host), respPack);
                // The response starts with a byte count of groups, and each group holds a byte
                // count of packets. The counts are Java bytes, so a value above 127 reads as
                // negative, the loop body does not run and the rest of the response stays unread.
                final byte groupCount = BinaryStore.readByte2(respPack);
                for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                    // Read inside the group loop, so the count for the second group sits right
                    // after the last packet of the first. A count of zero means an empty group,
                    // and the loop moves straight on to the next count.
                    final byte packetCount = BinaryStore.readByte2(respPack);
                    // Set only when a packet ends the session, so the outer loop can stop after
                    // the inner break.
                    boolean stopGroups = false;
                    for (int packetIndex = 0; packetIndex < packetCount; ++packetIndex) {
                        // Packet header layout: a long that is read only to move past it, the
                        // packet id as a long, the data length and the packet type as shorts, and
                        // the deferred flag. Exactly dataLength bytes of data follow.
                        BinaryStore.readLong2(respPack);
                        final long packetId = BinaryStore.readLong2(respPack);
                        final short dataLength = BinaryStore.readShort2(respPack);
                        final short packetType = BinaryStore.readShort2(respPack);
                        final boolean deferred = BinaryStore.readBoolean2(respPack);
                        // Set only by the session-ending types -1, -2, -3 and -4.
                        boolean endSession = false;
                        // dataLength is a signed short. A value of 0 gives an empty array. A
                        // negative value makes this allocation throw NegativeArraySizeException,
                        // which is not caught here, so the reader close and the busy-flag reset at
                        // the end of the block do not run for that call.
                        final byte[] rawData = new byte[dataLength];
                        // The whole data block is read here, so respPack sits at the next packet
                        // header no matter how much of the data a handler below consumes, because
                        // the handlers read from their own reader.
                        BinaryStore.readBytes(respPack, rawData);
                        // Packets go through NetSender.receive before their type is looked at,
                        // whether deferred or not. Its return value, not rawData, is what the
                        // handlers below receive.
                        final byte[] packetData = NetSender.receive(packetId, rawData, deferred);
                        // A deferred packet goes to NetSender.defer with its id and type and is not
                        // dispatched here. It never sets endSession, so it cannot stop the
                        // remaining groups.
                        if (deferred) {
                            // For a deferred packet the value returned by NetSender.receive is not
                            // used here, and no packetExe reader is opened, so there is nothing to
                            // close afterwards.
                            NetSender.defer(packetId, packetType);
                        } else {
                            // Per-packet reader name. It is loaded with packetData only in the
                            // dispatch branch and closed at the end of that branch, before the
                            // next packet reuses the same name.
                            final String execPack = "packetExe";
                            // Types -1, -3 and -4 are handled the same way and differ only in the
                            // value passed to showServiceError. These three and -2 set endSession and never
                            // load execPack, so the release of "packetExe" after the dispatch
                            // chain is not reached for them.
                            if (packetType == -1) {
                                // All three ending types call NetSender.endSession() before checking client
                                // state. -2 does not call it.
                                NetSender.endSession();
                                // When GameScriptManager.getMode() == 1, the path depends on GameStateMachine.getState(). At 71
                                // the AccountScreen path runs; otherwise setState(71) is called
                                // first. Both paths show the same message. Any other client state
                                // only passes the type on to showServiceError.
                                if (GameScriptManager.getMode() == 1 && GameStateMachine.getState() == 71) {
                                    // In state 71 under mode 1, only the account screen is moved:
                                    // page 5, mode 3 and cleared inputs. No logout and no state
                                    // change happen on this path.
                                    AccountScreen.page = 5;
                                    AccountScreen.setMode((byte) 3);
                                    AccountScreen.clearInputs();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else if (GameScriptManager.getMode() == 1) {
                                    // From any other state the order is setState(71), then
                                    // AccountScreen.reset, then GameStateMachine.logout, then the
                                    // dialog, so the client is already on state 71 when the reset
                                    // and the logout run.
                                    GameStateMachine.setState(71);
                                    AccountScreen.reset();
                                    GameStateMachine.logout();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else {
                                    GameStateMachine.showServiceError(-1);
                                }
                                // endSession is set after all three paths of -1, so the loops stop
                                // whichever screen was shown.
                                endSession = true;
                            } else if (packetType == -3) {
                                // -3 repeats the -1 handling line for line, so a change to the
                                // session-ending behaviour has to be made in the -1, -3 and -4
                                // branches alike.
                                NetSender.endSession();
                                if (GameScriptManager.getMode() == 1 && GameStateMachine.getState() == 71) {
                                    AccountScreen.page = 5;
                                    AccountScreen.setMode((byte) 3);
                                    AccountScreen.clearInputs();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else if (GameScriptManager.getMode() == 1) {
                                    GameStateMachine.setState(71);
                                    AccountScreen.reset();
                                    GameStateMachine.logout();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else {
                                    GameStateMachine.showServiceError(-3);
                                }
                                endSession = true;
                            } else if (packetType == -4) {
                                NetSender.endSession();
                                if (GameScriptManager.getMode() == 1 && GameStateMachine.getState() == 71) {
                                    AccountScreen.page = 5;
                                    AccountScreen.setMode((byte) 3);
                                    AccountScreen.clearInputs();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else if (GameScriptManager.getMode() == 1) {
                                    GameStateMachine.setState(71);
                                    AccountScreen.reset();
                                    GameStateMachine.logout();
                                    Painter.showDialog((byte) 0, I18n.translate(2022, "di_\u63d0\u793a\u8d26\u53f7\u5f02\u5e38",
                                                    null),
                                            (byte) 0);
                                } else {
                                    GameStateMachine.showServiceError(-4);
                                }
                                endSession = true;
                            } else if (packetType == -2) {
                                // -2 shows the same text in both client states, through different
                                // Painter overloads (showDialog and showMessage). Only the state other than 1 also calls
                                // GameConfig.t().
                                if (GameScriptManager.getMode() == 1) {
                                    // Mode 1 only shows the dialog. The account screen and the
                                    // game state are left as they are.
                                    Painter.showDialog((byte) 0, "\u670d\u52a1\u5668\u5df2\u4eba\u6ee1\u4e3a\u60a3\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u6216\u5c1d\u8bd5\u5176\u4ed6\u670d\u52a1\u5668\uff01", (byte) 0);
                                } else {
                                    // Outside mode 1, LoginScreen.resetPage runs before the
                                    // message, so the login screen page is reset before the text
                                    // appears.
                                    LoginScreen.resetPage();
                                    Painter.showMessage("\u670d\u52a1\u5668\u5df2\u4eba\u6ee1\u4e3a\u60a3\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u6216\u5c1d\u8bd5\u5176\u4ed6\u670d\u52a1\u5668\uff01");
                                }
                                // -2 does not call NetSender.endSession, yet it still sets the
                                // flag, so the rest of the packets and groups in this response are
                                // skipped just as for -1.
                                endSession = true;
                            } else {
                                // The handlers below receive either this reader name or the
                                // packetData array. Both cover the same bytes, and the reader is
                                // opened even for the handlers that take the array.
                                BinaryStore.loadBytes(packetData, execPack);
                                // -32768 and -32762 go to AccountScreen when GameScriptManager.getMode() == 1
                                // and to GameConfig otherwise.
                                if (packetType == -32768) {
                                    if (GameScriptManager.getMode() == 1) {
                                        // Mode 1 sends the account-login result to AccountScreen
                                        // and other modes send it to LoginScreen. Both take the
                                        // raw array, not the reader.
                                        AccountScreen.onAccountLoginResponse(packetData);
                                    } else {
                                        LoginScreen.onAccountLoginResponse(packetData);
                                    }
                                } else if (packetType == -32763) {
                                    // -32763 and -32765 pass the reader name, so these handlers
                                    // read packetExe from its start.
                                    LoginScreen.onActivationResult(execPack);
                                } else if (packetType == -32765) {
                                    AccountScreen.onSessionLoginResponse(execPack);
                                } else if (packetType == -32767) {
                                    // -32767 skips one leading byte and hands the next long to
                                    // NetSender.dropDeferred. Nothing else in the body is read.
                                    BinaryStore.readByte2(execPack);
                                    final int skipped = 0;
                                    NetSender.dropDeferred(BinaryStore.readLong2(execPack));
                                } else if (packetType == -32766) {
                                    // -32766 and -32764 pass the raw array to LoginScreen.
                                    LoginScreen.onRegisterResponse(packetData);
                                } else if (packetType == -32764) {
                                    LoginScreen.onGameLoginResponse(packetData);
                                } else if (packetType == -32762) {
                                    if (GameScriptManager.getMode() == 1) {
                                        // -32762 follows the same mode split as -32768:
                                        // AccountScreen under mode 1, LoginScreen otherwise.
                                        AccountScreen.onCreateRoleResponse(packetData);
                                    } else {
                                        LoginScreen.handleCreatePlayerResult(packetData);
                                    }
                                } else if (packetType == -32760) {
                                    // Battle.onResultReply is called with the raw array for -32760
                                    // and -32755, and with the reader name for -32752, -32750,
                                    // -32368 and -32366.
                                    Battle.onResultReply(packetData);
                                } else if (packetType == -32758) {
                                    // Both values are read before the branch, so every path below
                                    // sees the reader positioned just after them.
                                    final byte category = BinaryStore.readByte2(execPack);
                                    final byte mode = BinaryStore.readByte2(execPack);
                                    // Category 0 with mode 1 is read and then ignored. Other
                                    // categories go to AccountScreen only when GameScriptManager.getMode() == 1
                                    // and GameStateMachine.getState() == 71. Otherwise they go to AlertScreen
                                    // (country detail) with the mode.
                                    if (category == 0) {
                                        if (mode != 1) {
                                            // Any category-0 mode other than 1, negative values
                                            // included, loads GameConfig's header from the rest of
                                            // the body.
                                            GameConfig.loadHeader(execPack);
                                        }
                                    } else if (GameScriptManager.getMode() == 1 && GameStateMachine.getState() == 71) {
                                        AccountScreen.onCountryData(execPack, mode);
                                    } else {
                                        // Every non-zero category outside the case of mode 1 with
                                        // state 71 lands here, with the mode value already read.
                                        AlertScreen.onCountryDetail(execPack, mode);
                                    }
                                } else if (packetType == -32757) {
                                    // AlertScreen.onJoinResult handles this type unless GameStateMachine.getState() is 4 or 71.
                                    // In those two cases the client state picks the handler.
                                    if (GameStateMachine.getState() != 4 && GameStateMachine.getState() != 71) {
                                        AlertScreen.onJoinResult(execPack);
                                    } else if (GameScriptManager.getMode() == 1) {
                                        // In states 4 and 71 the split is by mode: AccountScreen
                                        // for mode 1, LoginScreen otherwise, both reading from the
                                        // start of the body.
                                        AccountScreen.onCountryReply(execPack);
                                    } else {
                                        LoginScreen.handleServerReply(execPack);
                                    }
                                } else if (packetType == -32755) {
                                    Battle.onResultReply(packetData);
                                } else if (packetType == -32752) {
                                    Battle.onResultReply(execPack);
                                } else if (packetType == -32750) {
                                    Battle.onResultReply(execPack);
                                } else if (packetType == -32748) {
                                    // -32748 and -32746 go to LoginScreen with the reader name.
                                    LoginScreen.onCharacterTableReceived(execPack);
                                } else if (packetType == -32746) {
                                    LoginScreen.onLoginResultReceived(execPack);
                                } else if (packetType == -32736) {
                                    // -32736 hands the whole body to GameState.readResources.
                                    GameState.readResources(execPack);
                                } else if (packetType == -32508) {
                                    // ResourceSync.readAll runs first, so the pending-login check
                                    // after it happens only once the whole packet has been read.
                                    ResourceSync.readAll(execPack);
                                    // GameConfig.i() runs only if GameConfig.h() returns true
                                    // after ResourceSync.readAll has taken the packet.
                                    if (LoginScreen.consumeLoginPending()) {
                                        // LoginScreen.enterGame runs only when consumeLoginPending
                                        // returns true. A -32508 packet that arrives with no login
                                        // pending only updates the synced data.
                                        LoginScreen.enterGame();
                                    }
                                } else if (packetType == -32512) {
                                    // -32512 loads CityBuildMenu goods, while -32511 further down
                                    // goes to MallScreen.
                                    CityBuildMenu.loadGoodsFromServer(execPack);
                                } else if (packetType == -32510) {
                                    CityBuildMenu.applyChargeResult(execPack);
                                } else if (packetType == -32509) {
                                    EffectReset.onRowAction(execPack);
                                } else if (packetType == -32496) {
                                    // GameStateMachine.resetRetryCount() and GameStateMachine.resetCheckTime() run for every -32496 packet. The
                                    // rest of the body is read only when GameStateMachine.getState() is above 4 and
                                    // the mode value is 1. Otherwise the buffer is released with
                                    // the body untouched.
                                    GameStateMachine.resetRetryCount();
                                    GameStateMachine.resetCheckTime();
                                    if (GameStateMachine.getState() > 4) {
                                        // The mode byte is read only above state 4. In states 4
                                        // and below it stays unread along with the rest of the
                                        // body.
                                        final byte mode = BinaryStore.readByte2(execPack);
                                        if (mode == 1) {
                                            // Mode 1 carries a fixed sequence of sections read
                                            // back to back from one reader. Each call starts where
                                            // the previous one stopped, so these calls must stay
                                            // in this order and match the packet layout; inserting
                                            // or removing one shifts every later read.
                                            GameState.readUpdate(execPack);
                                            GameConfig.loadDelta(execPack);
                                            ChatPanel.receiveMessages(execPack);
                                            BattleFlow.applyBattleRecords(execPack, 0, false);
                                            BattleScreen.readOnlineReward(execPack);
                                            BuildingData.readFiefUpdates(execPack);
                                            BuildingData.parseResearchQueue(execPack);
                                            // A UTF string read at this point becomes the Battle
                                            // notice.
                                            Battle.setNotice(BinaryStore.readUtf(execPack));
                                            // A leading flag picks the world section format: true
                                            // reads a full WorldState.load, false reads the status
                                            // part and then the flags part.
                                            if (BinaryStore.readBoolean2(execPack)) {
                                                WorldState.load(execPack);
                                            } else {
                                                WorldState.loadStatus(execPack);
                                                WorldState.loadFlags(execPack);
                                            }
                                            // From here on, single values are read and handed on
                                            // one by one. The boolean read between syncServerTime
                                            // and the anti-addiction values is consumed only to
                                            // keep the position.
                                            FiefNotifier.setStale(BinaryStore.readBoolean2(execPack));
                                            GameStateMachine.syncServerTime(BinaryStore.readLong2(execPack));
                                            BinaryStore.readBoolean2(execPack);
                                            AntiAddictionNotice.setDue(BinaryStore.readBoolean2(execPack));
                                            AntiAddictionNotice.setMode(BinaryStore.readByte2(execPack));
                                            AntiAddictionNotice.setText(BinaryStore.readUtf(execPack));
                                            // SceneHelper receives a byte followed by two shorts,
                                            // in the order of these three calls.
                                            SceneHelper.setFlag(BinaryStore.readByte2(execPack));
                                            SceneHelper.setFirst(BinaryStore.readShort2(execPack));
                                            SceneHelper.setSecond(BinaryStore.readShort2(execPack));
                                            // BattleFlow.updateEntryRating reads its own section
                                            // before the final train-mode byte. It must consume
                                            // exactly that section for GeneralPanel.setTrainMode
                                            // to receive the right value.
                                            BattleFlow.updateEntryRating(execPack);
                                            GeneralPanel.setTrainMode(BinaryStore.readByte2(execPack));
                                        }
                                    }
                                } else if (packetType == -32494) {
                                    // -32494 goes to ChatPanel.onSendResult, separate from the
                                    // chat messages carried inside -32496.
                                    ChatPanel.onSendResult(execPack);
                                } else if (packetType != -32493) {
                                    if (packetType == -32442) {
                                        // -32442 loads GoodsTable items from the body.
                                        GoodsTable.loadServerItems(execPack);
                                    } else if (packetType == -32368) {
                                        Battle.onResultReply(execPack);
                                    } else if (packetType == -32366) {
                                        Battle.onResultReply(execPack);
                                    } else if (packetType == -32448) {
                                        // -32448, -32446, -32444 and -32440 go to EffectReset;
                                        // -32437 and -32435 between them go to
                                        // AlertScreen.onReply.
                                        EffectReset.onPage(execPack);
                                    } else if (packetType == -32446) {
                                        EffectReset.onStatusUse(execPack);
                                    } else if (packetType == -32444) {
                                        EffectReset.onMaterialPack(execPack);
                                    } else if (packetType == -32437) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -32435) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -32440) {
                                        EffectReset.onStatusList(execPack);
                                    } else if (packetType == -32400) {
                                        // -32400 to -32394, in steps of 2, all share
                                        // SceneReset.onReply.
                                        SceneReset.onReply(execPack);
                                    } else if (packetType == -32398) {
                                        SceneReset.onReply(execPack);
                                    } else if (packetType == -32396) {
                                        SceneReset.onReply(execPack);
                                    } else if (packetType == -32394) {
                                        SceneReset.onReply(execPack);
                                    } else if (packetType == -32241) {
                                        // From -32241 to -32186 each type here goes to its own
                                        // CityBuildMenu handler. The order of these branches does
                                        // not follow the numbers.
                                        CityBuildMenu.renameFief(execPack);
                                    } else if (packetType == -32254) {
                                        CityBuildMenu.boostCopper(execPack);
                                    } else if (packetType == -32252) {
                                        CityBuildMenu.boostFood(execPack);
                                    } else if (packetType == -32250) {
                                        CityBuildMenu.applyOrder(execPack);
                                    } else if (packetType == -32240) {
                                        CityBuildMenu.loadItemList(execPack);
                                    } else if (packetType == -32256) {
                                        CityBuildMenu.handleBuild(execPack);
                                    } else if (packetType == -32255) {
                                        CityBuildMenu.processQueue(execPack);
                                    } else if (packetType == -32248) {
                                        CityBuildMenu.useItem(execPack);
                                    } else if (packetType == -32245) {
                                        CityBuildMenu.useSpecialItem(execPack);
                                    } else if (packetType == -32243) {
                                        CityBuildMenu.demolish(execPack);
                                    } else if (packetType == -32195) {
                                        CityBuildMenu.handleSoldierRecruit(execPack);
                                    } else if (packetType == -32184) {
                                        CityBuildMenu.handleSoldierRecruitCount(execPack);
                                    } else if (packetType == -32193) {
                                        CityBuildMenu.handleFiefRefresh(execPack);
                                    } else if (packetType == -32192) {
                                        CityBuildMenu.speedUpBuild(execPack);
                                    } else if (packetType == -32190) {
                                        CityBuildMenu.handleRecruitCancel(execPack);
                                    } else if (packetType == -32188) {
                                        CityBuildMenu.handleTechCancel(execPack);
                                    } else if (packetType == -32213) {
                                        CityBuildMenu.handleDismissResult(execPack);
                                    } else if (packetType == -32212) {
                                        CityBuildMenu.handleGarrisonList(execPack);
                                    } else if (packetType == -32238) {
                                        CityBuildMenu.handleMoveResult(execPack);
                                    } else if (packetType == -32237) {
                                        CityBuildMenu.abandonFief(execPack);
                                    } else if (packetType == -32211) {
                                        CityBuildMenu.handleGarrisonAssign(execPack);
                                    } else if (packetType == -32209) {
                                        CityBuildMenu.handleGarrisonUpdate(execPack);
                                    } else if (packetType == -32208) {
                                        CityBuildMenu.handleCureResult(execPack);
                                    } else if (packetType == -32207) {
                                        CityBuildMenu.buildCureInfo(execPack);
                                    } else if (packetType == -32206) {
                                        CityBuildMenu.applyFiefTables(execPack);
                                    } else if (packetType == -32186) {
                                        CityBuildMenu.handleFiefRelease(execPack);
                                    } else if (packetType == -32182) {
                                        // -32182 and -32181 feed BuildingData. parseResearchQueue
                                        // is also called from inside the -32496 update.
                                        BuildingData.readFiefs(execPack);
                                    } else if (packetType == -32181) {
                                        BuildingData.parseResearchQueue(execPack);
                                    } else if (packetType == -32229) {
                                        // Most types from -32229 to -32139 go to GeneralPanel,
                                        // except -32235 just below, which goes to GeneralCache,
                                        // and -32416, which goes to EffectReset.
                                        GeneralPanel.onGeneralListReply(execPack);
                                    } else if (packetType == -32216) {
                                        GeneralPanel.onRecruitResult(execPack);
                                    } else if (packetType == -32236) {
                                        GeneralPanel.onItemUseReply(execPack);
                                    } else if (packetType == -32235) {
                                        // -32235 is read further only when its first byte is 0,
                                        // and then only modes 0 and 1 go to
                                        // GeneralCache.loadGroup. Any other first byte or mode
                                        // leaves the body unread.
                                        if (BinaryStore.readByte2(execPack) == 0) {
                                            final byte mode = BinaryStore.readByte2(execPack);
                                            if (mode == 0 || mode == 1) {
                                                GeneralCache.loadGroup(mode, execPack);
                                            }
                                        }
                                    } else if (packetType == -32416) {
                                        EffectReset.onFiefList(execPack);
                                    } else if (packetType == -32222) {
                                        GeneralPanel.onTrainingReply(execPack);
                                    } else if (packetType == -32220) {
                                        GeneralPanel.onGeneralDismissAck(execPack);
                                    } else if (packetType == -32180) {
                                        GeneralPanel.onGeneralDismissReply(execPack);
                                    } else if (packetType == -32227) {
                                        GeneralPanel.onPointWashReply(execPack);
                                    } else if (packetType == -32225) {
                                        GeneralPanel.onLoyaltyReply(execPack);
                                    } else if (packetType == -32224) {
                                        GeneralPanel.onAddPointReply(execPack);
                                    } else if (packetType == -32234) {
                                        GeneralPanel.onAddItemReply(execPack);
                                    } else if (packetType == -32232) {
                                        GeneralPanel.onEquipReply(execPack);
                                    } else if (packetType == -32218) {
                                        GeneralPanel.onSoldierAssignReply(execPack);
                                    } else if (packetType == -32221) {
                                        GeneralPanel.onExpInfoReply(execPack);
                                    } else if (packetType == -32219) {
                                        GeneralPanel.onCancelReply(execPack);
                                    } else if (packetType == -32174) {
                                        GeneralPanel.onGeneralEquipReply(execPack);
                                    } else if (packetType == -32176) {
                                        GeneralPanel.onGeneralListRefresh(execPack);
                                    } else if (packetType == -32172) {
                                        GeneralPanel.onGeneralLevelupReply(execPack);
                                    } else if (packetType == -32160) {
                                        GeneralPanel.onSlotReply(execPack);
                                    } else if (packetType == -32158) {
                                        GeneralPanel.onSlotChangeReply(execPack);
                                    } else if (packetType == -32142) {
                                        GeneralPanel.parseExchangeInfo(execPack);
                                    } else if (packetType == -32140) {
                                        GeneralPanel.onFamousBuyResult(execPack);
                                    } else if (packetType == -32136) {
                                        GeneralPanel.onFamousList(execPack);
                                    } else if (packetType == -32138) {
                                        GeneralPanel.parseVisitInfo(execPack);
                                    } else if (packetType == -32144) {
                                        GeneralPanel.parseGeneralList(execPack);
                                    } else if (packetType == -32214) {
                                        GeneralPanel.onGeneralUnequipReply(execPack);
                                    } else if (packetType == -32143) {
                                        GeneralPanel.onFamousStockList(execPack);
                                    } else if (packetType == -32141) {
                                        GeneralPanel.onFamousVisit(execPack);
                                    } else if (packetType == -32139) {
                                        GeneralPanel.onTrainResult(execPack);
                                    } else if (packetType == -32204) {
                                        // -32204, -32197, -32202, -32200 and -32205 go back to
                                        // CityBuildMenu.
                                        CityBuildMenu.handleGeneralResult(execPack);
                                    } else if (packetType == -32197) {
                                        CityBuildMenu.handleGiveUp(execPack);
                                    } else if (packetType == -32202) {
                                        CityBuildMenu.handlePrisonerRelease(execPack);
                                    } else if (packetType == -32200) {
                                        CityBuildMenu.handlePrisonerRescue(execPack);
                                    } else if (packetType == -32205) {
                                        CityBuildMenu.handlePrisonerPersuade(execPack);
                                    } else if (packetType == -32215) {
                                        // -32215 goes to BattleReset.onReply, which many branches
                                        // further down also call.
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31989) {
                                        // Session.onReply is shared by -31989, -31987, -31973 and
                                        // many branches further down.
                                        Session.onReply(execPack);
                                    } else if (packetType == -31987) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31973) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -32480) {
                                        // The mode byte is consumed here, so both handlers start
                                        // reading at the byte after it.
                                        final byte mode = BinaryStore.readByte2(execPack);
                                        // Mode 0 goes to GameState.readPlayer. Any other mode, not only 1,
                                        // goes to FiefService.k.
                                        if (mode == 0) {
                                            GameState.readPlayer(execPack);
                                        } else {
                                            // Any non-zero mode, negative values included, goes to
                                            // FiefService.onPlayerInfo.
                                            FiefService.onPlayerInfo(execPack);
                                        }
                                    } else if (packetType == -31985) {
                                        // FiefService.onReply is also called for -32476, -32474,
                                        // -32478, -31744 and the run from -30720 to -30707.
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -32000) {
                                        final byte mode = BinaryStore.readByte2(execPack);
                                        // -32000 reads a mode byte: 0 goes to Session.onFiefList,
                                        // 1 goes to BattleReset.onTargetPage, and any other value
                                        // leaves the rest of the body unread.
                                        if (mode == 0) {
                                            Session.onFiefList(execPack);
                                        } else if (mode == 1) {
                                            BattleReset.onTargetPage(execPack);
                                        }
                                    } else if (packetType == -31996) {
                                        // -31996 uses the same CityBuildMenu.handleGarrisonUpdate
                                        // as -32209, and -31998 below uses handleGarrisonList like
                                        // -32212.
                                        CityBuildMenu.handleGarrisonUpdate(execPack);
                                    } else if (packetType == -31994) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31995) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31992) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31984) {
                                        final byte mode = BinaryStore.readByte2(execPack);
                                        // -31984 has the same mode split as -32000, except that
                                        // mode 0 goes to FiefService.onRelationList.
                                        if (mode == 0) {
                                            FiefService.onRelationList(execPack);
                                        } else if (mode == 1) {
                                            BattleReset.onTargetPage(execPack);
                                        }
                                    } else if (packetType == -31998) {
                                        CityBuildMenu.handleGarrisonList(execPack);
                                    } else if (packetType == -32476) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -32474) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -32478) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -31744) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -31978) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31976) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31982) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31980) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31968) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31966) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31964) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31962) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31957) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31955) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31952) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31950) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31948) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31936) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31930) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31934) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31932) {
                                        Session.onReply(execPack);
                                    } else if (packetType == -31424) {
                                        // The branches from here through -31972 call
                                        // BattleReset.onReply, except -31452 (onSpeedUp), -31472
                                        // (onAttackOrder), -31488 (onDispatch) and -31486
                                        // (onRecall).
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31422) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31456) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31454) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31450) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31448) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31452) {
                                        BattleReset.onSpeedUp(execPack);
                                    } else if (packetType == -31408) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31406) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -32000) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31392) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31984) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31470) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31390) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31472) {
                                        BattleReset.onAttackOrder(execPack);
                                    } else if (packetType == -31443) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31445) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31488) {
                                        BattleReset.onDispatch(execPack);
                                    } else if (packetType == -31486) {
                                        BattleReset.onRecall(execPack);
                                    } else if (packetType == -31376) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31374) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31372) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31370) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31972) {
                                        BattleReset.onReply(execPack);
                                    } else if (packetType == -31232) {
                                        // -31232 is the only type routed to WarScreen.
                                        WarScreen.onServerReply(execPack);
                                    } else if (packetType == -32492) {
                                        // -32492 to -32481 go to BattleFlow handlers, with -30710
                                        // among them. -30442 further down also calls
                                        // handleCourseReply, like -32483.
                                        BattleFlow.handleMsgReply(execPack);
                                    } else if (packetType == -32490) {
                                        BattleFlow.handleOperateReply(execPack);
                                    } else if (packetType == -32488) {
                                        BattleFlow.handleMsgNotify(execPack);
                                    } else if (packetType == -32486) {
                                        BattleFlow.handleRefresh(execPack);
                                    } else if (packetType == -32483) {
                                        BattleFlow.handleCourseReply(execPack);
                                    } else if (packetType == -30710) {
                                        BattleFlow.handleInitList(execPack);
                                    } else if (packetType == -32481) {
                                        BattleFlow.handleSetLabel(execPack);
                                    } else if (packetType == -32464) {
                                        // -32464 to -32458, in steps of 2, go to BattleScreen.
                                        BattleScreen.onEntryList(execPack);
                                    } else if (packetType == -32462) {
                                        BattleScreen.onEntryDetail(execPack);
                                    } else if (packetType == -32460) {
                                        BattleScreen.onRewardInfo(execPack);
                                    } else if (packetType == -32458) {
                                        BattleScreen.onRewardClaim(execPack);
                                    } else if (packetType == -30976) {
                                        // -30976 goes to TroopScreen; -30974, -30970 and -30972 go
                                        // to BattleManager.
                                        TroopScreen.onResult(execPack);
                                    } else if (packetType == -30974) {
                                        BattleManager.onFightInfo(execPack);
                                    } else if (packetType == -30970) {
                                        BattleManager.onSpectateInfo(execPack);
                                    } else if (packetType == -30972) {
                                        BattleManager.skipResponse(execPack);
                                    } else if (packetType == -31696) {
                                        // From here through -31699 the branches call
                                        // AlertScreen.onReply, except -31740, -31734, -31736,
                                        // -31738, -31712 and -31706, which have their own
                                        // handlers.
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31694) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31700) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31708) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31730) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31740) {
                                        AlertScreen.onCountryList(execPack);
                                    } else if (packetType == -31732) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31734) {
                                        // -31734 is the one type in this run that goes to
                                        // PanelReset.
                                        PanelReset.onCityDetail(execPack);
                                    } else if (packetType == -31736) {
                                        AlertScreen.onMemberPage(execPack);
                                    } else if (packetType == -31738) {
                                        AlertScreen.onCityPage(execPack);
                                    } else if (packetType == -31728) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31722) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31718) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31726) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31724) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31716) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31720) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31715) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31714) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31712) {
                                        // The first value picked one of two handlers; both are a notice
                                        // (UTF text) in this client.
                                        if (BinaryStore.readByte2(execPack) == 0) {
                                            AlertScreen.onNotice(execPack);
                                        } else {
                                            AlertScreen.onNotice(execPack);
                                        }
                                    } else if (packetType == -31710) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31706) {
                                        // This uses the same GameScriptManager.getMode() == 1 and GameStateMachine.getState() ==
                                        // 71 test as the session-ending types to route the packet
                                        // to AccountScreen.
                                        if (GameScriptManager.getMode() == 1 && GameStateMachine.getState() == 71) {
                                            AccountScreen.onCountryUpdate(execPack);
                                        } else {
                                            AlertScreen.onReply(execPack);
                                        }
                                    } else if (packetType == -31702) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31704) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31686) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31690) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31688) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31692) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31684) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31682) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31681) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31662) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31660) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31698) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31680) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31678) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31674) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31672) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31669) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31667) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31665) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31664) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31697) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -31699) {
                                        AlertScreen.onReply(execPack);
                                    } else if (packetType == -32432) {
                                        // -32432 and -32430 share GeneralReplies.onReply.
                                        GeneralReplies.onReply(execPack);
                                    } else if (packetType == -32430) {
                                        GeneralReplies.onReply(execPack);
                                    } else if (packetType == -30720) {
                                        // -30720, -30718, -30716, -30714, -30712 and -30707 all
                                        // call FiefService.onReply.
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -30718) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -30716) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -30714) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -30712) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -30707) {
                                        FiefService.onReply(execPack);
                                    } else if (packetType == -32511) {
                                        // -32511 goes to MallScreen, unlike -32512 near the top,
                                        // which goes to CityBuildMenu.
                                        MallScreen.parseGoods(execPack);
                                    } else if (packetType == -30464) {
                                        // The CampScreen ranking handlers follow the type in steps
                                        // of 2: -30464 calls onRanking0, -30462 calls onRanking1,
                                        // and so on up to onRanking10 at -30444. -30442 goes to
                                        // BattleFlow.handleCourseReply instead, and onRanking11 is
                                        // called for -30440.
                                        CampScreen.onRanking0(execPack);
                                    } else if (packetType == -30460) {
                                        CampScreen.onRanking2(execPack);
                                    } else if (packetType == -30456) {
                                        CampScreen.onRanking4(execPack);
                                    } else if (packetType == -30458) {
                                        CampScreen.onRanking3(execPack);
                                    } else if (packetType == -30462) {
                                        CampScreen.onRanking1(execPack);
                                    } else if (packetType == -30454) {
                                        CampScreen.onRanking5(execPack);
                                    } else if (packetType == -30452) {
                                        CampScreen.onRanking6(execPack);
                                    } else if (packetType == -30442) {
                                        BattleFlow.handleCourseReply(execPack);
                                    } else if (packetType == -30440) {
                                        CampScreen.onRanking11(execPack);
                                    } else if (packetType == -30450) {
                                        CampScreen.onRanking7(execPack);
                                    } else if (packetType == -30448) {
                                        CampScreen.onRanking8(execPack);
                                    } else if (packetType == -30444) {
                                        CampScreen.onRanking10(execPack);
                                    } else if (packetType == -30446) {
                                        CampScreen.onRanking9(execPack);
                                    } else if (packetType == -32384) {
                                        // -32384 to -32373 go to GuideScreen handlers.
                                        GuideScreen.onStage(execPack);
                                    } else if (packetType == -32382) {
                                        GuideScreen.onClaim(execPack);
                                    } else if (packetType == -32380) {
                                        GuideScreen.onDetail(execPack);
                                    } else if (packetType == -32378) {
                                        GuideScreen.onInfo(execPack);
                                    } else if (packetType == -32376) {
                                        GuideScreen.onGoalReached(execPack);
                                    } else if (packetType == -32374) {
                                        GuideScreen.onGoalState(execPack);
                                    } else if (packetType == -32373) {
                                        GuideScreen.onTrigger(execPack);
                                    } else if (packetType == -32744) {
                                        // -32744 loads help text into DialogManager.
                                        DialogManager.onHelpText(execPack);
                                    } else if (packetType == -30432) {
                                        // -30432 to -30424, in steps of 2, share
                                        // CityPanel.onReply.
                                        CityPanel.onReply(execPack);
                                    } else if (packetType == -30430) {
                                        CityPanel.onReply(execPack);
                                    } else if (packetType == -30428) {
                                        CityPanel.onReply(execPack);
                                    } else if (packetType == -30426) {
                                        CityPanel.onReply(execPack);
                                    } else if (packetType == -30424) {
                                        CityPanel.onReply(execPack);
                                    } else if (packetType == -30416) {
                                        // -30416 to -30402 share SceneHelper.onReply.
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30414) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30412) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30410) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30408) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30406) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30405) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30404) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30403) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -30402) {
                                        SceneHelper.onReply(execPack);
                                    } else if (packetType == -32734) {
                                        // -32734 feeds CompanionTourScreen.loadData.
                                        CompanionTourScreen.loadData(execPack);
                                    } else if (packetType == -32761) {
                                        LoginScreen.handleLoginResult(execPack);
                                    } else if (packetType != -8192) {
                                        if (packetType == -8191) {
                                            // -8191 to -8180 call ArmyScreen.onReply. -8186 is not
                                            // among them and reaches the unknown-type log.
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8190) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8189) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8188) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8187) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8185) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8184) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8183) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8182) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8181) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -8180) {
                                            ArmyScreen.onReply(execPack);
                                        } else if (packetType == -32732) {
                                            // -32732 sits inside the -8192 check, but only
                                            // equality with -32732 matters, so its position does
                                            // not change which handler runs.
                                            LoginScreen.onAntiAddictionCheck(execPack);
                                        } else if (packetType == -8176) {
                                            // -8176 to -8168, in steps of 2, go to RewardManager.
                                            RewardManager.parseRewardData(execPack);
                                        } else if (packetType == -8174) {
                                            RewardManager.onRewardClaimed(execPack);
                                        } else if (packetType == -8172) {
                                            RewardManager.onRewardStatus(execPack);
                                        } else if (packetType == -8170) {
                                            RewardManager.onRewardClaimedAlt(execPack);
                                        } else if (packetType == -8168) {
                                            RewardManager.readRewardTimes(execPack);
                                        } else if (packetType == -7680) {
                                            // -7680 to -7673 go to ActiveDegreeMenu, with -7676
                                            // and -7678 sharing onMakeupResponse.
                                            ActiveDegreeMenu.parseResponse(execPack);
                                        } else if (packetType == -7676) {
                                            ActiveDegreeMenu.onMakeupResponse(execPack);
                                        } else if (packetType == -7678) {
                                            ActiveDegreeMenu.onMakeupResponse(execPack);
                                        } else if (packetType == -7674) {
                                            ActiveDegreeMenu.onClaimResponse(execPack);
                                        } else if (packetType == -7673) {
                                            ActiveDegreeMenu.onHuoyeResponse(execPack);
                                        } else if (packetType == -7648) {
                                            // -7648 to -7645 go to VipMenu.
                                            VipMenu.parseVipInfo(execPack);
                                        } else if (packetType == -7647) {
                                            VipMenu.parseVipItem(execPack);
                                        } else if (packetType == -7646) {
                                            VipMenu.parseItemResult(execPack);
                                        } else if (packetType == -7645) {
                                            VipMenu.parseRecordMsg(execPack);
                                        } else if (packetType != -7644) {
                                            if (packetType == -7632) {
                                                // -7632, -7630 and -7626 go to BattleFlow, and -7600
                                                // goes to CityBuildMenu.onHireResult.
                                                BattleFlow.handleListResponse(execPack);
                                            } else if (packetType == -7630) {
                                                BattleFlow.handleDetailResponse(execPack);
                                            } else if (packetType == -7626) {
                                                BattleFlow.readCategories(execPack);
                                            } else if (packetType == -7600) {
                                                CityBuildMenu.onHireResult(execPack);
                                            } else if (packetType == -7584) {
                                                // -7584 to -7568, in steps of 2, go to ArenaMenu.
                                                // The order of these branches does not follow the
                                                // numbers.
                                                ArenaMenu.handleMainInfo(execPack);
                                            } else if (packetType == -7580) {
                                                ArenaMenu.handleShopInfo(execPack);
                                            } else if (packetType == -7576) {
                                                ArenaMenu.handleSolidInfo(execPack);
                                            } else if (packetType == -7582) {
                                                ArenaMenu.handleToplist(execPack);
                                            } else if (packetType == -7578) {
                                                ArenaMenu.handleGenResult(execPack);
                                            } else if (packetType == -7574) {
                                                ArenaMenu.handleTeamLoad(execPack);
                                            } else if (packetType == -7572) {
                                                ArenaMenu.handleChallengeResult(execPack);
                                            } else if (packetType == -7570) {
                                                ArenaMenu.handleBattleResult(execPack);
                                            } else if (packetType == -7568) {
                                                ArenaMenu.handleStrategyChange(execPack);
                                            } else if (packetType == -7566) {
                                                // -7566 hands the reader to ShareDialog.showToast.
                                                ShareDialog.showToast(execPack);
                                            } else {
                                                // Any type not matched above is only logged through
                                                // ScreenUtil.log with the type number appended. Its
                                                // data is left unread, and respPack is unaffected
                                                // because the whole data block was already read into
                                                // rawData.
                                                ScreenUtil.log(new StringBuffer().append("\u672a\u77e5\u54cd\u5e94\u6570\u636e\u5305\uff1apType=").append(packetType).toString());
                                            }
                                        }
                                    }
                                }
                                // Closing here releases packetExe before the next packet loads the
                                // same name. It runs for every dispatched type, including those
                                // with no handler, but is skipped if a handler throws.
                                BinaryStore.closeReader(execPack);
                            }
                            // a session-ending packet skips the rest of its group and the remaining groups
                            if (endSession) {
                                stopGroups = true;
                                break;
                            }
                        }
                    }
                    // The inner break only leaves the packet loop. This second check leaves the
                    // group loop too, so no further counts are read from respPack.
                    if (stopGroups) {
                        break;
                    }
                }
                // Closed with the same literal name loadBytes used, after normal completion or
                // after an early stop caused by a session-ending packet.
                BinaryStore.closeReader("respPack");
                // The host is freed only after its whole response has been processed, so the next
                // pass can send to it again if NetSender still has pending data.
                HostPoller.hostBusy[hostIndex] = false;
            }
            // A host stays busy until its response is handled or until the gap between two
            // ScreenUtil.currentTime() readings reaches timeoutMillis. With the 30000 default, a send stamped
            // at 1000 times out once a reading reaches 31000. This check comes after response
            // handling, so a host whose response was just handled is already free and is not
            // passed to BinaryStore.evictCached.
            if (HostPoller.hostBusy[hostIndex] && ScreenUtil.currentTime() - HostPoller.sendTimes[hostIndex] >= HostPoller.timeoutMillis) {
                // Freeing the host here lets the next pass send to it again. evictCached is called
                // with the host name, the same key the send and the response checks use.
                HostPoller.hostBusy[hostIndex] = false;
                BinaryStore.evictCached(host);
            }
        }
        // NetSender.afterPoll() runs once per call, after every host has been checked, even when nothing
        // was sent or received.
        NetSender.afterPoll();
    }
}
