package unnamed;

// Skill definitions from scriptSkill.sc and the attribute effects of each skill from scriptSkillEffect.sc.
public class ProfileData {
    private static short[] skillIds;
    private static String[] skillNames;
    private static String[] effectTexts;
    private static short[] effectSkillIds;
    private static int[][][] effectPairs;

    /** short n; n x (short skill id, UTF name, UTF effect text). */
    public static void loadSkillScript(String key) {
        short count = BinaryStore.readShort2(key);
        skillIds = new short[count];
        skillNames = new String[count];
        effectTexts = new String[count];
        for (int i = 0; i < count; i++) {
            skillIds[i] = BinaryStore.readShort2(key);
            skillNames[i] = BinaryStore.readUtf(key);
            effectTexts[i] = BinaryStore.readUtf(key);
        }
    }

    /** short n; n x (short skill id, byte k, k x (short value in %, byte attribute)). */
    public static void loadSkillEffectScript(String key) {
        short count = BinaryStore.readShort2(key);
        effectSkillIds = new short[count];
        effectPairs = new int[count][][];
        for (int i = 0; i < count; i++) {
            effectSkillIds[i] = BinaryStore.readShort2(key);
            byte pairs = BinaryStore.readByte2(key);
            effectPairs[i] = new int[Math.max(0, pairs)][2];
            for (int j = 0; j < pairs; j++) {
                effectPairs[i][j][0] = BinaryStore.readShort2(key);
                effectPairs[i][j][1] = BinaryStore.readByte2(key);
            }
        }
    }

    /** The effect text of a skill, "" for an unknown id. */
    public static String effect(int skillId) {
        for (int i = 0; skillIds != null && i < skillIds.length; i++) {
            if (skillIds[i] == skillId) {
                return effectTexts[i];
            }
        }
        return "";
    }

    /** The skill's effects as {value in %, attribute} pairs, null for an unknown id. */
    public static int[][] effects(int skillId) {
        for (int i = 0; effectSkillIds != null && i < effectSkillIds.length; i++) {
            if (effectSkillIds[i] == skillId) {
                return effectPairs[i];
            }
        }
        return null;
    }
}
