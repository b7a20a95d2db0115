package unnamed;

/** Another name for LoadingScreen, used by BattleFlow's battle-process screen to watch the battle (the pending fight, then scene 1). */
public class TargetView extends LoadingScreen {
    static void openTargetDetail(long battleId, int battleLevel) {
        setPendingBattle(battleId, battleLevel);
        enterScene(1);
    }
}
