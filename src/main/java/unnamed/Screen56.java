package unnamed;

// GameStateMachine state 56: a mail the message centre opens on its own (show, from BattleFlow) as a text page over the backdrop; closing it goes back to the screen that opened it.
public class Screen56 {
    private static String subject = "";

    /** Shows the mail: its subject as the title, the body and the time it was sent (ms since 1970). */
    public static void show(long mailId, String subject, String body, long time) {
        Screen56.subject = subject == null ? "" : subject;
        DialogManager.show((body == null ? "" : body) + "\n" + Painter.formatClock(time), (short) -1, null, 0);
    }

    public static void update() {
        if (DialogManager.update() >= 0) {
            GameStateMachine.setState(GameStateMachine.getPreviousState());
        }
    }

    public static void draw() {
        Backdrop.draw();
        DialogManager.draw();
        short[] size = DialogManager.getPanelSize();
        ConfigLoader.setColor(DialogManager.colors[2]);
        ConfigLoader.drawString(subject, (DialogManager.width - ConfigLoader.stringWidth(subject)) / 2,
                (DialogManager.height - size[1]) / 2 + 6 + (26 - ConfigLoader.getFontHeight()) / 2, 0);
    }
}
