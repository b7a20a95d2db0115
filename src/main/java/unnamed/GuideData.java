package unnamed;

/** Another name for ItemTable (the instance table, scriptFB.sc), used by GameScriptManager. */
public class GuideData extends ItemTable {
    public static void loadFbScript(String key) { load(key); }
}
