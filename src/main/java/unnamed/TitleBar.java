package unnamed;

/** Another name for DialogManager, used by BattleFlow (show, setMode); the TitleBar.draw calls in GeneralPanel are button groups (ChatModule/MenuLoader). */
public class TitleBar extends DialogManager {
}
