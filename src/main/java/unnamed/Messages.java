package unnamed;

/** Another name for ShareDialog (the share offer and its icon), used by BattleFlow, GeneralPanel, ArenaMenu and LoginScreen. */
public class Messages extends ShareDialog {
    /** The share texts the arena, the founding and lord-change mails and the battle reports offer. */
    public static String p = shareCount;
    public static String foundingHint = shareContent;
    public static String lordChangeHint = shareNote;
    public static String outcomeText = shareDate;
    public static String winText = shareWeibo;
    public static String winTextType1 = shareQq;
    public static String winTextType5 = shareWechat;

    /** On entering the game (LoginScreen.requestEnterGame): the share offers are on for the session. */
    public static void update() { activate(); }

    public static void setHint(String text) { setPendingText(text); }

    public static void drawHint(int x, int y) { handleClick(x, y); }

    public static void drawIndicator(int x, int y) { handleClick(x, y); }
}
