package unnamed;

// The studies' running tasks (researches under way, from BuildingData), kept each frame for the map screens that animate the academy while one runs.
public class TaskManager {
    /** Ids of the techs being researched, in table order. */
    private static byte[] running = new byte[0];

    /** Every frame: the researches whose time has not yet run out. */
    public static void update() {
        byte[] techs = BuildingData.getTechIds();
        int n = 0;
        for (int i = 0; techs != null && i < techs.length; i++) {
            if (isRunning(techs[i])) {
                n++;
            }
        }
        if (n != running.length) {
            running = new byte[n];
        }
        n = 0;
        for (int i = 0; techs != null && i < techs.length; i++) {
            if (isRunning(techs[i])) {
                running[n++] = techs[i];
            }
        }
    }

    private static boolean isRunning(int tech) {
        return BuildingData.getTechState(tech) == 0 && BuildingData.getTechRemainingTime(tech) > 0;
    }

    /** The i-th running task's tech id, -1 when fewer run. */
    public static int getTaskId(int i) {
        return i >= 0 && i < running.length ? running[i] : -1;
    }
}
