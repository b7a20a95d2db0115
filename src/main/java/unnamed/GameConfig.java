/*
 * Holds the player's session as static fields, filled from binary records that BinaryStore reads
 * from a named source. loadHeader, loadRewards, loadMatch and loadFlags each read a fixed record
 * in a fixed order. loadDelta applies a counted list of coded field updates and may replace the
 * shared code-to-text table. Every reader pulls values in sequence from the same source, so the
 * read order and the width of each read here must match the sender's layout exactly. The getters
 * and setters expose these fields to the rest of the game, while setMatchId(-1) and resetState
 * clear the match group.
 */
package unnamed;

public final class GameConfig {
    /**
     * Starts at -1, the same value loadDelta's reset branch writes; getExpireTime and getCountryId
     * both return this field.
     */
    private static long expireTime = -1;
    private static String serverUrl;
    private static int versionCode;
    private static String loginName;
    private static int level;
    private static long coins;
    private static long gems;
    private static int rank;
    private static long score;
    private static long playTime;
    /**
     * Four header shorts that loadHeader fills together and that delta codes 7 to 10 can each
     * replace alone.
     */
    private static short bonusA;
    private static short bonusB;
    private static short bonusC;
    private static short bonusD;
    private static String nickname;
    private static String title;
    private static long bonusTime;
    private static String bonusText;
    private static long dailyTime;
    private static String dailyText;
    /**
     * An absolute time on the game clock, set only by loadDelta's non-reset branch and read back
     * by getRemainingSeconds.
     */
    private static long deadline;
    private static String guildName;
    private static long guildId;
    private static int stageA;
    private static short stageB;
    private static short stageC;
    private static int bonusIndex;
    private static byte flagByte;
    /**
     * -1 stands for no match: setMatchId(-1) clears the other match fields, and loadDelta code 30
     * calls it when a set id drops to -1.
     */
    private static long matchId = -1;
    /**
     * The match strings start empty, and setMatchId(-1) resets them to empty, but resetState sets
     * them to null, so callers can see either value.
     */
    private static String matchName = "";
    private static int matchRound;
    private static int matchScore;
    private static long matchTime;
    private static int matchSeed;
    private static int matchLevel;
    private static int matchCount;
    private static String matchInfoA = "";
    private static String matchInfoB = "";
    private static String matchInfoC = "";
    /**
     * Resolved through I18n once, when the class is initialized, from ids 1893 to 1895. getTitleAt
     * indexes this array directly.
     */
    private static String[] titles = {I18n.translate(1893, "di_\u6807\u9898\u56e2\u4e3b", null), I18n.translate(1894, "di_\u6807\u9898\u526f\u56e2\u957f", null), I18n.translate(1895, "di_\u6807\u9898\u6210\u5458", null)};
    /**
     * Filled by loadDelta codes 41 and 42 and searched by getRoleOf; null until the first such
     * update and again after resetState.
     */
    private static String[] friendNames;
    private static String[] enemyNames;
    /**
     * Twelve slots that loadRewards fills together and that loadDelta codes 15 to 26 replace one
     * at a time.
     */
    private static long rewardSlot1;
    private static long rewardSlot2;
    private static long rewardSlot3;
    private static long rewardSlot4;
    private static long rewardSlot5;
    private static long rewardSlot6;
    private static long rewardSlot7;
    private static long rewardSlot8;
    private static long rewardSlot9;
    private static long rewardSlot10;
    private static long rewardSlot11;
    private static long rewardSlot12;
    /**
     * Filled only by loadFlags; while it is null, hasFlag reports every flag as off.
     */
    private static boolean[] flagTable;
    /**
     * Parallel to textTable: codeTable[r][c] is the id whose text is textTable[r][c]. loadDelta
     * builds both arrays with the same row and column counts.
     */
    static short[][] codeTable;
    private static String[][] textTable;

    /**
     * Reads a signed byte count and then that many booleans, replacing any earlier table. A count
     * above 127 cannot be encoded, and a negative count makes the array allocation throw.
     */
    public static void loadFlags(String source) {
        byte count;

        flagTable = new boolean[count = BinaryStore.readByte2(source)];

        for(int i = 0; i < count; ++i) {
            flagTable[i] = BinaryStore.readBoolean2(source);
        }

    }

    /**
     * Scans row by row, then column by column, for the first cell equal to id and returns the text
     * in the same cell. With no table yet, or with no match, it returns the empty string. For
     * example, codeTable {{5, 9}, {9}} and id 9 gives textTable[0][1], because row 0 is searched
     * first.
     */
    public static String getTextById(int id) {
        if (codeTable != null) {
            for(int row = 0; row < codeTable.length; ++row) {
                for(int col = 0; col < codeTable[row].length; ++col) {
                    if (codeTable[row][col] == id) {
                        return textTable[row][col];
                    }
                }
            }
        }

        return "";
    }

    /**
     * Clears the friend and enemy lists and the match group without going through setMatchId, so
     * the match strings end up null rather than empty.
     */
    public static void resetState() {
        friendNames = null;
        enemyNames = null;
        matchId = -1;
        matchName = null;
        matchRound = 0;
        matchScore = 0;
        matchTime = 0;
        matchSeed = 0;
        matchLevel = 0;
        matchCount = 0;
        matchInfoA = null;
        matchInfoB = null;
        matchInfoC = null;
    }

    /**
     * Reads the header fields in wire order, with each read advancing the same source, so adding,
     * removing or reordering a line shifts every later field. Reward, match, guild and stage
     * fields are not part of this record and keep their old values.
     */
    public static void loadHeader(String source) {
        expireTime = BinaryStore.readLong2(source);
        serverUrl = BinaryStore.readUtf(source);
        versionCode = BinaryStore.readInt2(source);
        loginName = BinaryStore.readUtf(source);
        level = BinaryStore.readInt2(source);
        coins = BinaryStore.readLong2(source);
        gems = BinaryStore.readLong2(source);
        rank = BinaryStore.readInt2(source);
        score = BinaryStore.readLong2(source);
        playTime = BinaryStore.readLong2(source);
        bonusA = BinaryStore.readShort2(source);
        bonusB = BinaryStore.readShort2(source);
        bonusC = BinaryStore.readShort2(source);
        bonusD = BinaryStore.readShort2(source);
        nickname = BinaryStore.readUtf(source);
        title = BinaryStore.readUtf(source);
        bonusTime = BinaryStore.readLong2(source);
        bonusText = BinaryStore.readUtf(source);
        dailyTime = BinaryStore.readLong2(source);
        dailyText = BinaryStore.readUtf(source);
    }

    // Each update entry starts with a one-byte code naming the field that follows.
    public static void loadDelta(String source) {
        byte code;
        byte count;

        // A leading 1 resets the header's first field to -1 and carries no coded list. Any other
        // value is followed by a deadline offset and the list. In both cases the text-table
        // section further down is still read.
        if (BinaryStore.readByte2(source) == 1) {
            expireTime = -1L;
            GameStateMachine.showCountrySwitchMessage(0);
        } else {
            // The offset is added to the game clock, so it uses the same unit as getCurrentTime;
            // getRemainingSeconds later divides the difference by 1000.
            deadline = GameStateMachine.getCurrentTime() + BinaryStore.readInt2(source);
            // A signed byte, so an update holds at most 127 entries, and zero or a negative value
            // gives none.
            count = BinaryStore.readByte2(source);

            // Each code reads its own payload width. A code outside -1 to 45 matches no branch and
            // reads nothing, so the next byte is taken as the next code.
            for(int i = 0; i < count; ++i) {
                // Code -1 carries the header's first long, and the message is shown only when the
                // value actually changes, so resending the same value stays silent.
                if ((code = BinaryStore.readByte2(source)) == -1) {
                    long oldExpire = expireTime;
                    expireTime = BinaryStore.readLong2(source);
                    if (oldExpire != expireTime) {
                        GameStateMachine.showCountrySwitchMessage(1);
                    }
                } else if (code == 0) {
                    versionCode = BinaryStore.readInt2(source);
                } else if (code == 1) {
                    level = BinaryStore.readInt2(source);
                } else if (code == 2) {
                    coins = BinaryStore.readLong2(source);
                } else if (code == 3) {
                    gems = BinaryStore.readLong2(source);
                } else if (code == 4) {
                    rank = BinaryStore.readInt2(source);
                } else if (code == 5) {
                    score = BinaryStore.readLong2(source);
                } else if (code == 6) {
                    playTime = BinaryStore.readLong2(source);
                } else if (code == 7) {
                    bonusA = BinaryStore.readShort2(source);
                } else if (code == 8) {
                    bonusB = BinaryStore.readShort2(source);
                } else if (code == 9) {
                    bonusC = BinaryStore.readShort2(source);
                } else if (code == 10) {
                    bonusD = BinaryStore.readShort2(source);
                } else if (code == 11) {
                    nickname = BinaryStore.readUtf(source);
                } else if (code == 12) {
                    title = BinaryStore.readUtf(source);
                } else if (code == 13) {
                    // Codes 13 and 14 each carry two values, a long and then a string, in the same
                    // pairing loadHeader uses.
                    bonusTime = BinaryStore.readLong2(source);
                    bonusText = BinaryStore.readUtf(source);
                } else if (code == 14) {
                    dailyTime = BinaryStore.readLong2(source);
                    dailyText = BinaryStore.readUtf(source);
                } else if (code == 15) {
                    rewardSlot1 = BinaryStore.readLong2(source);
                } else if (code == 16) {
                    rewardSlot2 = BinaryStore.readLong2(source);
                } else if (code == 17) {
                    rewardSlot3 = BinaryStore.readLong2(source);
                } else if (code == 18) {
                    rewardSlot4 = BinaryStore.readLong2(source);
                } else if (code == 19) {
                    rewardSlot5 = BinaryStore.readLong2(source);
                } else if (code == 20) {
                    rewardSlot6 = BinaryStore.readLong2(source);
                } else if (code == 21) {
                    rewardSlot7 = BinaryStore.readLong2(source);
                } else if (code == 22) {
                    rewardSlot8 = BinaryStore.readLong2(source);
                } else if (code == 23) {
                    rewardSlot9 = BinaryStore.readLong2(source);
                } else if (code == 24) {
                    rewardSlot10 = BinaryStore.readLong2(source);
                } else if (code == 25) {
                    rewardSlot11 = BinaryStore.readLong2(source);
                } else if (code == 26) {
                    rewardSlot12 = BinaryStore.readLong2(source);
                } else if (code == 27) {
                    // The stage values arrive as shorts; stageA is widened to int when stored.
                    stageA = BinaryStore.readShort2(source);
                } else if (code == 28) {
                    stageB = BinaryStore.readShort2(source);
                } else if (code == 29) {
                    stageC = BinaryStore.readShort2(source);
                } else if (code == 30) {
                    // Only a change from a set id to -1 clears the match fields; arriving at -1
                    // when it is already -1 leaves them as they are. Codes 31 to 40 later in the
                    // same update can refill them.
                    long oldMatchId = matchId;
                    matchId = BinaryStore.readLong2(source);
                    if (oldMatchId != -1 && matchId == -1) {
                        setMatchId(-1);
                    }
                } else if (code == 31) {
                    matchName = BinaryStore.readUtf(source);
                } else if (code == 32) {
                    matchRound = BinaryStore.readShort2(source);
                } else if (code == 33) {
                    matchScore = BinaryStore.readShort2(source);
                } else if (code == 34) {
                    matchTime = BinaryStore.readLong2(source);
                } else if (code == 35) {
                    matchSeed = BinaryStore.readShort2(source);
                } else if (code == 36) {
                    matchLevel = BinaryStore.readShort2(source);
                } else if (code == 37) {
                    // Read as a single byte here, while loadMatch reads the same field as a short.
                    matchCount = BinaryStore.readByte2(source);
                } else if (code == 38) {
                    matchInfoA = BinaryStore.readUtf(source);
                } else if (code == 39) {
                    matchInfoB = BinaryStore.readUtf(source);
                } else if (code == 40) {
                    matchInfoC = BinaryStore.readUtf(source);
                } else if (code == 41) {
                    byte nameCount;
                    // Each list code replaces the whole array with a byte count followed by that
                    // many strings.
                    friendNames = new String[nameCount = BinaryStore.readByte2(source)];

                    for(int j = 0; j < nameCount; ++j) {
                        friendNames[j] = BinaryStore.readUtf(source);
                    }
                } else if (code == 42) {
                    byte nameCount;
                    enemyNames = new String[nameCount = BinaryStore.readByte2(source)];

                    for(int j = 0; j < nameCount; ++j) {
                        enemyNames[j] = BinaryStore.readUtf(source);
                    }
                } else if (code == 43) {
                    bonusIndex = BinaryStore.readByte2(source);
                } else if (code == 44) {
                    guildName = BinaryStore.readUtf(source);
                    // The guild name and id travel together; the id comes as an int and is widened
                    // to long.
                    guildId = BinaryStore.readInt2(source);
                } else if (code == 45) {
                    flagByte = BinaryStore.readByte2(source);
                }
            }
        }

        // A true boolean means a fresh code-to-text table follows: a row count, then for each row
        // a column count and that many pairs of a short id and a string. Both arrays are replaced
        // together; false keeps the old table.
        if (BinaryStore.readBoolean2(source)) {
            // count is reused here as the row count of the new table.
            codeTable = new short[count = BinaryStore.readByte2(source)][];
            textTable = new String[count][];

            for(int i = 0; i < count; ++i) {
                byte innerCount = BinaryStore.readByte2(source);
                codeTable[i] = new short[innerCount];
                textTable[i] = new String[innerCount];

                for(int j = 0; j < innerCount; ++j) {
                    codeTable[i][j] = BinaryStore.readShort2(source);
                    textTable[i][j] = BinaryStore.readUtf(source);
                }
            }
        }

    }

    /**
     * Reads twelve longs in slot order with no count or codes, so the record must always hold
     * exactly twelve.
     */
    public static void loadRewards(String source) {
        rewardSlot1 = BinaryStore.readLong2(source);
        rewardSlot2 = BinaryStore.readLong2(source);
        rewardSlot3 = BinaryStore.readLong2(source);
        rewardSlot4 = BinaryStore.readLong2(source);
        rewardSlot5 = BinaryStore.readLong2(source);
        rewardSlot6 = BinaryStore.readLong2(source);
        rewardSlot7 = BinaryStore.readLong2(source);
        rewardSlot8 = BinaryStore.readLong2(source);
        rewardSlot9 = BinaryStore.readLong2(source);
        rewardSlot10 = BinaryStore.readLong2(source);
        rewardSlot11 = BinaryStore.readLong2(source);
        rewardSlot12 = BinaryStore.readLong2(source);
    }

    /**
     * Reads a full match record in wire order and overwrites every match field, including matchId
     * even when it is -1. Unlike loadDelta code 30 it does not call setMatchId, so a -1 id here
     * leaves the strings as they were read.
     */
    public static void loadMatch(String source) {
        matchId = BinaryStore.readLong2(source);
        matchName = BinaryStore.readUtf(source);
        matchRound = BinaryStore.readShort2(source);
        matchScore = BinaryStore.readShort2(source);
        matchTime = BinaryStore.readLong2(source);
        matchSeed = BinaryStore.readShort2(source);
        matchLevel = BinaryStore.readShort2(source);
        matchCount = BinaryStore.readShort2(source);
        matchInfoA = BinaryStore.readUtf(source);
        matchInfoB = BinaryStore.readUtf(source);
        matchInfoC = BinaryStore.readUtf(source);
    }

    /**
     * Returns false instead of throwing for negative indexes, for indexes past the end and before
     * loadFlags has run.
     */
    public static boolean hasFlag(int index) {
        if (index >= 0 && flagTable != null && index < flagTable.length) {
            return flagTable[index];
        } else {
            return false;
        }
    }

    public static void setExpireTime(long expireTime) {
        GameConfig.expireTime = expireTime;
    }

    public static long getExpireTime() {
        return expireTime;
    }

    /** The player's country (the first field of the header, which the country screens open by): -1 when he has none. */
    public static long getCountryId() {
        return expireTime;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getLoginName() {
        return loginName;
    }

    public static void setLevel(int level) {
        GameConfig.level = level;
    }

    public static int getLevel() {
        return level;
    }

    public static void setCoins(long coins) {
        GameConfig.coins = coins;
    }

    public static long getCoins() {
        return coins;
    }

    public static void setGems(long gems) {
        GameConfig.gems = gems;
    }

    public static long getGems() {
        return gems;
    }

    public static void setRank(int rank) {
        GameConfig.rank = rank;
    }

    public static int getRank() {
        return rank;
    }

    public static void setScore(long score) {
        GameConfig.score = score;
    }

    public static long getScore() {
        return score;
    }

    public static void setPlayTime(long playTime) {
        GameConfig.playTime = playTime;
    }

    public static long getPlayTime() {
        return playTime;
    }

    public static void setBonusA(short bonusA) {
        GameConfig.bonusA = bonusA;
    }

    public static short getBonusA() {
        return bonusA;
    }

    public static void setBonusB(short bonusB) {
        GameConfig.bonusB = bonusB;
    }

    public static short getBonusB() {
        return bonusB;
    }

    public static void setBonusC(short bonusC) {
        GameConfig.bonusC = bonusC;
    }

    public static short getBonusC() {
        return bonusC;
    }

    public static void setBonusD(short bonusD) {
        GameConfig.bonusD = bonusD;
    }

    public static short getBonusD() {
        return bonusD;
    }

    public static void setNickname(String nickname) {
        GameConfig.nickname = nickname;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setTitle(String title) {
        GameConfig.title = title;
    }

    public static String getTitle() {
        return title;
    }

    public static long getBonusTime() {
        return bonusTime;
    }

    public static String getBonusText() {
        return bonusText;
    }

    public static long getDailyTime() {
        return dailyTime;
    }

    public static String getDailyText() {
        return dailyText;
    }

    public static byte getFlagByte() {
        return flagByte;
    }

    public static long getRewardSlot1() {
        return rewardSlot1;
    }

    public static long getRewardSlot2() {
        return rewardSlot2;
    }

    public static long getRewardSlot3() {
        return rewardSlot3;
    }

    public static long getRewardSlot4() {
        return rewardSlot4;
    }

    public static long getRewardSlot5() {
        return rewardSlot5;
    }

    public static long getRewardSlot6() {
        return rewardSlot6;
    }

    public static long getRewardSlot7() {
        return rewardSlot7;
    }

    public static long getRewardSlot8() {
        return rewardSlot8;
    }

    public static long getRewardSlot9() {
        return rewardSlot9;
    }

    public static long getRewardSlot10() {
        return rewardSlot10;
    }

    public static long getRewardSlot11() {
        return rewardSlot11;
    }

    public static long getRewardSlot12() {
        return rewardSlot12;
    }

    /**
     * Clamps a passed deadline to zero and truncates to whole seconds: 3500 left gives 3, and 999
     * gives 0.
     */
    public static long getRemainingSeconds() {
        long remaining;
        if ((remaining = deadline - GameStateMachine.getCurrentTime()) < 0L) {
            remaining = 0L;
        }

        return remaining / 1000L;
    }

    public static long getGuildId() {
        return guildId;
    }

    public static void setGuildId(long guildId) {
        GameConfig.guildId = guildId;
    }

    public static String getGuildName() {
        return guildName;
    }

    public static void setGuildName(String guildName) {
        GameConfig.guildName = guildName;
    }

    public static int getStageA() {
        return stageA;
    }

    public static int getStageB() {
        return stageB;
    }

    public static int getStageC() {
        return stageC;
    }

    public static long getMatchId() {
        return matchId;
    }

    public static int getBonusIndex() {
        return bonusIndex;
    }

    public static void setBonusIndex(int bonusIndex) {
        GameConfig.bonusIndex = bonusIndex;
    }

    /**
     * Any id other than -1 is just stored. -1 also resets the match group to zeros and empty
     * strings, the state loadDelta relies on when a match ends.
     */
    public static void setMatchId(long matchId) {
        GameConfig.matchId = matchId;
        if (matchId == -1) {
            matchName = "";
            matchRound = 0;
            matchScore = 0;
            matchTime = 0L;
            matchSeed = 0;
            matchLevel = 0;
            matchCount = 0;
            matchInfoA = "";
            matchInfoB = "";
            matchInfoC = "";
        }

    }

    public static String getMatchName() {
        return matchName;
    }

    public static int getMatchRound() {
        return matchRound;
    }

    public static void setMatchRound(int matchRound) {
        GameConfig.matchRound = matchRound;
    }

    public static int getMatchScore() {
        return matchScore;
    }

    public static void setMatchScore(int matchScore) {
        GameConfig.matchScore = matchScore;
    }

    public static long getMatchTime() {
        return matchTime;
    }

    public static int getMatchSeed() {
        return matchSeed;
    }

    public static int getMatchLevel() {
        return matchLevel;
    }

    public static String getMatchInfoA() {
        return matchInfoA;
    }

    public static void setMatchInfoA(String matchInfoA) {
        GameConfig.matchInfoA = matchInfoA;
    }

    public static String getMatchInfoB() {
        return matchInfoB;
    }

    public static void setMatchInfoB(String matchInfoB) {
        GameConfig.matchInfoB = matchInfoB;
    }

    public static String getMatchInfoC() {
        return matchInfoC;
    }

    public static int getMatchCount() {
        return matchCount;
    }

    /**
     * Has no bounds check: index must be 0, 1 or 2, or the array access throws.
     */
    public static String getTitleAt(int index) {
        return titles[index];
    }

    // 1 = loginName, 2 = in friendNames, 3 = in enemyNames, 0 = none of them.
    public static int getRoleOf(String name) {
        // loginName is checked first, so a name that is also in a list still returns 1, and
        // friends are checked before enemies.
        if (loginName != null && name.equals(loginName)) {
            return 1;
        }

        // Each list is skipped while it is null, as it is after resetState or before its first
        // update.
        if (friendNames != null) {
            for(int i = 0; i < friendNames.length; ++i) {
                if (friendNames[i].equals(name)) {
                    return 2;
                }
            }
        }

        if (enemyNames != null) {
            for(int i = 0; i < enemyNames.length; ++i) {
                if (enemyNames[i].equals(name)) {
                    return 3;
                }
            }
        }

        return 0;
    }
}
