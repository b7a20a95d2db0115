package unnamed;

/** Ids and names of the dungeon event entries of scriptFBEvent.sc, filled by GameScriptManager. */
public class ScriptIndex {
    public static short[] ids;
    public static String[] names;
}
