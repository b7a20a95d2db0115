package unnamed;

/** Another name for LoadingScreen, used by WarScreen to watch a battle: the pending fight, then scene 1. */
public class BattleReport extends LoadingScreen {
    static void load(long battleId, int battleLevel) {
        setPendingBattle(battleId, battleLevel);
    }

    static void show(int scene) {
        enterScene(scene);
    }
}
