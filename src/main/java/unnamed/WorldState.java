/*
 * Holds game world data decoded from one serialized string and answers index or key lookups over
 * it. load reads the data in a fixed order: a pair table, then typed sections (1 fills the primary
 * arrays, 2 the secondary arrays and unitIds, 3 the tertiary arrays, each with one row of slot
 * names and targets), then per-entry states, flags, two registries and the data tables. Entries
 * are kept as parallel arrays that share one index, so entry i of a group is spread across every
 * array of that group. Time fields read as offsets are turned into absolute times against
 * GameStateMachine's clock when loaded, and getters measure against that clock again. clearAll
 * drops most arrays, and consumeLoaded tells callers once that a new load has finished.
 */
package unnamed;

public class WorldState {
   /**
    * One id per entry of the last type-2 section, at the same index as slotNames[1] and
    * slotTargets[1].
    */
   public static long[] unitIds;
   public static String[] secondaryLabels;
   /**
    * One flag per tertiary entry, at the same index as tertiaryKeys; written by loadFlags.
    */
   private static byte[] flagsByKey;
   /**
    * Five translated names built in the static block; read by getActionName.
    */
   private static String[] stateNames;
   /**
    * Twelve translated names built in the static block; read by getLabel with a bounds check.
    */
   private static String[] actionNames;
   /**
    * Row 0 comes from section type 1, row 1 from type 2 and row 2 from type 3; the public getters
    * take a 1-based slot and subtract one.
    */
   private static short[][][] slotTargets;
   private static long[] primaryKeys;
   /**
    * Set at the end of load and cleared by consumeLoaded, so it reports each load at most once.
    */
   private static boolean loaded;
   private static byte[][] primaryValues;
   private static byte[] primaryStates;
   private static long[] tertiaryKeys;
   private static byte[] tertiaryTypes;
   private static long[] tertiaryStarts;
   private static String[] tertiaryNames;
   private static long[] secondaryKeys;
   private static String[] secondaryNames;
   private static byte[] secondaryTypes;
   private static long[] secondaryStarts;
   private static long[] secondaryDeadlines;
   private static long[] secondaryDurations;
   /**
    * Absolute times, computed at load as the current time plus a stored offset; expireDeadlines
    * sets an expired value to 0.
    */
   private static long[] primaryDeadlines;
   private static long[][] primaryKeyLists;
   private static byte[] primaryHighNibble;
   /**
    * Holds the current time at load minus a stored long, fixed at that moment and not recomputed
    * by getTertiaryRemaining.
    */
   private static long[] tertiaryRemaining;
   private static short[][] primaryPairs;
   private static long[][] tertiaryKeyLists;
   private static byte[] primaryLowNibble;
   private static long[] primaryTokens;
   private static byte[] primaryTypes;
   private static long[] primaryStarts;
   private static String[][] slotNames;
   /**
    * Rows of two shorts: a byte widened to short, then a short.
    */
   private static short[][] pairTable;
   private static String[] primaryNames;
   private static short[][] tertiaryPairs;

   /**
    * Drops most loaded arrays so lookups fall back to their empty results or fail. slotNames,
    * slotTargets, unitIds, secondaryStarts, loaded and the two translated name tables are left as
    * they are.
    */
   public static void clearAll() {
      pairTable = null;
      primaryKeys = null;
      primaryKeyLists = null;
      primaryValues = null;
      primaryPairs = null;
      primaryHighNibble = null;
      primaryTokens = null;
      primaryTypes = null;
      primaryLowNibble = null;
      primaryNames = null;
      primaryDeadlines = null;
      primaryStarts = null;
      primaryStates = null;
      secondaryKeys = null;
      secondaryNames = null;
      secondaryTypes = null;
      secondaryLabels = null;
      secondaryDeadlines = null;
      secondaryDurations = null;
      tertiaryKeys = null;
      tertiaryKeyLists = null;
      tertiaryTypes = null;
      tertiaryStarts = null;
      tertiaryNames = null;
      tertiaryPairs = null;
      tertiaryRemaining = null;
      flagsByKey = null;
   }

   public static void expireDeadlines() {
      // Reads the clock once so both scans below compare against the same moment.
      long now = GameStateMachine.getCurrentTime();
      int i;
      if (primaryDeadlines != null) {
         i = 0;

         while(true) {
            if (i >= primaryDeadlines.length) {
               break;
            }

            // A zero deadline counts as already handled. Only the first expired entry is zeroed
            // per call, and then the scan moves on to the secondary array.
            if (primaryDeadlines[i] != 0L && now >= primaryDeadlines[i]) {
               primaryDeadlines[i] = 0L;
               break;
            }

            ++i;
         }
      }

      if (secondaryDeadlines != null) {
         i = 0;

         while(true) {
            if (i >= secondaryDeadlines.length) {
               return;
            }

            // As above, only one expired secondary deadline is cleared per call, and the method
            // then returns.
            if (secondaryDeadlines[i] != 0L && now >= secondaryDeadlines[i]) {
               secondaryDeadlines[i] = 0L;
               return;
            }

            ++i;
         }
      }
   }

   /**
    * Read-and-clear: returns true only on the first call after a load, and false after that until
    * the next load.
    */
   public static boolean consumeLoaded() {
      boolean result = loaded;
      loaded = false;
      return result;
   }

   /**
    * Decodes one full snapshot. Fields are read from data in sequence, so the order of reads here
    * must match the stored layout exactly. A change to any section shifts every field read after
    * it.
    */
   public static void load(String data) {
      int row = 0;

      // Math.max keeps a negative count from throwing when the table is allocated; such a count
      // gives an empty table.
      for(pairTable = new short[Math.max(0, BinaryStore.readShort2(data))][2]; row < pairTable.length; ++row) {
         pairTable[row][0] = (short)BinaryStore.readByte2(data);
         pairTable[row][1] = BinaryStore.readShort2(data);
      }

      int sectionCount = BinaryStore.readByte2(data);
      // At least three rows are allocated so slots 1 to 3 can always be indexed, even when fewer
      // sections are present.
      slotNames = new String[Math.max(sectionCount, 3)][];
      slotTargets = new short[Math.max(sectionCount, 3)][][];
      boolean secondaryLoaded = false;

      int type;
      short count;
      // Each section starts with a type byte. Types other than 1, 2 and 3 read nothing more, so a
      // section of another type that carries a body would misalign the reads that follow.
      for(int section = 0; section < sectionCount; ++section) {
         type = BinaryStore.readByte2(data);
         short innerCount;
         int entry;
         if (type == 1) {
            count = BinaryStore.readShort2(data);
            // Type 1 replaces row 0 of the slot tables: a name, then a counted list of target
            // shorts for each entry.
            slotTargets[0] = new short[count][];
            slotNames[0] = new String[count];

            for(entry = 0; entry < count; ++entry) {
               slotNames[0][entry] = BinaryStore.readUtf(data);
               innerCount = BinaryStore.readShort2(data);
               slotTargets[0][entry] = new short[innerCount];

               for(int k = 0; k < innerCount; ++k) {
                  slotTargets[0][entry][k] = BinaryStore.readShort2(data);
               }
            }

            count = BinaryStore.readShort2(data);
            primaryKeys = new long[count];
            primaryKeyLists = new long[count][];
            primaryValues = new byte[count][];
            primaryPairs = new short[count][2];
            primaryHighNibble = new byte[count];
            primaryTokens = new long[count];
            primaryTypes = new byte[count];
            primaryLowNibble = new byte[count];
            primaryNames = new String[count];
            primaryDeadlines = new long[count];
            primaryStarts = new long[count];

            // Each primary entry holds a key, a byte-counted list of (key, value) pairs, a token,
            // a type, a name, two shorts, a packed byte, a deadline offset and a start value.
            for(entry = 0; entry < count; ++entry) {
               primaryKeys[entry] = BinaryStore.readLong2(data);
               innerCount = BinaryStore.readByte2(data);
               primaryKeyLists[entry] = new long[innerCount];
               primaryValues[entry] = new byte[innerCount];

               for(int k = 0; k < innerCount; ++k) {
                  primaryKeyLists[entry][k] = BinaryStore.readLong2(data);
                  primaryValues[entry][k] = BinaryStore.readByte2(data);
               }

               primaryTokens[entry] = BinaryStore.readLong2(data);
               primaryTypes[entry] = BinaryStore.readByte2(data);
               primaryNames[entry] = BinaryStore.readUtf(data);
               primaryPairs[entry][0] = BinaryStore.readShort2(data);
               primaryPairs[entry][1] = BinaryStore.readShort2(data);
               // high nibble and low nibble are packed into one byte
               int packed = BinaryStore.readByte2(data);
               // The unsigned shift plus the mask keep the result in 0..15 even when the byte read
               // is negative. For example, packed 0x6A (106) gives high 6 and low 10.
               primaryHighNibble[entry] = (byte)(packed >>> 4 & 15);
               primaryLowNibble[entry] = (byte)(packed & 15);
               // The stored int is an offset from now, so deadlines are relative to the moment of
               // loading.
               primaryDeadlines[entry] = GameStateMachine.getCurrentTime() + (long)BinaryStore.readInt2(data);
               primaryStarts[entry] = BinaryStore.readLong2(data);
            }
         } else {
            if (type != 2) {
               if (type == 3) {
                  // Type 3 follows the type-1 layout for row 2, then fills the tertiary arrays,
                  // which have no value lists, tokens or nibbles.
                  count = BinaryStore.readShort2(data);
                  slotTargets[2] = new short[count][];
                  slotNames[2] = new String[count];

                  for(entry = 0; entry < count; ++entry) {
                     slotNames[2][entry] = BinaryStore.readUtf(data);
                     innerCount = BinaryStore.readShort2(data);
                     slotTargets[2][entry] = new short[innerCount];

                     for(int k = 0; k < innerCount; ++k) {
                        slotTargets[2][entry][k] = BinaryStore.readShort2(data);
                     }
                  }

                  count = BinaryStore.readShort2(data);
                  tertiaryKeys = new long[count];
                  tertiaryKeyLists = new long[count][];
                  tertiaryPairs = new short[count][2];
                  tertiaryTypes = new byte[count];
                  tertiaryStarts = new long[count];
                  tertiaryNames = new String[count];
                  tertiaryRemaining = new long[count];

                  for(entry = 0; entry < count; ++entry) {
                     tertiaryKeys[entry] = BinaryStore.readLong2(data);
                     innerCount = BinaryStore.readByte2(data);
                     tertiaryKeyLists[entry] = new long[innerCount];

                     for(int k = 0; k < innerCount; ++k) {
                        tertiaryKeyLists[entry][k] = BinaryStore.readLong2(data);
                     }

                     tertiaryStarts[entry] = BinaryStore.readLong2(data);
                     tertiaryTypes[entry] = BinaryStore.readByte2(data);
                     tertiaryNames[entry] = BinaryStore.readUtf(data);
                     tertiaryPairs[entry][0] = BinaryStore.readShort2(data);
                     tertiaryPairs[entry][1] = BinaryStore.readShort2(data);
                     // Subtracting the stored long from the current time yields the time elapsed
                     // since that stored value, measured at load.
                     tertiaryRemaining[entry] = GameStateMachine.getCurrentTime() - BinaryStore.readLong2(data);
                  }
               }
               // Skips the type-2 body below for type 3 and for unknown types.
               continue;
            }

            // Type 2 fills row 1 and unitIds. Target rows are presized and filled with -1, and
            // then only the listed positions are overwritten.
            count = BinaryStore.readShort2(data);
            slotTargets[1] = new short[count][];
            slotNames[1] = new String[count];
            unitIds = new long[count];
            short[] offsetRows = new short[count];
            short[] offsetCols = new short[count];

            for(entry = 0; entry < count; ++entry) {
               slotNames[1][entry] = BinaryStore.readUtf(data);
               innerCount = BinaryStore.readShort2(data);
               slotTargets[1][entry] = new short[innerCount];

               for(int k = 0; k < innerCount; ++k) {
                  slotTargets[1][entry][k] = -1;
               }

               unitIds[entry] = BinaryStore.readLong2(data);
               offsetRows[entry] = BinaryStore.readShort2(data);
               offsetCols[entry] = BinaryStore.readShort2(data);
               innerCount = BinaryStore.readShort2(data);

               for(int k = 0; k < innerCount; ++k) {
                  // A target lands at k plus rows times cols. For rows 2, cols 3 and k 0, the
                  // position is 6. Positions outside the presized row are read but dropped, and
                  // slots that are never set keep -1.
                  int position = k + offsetRows[entry] * offsetCols[entry];
                  short target = BinaryStore.readShort2(data);
                  if (position >= 0 && position < slotTargets[1][entry].length) {
                     slotTargets[1][entry][position] = target;
                  }
               }
            }

            // The old keys are copied before the arrays are replaced, so the previous entry count
            // can be compared after decoding.
            long[] previousKeys = null;
            short entryCount = BinaryStore.readShort2(data);
            int previousCount = -1;
            if (secondaryKeys != null) {
               previousKeys = new long[previousCount = secondaryKeys.length];

               for(int k = 0; k < previousCount; ++k) {
                  previousKeys[k] = secondaryKeys[k];
               }
            }

            secondaryKeys = new long[entryCount];
            secondaryNames = new String[entryCount];
            secondaryTypes = new byte[entryCount];
            secondaryLabels = new String[entryCount];
            secondaryStarts = new long[entryCount];
            secondaryDeadlines = new long[entryCount];
            secondaryDurations = new long[entryCount];

            for(int k = 0; k < entryCount; ++k) {
               secondaryKeys[k] = BinaryStore.readLong2(data);
               secondaryNames[k] = BinaryStore.readUtf(data);
               secondaryTypes[k] = BinaryStore.readByte2(data);
               secondaryLabels[k] = BinaryStore.readUtf(data);
               secondaryStarts[k] = BinaryStore.readLong2(data);
               secondaryDeadlines[k] = GameStateMachine.getCurrentTime() + (long)BinaryStore.readInt2(data);
               secondaryDurations[k] = BinaryStore.readLong2(data);
            }

            // A refresh is requested only when FlagLoader.load(2) returns non-null, an earlier
            // secondary load existed (previousCount is not -1) and the entry count differs.
            boolean countChanged = false;
            if (FlagLoader.load(2) != null) {
               if (previousCount != -1 && previousCount != entryCount) {
                  countChanged = true;
               } else {
                  countChanged = false;
               }
            }

            if (countChanged) {
               FiefService.refresh(2);
            }

            // The sound plays only on the j2me platform, and only when there was no earlier
            // secondary data and the new data has at least one entry.
            if (previousKeys == null && secondaryKeys != null && secondaryKeys.length > 0 && PlatformInfo.getPlatform().equals("j2me")) {
               Audio.playSound(1, 1, "choose.mav", 1);
            }

            secondaryLoaded = true;
         }
      }

      // These trailing blocks follow the sections in the data and must be read in this order.
      // loadStatus and loadFlags depend on the primary and tertiary keys decoded above.
      loadStatus(data);
      loadFlags(data);
      GeneralRegistry.loadRegistry(0, data);
      GeneralRegistry.loadRegistry(1, data);
      DataTables.load(data);
      loaded = true;
      // A page move happens only after a type-2 section in this load, when the frame rate reads 32
      // and WarScreen is in mode 6.
      if (secondaryLoaded && GameStateMachine.getFps() == 32 && WarScreen.screenMode == 6) {
         WarScreen.moveCatalogPage();
      }

   }

   /**
    * Reallocates primaryStates to match the current primary keys, so entries that are not listed
    * keep state 0. Records whose key is unknown are still read, which keeps the data aligned, but
    * they are dropped.
    */
   public static void loadStatus(String data) {
      primaryStates = new byte[primaryKeys == null ? 0 : primaryKeys.length];
      short count = BinaryStore.readShort2(data);

      for(int i = 0; i < count; ++i) {
         long key = BinaryStore.readLong2(data);
         byte state = BinaryStore.readByte2(data);
         int index;
         if ((index = indexOfPrimaryKey(key)) >= 0) {
            primaryStates[index] = state;
         }
      }

   }

   /**
    * When tertiaryKeys is null, flagsByKey is not reallocated; every lookup then returns -1, so
    * nothing is written.
    */
   public static void loadFlags(String data) {
      if (tertiaryKeys != null) {
         flagsByKey = new byte[tertiaryKeys.length];
      }

      short count = BinaryStore.readShort2(data);

      for(int i = 0; i < count; ++i) {
         long key = BinaryStore.readLong2(data);
         byte flag = BinaryStore.readByte2(data);
         int index;
         if ((index = indexOfTertiaryKey(key)) >= 0) {
            flagsByKey[index] = flag;
         }
      }

   }

   public static short[][] getPairTable() {
      return pairTable;
   }

   /**
    * slot is 1-based (1 to 3). Any other slot value throws, while a bad index or a missing row
    * yields an empty string.
    */
   public static String getSlotName(int slot, int index) {
      --slot;
      return slotNames != null && slotNames[slot] != null && index >= 0 && index < slotNames[slot].length ? slotNames[slot][index] : "";
   }

   /**
    * Same slot rule as getSlotName, but a bad index returns a new empty array instead of failing.
    */
   public static short[] getSlotTargets(int slot, int index) {
      --slot;
      return slotTargets != null && slotTargets[slot] != null && index >= 0 && index < slotTargets[slot].length ? slotTargets[slot][index] : new short[0];
   }

   public static short[][] getSlotRows(int slot) {
      --slot;
      return slotTargets != null && slotTargets[slot] != null ? slotTargets[slot] : null;
   }

   /**
    * The precedence is state 2 → 1, state 1 → 3, then the deadline check. Expired gives 4 if the
    * high nibble is 6, otherwise 1. Pending gives 2 if the high nibble is 6, otherwise 0.
    * primaryDeadlines is read before the state checks, so index must be valid for it.
    */
   public static int getStatus(int index) {
      long remaining = primaryDeadlines[index] - GameStateMachine.getCurrentTime();
      if (primaryStates != null && index < primaryStates.length && primaryStates[index] == 2) {
         return 1;
      } else if (primaryStates != null && index < primaryStates.length && primaryStates[index] == 1) {
         return 3;
      } else if (remaining <= 0L) {
         return primaryHighNibble[index] == 6 ? 4 : 1;
      } else {
         return primaryHighNibble[index] == 6 ? 2 : 0;
      }
   }

   /**
    * Indexes stateNames with no bounds check; valid indexes are 0 to 4.
    */
   public static String getActionName(int actionIndex) {
      return stateNames[actionIndex];
   }

   public static int indexOfPrimaryKey(long key) {
      if (primaryKeys != null) {
         for(int i = 0; i < primaryKeys.length; ++i) {
            if (primaryKeys[i] == key) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * Returns the first primary entry whose key list contains key. primaryPairs has the same length
    * as the key lists because both are allocated from one count.
    */
   public static int indexOfPrimaryList(long key) {
      for(int i = 0; i < primaryPairs.length; ++i) {
         for(int j = 0; j < primaryKeyLists[i].length; ++j) {
            if (primaryKeyLists[i][j] == key) {
               return i;
            }
         }
      }

      return -1;
   }

   public static long[] getPrimaryKeys() {
      return primaryKeys;
   }

   public static long[] getPrimaryKeyList(int index) {
      return primaryKeyLists[index];
   }

   /**
    * Looks up key in the pair list of one entry and returns the value stored beside it, or -1 when
    * the key is not in that list.
    */
   public static int getPrimaryValue(int index, long key) {
      for(int i = 0; i < primaryKeyLists[index].length; ++i) {
         if (primaryKeyLists[index][i] == key) {
            return primaryValues[index][i];
         }
      }

      return -1;
   }

   public static int getPrimaryHigh(int index) {
      return primaryHighNibble[index];
   }

   /**
    * Matches on both type and token. It returns the high nibble of the first match, not its index,
    * and -1 when nothing matches. A null primaryTypes is replaced by an empty array, so the lookup
    * cannot throw before any load.
    */
   public static int findPrimaryType(int type, long token) {
      int i = type;
      if (primaryTypes == null) {
         primaryTypes = new byte[0];
      }

      int idx = -1;

      for(int j = 0; j < primaryTypes.length; ++j) {
         if (primaryTypes[j] == i && primaryTokens[j] == token) {
            idx = j;
            break;
         }
      }

      return idx >= 0 ? primaryHighNibble[idx] : -1;
   }

   /**
    * Bounds-checked against the 12 names in actionNames; out-of-range indexes give an empty
    * string.
    */
   public static String getLabel(int labelIndex) {
      return labelIndex >= 0 && labelIndex < actionNames.length ? actionNames[labelIndex] : "";
   }

   public static int getPrimaryLow(int index) {
      return primaryLowNibble[index];
   }

   /**
    * Returns the type of the first entry whose key list holds key, or -1.
    */
   public static int getPrimaryTypeByKey(long key) {
      for(int i = 0; i < primaryTypes.length; ++i) {
         for(int j = 0; j < primaryKeyLists[i].length; ++j) {
            if (primaryKeyLists[i][j] == key) {
               return primaryTypes[i];
            }
         }
      }

      return -1;
   }

   public static String getPrimaryName(int index) {
      return primaryNames[index];
   }

   public static String getPrimaryNameByKey(long key) {
      for(int i = 0; i < primaryNames.length; ++i) {
         for(int j = 0; j < primaryKeyLists[i].length; ++j) {
            if (primaryKeyLists[i][j] == key) {
               return primaryNames[i];
            }
         }
      }

      return "";
   }

   /**
    * Clamped at zero, so expired entries report 0 rather than a negative time.
    */
   public static long getPrimaryRemaining(int index) {
      long remaining;
      if ((remaining = primaryDeadlines[index] - GameStateMachine.getCurrentTime()) < 0L) {
         remaining = 0L;
      }

      return remaining;
   }

   public static long getPrimaryStart(int index) {
      return primaryStarts[index];
   }

   /**
    * Has no null check, so call it only after a type-2 section has been loaded.
    */
   public static int indexOfSecondaryKey(long key) {
      for(int i = 0; i < secondaryKeys.length; ++i) {
         if (secondaryKeys[i] == key) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Safe to call before loading or after clearAll: null data or an out-of-range index give -1.
    */
   public static long getSecondaryKey(int index) {
      if (secondaryKeys == null) {
         return -1L;
      } else {
         return index >= 0 && index < secondaryKeys.length ? secondaryKeys[index] : -1L;
      }
   }

   public static String getSecondaryName(int index) {
      return secondaryNames[index];
   }

   public static byte getSecondaryType(int index) {
      return secondaryTypes[index];
   }

   /**
    * Type 1 maps to one translation key (632); every other type maps to the other (2088).
    */
   public static String getTypeLabel(int index) {
      return secondaryTypes[index] == 1 ? I18n.translate(632, "di_掠夺", null) : I18n.translate(2088, "di_攻占", null);
   }

   public static String getSecondaryLabel(int index) {
      return secondaryLabels[index];
   }

   public static long getSecondaryStart(int index) {
      return secondaryStarts[index];
   }

   public static long getSecondaryRemaining(int index) {
      long remaining;
      if ((remaining = secondaryDeadlines[index] - GameStateMachine.getCurrentTime()) < 0L) {
         remaining = 0L;
      }

      return remaining;
   }

   /**
    * False both before any type-2 section has loaded and when the last one carried zero entries.
    */
   public static boolean hasSecondary() {
      return secondaryKeys != null && secondaryKeys.length > 0;
   }

   public static int indexOfTertiaryKey(long key) {
      if (tertiaryKeys == null) {
         return -1;
      } else {
         for(int i = 0; i < tertiaryKeys.length; ++i) {
            if (tertiaryKeys[i] == key) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Returns the first tertiary entry whose key list contains key; it throws if no type-3 section
    * has loaded.
    */
   public static int indexOfTertiaryList(long key) {
      for(int i = 0; i < tertiaryKeyLists.length; ++i) {
         for(int j = 0; j < tertiaryKeyLists[i].length; ++j) {
            if (tertiaryKeyLists[i][j] == key) {
               return i;
            }
         }
      }

      return -1;
   }

   public static long[] getTertiaryKeyList(int tertiaryIndex) {
      return tertiaryKeyLists[tertiaryIndex];
   }

   public static long getTertiaryKey(int tertiaryIndex) {
      // Checks the bounds but not for null, so the tertiary arrays must already be loaded.
      return tertiaryIndex >= 0 && tertiaryIndex < tertiaryKeys.length ? tertiaryKeys[tertiaryIndex] : -1L;
   }

   public static byte getTertiaryType(int tertiaryIndex) {
      return tertiaryTypes[tertiaryIndex];
   }

   public static String getTertiaryName(int tertiaryIndex) {
      return tertiaryNames[tertiaryIndex];
   }

   public static String getTertiaryNameByKey(long key) {
      for(int i = 0; i < tertiaryNames.length; ++i) {
         for(int j = 0; j < tertiaryKeyLists[i].length; ++j) {
            if (tertiaryKeyLists[i][j] == key) {
               return tertiaryNames[i];
            }
         }
      }

      return "";
   }

   public static long getTertiaryRemaining(int tertiaryIndex) {
      return tertiaryRemaining[tertiaryIndex];
   }

   /**
    * index follows the tertiaryKeys order used by loadFlags.
    */
   public static int getFlag(int index) {
      return flagsByKey[index];
   }

   static {
      // Each name comes from I18n.translate with a numeric id, and the second argument is passed
      // as a fallback string. The array order defines the indexes accepted by getLabel.
      String[] names = new String[12];
      names[0] = I18n.translate(2214, "di_派遣", null);
      names[1] = I18n.translate(632, "di_掠夺", null);
      names[2] = I18n.translate(2196, "di_驻守", null);
      names[3] = I18n.translate(633, "di_阻击", null);
      names[4] = I18n.translate(2088, "di_攻占", null);
      names[5] = I18n.translate(2181, "di_消灭", null);
      names[6] = I18n.translate(167, "di_按钮返回", null);
      names[7] = I18n.translate(2215, "di_侦查", null);
      names[8] = I18n.translate(2216, "di_闯关", null);
      names[9] = I18n.translate(2217, "di_抢城", null);
      names[10] = I18n.translate(2218, "di_城主竞选", null);
      names[11] = I18n.translate(2219, "di_出征副本", null);
      actionNames = names;

      // Ordered for getActionName, which takes indexes 0 to 4.
      String[] states = new String[5];
      states[0] = I18n.translate(2220, "di_行军中", null);
      states[1] = I18n.translate(2191, "di_战斗中", null);
      states[2] = I18n.translate(2221, "di_返回途中", null);
      states[3] = I18n.translate(2222, "di_等待中", null);
      states[4] = I18n.translate(2223, "di_已返回", null);
      stateNames = states;
   }
}
