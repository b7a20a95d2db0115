/*
 * Lists the player's equipment of one type as a scrollable list under a row of type tabs, with a
 * detail box for the selected piece. open and setTab only clear laidOut; the next update rebuilds
 * tabs, list and rectangles through layout, and draw paints nothing until that has happened. A tab
 * change returns at once so the list is rebuilt before it is used. Leaving removes the tab menu
 * and returns to the menu state.
 */
package unnamed;

// The smithy of state 26: the player's equipment by type (in the bag and worn), with what its next strengthening step takes.
public class Screen26 {
    private static final String TABS = "smithy";
    private static final String LIST = "smithyList";

    /**
     * Index into SoundCleaner.typeNames; layout builds the list for this type.
     */
    private static int tab;
    private static long[] shown = new long[0];
    /** How many of shown are in the bag; the rest are worn. */
    private static int storedCount;
    private static boolean laidOut;
    private static short[] returnRect;
    private static short[] detailRect;

    public static void open() {
        tab = 0;
        laidOut = false;
    }

    /** Shows the equipment of a type (slot 0..3). */
    public static void setTab(int t) {
        tab = t;
        laidOut = false;
    }

    /**
     * Bag items come first and worn items after, so an index below storedCount means the piece is
     * in the bag.
     */
    private static void layout() {
        laidOut = true;
        long[] stored = SoundCleaner.listCandidates(1, tab);
        long[] worn = SoundCleaner.listCandidates(0, tab);
        shown = new long[stored.length + worn.length];
        System.arraycopy(stored, 0, shown, 0, stored.length);
        System.arraycopy(worn, 0, shown, stored.length, worn.length);
        storedCount = stored.length;
        // The panel is centred; the tabs, list, detail box and return button are all placed
        // relative to its corner.
        short[] size = DialogManager.getPanelSize();
        int x = (DialogManager.width - size[0]) / 2;
        int y = (DialogManager.height - size[1]) / 2;
        int fh = ConfigLoader.getFontHeight();
        int tabH = fh + 4;
        MenuLoader.create(TABS);
        MenuLoader.setBounds(TABS, new short[]{(short) (x + 10), (short) (y + 35), (short) (size[0] - 20), (short) tabH});
        for (int i = 0; i < SoundCleaner.typeNames.length; i++) {
            MenuLoader.addTab(TABS, null, SoundCleaner.typeNames[i]);
        }
        MenuLoader.select(TABS, tab);
        // Room for the four detail lines plus padding, e.g. font height 12 gives 4 * 14 + 10 = 66.
        int detailH = 4 * (fh + 2) + 10;
        int listY = y + 40 + tabH;
        int listH = size[1] - 85 - tabH - detailH - 5;
        CityIndex.create(LIST, new short[]{(short) (x + 15), (short) listY, (short) (size[0] - 30), (short) listH});
        for (int i = 0; i < shown.length; i++) {
            CityIndex.addItem(LIST, fh + 6);
        }
        detailRect = new short[]{(short) (x + 15), (short) (listY + listH + 5), (short) (size[0] - 30), (short) detailH};
        int bh = Painter.getButtonHeight(8);
        // Falls back to 60 pixels while no button width is set.
        int bw = DialogManager.buttonWidth > 0 ? DialogManager.buttonWidth : 60;
        // Centres a button of height bh in a strip of buttonHeight + 9 pixels at the panel's
        // bottom.
        returnRect = new short[]{(short) (x + size[0] - 15 - bw), (short) (y + size[1] - 38 + (DialogManager.buttonHeight + 9 - bh) / 2),
                (short) bw, (short) bh};
    }

    /** One frame; leaving goes back to the screen that opened the smithy. */
    public static void update() {
        // An open dialog takes every frame until it is answered; nothing else reacts meanwhile.
        if (Painter.isDialogShown()) {
            if (Painter.getDialogResult() >= 0) {
                Painter.setDialogShown(false);
            }
            return;
        }
        if (!laidOut) {
            layout();
        }
        int t = MenuLoader.handleInput(TABS, 2);
        // Keys 4 and 8 step one tab left or right and override the tab menu's result, but never
        // past the first or last type.
        if (Input.isKeyPressed(4) && tab > 0) {
            t = tab - 1;
        } else if (Input.isKeyPressed(8) && tab < SoundCleaner.typeNames.length - 1) {
            t = tab + 1;
        }
        // Returning here leaves the old list untouched until the next frame's layout.
        if (t >= 0 && t != tab) {
            Input.consume();
            setTab(t);
            return;
        }
        // Keys 1 and 2 are handled after the list update and consumed, moving the selection by one
        // row.
        CityIndex.update(LIST, 2);
        if (Input.isKeyPressed(262144) || DialogManager.pollTopButton() == 1
                || Input.isTapped(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3])) {
            Input.consume();
            MenuLoader.remove(TABS);
            GameStateMachine.returnToMenu();
        } else if (Input.isKeyPressed(1)) {
            Input.consume();
            CityIndex.select(LIST, CityIndex.getSelected(LIST) - 1);
        } else if (Input.isKeyPressed(2)) {
            Input.consume();
            CityIndex.select(LIST, CityIndex.getSelected(LIST) + 1);
        }
    }

    public static void draw() {
        if (!laidOut) {
            return;
        }
        // A tab out of range shows an empty title instead of failing.
        DialogManager.setTitleText(tab < SoundCleaner.typeNames.length ? SoundCleaner.typeNames[tab] : "");
        MenuLoader.draw(TABS);
        short[] st = CityIndex.getBounds(LIST);
        int fh = ConfigLoader.getFontHeight();
        int[] clip = ConfigLoader.getClip();
        // Rows are clipped to the list bounds; the saved clip is restored afterwards.
        ConfigLoader.setClip(st[0], st[1], st[2], st[3]);
        for (int i = 0; i < shown.length; i++) {
            int ry = st[1] + CityIndex.getItemY(LIST, i) - st[4];
            // Skips rows wholly above or below the visible list.
            if (ry + fh + 6 < st[1] || ry > st[1] + st[3]) {
                continue;
            }
            int q = SoundCleaner.getQuality(shown[i]);
            // A negative quality takes the first colour; larger ones wrap, e.g. quality 7 with 5
            // colours uses colour 2.
            int color = SoundCleaner.qualityColors[q < 0 ? 0 : q % SoundCleaner.qualityColors.length];
            Painter.drawFrame(i == CityIndex.getSelected(LIST) ? 3 : 5, st[0], ry, st[2] - 6, fh + 6);
            Painter.drawClippedText(SoundCleaner.getName(shown[i]) + " +" + SoundCleaner.getStrong(shown[i]), st[0] + 5, ry + 3,
                    st[2] - 16, color);
        }
        ConfigLoader.setClip(clip[0], clip[1], clip[2], clip[3]);
        CityIndex.drawScrollBar(LIST, st[0] + st[2] - 4, st[1], st[3]);
        Painter.drawFrame(5, detailRect[0], detailRect[1], detailRect[2], detailRect[3]);
        int sel = CityIndex.getSelected(LIST);
        // With no valid selection the detail box stays empty.
        if (sel >= 0 && sel < shown.length) {
            long id = shown[sel];
            int x = detailRect[0] + 5;
            int y = detailRect[1] + 5;
            int line = fh + 2;
            int color = DialogManager.colors[2];
            // Worn pieces are marked with " *".
            String where = sel < storedCount ? "" : " *";
            Painter.drawClippedText(SoundCleaner.getQualityName(id) + "  " + SoundCleaner.getLevel(id) + SoundCleaner.unitSuffix + where,
                    x, y, detailRect[2] - 10, color);
            Painter.drawClippedText(SoundCleaner.getEffectName(id) + " " + SoundCleaner.getBase(id) + " > " + SoundCleaner.getEffectNext(id),
                    x, y + line, detailRect[2] - 10, color);
            short[] cost = SoundCleaner.getCostArr(id);
            // The cost line needs an item id and an amount; the owned count is shown in brackets.
            if (cost != null && cost.length >= 2) {
                Painter.drawClippedText(GoodsTable.getName(cost[0]) + " x" + cost[1] + "  (" + ExtraDataReader.count(cost[0]) + ")",
                        x, y + 2 * line, detailRect[2] - 10, color);
            }
            // Chance is in hundredths of a percent: 1505 prints "15.05%", and 7 prints "0.07%"
            // because a zero is padded when the remainder is below 10.
            int chance = SoundCleaner.getChance(id);
            Painter.drawClippedText(chance / 100 + "." + (chance % 100 < 10 ? "0" : "") + chance % 100 + "%", x, y + 3 * line,
                    detailRect[2] - 10, color);
        }
        Painter.drawButton(returnRect[0], returnRect[1], 8, returnRect[2], 2547, false);
        DialogManager.drawFrameDecor();
    }
}
