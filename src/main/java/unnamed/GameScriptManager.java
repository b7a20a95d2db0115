package unnamed;

// 脚本管理器
public class GameScriptManager
{
    // 设置项: [0]模式, [7]聊天泡泡样式, [9]缓存大小档位, [11]缓冲大小档位
    // [0] starts at 1 (direct connection); 0 (auto) probes direct and the JAD's Proxy-Gateway at the first login.
    private static byte[] flags = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Font cache sizes chosen by flags[9], so that flag must stay within 0..2 or the lookup throws
     * ArrayIndexOutOfBoundsException; 20971520 is 20 × 1048576 and 1572864 is 1.5 × 1048576, so a
     * higher flag picks a smaller cache.
     */
    public static final int[] cacheSizes = { 20971520, 3145728, 1572864 };
    /**
     * Font buffer sizes chosen by flags[11], which must stay within 0..3; 153600 is 150 × 1024,
     * and flag 3 selects 0.
     */
    private static int[] bufferSizes = { 153600, 51200, 10240, 0 };
    
    /**
     * Bundled script tables; the entry at index i is kept in record i + 2 of king_script1.34,
     * record 1 being the saved timestamp, so the 22 names use records 2..23 and their order must
     * match the record numbers that parseScriptTable, refreshNotice and loadSentences expect.
     */
    private static String[] scriptFileNames = {
        "scriptItem.sc", 
        "scriptItemEffect.sc", 
        "scriptEquip.sc", 
        "scriptEquipType.sc", 
        "scriptEquipEffect.sc", 
        "scriptBuilding.sc", 
        "scriptTech.sc", 
        "scriptTechEffect.sc", 
        "scriptSoldier.sc", 
        "scriptSkill.sc", 
        "scriptSkillEffect.sc", 
        "scriptRoleProf.sc", 
        "scriptMine.sc", 
        "scriptGuide.sc", 
        "scriptMMhelp.sc", 
        "scriptFreshman.sc", 
        "FAQ.txt", 
        "scriptFB.sc", 
        "scriptFBEvent.sc", 
        "scriptBanyou.sc", 
        "scriptRoleName.sc", 
        "sentence.txt" };
    /**
     * Stays 0 until loadScriptTimestamp or saveScriptTimestamp sets it; refreshNotice and
     * parseScriptTable compare it with the channel's resource date to decide between bundled files
     * and stored records.
     */
    private static long scriptTimestamp;
    /**
     * Null means no list answer has been parsed yet; an empty array means the server answered with
     * nothing to download, a distinction pollDownloadState depends on.
     */
    private static String[] pendingResourceList;
    
    public static long gameTime = 0L;
    /**
     * Fallback name used until loadGameSettings or saveDefaultName replaces it from record 2 of
     * king_game1.330314.
     */
    public static String defaultName = I18n.translate(1189, "di_\u65e0\u540d", null);
    /**
     * Kept in record 2 of king_game1.330314 right after the default name.
     */
    public static short startGold = 128;
    
    /**
     * Rows of four ints stored in record 4 of king_game1.330314: column 0 is an id and columns
     * 1..3 are 0/1 markers set by addEntry.
     */
    static int[][] entries;
    static int entryCount;
    /**
     * Parallel arrays kept in record 5 of king_game1.330314, one id and one flag per item, both
     * itemCount long after loadItems.
     */
    public static short[] itemIds;
    public static boolean[] itemFlags;
    public static int itemCount;
    /**
     * Kept in record 6 of king_game1.330314; true when that record does not exist.
     */
    private static boolean optionEnabled = true;
    
    /**
     * Number of script records in dynamics_scripts1.34 as held in its record 1 header; new scripts
     * are appended at record dynamicCount + 2, so this value must be current before any append.
     */
    private static int dynamicCount = 0;
    /**
     * Set from the record last read by findDynamicScript or loadDynamicScript, or from the last
     * append; -1 means the searched name was not found.
     */
    public static long dynamicTimestamp = -1L;
    private static String dynamicName;
    /**
     * Path segment sent with the download list request and passed to Fonts.download for every
     * file.
     */
    public static String scriptPath;

    static {
        String[] stageScripts = {"1-1-1.sc", "1-1-2.sc", "1-1-3.sc", "1-2-1.sc", "1-2-3.sc", "1-3-1.sc", "1-3-2.sc", "1-3-3.sc",
                "1-3-a.sc", "1-4-1.sc", "1-4-2.sc", "1-4-3.sc", "1-5-1.sc", "1-5-2.sc", "1-5-3.sc", "1-6-1.sc",
                "1-6-2.sc", "1-6-3.sc", "1-7-1.sc", "1-7-2.sc", "1-7-3.sc", "1-8-1.sc", "1-8-3.sc", "1-9-1.sc",
                "1-9-3.sc", "1-10-1.sc", "1-10-2.sc", "1-10-3.sc", "1-11-1.sc", "1-11-2.sc", "1-11-3.sc", "1-12-1.sc",
                "2-1-1.sc", "2-1-3.sc", "2-2-1.sc", "2-2-2.sc", "2-2-3.sc", "2-3-1.sc", "2-3-3.sc", "2-4-1.sc",
                "2-4-3.sc", "2-5-1.sc", "2-5-3.sc", "2-6-1.sc", "2-6-2.sc", "2-6-3.sc", "2-7-1.sc", "2-7-2.sc",
                "2-7-3.sc", "2-8-3.sc", "2-8-12.sc", "2-9-1.sc", "2-9-3.sc", "2-10-1.sc", "2-10-3.sc", "2-11-1.sc",
                "2-11-3.sc", "2-12-1.sc", "2-12-2.sc", "2-12-3.sc", "3-1-1.sc", "3-1-3.sc", "3-2-1.sc", "3-2-3.sc",
                "3-3-1.sc", "3-3-3.sc", "3-4-1.sc", "3-4-3.sc", "3-5-1.sc", "3-5-3.sc", "3-6-1.sc", "3-6-3.sc",
                "3-7-1.sc", "3-7-3.sc", "3-8-1.sc", "3-8-3.sc", "3-9-1.sc", "3-9-3.sc", "3-10-1.sc", "3-10-3.sc",
                "3-11-1.sc", "3-11-3.sc", "3-12-1.sc", "3-12-3.sc", "3-13-1.sc", "3-13-3.sc", "3-14-1.sc", "3-14-2.sc",
                "3-14-3.sc", "4-1-1.sc", "4-1-2.sc", "4-1-3.sc", "4-2-1.sc", "4-2-3.sc", "4-3-1.sc", "4-3-3.sc",
                "4-4-1.sc", "4-4-2.sc", "4-4-3.sc", "4-5-1.sc", "4-5-3.sc", "4-6-1.sc", "4-6-3.sc", "4-7-1.sc",
                "4-7-3.sc", "4-8-1.sc", "4-8-3.sc", "4-9-1.sc", "4-9-2.sc", "4-9-3.sc", "4-10-1.sc", "4-10-3.sc",
                "4-11-1.sc", "4-11-3.sc", "4-12-1.sc", "4-12-3.sc", "4-13-1.sc", "4-13-2.sc", "5-1-1.sc", "5-1-2.sc",
                "5-1-3.sc", "5-2-1.sc", "5-2-3.sc", "5-3-1.sc", "5-3-3.sc", "5-4-1.sc", "5-4-2.sc", "5-4-3.sc",
                "5-5-1.sc", "5-5-3.sc", "5-6-1.sc", "5-6-2.sc", "5-6-3.sc", "5-7-1.sc", "5-7-2.sc", "5-7-3.sc",
                "5-8-1.sc", "5-8-3.sc", "5-9-1.sc", "5-9-3.sc", "5-10-1.sc", "5-10-3.sc"};
    }

    /**
     * Returns the raw stored byte, so values above 127 come back negative.
     */
    public static int getFlag(int index) {
        return flags[index];
    }
    
    /**
     * Only the low 8 bits are kept, and the change reaches storage and the font and mode settings
     * only when saveInfo runs.
     */
    public static void setFlag(int index, int value) {
        flags[index] = (byte)value;
    }
    
    /**
     * Reads the settings from record 2 and applies the mode and font sizes. Record 3 holds a
     * boolean marker. A missing file (a fresh install) is created with its marker like an old one.
     */
    public static void loadInfo() {
        {
            // The file stays open through the marker check and the record 2 read and is closed
            // once, at the end of this block.
            BinaryStore.openFile("king_Info1.35");
            boolean loaded = false;
            byte[] data;
            // Record 3 holds a single boolean; when it is absent, or stored as false, the whole
            // file is treated as unset.
            if (BinaryStore.hasRecord("king_Info1.35", 3)) {
                BinaryStore.loadBytes(data = BinaryStore.readRecord("king_Info1.35", 3), "king_Info1.35");
                loaded = BinaryStore.readBoolean2("king_Info1.35");
                BinaryStore.closeReader("king_Info1.35");
            }
            // Writes the marker before the settings, so the next start takes the branch that reads
            // record 2 instead of this one.
            if (!loaded) {
                BinaryStore.flushFile("king_Info1.35");
                BinaryStore.closeFile("king_Info1.35");
                BinaryStore.createWriter("king_Info1.35");
                BinaryStore.writeBoolean2("king_Info1.35", true);
                data = BinaryStore.toByteArray("king_Info1.35");
                BinaryStore.closeWriter("king_Info1.35");
                BinaryStore.openFile("king_Info1.35");
                BinaryStore.writeRecord("king_Info1.35", 3, data);
                BinaryStore.closeFile("king_Info1.35");
                // Applies the in-memory defaults before saveInfo writes them, so a first start
                // runs with the same values it stores.
                if (flags != null) {
                    BinaryStore.setMode(flags[0]);
                    Fonts.setCacheSize(cacheSizes[flags[9]]);
                    Fonts.setBufferSize(bufferSizes[flags[11]]);
                }
                // Stores the current flags as record 2, then returns without reading it back,
                // since the stored and in-memory values are the same.
                saveInfo();
                return;
            }
            if (BinaryStore.hasRecord("king_Info1.35", 2)) {
                final byte[] data2;
                if ((data2 = BinaryStore.readRecord("king_Info1.35", 2)) != null) {
                    BinaryStore.loadBytes(data2, "king_Info1.35");
                    final byte length = BinaryStore.readByte2("king_Info1.35");
                    // The array keeps at least 13 slots so indices 7, 9 and 11 exist even when a
                    // shorter list was stored; a stored length of 10 yields 13 slots whose last
                    // three stay 0.
                    flags = new byte[(13 > length) ? 13 : length];
                    for (int i = 0; i < length; ++i) {
                        flags[i] = BinaryStore.readByte2("king_Info1.35");
                    }
                    BinaryStore.closeReader("king_Info1.35");
                }
            }
            BinaryStore.closeFile("king_Info1.35");
        }
        // Unlike saveInfo, this path leaves the chat receive style untouched.
        if (flags != null) {
            BinaryStore.setMode(flags[0]);
            Fonts.setCacheSize(cacheSizes[flags[9]]);
            Fonts.setBufferSize(bufferSizes[flags[11]]);
        }
    }
    
    /**
     * Record 2 layout is one length byte followed by that many flag bytes, the same layout
     * loadInfo reads; the length is cast to a byte.
     */
    public static void saveInfo() {
        if (flags != null) {
            BinaryStore.createWriter("king_Info1.35");
            BinaryStore.writeByte2("king_Info1.35", (byte)flags.length);
            for (int i = 0; i < flags.length; ++i) {
                BinaryStore.writeByte2("king_Info1.35", flags[i]);
            }
            final byte[] data = BinaryStore.toByteArray("king_Info1.35");
            BinaryStore.closeWriter("king_Info1.35");
            BinaryStore.openFile("king_Info1.35");
            BinaryStore.writeRecord("king_Info1.35", 2, data);
            BinaryStore.closeFile("king_Info1.35");
        }
        if (flags != null) {
            BinaryStore.setMode(flags[0]);
            Fonts.setCacheSize(cacheSizes[flags[9]]);
            Fonts.setBufferSize(bufferSizes[flags[11]]);
            // Only this method pushes flags[7] to the chat panel, so a style change takes effect
            // once the settings are saved.
            ChatPanel.setReceiveStyle(flags[7]);
        }
    }
    
    /**
     * Returns the stored script timestamp, or 0 when none was ever loaded or saved.
     */
    public static long getServerTimestamp() {
        return scriptTimestamp;
    }
    
    /**
     * Reads the single long in record 1 of king_script1.34; when the file or record is absent,
     * scriptTimestamp keeps its current value.
     */
    public static void loadScriptTimestamp() {
        if (BinaryStore.probeFile("king_script1.34")) {
            BinaryStore.openFile("king_script1.34");
            byte[] data;
            if (BinaryStore.hasRecord("king_script1.34", 1)
                    && (data = BinaryStore.readRecord("king_script1.34", 1)) != null) {
                BinaryStore.loadBytes(data, "king_script1.34");
                scriptTimestamp = BinaryStore.readLong2("king_script1.34");
                BinaryStore.closeReader("king_script1.34");
            }
            BinaryStore.closeFile("king_script1.34");
        }
    }
    
    /**
     * Copies every bundled /script/ file into its record (array index + 2), overwriting what was
     * stored; each reader is closed before the next file is opened.
     */
    public static void loadScripts() {
        for (int i = 0; i < scriptFileNames.length; i++) {
            BinaryStore.loadResource(
                    new StringBuffer().append("/script/").append(scriptFileNames[i]).toString(),
                    scriptFileNames[i]);
            final byte[] data = BinaryStore.readAllBytes(scriptFileNames[i]);
            BinaryStore.closeReader(scriptFileNames[i]);
            storeScriptAt(i, data);
        }
    }
    
    /**
     * Updates the in-memory value first, then rewrites record 1 with the same long that
     * loadScriptTimestamp reads.
     */
    public static void saveScriptTimestamp(final long timestamp) {
        GameScriptManager.scriptTimestamp = timestamp;
        BinaryStore.createWriter("king_script1.34");
        BinaryStore.writeLong2("king_script1.34", timestamp);
        final byte[] data = BinaryStore.toByteArray("king_script1.34");
        BinaryStore.closeWriter("king_script1.34");
        BinaryStore.openFile("king_script1.34");
        BinaryStore.writeRecord("king_script1.34", 1, data);
        BinaryStore.closeFile("king_script1.34");
    }
    
    /**
     * Looks the name up in scriptFileNames; a name not in the list leaves index at -1, so
     * storeScriptAt writes nothing.
     */
    public static void storeScript(final String name, final byte[] data) {
        int index = -1;
        for (int i = 0; i < scriptFileNames.length; i++) {
            if (scriptFileNames[i].equals(name)) {
                index = i;
                break;
            }
        }
        final int scriptIndex = index;
        storeScriptAt(scriptIndex, data);
    }
    
    /**
     * Ignores negative indices; otherwise record index + 2 gets the bytes, so index 0
     * (scriptItem.sc) lands in record 2.
     */
    private static void storeScriptAt(final int index, final byte[] data) {
        if (index >= 0) {
            final int recordIndex = index + 2;
            BinaryStore.openFile("king_script1.34");
            BinaryStore.writeRecord("king_script1.34", recordIndex, data);
            BinaryStore.closeFile("king_script1.34");
        }
    }
    
    static void refreshNotice() {
        // True when the channel's resource date is later than the saved script timestamp; the
        // bundled table is then read instead of the stored record.
        final boolean needsUpdate = ChannelInfo.getResourceDate() > getServerTimestamp();
        if (needsUpdate || BinaryStore.probeFile("king_script1.34")) {
            BinaryStore.openFile("king_script1.34");
            byte[] data;
            if (needsUpdate) {
                // scriptFileNames[20] is scriptRoleName.sc, kept in record 22, the record read by
                // the other branch.
                BinaryStore.loadResource(
                        new StringBuffer().append("/script/").append(scriptFileNames[20]).toString(),
                        "king_script1.34");
            } else if (BinaryStore.hasRecord("king_script1.34", 22)
                    && (data = BinaryStore.readRecord("king_script1.34", 22)) != null) {
                BinaryStore.loadBytes(data, "king_script1.34");
            }
            // Parses whichever source was loaded under the king_script1.34 reader key; both
            // branches load into that same key so the parser needs no other input.
            NameParts.load("king_script1.34");
            BinaryStore.closeReader("king_script1.34");
            BinaryStore.closeFile("king_script1.34");
        }
    }
    
    /**
     * Prefers record 23, where sentence.txt (index 21) is kept, and falls back to the bundled file
     * when that record is absent; either way the bytes go to I18n.init.
     */
    public static void loadSentences() {
        BinaryStore.openFile("king_script1.34");
        byte[] data;
        if (BinaryStore.hasRecord("king_script1.34", 23)) {
            data = BinaryStore.readRecord("king_script1.34", 23);
        } else {
            BinaryStore.loadResource(
                    new StringBuffer().append("/script/").append(scriptFileNames[21]).toString(),
                    scriptFileNames[21]);
            data = BinaryStore.readAllBytes(scriptFileNames[21]);
            BinaryStore.closeReader(scriptFileNames[21]);
        }
        BinaryStore.closeFile("king_script1.34");
        I18n.init(data);
    }
    
    /**
     * Feeds every script table to its parser in array order; the file stays open across all tables
     * and each table's reader is closed at the end of its iteration.
     */
    static void parseScriptTable() {
        // Same rule as refreshNotice: a resource date newer than the saved timestamp means every
        // table is read from its bundled file.
        final boolean needsUpdate = ChannelInfo.getResourceDate() > getServerTimestamp();
        if (needsUpdate || BinaryStore.probeFile("king_script1.34")) {
            BinaryStore.openFile("king_script1.34");
            for (int i = 0; i < scriptFileNames.length; i++) {
                final int recordIndex = i + 2;
                byte[] data;
                // Both sources are loaded under the king_script1.34 key, which is the key every
                // parser below reads from.
                if (needsUpdate) {
                    BinaryStore.loadResource(
                            new StringBuffer().append("/script/").append(scriptFileNames[i])
                            .toString(),
                            "king_script1.34");
                } else if (BinaryStore.hasRecord("king_script1.34", recordIndex)
                        && (data = BinaryStore.readRecord("king_script1.34", recordIndex)) != null) {
                    BinaryStore.loadBytes(data, "king_script1.34");
                }
                // Record numbers map to array indices minus 2, so record 2 is scriptItem.sc and
                // record 22 is scriptRoleName.sc; record 23 (sentence.txt) has no parser here and
                // is only closed, since loadSentences handles it.
                if (recordIndex == 2) {
                    GoodsTable.loadItemScript("king_script1.34");
                } else if (recordIndex == 3) {
                    GoodsTable.loadItemEffectScript("king_script1.34");
                } else if (recordIndex == 4) {
                    SoundCleaner.loadEquipScript("king_script1.34");
                } else if (recordIndex == 5) {
                    SoundCleaner.loadEquipTypeScript("king_script1.34");
                } else if (recordIndex == 6) {
                    SoundCleaner.loadEquipEffectScript("king_script1.34");
                } else if (recordIndex == 7) {
                    BuildingData.loadBuildingScript("king_script1.34");
                } else if (recordIndex == 8) {
                    BuildingData.loadTechScript("king_script1.34");
                } else if (recordIndex == 9) {
                    BuildingData.loadTechEffectScript("king_script1.34");
                } else if (recordIndex == 10) {
                    TroopDefs.loadSoldierScript("king_script1.34");
                } else if (recordIndex == 11) {
                    ProfileData.loadSkillScript("king_script1.34");
                } else if (recordIndex == 12) {
                    ProfileData.loadSkillEffectScript("king_script1.34");
                } else if (recordIndex == 13) {
                    GeneralRegistry.loadRoleProfScript("king_script1.34");
                } else if (recordIndex == 14) {
                    ChargeData.loadHeader("king_script1.34");
                } else if (recordIndex == 15) {
                    AdPanel.loadGuideScript("king_script1.34");
                } else if (recordIndex == 16) {
                    MessageBox.loadHelpScript("king_script1.34");
                } else if (recordIndex == 17) {
                    ReportData.loadFreshmanScript("king_script1.34");
                } else if (recordIndex == 18) {
                    MessageBox.loadFaqScript("king_script1.34");
                } else if (recordIndex == 19) {
                    GuideData.loadFbScript("king_script1.34");
                } else if (recordIndex == 20) {
                    // scriptFBEvent.sc: only ids and names are kept, the rest is skipped
                    String fileName = "king_script1.34";
                    // Layout per entry: short id, UTF name, a byte count of shorts, a second byte
                    // count of shorts, one byte, then a byte count of typed sub-entries. Every
                    // field must be read even when discarded, so the reader stays aligned with the
                    // next entry.
                    final short length = BinaryStore.readShort2("king_script1.34");
                    ScriptIndex.ids = new short[length];
                    ScriptIndex.names = new String[length];
                    for (int iName = 0; iName < length; ++iName) {
                        ScriptIndex.ids[iName] = BinaryStore.readShort2(fileName);
                        ScriptIndex.names[iName] = BinaryStore.readUtf(fileName);
                        // A negative count byte runs no iteration, so such a list reads nothing.
                        byte firstCount = BinaryStore.readByte2(fileName);
                        for (int iList = 0; iList < firstCount; ++iList) {
                            BinaryStore.readShort2(fileName);
                        }
                        byte secondCount = BinaryStore.readByte2(fileName);
                        for (int iList = 0; iList < secondCount; ++iList) {
                            BinaryStore.readShort2(fileName);
                        }
                        // Single byte read and discarded between the two short lists and the typed
                        // entries.
                        BinaryStore.readByte2(fileName);
                        byte entryTotal = BinaryStore.readByte2(fileName);
                        for (int iList = 0; iList < entryTotal; ++iList) {
                            byte entryType;
                            // Type 0 holds pairs of bytes, type 1 pairs of a short and a byte,
                            // type 2 plain shorts; any other type carries no further data, so
                            // nothing more is read for it.
                            if ((entryType = BinaryStore.readByte2(fileName)) == 0) {
                                byte subCount = BinaryStore.readByte2(fileName);
                                for (int iSub = 0; iSub < subCount; ++iSub) {
                                    BinaryStore.readByte2(fileName);
                                    BinaryStore.readByte2(fileName);
                                }
                            } else if (entryType == 1) {
                                byte subCount = BinaryStore.readByte2(fileName);
                                for (int iSub = 0; iSub < subCount; ++iSub) {
                                    BinaryStore.readShort2(fileName);
                                    BinaryStore.readByte2(fileName);
                                }
                            } else if (entryType == 2) {
                                byte subCount = BinaryStore.readByte2(fileName);
                                for (int iSub = 0; iSub < subCount; ++iSub) {
                                    BinaryStore.readShort2(fileName);
                                }
                            }
                        }
                    }
                } else if (recordIndex == 21) {
                    ItemRegistry.loadBanyouScript("king_script1.34");
                } else if (recordIndex == 22) {
                    NameParts.load("king_script1.34");
                }
                // Closed for every table, including record 23, which was loaded but is parsed
                // elsewhere.
                BinaryStore.closeReader("king_script1.34");
            }
            BinaryStore.closeFile("king_script1.34");
        }
    }
    
    /**
     * Hands over the parsed list once and resets the field to null, so a second call returns null
     * until parseResourceList runs again.
     */
    public static String[] takeDownloadList() {
        final String[] list = GameScriptManager.pendingResourceList;
        GameScriptManager.pendingResourceList = null;
        return list;
    }
    
    /**
     * Clears any earlier answer first, so a caller polling takeDownloadList waits for this
     * request's reply.
     */
    static void requestResourceList(final String target) {
        final long now = ChannelInfo.getResourceDate();
        final long timestamp = getServerTimestamp();
        GameScriptManager.pendingResourceList = null;
        final int pageSize = 30;
        // Asks for resources newer than whichever is later, the channel's resource date or the
        // saved script timestamp; with 500 and 700 the request carries date=700.
        final long fromTime = (now > timestamp) ? now : timestamp;
        final String request = new StringBuffer()
                .append("resource/list.action?path=")
                .append(target)
                .append("&pageSize=")
                .append(pageSize)
                .append("&date=")
                .append(fromTime)
                .append("&target=2,3,4,5")
                .toString();
        // Enqueued under request id 91, the same id startResourceDownload uses.
        RequestQueue.enqueue(91, request);
    }
    
    /**
     * "-1", or a reply with four or fewer backtick-separated fields, yields an empty list;
     * otherwise fields 4 onward become the list.
     */
    public static void parseResourceList(final String data) {
        boolean hasEmpty = false;
        if (data.equals("-1")) {
            hasEmpty = true;
        } else {
            // The first four fields are skipped; a reply of 7 fields gives a list of 3 entries
            // taken from fields 4, 5 and 6.
            final String[] parts = StringSplitter.split(data, "`", true);
            if (parts.length > 4) {
                hasEmpty = false;
                final String[] list = new String[parts.length - 4];
                for (int i = 0; i < list.length; i++) {
                    list[i] = parts[i + 4];
                }
                GameScriptManager.pendingResourceList = list;
            } else {
                hasEmpty = true;
            }
        }
        if (hasEmpty) {
            GameScriptManager.pendingResourceList = new String[0];
        }
    }
    
    /**
     * Record 1 holds the account id and a fallback URL index; the index is used only when the id
     * matches the current account and the index lies within backupUrls.
     */
    public static void loadPassportUrl() {
        if (BinaryStore.probeFile("tempPassportUrl")) {
            BinaryStore.openFile("tempPassportUrl");
            byte[] data;
            if (BinaryStore.hasRecord("tempPassportUrl", 1)
                    && (data = BinaryStore.readRecord("tempPassportUrl", 1)) != null) {
                BinaryStore.loadBytes(data, "tempPassportUrl");
                final String host = BinaryStore.readUtf("tempPassportUrl");
                final byte index = BinaryStore.readByte2("tempPassportUrl");
                // The account check keeps an index saved under another account from being applied.
                if (host.equals(PlatformInfo.getAccountId()) && index >= 0
                        && index < ChannelInfo.backupUrls.length) {
                    ChannelInfo.baseUrl = ChannelInfo.backupUrls[index];
                    RequestQueue.setFallbackIndex(index);
                }
                BinaryStore.closeReader("tempPassportUrl");
            }
            BinaryStore.closeFile("tempPassportUrl");
        }
    }
    
    /**
     * Writes the same layout loadPassportUrl reads: account id, then the current fallback index
     * cast to a byte.
     */
    public static void savePassportUrl() {
        BinaryStore.createWriter("tempPassportUrl");
        BinaryStore.writeUtf("tempPassportUrl", PlatformInfo.getAccountId());
        BinaryStore.writeByte2("tempPassportUrl", (byte)RequestQueue.getFallbackIndex());
        final byte[] data = BinaryStore.toByteArray("tempPassportUrl");
        BinaryStore.closeWriter("tempPassportUrl");
        BinaryStore.openFile("tempPassportUrl");
        BinaryStore.writeRecord("tempPassportUrl", 1, data);
        BinaryStore.closeFile("tempPassportUrl");
    }
    
    /**
     * Each record is read only if it exists and is non-null; missing records leave the current
     * values in place.
     */
    public static void loadGameSettings() {
        if (BinaryStore.probeFile("king_game1.330314")) {
            BinaryStore.openFile("king_game1.330314");
            byte[] data;
            if (BinaryStore.hasRecord("king_game1.330314", 1)
                    && (data = BinaryStore.readRecord("king_game1.330314", 1)) != null) {
                BinaryStore.loadBytes(data, "king_game1.330314");
                // Record 1 is one long, the same value saveGameTime writes.
                GameScriptManager.gameTime = BinaryStore.readLong2("king_game1.330314");
                BinaryStore.closeReader("king_game1.330314");
            }
            if (BinaryStore.hasRecord("king_game1.330314", 2)
                    && (data = BinaryStore.readRecord("king_game1.330314", 2)) != null) {
                BinaryStore.loadBytes(data, "king_game1.330314");
                // The leading boolean is read only to reach the name and start gold behind it,
                // matching the layout saveDefaultName writes.
                BinaryStore.readBoolean2("king_game1.330314");
                GameScriptManager.defaultName = BinaryStore.readUtf("king_game1.330314");
                GameScriptManager.startGold = BinaryStore.readShort2("king_game1.330314");
                BinaryStore.closeReader("king_game1.330314");
            }
            if (BinaryStore.hasRecord("king_game1.330314", 3)
                    && (data = BinaryStore.readRecord("king_game1.330314", 3)) != null) {
                BinaryStore.loadBytes(data, "king_game1.330314");
                BinaryStore.readBoolean2("king_game1.330314");
                BinaryStore.closeReader("king_game1.330314");
            }
            // Record 6 is the boolean that loadOption keeps; here it is read and discarded.
            if (BinaryStore.hasRecord("king_game1.330314", 6)
                    && (data = BinaryStore.readRecord("king_game1.330314", 6)) != null) {
                BinaryStore.loadBytes(data, "king_game1.330314");
                BinaryStore.readBoolean2("king_game1.330314");
                BinaryStore.closeReader("king_game1.330314");
            }
            BinaryStore.closeFile("king_game1.330314");
        }
    }
    
    /**
     * Updates the field first, then rewrites record 1 with the same long.
     */
    public static void saveGameTime(final long time) {
        GameScriptManager.gameTime = time;
        BinaryStore.createWriter("king_game1.330314");
        BinaryStore.writeLong2("king_game1.330314", time);
        final byte[] data = BinaryStore.toByteArray("king_game1.330314");
        BinaryStore.closeWriter("king_game1.330314");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 1, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    /**
     * Reads the boolean in record 8, which defaults to true when absent, and then always stores
     * false, so only the first call after the record is created or cleared reports a first setup.
     */
    public static void loadFirstSetupFlag() {
        byte[] data;
        boolean isFirstSetup = true;
        if (BinaryStore.hasRecord("king_game1.330314", 8)
                && (data = BinaryStore.readRecord("king_game1.330314", 8)) != null) {
            String tempKey = "firstsetup";
            BinaryStore.loadBytes(data, tempKey);
            isFirstSetup = BinaryStore.readBoolean2(tempKey);
            BinaryStore.closeReader(tempKey);
        }
        // Published before the record is overwritten, so this call still sees the value that was
        // stored.
        LoginScreen.ready = isFirstSetup;
        String recordName = "firstsetup";
        // Uses its own writer key, separate from the file name, and the resulting bytes go into
        // record 8.
        BinaryStore.createWriter("firstsetup");
        BinaryStore.writeBoolean2(recordName, false);
        data = BinaryStore.toByteArray(recordName);
        BinaryStore.closeWriter(recordName);
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 8, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    public static boolean isJ2meDevice() {
        boolean result = false;
        if (!PlatformInfo.getPlatform().equals("j2me")) {
            return false;
        }
        result = false;
        return result;
    }
    
    /**
     * Record 2 layout: a boolean written as false, the name in UTF, then the start gold as a
     * short; loadGameSettings reads the same order.
     */
    public static void saveDefaultName(final String name, final short startGold) {
        GameScriptManager.defaultName = name;
        GameScriptManager.startGold = startGold;
        BinaryStore.createWriter("king_game1.330314");
        BinaryStore.writeBoolean2("king_game1.330314", false);
        BinaryStore.writeUtf("king_game1.330314", name);
        BinaryStore.writeShort2("king_game1.330314", startGold);
        final byte[] data = BinaryStore.toByteArray("king_game1.330314");
        BinaryStore.closeWriter("king_game1.330314");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 2, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    /**
     * Record 4 layout is an int row count followed by four ints per row; count is how many rows of
     * the given array are in use, and slotIndex is the column to mark with 1.
     */
    public static void addEntry(final int id, final int[][] entries, final int slotIndex,
            final int count) {
        BinaryStore.createWriter("king_game1.330314");
        boolean addedNew = false;
        int enabled = 0;
        for (int i = 0; i < count; i++) {
            // Searches only the first count rows for the id in column 0; enabled ends as 1 only
            // when a match was found.
            if (id == entries[i][0]) {
                enabled = 1;
                break;
            }
            enabled = 0;
        }
        // The id is already present: the given array becomes the shared table, the marker column
        // is set, and the rows are written back out with the unchanged count.
        if (enabled != 0) {
            for (int i = 0; i < count; i++) {
                GameScriptManager.entries = entries;
                GameScriptManager.entries[i][slotIndex] = 1;
                if (i == 0) {
                    BinaryStore.writeInt2("king_game1.330314", count);
                }
                for (int j = 0; j < 4; j++) {
                    BinaryStore.writeInt2(
                            "king_game1.330314", GameScriptManager.entries[i][j]);
                }
            }
        } else {
            // The id is new: every row is copied into a table one row longer and the new row is
            // appended after the last copied row.
            for (int i = 0; i < count; i++) {
                final int newCount = count + 1;
                if (i == 0) {
                    GameScriptManager.entries = new int[newCount][4];
                    BinaryStore.writeInt2("king_game1.330314", newCount);
                }
                for (int j = 0; j < 4; j++) {
                    GameScriptManager.entries[i][j] = entries[i][j];
                    BinaryStore.writeInt2("king_game1.330314", GameScriptManager.entries[i][j]);
                }
                // Runs once, after the last copied row, so the new row is written last; with count
                // 2, id 7 and slotIndex 2 the record gets count 3 and the final row {7, 0, 1, 0}.
                if (i == count - 1 && !addedNew) {
                    GameScriptManager.entries[newCount - 1][0] = id;
                    BinaryStore.writeInt2("king_game1.330314",
                            GameScriptManager.entries[newCount - 1][0]);
                    for (int j = 1; j < 4; j++) {
                        if (j == slotIndex) {
                            GameScriptManager.entries[newCount - 1][j] = 1;
                        } else {
                            GameScriptManager.entries[newCount - 1][j] = 0;
                        }
                        BinaryStore.writeInt2(
                                "king_game1.330314",
                                GameScriptManager.entries[newCount - 1][j]);
                    }
                    addedNew = true;
                }
            }
        }
        final byte[] data = BinaryStore.toByteArray("king_game1.330314");
        BinaryStore.closeWriter("king_game1.330314");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 4, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    /**
     * When record 4 is missing, the table becomes one all-zero row; when the file itself is
     * missing, the current table is left untouched.
     */
    public static void loadEntries() {
        if (BinaryStore.probeFile("king_game1.330314")) {
            BinaryStore.openFile("king_game1.330314");
            if (BinaryStore.hasRecord("king_game1.330314", 4)) {
                byte[] data;
                if ((data = BinaryStore.readRecord("king_game1.330314", 4)) != null) {
                    BinaryStore.loadBytes(data, "king_game1.330314");
                    GameScriptManager.entryCount = BinaryStore
                            .readInt2("king_game1.330314");
                    // The row count comes from the stored int, and every row is read as four ints,
                    // matching the layout addEntry writes.
                    GameScriptManager.entries = new int[GameScriptManager.entryCount][4];
                    for (int i = 0; i < GameScriptManager.entries.length; ++i) {
                        for (int j = 0; j < GameScriptManager.entries[i].length; ++j) {
                            GameScriptManager.entries[i][j] = BinaryStore
                                    .readInt2("king_game1.330314");
                        }
                    }
                    BinaryStore.closeReader("king_game1.330314");
                }
            } else {
                GameScriptManager.entries = new int[1][4];
                GameScriptManager.entryCount = 1;
                for (int k = 0; k < GameScriptManager.entries.length; ++k) {
                    for (int l = 0; l < GameScriptManager.entries[k].length; ++l) {
                        GameScriptManager.entries[k][l] = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Record 5 layout is an int count followed by a short id and a boolean flag per item; both
     * arrays must hold at least count entries.
     */
    public static void saveItems(final boolean[] flags, final int count, final short[] ids) {
        BinaryStore.createWriter("king_game1.330314");
        BinaryStore.writeInt2("king_game1.330314", count);
        GameScriptManager.itemCount = count;
        for (int i = 0; i < GameScriptManager.itemCount; ++i) {
            BinaryStore.writeShort2("king_game1.330314", ids[i]);
            BinaryStore.writeBoolean2("king_game1.330314", flags[i]);
        }
        final byte[] data = BinaryStore.toByteArray("king_game1.330314");
        BinaryStore.closeWriter("king_game1.330314");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 5, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    /**
     * Reads what saveItems writes; a missing record yields one item with id 0 and flag false,
     * while a missing file leaves the arrays untouched.
     */
    public static void loadItems() {
        if (BinaryStore.probeFile("king_game1.330314")) {
            BinaryStore.openFile("king_game1.330314");
            if (BinaryStore.hasRecord("king_game1.330314", 5)) {
                byte[] data;
                if ((data = BinaryStore.readRecord("king_game1.330314", 5)) != null) {
                    BinaryStore.loadBytes(data, "king_game1.330314");
                    GameScriptManager.itemCount = BinaryStore
                            .readInt2("king_game1.330314");
                    GameScriptManager.itemIds = new short[GameScriptManager.itemCount];
                    GameScriptManager.itemFlags = new boolean[GameScriptManager.itemCount];
                    for (int i = 0; i < GameScriptManager.itemCount; ++i) {
                        GameScriptManager.itemIds[i] = BinaryStore
                                .readShort2("king_game1.330314");
                        GameScriptManager.itemFlags[i] = BinaryStore
                                .readBoolean2("king_game1.330314");
                    }
                    BinaryStore.closeReader("king_game1.330314");
                }
            } else {
                GameScriptManager.itemIds = new short[1];
                GameScriptManager.itemFlags = new boolean[1];
                GameScriptManager.itemCount = 1;
                GameScriptManager.itemIds[0] = 0;
                GameScriptManager.itemFlags[0] = false;
            }
        }
    }
    
    public static boolean isOptionEnabled() {
        return GameScriptManager.optionEnabled;
    }
    
    /**
     * Updates the field first, then stores it as the only value in record 6.
     */
    public static void saveOption(final boolean optionEnabled) {
        GameScriptManager.optionEnabled = optionEnabled;
        BinaryStore.createWriter("king_game1.330314");
        BinaryStore.writeBoolean2("king_game1.330314", optionEnabled);
        final byte[] data = BinaryStore.toByteArray("king_game1.330314");
        BinaryStore.closeWriter("king_game1.330314");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.writeRecord("king_game1.330314", 6, data);
        BinaryStore.closeFile("king_game1.330314");
    }
    
    /**
     * A missing record restores the default true; a missing file leaves the current value.
     */
    public static void loadOption() {
        if (BinaryStore.probeFile("king_game1.330314")) {
            BinaryStore.openFile("king_game1.330314");
            if (BinaryStore.hasRecord("king_game1.330314", 6)) {
                byte[] data;
                if ((data = BinaryStore.readRecord("king_game1.330314", 6)) != null) {
                    BinaryStore.loadBytes(data, "king_game1.330314");
                    GameScriptManager.optionEnabled = BinaryStore
                            .readBoolean2("king_game1.330314");
                    BinaryStore.closeReader("king_game1.330314");
                }
            } else {
                GameScriptManager.optionEnabled = true;
            }
        }
    }
    
    /**
     * Scans records 2..dynamicCount+1 for a stored script whose name matches and returns its
     * record number, or -1 when none matches. The header read also refreshes dynamicCount, which
     * later appends depend on.
     */
    public static int findDynamicScript(final String name) {
        if (BinaryStore.probeFile("dynamics_scripts1.34")) {
            BinaryStore.openFile("dynamics_scripts1.34");
            String tempKey = "dynamics_scHead";
            byte[] data;
            BinaryStore.loadBytes(
                    data = BinaryStore.readRecord("dynamics_scripts1.34", 1), tempKey);
            // Record 1 of the dynamics file is a header holding only the script count, rewritten
            // by incrementDynamicCount.
            GameScriptManager.dynamicCount = BinaryStore.readInt2(tempKey);
            BinaryStore.closeReader(tempKey);
            for (int i = 0; i < GameScriptManager.dynamicCount; i++) {
                final int recordIndex = i + 2;
                byte[] recordData;
                // Each script record starts with a UTF name and a long timestamp; a null record is
                // skipped.
                if ((recordData = BinaryStore.readRecord("dynamics_scripts1.34", recordIndex)) != null) {
                    String tempKey2 = "dynamics_sc";
                    BinaryStore.loadBytes(recordData, tempKey2);
                    GameScriptManager.dynamicName = BinaryStore.readUtf(tempKey2);
                    GameScriptManager.dynamicTimestamp = BinaryStore.readLong2(tempKey2);
                    // On a match the name and timestamp stay set from that record, and both reader
                    // and file are closed before returning.
                    if (GameScriptManager.dynamicName != null && GameScriptManager.dynamicName.equals(name)) {
                        BinaryStore.closeReader(tempKey2);
                        BinaryStore.closeFile("dynamics_scripts1.34");
                        return recordIndex;
                    }
                    BinaryStore.closeReader(tempKey2);
                }
            }
            BinaryStore.closeFile("dynamics_scripts1.34");
        }
        // On a miss the searched name is kept with timestamp -1, marking that no stored copy
        // exists.
        GameScriptManager.dynamicName = name;
        GameScriptManager.dynamicTimestamp = -1L;
        return -1;
    }
    
    /**
     * Returns null when the record is absent; otherwise it sets dynamicName and dynamicTimestamp
     * from the record's header and returns the bytes after them.
     */
    public static byte[] loadDynamicScript(final int recordIndex) {
        BinaryStore.openFile("dynamics_scripts1.34");
        final byte[] data = BinaryStore.readRecord("dynamics_scripts1.34", recordIndex);
        BinaryStore.closeFile("dynamics_scripts1.34");
        if (data != null) {
            final String tempKey = "dynamics_sc";
            BinaryStore.loadBytes(data, tempKey);
            GameScriptManager.dynamicName = BinaryStore.readUtf(tempKey);
            GameScriptManager.dynamicTimestamp = BinaryStore.readLong2(tempKey);
            final byte[] scriptData = BinaryStore.readAllBytes(tempKey);
            BinaryStore.closeReader(tempKey);
            return scriptData;
        }
        return null;
    }
    
    /**
     * Bumps the count in memory and rewrites the record 1 header, so the next append goes to the
     * following record number.
     */
    private static void incrementDynamicCount() {
        GameScriptManager.dynamicCount++;
        String tempKey = "dynamics_sc";
        BinaryStore.createWriter("dynamics_sc");
        BinaryStore.writeInt2(tempKey, GameScriptManager.dynamicCount);
        final byte[] data = BinaryStore.toByteArray(tempKey);
        BinaryStore.closeWriter(tempKey);
        BinaryStore.openFile("dynamics_scripts1.34");
        BinaryStore.writeRecord("dynamics_scripts1.34", 1, data);
        BinaryStore.closeFile("dynamics_scripts1.34");
    }
    
    /**
     * Only names with a bundled /script/ resource are stored; an empty or null name, or one
     * without a resource, changes nothing.
     */
    public static void addDynamicScript(final String name) {
        if (name == null || name.equals("")) {
            return;
        }
        if (!BinaryStore
                .hasResource(new StringBuffer().append("/script/").append(name).toString())) {
            return;
        }
        final String tempKey = "dy_script";
        BinaryStore.loadResource(
                new StringBuffer().append("/script/").append(name).toString(), tempKey);
        final byte[] scriptData = BinaryStore.readAllBytes(tempKey);
        BinaryStore.closeReader(tempKey);
        // The stored timestamp is the channel's resource date, not the packed value that
        // pollDownloadState stores.
        final long now = ChannelInfo.getResourceDate();
        final byte[] data = scriptData;
        final long timestamp = now;
        final String scriptName = name;
        final String scriptKey = "dynamics_sc";
        BinaryStore.createWriter(scriptKey);
        BinaryStore.writeUtf(scriptKey, scriptName);
        BinaryStore.writeLong2(scriptKey, timestamp);
        BinaryStore.writeBytes(scriptKey, data);
        final byte[] record = BinaryStore.toByteArray(scriptKey);
        BinaryStore.closeWriter(scriptKey);
        BinaryStore.openFile("dynamics_scripts1.34");
        // Appends at the next free record number, which assumes dynamicCount matches the file
        // header, then updates that header.
        BinaryStore.writeRecord("dynamics_scripts1.34",
                GameScriptManager.dynamicCount + 2, record);
        BinaryStore.closeFile("dynamics_scripts1.34");
        incrementDynamicCount();
        GameScriptManager.dynamicTimestamp = timestamp;
    }
    
    /**
     * Sets up state 1 of the download machine; pollDownloadState must then be called repeatedly to
     * drive it.
     */
    public static void startResourceDownload(final String path, final long timestamp,
            final int retryCount) {
        // Clears the previous run's list so that state 1 waits for this request's answer.
        downloadList = null;
        downloadState = 1;
        final String request = new StringBuffer()
                .append("resource/list.action?path=")
                .append(scriptPath)
                .append("&name=")
                .append(path)
                .append("&pageSize=")
                .append(30)
                .append("&date=")
                .append(timestamp)
                .append("&target=2,3,4,5")
                .toString();
        // Request id 91, like requestResourceList, so the reply reaches the same pending-list
        // field that takeDownloadList reads.
        RequestQueue.enqueue(91, request);
        Painter.showProgress(I18n.translate(1190, "di_\u8054\u7f51\u8d44\u6e90\u7248\u672c", null));
        Painter.setCancelable(false);
        // A 60000 ms dialog timeout, while pollDownloadState gives up on the list after 30000 ms.
        Painter.setTimeout(60000);
        downloadStartTime = GameStateMachine.getCurrentTime();
    }
    
    /**
     * Return codes: -1 still working, 0 every file downloaded and stored, 1 the server listed
     * nothing, 3 timed out with a message shown.
     */
    public static int pollDownloadState() {
        if (downloadState == 1) {
            // Null means no answer has been parsed yet; the list is taken once, so the field is
            // cleared for the next request.
            if ((downloadList = takeDownloadList()) == null) {
                Painter.update();
                if (GameStateMachine.getCurrentTime() - downloadStartTime >= 30000L) {
                    Painter.showMessage(I18n.translate(1191, "di_\u63d0\u793a\u8d44\u6e90\u8d85\u65f6", null));
                    return 3;
                }
            } else {
                // An empty array is the answer parseResourceList gives for "-1" or a short reply,
                // so there is nothing to fetch.
                if (downloadList.length == 0) {
                    return 1;
                }
                final String[] reversed = new String[downloadList.length];
                final String[] fileNames = new String[downloadList.length];
                final int[] offsets = new int[downloadList.length];
                for (int i = 0; i < downloadList.length; ++i) {
                    // reverse the path to find the last '/' and keep the file name after it
                    reversed[i] = "";
                    for (int j = downloadList[i].length() - 1; j >= 0; --j) {
                        reversed[i] = new StringBuffer().append(reversed[i])
                                .append(downloadList[i].substring(j, j + 1)).toString();
                    }
                    // The distance of the first '/' in the reversed text from its start equals the
                    // distance of the last '/' from the end; for "a/bc.sc" (length 7) the reversed
                    // text has '/' at 5, so the offset is 2 and the name is "bc.sc". Every entry
                    // must therefore contain a '/'.
                    offsets[i] = downloadList[i].length() - reversed[i].indexOf("/");
                    fileNames[i] = downloadList[i].substring(offsets[i],
                            downloadList[i].length());
                }
                downloadList = fileNames;
                Painter.showProgress(I18n.translate(
                        1192,
                        "re_\u8054\u7f51\u66f4\u65b0\u811a\u672c",
                        new String[][] { { "\u811a\u672c\u6570",
                            new StringBuffer().append("0/").append(downloadList.length).toString() } }));
                Painter.setCancelable(false);
                // The dialog allows 40 s per file, while state 2 itself gives up after 30 s per
                // file.
                Painter.setTimeout(downloadList.length * 40 * 1000);
                downloadState = 2;
                downloadStartTime = GameStateMachine.getCurrentTime();
                downloadedData = new byte[downloadList.length][];
            }
        } else if (downloadState == 2) {
            Painter.update();
            // The limit grows with the list: 4 files allow 120000 ms from the moment state 2
            // started.
            if (GameStateMachine.getCurrentTime() - downloadStartTime >= downloadList.length * 30 * 1000) {
                Painter.showMessage(I18n.translate(1193, "di_\u63d0\u793a\u4e0b\u8d44\u8d85\u65f6", null));
                return 3;
            }
            int downloadedCount = 0;
            for (int i = 0; i < downloadList.length; ++i) {
                // Each poll retries only the files still missing, so one already downloaded is not
                // fetched again.
                if (downloadedData[i] == null) {
                    downloadedData[i] = Fonts.download(ChannelInfo.resourceUrl, scriptPath,
                            downloadList[i], false);
                }
                if (downloadedData[i] != null) {
                    ++downloadedCount;
                }
            }
            Painter.setProgressText(I18n.translate(
                    1192,
                    "re_\u8054\u7f51\u66f4\u65b0\u811a\u672c",
                    new String[][] { { "\u811a\u672c\u6570",
                        new StringBuffer().append(downloadedCount).append("/")
                        .append(downloadList.length).toString() } }));
            // Storing starts only once every file is present; a partial set is never written.
            if (downloadedCount == downloadList.length) {
                for (int i = 0; i < downloadList.length; ++i) {
                    if (downloadedData[i] == null) {
                        downloadedData[i] = Fonts.download(ChannelInfo.resourceUrl, scriptPath,
                                downloadList[i], false);
                    }
                    final long now = GameStateMachine.getCurrentTime();
                    // Packs three fields of the current time into one number as first × 10000 +
                    // second × 100 + third; fields 7, 4 and 9 give 70409.
                    final long timestamp = ScreenUtil.getDateField(now, 1) * 10000
                            + ScreenUtil.getDateField(now, 2) * 100 + ScreenUtil.getDateField(now, 5);
                    final String scriptName = downloadList[i];
                    final byte[] scriptData = downloadedData[i];
                    // Besides finding an existing record for this name, the lookup refreshes
                    // dynamicCount from the header, so the append below uses the current next
                    // record number.
                    final int scriptIndex = findDynamicScript(scriptName);
                    final byte[] record;
                    final String scriptKey;
                    BinaryStore
                            .createWriter(scriptKey = "dynamics_sc");
                    BinaryStore.writeUtf(scriptKey, scriptName);
                    BinaryStore.writeLong2(
                            scriptKey, timestamp);
                    BinaryStore.writeBytes(
                            scriptKey, scriptData);
                    record = BinaryStore.toByteArray(scriptKey);
                    BinaryStore.closeWriter(scriptKey);
                    // Record numbers from the lookup start at 2, so a value of 2 or more is
                    // overwritten in place and -1 appends a new record and bumps the header.
                    if (scriptIndex >= 2) {
                        BinaryStore
                                .openFile("dynamics_scripts1.34");
                        BinaryStore
                                .writeRecord(
                                        "dynamics_scripts1.34",
                                        scriptIndex,
                                        record);
                        BinaryStore
                                .closeFile("dynamics_scripts1.34");
                    } else {
                        BinaryStore
                                .openFile("dynamics_scripts1.34");
                        BinaryStore
                                .writeRecord(
                                        "dynamics_scripts1.34",
                                        GameScriptManager.dynamicCount + 2,
                                        record);
                        BinaryStore
                                .closeFile("dynamics_scripts1.34");
                        incrementDynamicCount();
                    }
                }
                downloadList = null;
                downloadedData = null;
                return 0;
            }
        }
        return -1;
    }
    
    public static void hideDownloadDialog() {
        Painter.hide();
    }
    
    /**
     * Opens and flushes each persistent store the client keeps, including the script and dynamics
     * files, which BinaryStore handles.
     */
    public static void clearCachedRecords() {
        BinaryStore.openFile("dynamics_scripts1.34");
        BinaryStore.flushFile("dynamics_scripts1.34");
        BinaryStore.openFile("king_game1.330314");
        BinaryStore.flushFile("king_game1.330314");
        BinaryStore.openFile("king_script1.34");
        BinaryStore.flushFile("king_script1.34");
        BinaryStore.openFile("king_Info1.35");
        BinaryStore.flushFile("king_Info1.35");
        BinaryStore.openFile("king_guide_1321313");
        BinaryStore.flushFile("king_guide_1321313");
        BinaryStore.flushFile("checkUpdateResource");
    }
    
    /**
     * True unless record 1 holds a time less than 604800000 ms (7 × 24 × 3600 × 1000, one week)
     * before now; a missing file or record therefore always asks for a check.
     */
    public static boolean needsUpdateCheck() {
        boolean needsCheck = true;
        if (BinaryStore.probeFile("checkUpdateResource")) {
            BinaryStore.openFile("checkUpdateResource");
            byte[] data;
            if (BinaryStore.hasRecord("checkUpdateResource", 1) && (data = BinaryStore.readRecord("checkUpdateResource", 1)) != null) {
                BinaryStore.loadBytes(data, "checkUpdateResource");
                long value;
                if ((ScreenUtil.currentTime() - (value = BinaryStore.readLong2("checkUpdateResource"))) < 604800000L) {
                    needsCheck = false;
                }
                BinaryStore.closeReader("checkUpdateResource");
            }
            BinaryStore.closeFile("checkUpdateResource");
        }
        return needsCheck;
    }
    
    /**
     * Stores the current time as the single long that needsUpdateCheck compares against.
     */
    public static void saveUpdateCheckTime() {
        BinaryStore.createWriter("checkUpdateResource");
        BinaryStore.writeLong2("checkUpdateResource", ScreenUtil.currentTime());
        final byte[] data = BinaryStore.toByteArray("checkUpdateResource");
        BinaryStore.closeWriter("checkUpdateResource");
        BinaryStore.openFile("checkUpdateResource");
        BinaryStore.writeRecord("checkUpdateResource", 1, data);
        BinaryStore.closeFile("checkUpdateResource");
    }
    
    /**
     * Kept separately from flags[0], which is what loadInfo and saveInfo pass to
     * BinaryStore.setMode.
     */
    public static void setMode(final byte mode) {
        GameScriptManager.mode = mode;
    }
    
    public static byte getMode() {
        return GameScriptManager.mode;
    }

    private static long downloadStartTime;
    private static byte downloadState;
    private static String[] downloadList;
    private static byte[][] downloadedData;
    public static byte mode;

    /** 0 while the scripted (guide) battle runs; BattleManager then hides cursors and chat. */
    public static int stage = -1;

    /** When the newer-client offer was last shown (offered at most once a week). */
    public static long lastUpdatePrompt;

    public static void setLastUpdatePrompt(long time) {
        lastUpdatePrompt = time;
    }
}
