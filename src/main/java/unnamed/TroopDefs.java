package unnamed;

/** Soldier type definitions from scriptSoldier.sc: names, icons, battle figures, costs and where they are trained. */
public class TroopDefs {
    private static byte[] ids = new byte[0];
    private static String[] names;
    private static String[] descriptions;
    private static short[] icons;
    private static short[] images;
    private static byte[] categories;
    private static short[] rankIcons;
    private static byte[] attackFrames;
    private static short[] attacks;
    private static short[] defenses;
    private static short[] lives;
    private static short[] attackSpeeds;
    private static short[] moveSpeeds;
    private static short[] populations;
    private static int[] coinCosts;
    private static int[] foodCosts;
    private static int[] trainTimes;
    private static byte[] buildings;
    private static byte[] levels;

    /**
     * scriptSoldier.sc: short n, then n rows of byte id, UTF name, UTF description, short icon,
     * short battle image, byte category (1..5), short rank icon, byte attack frame, shorts attack,
     * defense, life, attack speed, move speed, population, ints copper, food, training seconds,
     * byte building type that trains it, byte building level it needs.
     */
    public static void loadSoldierScript(String key) {
        short n = BinaryStore.readShort2(key);
        ids = new byte[n];
        names = new String[n];
        descriptions = new String[n];
        icons = new short[n];
        images = new short[n];
        categories = new byte[n];
        rankIcons = new short[n];
        attackFrames = new byte[n];
        attacks = new short[n];
        defenses = new short[n];
        lives = new short[n];
        attackSpeeds = new short[n];
        moveSpeeds = new short[n];
        populations = new short[n];
        coinCosts = new int[n];
        foodCosts = new int[n];
        trainTimes = new int[n];
        buildings = new byte[n];
        levels = new byte[n];
        for (int i = 0; i < n; i++) {
            ids[i] = BinaryStore.readByte2(key);
            names[i] = BinaryStore.readUtf(key);
            descriptions[i] = BinaryStore.readUtf(key);
            icons[i] = BinaryStore.readShort2(key);
            images[i] = BinaryStore.readShort2(key);
            categories[i] = BinaryStore.readByte2(key);
            rankIcons[i] = BinaryStore.readShort2(key);
            attackFrames[i] = BinaryStore.readByte2(key);
            attacks[i] = BinaryStore.readShort2(key);
            defenses[i] = BinaryStore.readShort2(key);
            lives[i] = BinaryStore.readShort2(key);
            attackSpeeds[i] = BinaryStore.readShort2(key);
            moveSpeeds[i] = BinaryStore.readShort2(key);
            populations[i] = BinaryStore.readShort2(key);
            coinCosts[i] = BinaryStore.readInt2(key);
            foodCosts[i] = BinaryStore.readInt2(key);
            trainTimes[i] = BinaryStore.readInt2(key);
            buildings[i] = BinaryStore.readByte2(key);
            levels[i] = BinaryStore.readByte2(key);
        }
    }

    private static int indexOf(int type) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /** Every soldier type, in script order. */
    public static byte[] getIds() {
        return ids;
    }

    /** The soldier types trained in a building type, in script order. */
    public static byte[] getUnitTypes(int building) {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (buildings[i] == building) {
                count++;
            }
        }
        byte[] types = new byte[count];
        count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (buildings[i] == building) {
                types[count++] = ids[i];
            }
        }
        return types;
    }

    /** The type's name, null for a type the script does not hold. */
    public static String name(int type) {
        int i = indexOf(type);
        return i >= 0 ? names[i] : null;
    }

    public static String getName(int type) { return name(type); }
    public static String nameOf(int type) { return name(type); }

    public static String description(int type) {
        int i = indexOf(type);
        return i >= 0 ? descriptions[i] : "";
    }

    /** Image number of the type's icon. */
    public static short iconOf(int type) {
        int i = indexOf(type);
        return i >= 0 ? icons[i] : 0;
    }

    public static short imageIndex(int type) { return iconOf(type); }
    public static short getIconId(int type) { return iconOf(type); }

    /** Image number of the type's figure on the battle field. */
    public static int getImage(int type) {
        int i = indexOf(type);
        return i >= 0 ? images[i] : 0;
    }

    /** Category 1..5, which picks the plain battle icon. */
    public static int getCategory(int type) {
        int i = indexOf(type);
        return i >= 0 ? categories[i] : 1;
    }

    /** Image number of the rank badge drawn beside the type's name in battle. */
    public static int getRank(int type) {
        int i = indexOf(type);
        return i >= 0 ? rankIcons[i] : 0;
    }

    /** Frame of the attack animation at which the blow lands. */
    public static int getAttackFrame(int type) {
        int i = indexOf(type);
        return i >= 0 ? attackFrames[i] : 0;
    }

    private static int stat(short[] values, int type) {
        int i = indexOf(type);
        return i >= 0 ? values[i] : 0;
    }

    public static int attack(int type) { return stat(attacks, type); }
    public static int defense(int type) { return stat(defenses, type); }
    public static int life(int type) { return stat(lives, type); }
    public static int attackSpeed(int type) { return stat(attackSpeeds, type); }
    public static int moveSpeed(int type) { return stat(moveSpeeds, type); }
    public static int population(int type) { return stat(populations, type); }

    public static int getAttack(int type) { return attack(type); }
    public static int getDefense(int type) { return defense(type); }
    public static int getHealth(int type) { return life(type); }
    public static int getSpeed(int type) { return attackSpeed(type); }

    /** Copper for one soldier. */
    public static int coinCost(int type) {
        int i = indexOf(type);
        return i >= 0 ? coinCosts[i] : 0;
    }

    /** Food for one soldier. */
    public static int foodCost(int type) {
        int i = indexOf(type);
        return i >= 0 ? foodCosts[i] : 0;
    }

    /** Seconds to train one soldier. */
    public static int trainTime(int type) {
        int i = indexOf(type);
        return i >= 0 ? trainTimes[i] : 0;
    }

    /** The building type that trains the soldier. */
    public static int trainingBuilding(int type) {
        int i = indexOf(type);
        return i >= 0 ? buildings[i] : -1;
    }

    /** The level the training building needs for the soldier. */
    public static int requiredLevel(int type) {
        int i = indexOf(type);
        return i >= 0 ? levels[i] : 0;
    }

    /**
     * Soldiers of the type the player can pay for and house: copper, food and free population each
     * set a bound and the smallest counts. Mode 1 (hurried recruiting) costs double copper and food.
     */
    public static int maxAffordable(int type, int mode) {
        int factor = mode == 1 ? 2 : 1;
        long byCoins = GameState.getCoins() / ((long) coinCost(type) * factor);
        long byFood = GameState.food() / ((long) foodCost(type) * factor);
        long byPopulation = (GameState.populationCap() - GameState.populationUsed()) / population(type);
        long max = byCoins < byFood ? byCoins : byFood;
        if (byPopulation < max) {
            max = byPopulation;
        }
        return max > 0L ? (int) max : 0;
    }
}
