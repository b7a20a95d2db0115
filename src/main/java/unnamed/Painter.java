package unnamed;

import main.MainCanvas;

// The UI toolkit: the main window layout, style metrics, frames, buttons, text and digit drawing, press feedback, focus helpers and the one modal dialog.
public class Painter {

    // ===== main window layout =====
    // The window every screen lays itself out in: the full width, below the title band and above
    // the soft-key band. At 240x320 it is (0, 40, 240, 260). The names are the ones the screens use
    // for it; each screen reads the rectangle under its own names.

    public static int x, left, contentX, contentLeft, frameX, panelX, areaX, originX, leftEdge, dialogX;
    public static int y, top, contentY, contentTop, frameY, panelY, areaY, areaTop, originY, viewY, footerY, listY,
            dialogY, baseX;
    public static int width, contentWidth, frameWidth, panelWidth, panelW, areaWidth, dialogWidth;
    public static int height, contentHeight, frameHeight, panelHeight, panelH, areaHeight, viewHeight, footerHeight,
            listHeight, dialogHeight, bottom, contentAreaHeight, availHeight;
    /** The part of the window below its title bar (a style-9 bar). */
    public static int bodyY, bodyTop, topOffset;
    public static int bodyH, bodyHeight;

    /**
     * Heights of the component styles (buttons 0/1 big, 8 standard, 9 title bar, 10 divider bar, 11
     * input field, 12 list row ...) on a 240x320 screen; metric() scales them to the screen height.
     */
    private static final byte[] STYLE_HEIGHTS = {
        30, 30, 26, 20, 28, 22, 24, 18, 24, 26,
        12, 20, 22, 20, 26, 20, 20, 18, 20, 20,
        20, 24, 20, 20, 20, 20, 20, 20, 20, 20,
        20, 20, 20, 20, 20, 20, 24, 20, 20, 20,
        24, 26
    };

    static {
        layout();
    }

    /** Recomputes the window rectangle and the style sizes from the screen size. */
    static void layout() {
        int sw = ScreenConfig.screenWidth;
        int sh = ScreenConfig.screenHeight;
        int wx = 0;
        int wy = sh / 8;
        int ww = sw;
        int wh = sh - wy - sh / 16;
        x = left = contentX = contentLeft = frameX = panelX = areaX = originX = leftEdge = dialogX = wx;
        y = top = contentY = contentTop = frameY = panelY = areaY = areaTop = originY = viewY = footerY = listY
                = dialogY = baseX = wy;
        width = contentWidth = frameWidth = panelWidth = panelW = areaWidth = dialogWidth = ww;
        height = contentHeight = frameHeight = panelHeight = panelH = areaHeight = viewHeight = footerHeight
                = listHeight = dialogHeight = bottom = contentAreaHeight = availHeight = wh;
        int title = metric(9);
        bodyY = bodyTop = topOffset = wy + title;
        bodyH = bodyHeight = wh - title;
        Dialogs.contentTop = bodyY;
        Dialogs.contentHeight = bodyH;
    }

    /** Lays out the window and closes any dialog (start-up). */
    public static void init() {
        layout();
        reset(0);
    }

    /** Closes the dialog, drops its result and sets the press state (0: idle). */
    public static void reset(int pressState) {
        close();
        result = -1;
        setDialogShown(false);
        press = pressState;
        pressFrames = 0;
        gridPending = -1;
    }

    // ===== style metrics =====

    /** Height of a component style, scaled from the 240x320 table to this screen. */
    public static int metric(int style) {
        int h = style >= 0 && style < STYLE_HEIGHTS.length ? STYLE_HEIGHTS[style] : 20;
        return h * ScreenConfig.screenHeight / 320;
    }

    public static int getButtonHeight(int style) { return metric(style); }
    public static int buttonHeight(int style) { return metric(style); }
    public static int barHeight(int style) { return metric(style); }
    public static int componentHeight(int style) { return metric(style); }
    public static int styleHeight(int style) { return metric(style); }
    public static int getStyleHeight(int style) { return metric(style); }
    public static int frameHeight(int style) { return metric(style); }
    public static int getFrameHeight(int style) { return metric(style); }
    public static int getFrameSize(int style) { return metric(style); }
    public static int rowHeight(int style) { return metric(style); }
    public static int itemHeight(int style) { return metric(style); }
    public static int getHeight(int style) { return metric(style); }
    public static int getSize(int style) { return metric(style); }
    public static int sizeFor(int style) { return metric(style); }
    public static int getSpacing(int style) { return metric(style); }
    public static int getMetric(int style) { return metric(style); }
    public static int getFontHeight(int style) { return metric(style); }
    public static int lineHeight(int style) { return metric(style); }
    public static int textHeight(int style) { return metric(style); }
    public static int scale(int style) { return metric(style); }
    public static int scaled(int style) { return metric(style); }
    public static int scaleValue(int style) { return metric(style); }
    public static int scaledHeight(int style) { return metric(style); }
    public static int dp(int style) { return metric(style); }
    public static int getFlag(int style) { return metric(style); }

    // ===== frames and buttons =====

    /** Fill and border colour of each frame style (-1: not filled); 3 is the focus outline. */
    private static final int[] FRAME_FILL = {
        0x100c06, 0x1a1208, 0x2a1c0c, -1, 0x20160a, 0x0c0804, 0x3a2810, 0x302010, 0x2a1c0c, 0x3a2810,
        0x3a2810, 0x000000, 0x20160a, 0x20160a
    };
    private static final int[] FRAME_LINE = {
        0x5a4628, 0xc8a050, 0x8c6c3c, 0xffd700, 0x8c6c3c, 0x5a4628, 0x8c6c3c, 0xa08050, 0xc8a050, 0xc8a050,
        0x8c6c3c, 0x8c6c3c, 0x5a4628, 0x8c6c3c
    };
    private static final int BUTTON_FILL = 0x5a3a14;
    private static final int BUTTON_FOCUS = 0xa0641e;
    private static final int BUTTON_LINE = 0xe6c878;
    private static final int BUTTON_TEXT = 0xffffff;

    /** Draws a frame of the style over the rectangle. */
    public static void drawFrame(int style, int x, int y, int w, int h) {
        int i = style >= 0 && style < FRAME_FILL.length ? style : FRAME_FILL.length - 1;
        if (FRAME_FILL[i] >= 0) {
            ConfigLoader.setColor(FRAME_FILL[i]);
            ConfigLoader.fillRect(x, y, w, h);
        }
        ConfigLoader.setColor(FRAME_LINE[i]);
        ConfigLoader.drawRect(x, y, w - 1, h - 1);
        if (style == 1 || style == 3) {
            ConfigLoader.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
    }

    public static void drawPanel(int style, int x, int y, int w, int h) { drawFrame(style, x, y, w, h); }
    public static void drawBox(int style, int x, int y, int w, int h) { drawFrame(style, x, y, w, h); }
    public static void drawRect(int style, int x, int y, int w, int h) { drawFrame(style, x, y, w, h); }

    /** The body of a button of the style at (x, y), w wide; returns its height. */
    private static int drawButtonBody(int x, int y, int style, int w, boolean focused) {
        int h = metric(style);
        ConfigLoader.setColor(focused ? BUTTON_FOCUS : BUTTON_FILL);
        ConfigLoader.fillRect(x, y, w, h);
        ConfigLoader.setColor(BUTTON_LINE);
        ConfigLoader.drawRect(x, y, w - 1, h - 1);
        return h;
    }

    /** A button with an image label (-1: none) centred in it; returns its height. */
    public static int drawButton(int x, int y, int style, int w, int image, boolean focused) {
        int h = drawButtonBody(x, y, style, w, focused);
        if (image >= 0) {
            Fonts.drawImage(image, x + (w - Fonts.getWidth(image, 0)) / 2, y + (h - Fonts.getHeight(image, 0)) / 2, 0);
        }
        return h;
    }

    /** A button with a text label (null or "": none) centred in it; returns its height. */
    public static int drawTextButton(int x, int y, int style, int w, String label, boolean focused) {
        int h = drawButtonBody(x, y, style, w, focused);
        if (label != null && label.length() > 0) {
            drawString(label, x + (w - ConfigLoader.stringWidth(label)) / 2, y + (h - ConfigLoader.fontHeight()) / 2, 0,
                    BUTTON_TEXT);
        }
        return h;
    }

    public static int drawButton(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawBar(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawIconBar(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawIconButton(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawImageButton(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawHighlight(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawTitleBar(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawDivider(int x, int y, int style, int w, int image, boolean focused) { return drawButton(x, y, style, w, image, focused); }
    public static int drawStrip(int x, int y, int style, int w, boolean focused) { return drawButton(x, y, style, w, -1, focused); }
    public static int drawInputBox(int x, int y, int style, int w, boolean focused) { return drawButton(x, y, style, w, -1, focused); }
    public static int drawBarWithText(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawDivider(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawItemBox(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawLabel(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawLabelBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawScrollBox(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawSeparator(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawTipBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawTitleBar(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }
    public static int drawTitle(int x, int y, int style, int w, String label, boolean focused) { return drawTextButton(x, y, style, w, label, focused); }

    /** A text entry field: a box with the text inside, outlined in the focus colour while focused. */
    public static void drawInputBox(int x, int y, int w, int h, String text, boolean focused) {
        ConfigLoader.setColor(0xffffff);
        ConfigLoader.fillRect(x, y, w, h);
        ConfigLoader.setColor(focused ? FRAME_LINE[3] : FRAME_LINE[5]);
        ConfigLoader.drawRect(x, y, w - 1, h - 1);
        if (text != null) {
            drawClippedText(text, x + 2, y + (h - ConfigLoader.fontHeight()) / 2, w - 4, 0x000000);
        }
    }

    public static void drawTextField(int x, int y, int w, int h, String text, boolean focused) { drawInputBox(x, y, w, h, text, focused); }

    /**
     * A horizontal bar filled to percent (0..100): style 1 green, 2 blue, 3 yellow, others red.
     */
    public static void drawProgressBar(int x, int y, int w, int percent, int style) {
        int h = 6 * ScreenConfig.screenHeight / 320 + 2;
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        ConfigLoader.setColor(0x000000);
        ConfigLoader.fillRect(x, y, w, h);
        ConfigLoader.setColor(style == 1 ? 0x32c832 : style == 2 ? 0x3278e6 : style == 3 ? 0xe6c832 : 0xe63232);
        ConfigLoader.fillRect(x + 1, y + 1, (w - 2) * percent / 100, h - 2);
        ConfigLoader.setColor(BUTTON_LINE);
        ConfigLoader.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawProgress(int x, int y, int w, int percent, int style) { drawProgressBar(x, y, w, percent, style); }

    /**
     * A vertical scroll bar at (x, y), length high: the thumb shows where offset lies in range (the
     * content height beyond the visible part); thickness is the bar width.
     */
    public static void drawScrollBar(int x, int y, int length, int range, int offset, int thickness) {
        ConfigLoader.setColor(FRAME_LINE[5]);
        ConfigLoader.fillRect(x, y, thickness, length);
        if (range <= 0 || length <= 0) {
            return;
        }
        int thumb = length * length / (length + range);
        if (thumb < thickness) {
            thumb = thickness;
        }
        if (offset < 0) {
            offset = 0;
        } else if (offset > range) {
            offset = range;
        }
        ConfigLoader.setColor(BUTTON_LINE);
        ConfigLoader.fillRect(x, y + (length - thumb) * offset / range, thickness, thumb);
    }

    public static void drawProgress(int x, int y, int length, int range, int offset, int thickness) { drawScrollBar(x, y, length, range, offset, thickness); }

    // ===== text =====

    /** Text in a colour at (x, y) with a Graphics anchor (0: top left). */
    public static void drawString(String text, int x, int y, int anchor, int color) {
        ConfigLoader.setColor(color);
        ConfigLoader.drawString(text, x, y, anchor);
    }

    /** Text in a colour with a one-pixel outline in another (0: no outline), at a Graphics anchor. */
    public static void drawString(String text, int x, int y, int color, int outline, int anchor) {
        if (outline != 0) {
            ConfigLoader.setColor(outline);
            ConfigLoader.drawString(text, x - 1, y, anchor);
            ConfigLoader.drawString(text, x + 1, y, anchor);
            ConfigLoader.drawString(text, x, y - 1, anchor);
            ConfigLoader.drawString(text, x, y + 1, anchor);
        }
        drawString(text, x, y, anchor, color);
    }

    /** One line of text cut off at width pixels from x. */
    public static void drawClippedText(String text, int x, int y, int width, int color) {
        int[] saved = ConfigLoader.getClip();
        int cx = Math.max(saved[0], x);
        int cy = Math.max(saved[1], y);
        int cr = Math.min(saved[0] + saved[2], x + width);
        int cb = Math.min(saved[1] + saved[3], y + ConfigLoader.fontHeight());
        if (cr > cx && cb > cy) {
            ConfigLoader.setClip(cx, cy, cr - cx, cb - cy);
            drawString(text, x, y, 0, color);
        }
        ConfigLoader.setClip(saved[0], saved[1], saved[2], saved[3]);
    }

    /**
     * Wrapped text in the box (left, top, width, height), clipped to it, starting at (x, y) (above
     * the box when scrolled), with an outline colour (0: none); returns the y below the last line.
     */
    public static int drawWrappedText(String text, int x, int y, int left, int top, int width, int height, int color,
            int outline) {
        if (outline != 0) {
            ConfigLoader.setColor(outline);
            ConfigLoader.drawWrapped(text, x + 1, y + 1, left, top, width, height);
        }
        ConfigLoader.setColor(color);
        return ConfigLoader.drawWrapped(text, x, y, left, top, width, height);
    }

    /** Text wrapped at width pixels from x, all lines shown; returns the height it took. */
    public static int drawWrappedText(String text, int x, int y, int width, int color) {
        ConfigLoader.setColor(color);
        int lines = wrappedHeight(text, width);
        ConfigLoader.drawWrapped(text, x, y, x, y, width, lines);
        return lines;
    }

    /** Height of the text wrapped at width pixels (one font height per line). */
    public static int wrappedHeight(String text, int width) {
        return StringSplitter.split(text, width, 0).length * ConfigLoader.fontHeight();
    }

    public static int textHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int getTextHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int measureText(String text, int width) { return wrappedHeight(text, width); }
    public static int measureTextHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int measureWrapped(String text, int width) { return wrappedHeight(text, width); }
    public static int measureWrappedHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int textWrapHeight(String text, int width) { return wrappedHeight(text, width); }
    public static int getWrappedTextHeight(String text, int width) { return wrappedHeight(text, width); }

    public static void drawText(String text, int x, int y, int anchor, int color) { drawString(text, x, y, anchor, color); }
    public static void drawLabel(String text, int x, int y, int anchor, int color) { drawString(text, x, y, anchor, color); }
    public static void drawLabel(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawBorderedText(String text, int x, int y, int anchor, int color) { drawString(text, x, y, anchor, color); }
    public static void drawText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawColoredText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawPlainText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawStyledText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawTitleText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawTextBox(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawOutlinedText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawOutlinedString(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawWrappedText(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static void drawClippedString(String text, int x, int y, int width, int color) { drawClippedText(text, x, y, width, color); }
    public static void drawTextClipped(String text, int x, int y, int width, int color) { drawClippedText(text, x, y, width, color); }
    public static void drawTextLine(String text, int x, int y, int width, int color) { drawClippedText(text, x, y, width, color); }
    public static void drawFieldText(String text, int x, int y, int width, int color) { drawClippedText(text, x, y, width, color); }
    public static void drawScrollingText(String text, int x, int y, int width, int color) { drawClippedText(text, x, y, width, color); }
    public static int drawWrappedString(String text, int x, int y, int width, int color) { return drawWrappedText(text, x, y, width, color); }
    public static void drawWrappedString(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static int drawTextBlock(String text, int x, int y, int left, int top, int w, int h, int color, int outline) { return drawWrappedText(text, x, y, left, top, w, h, color, outline); }
    public static int drawTextBox(String text, int x, int y, int left, int top, int w, int h, int color, int outline) { return drawWrappedText(text, x, y, left, top, w, h, color, outline); }
    public static void drawTextBlock(String text, int x, int y, int color, int outline, int anchor) { drawString(text, x, y, color, outline, anchor); }
    public static int drawScrollText(String text, int x, int y, int left, int top, int w, int h, int color, int outline) { return drawWrappedText(text, x, y, left, top, w, h, color, outline); }

    // ===== digits =====
    // A number style is an image of glyphs of one width side by side: the digits 0-9, then '+',
    // '/', ':', '-', '(' and ')' (glyphs 10-15).

    /** The glyph image of each number style. */
    public static short[] numberImages = {
        1671, 1671, 1671, 1671, 1671, 1671, 1671, 1671, 1671, 1671
    };
    private static final String GLYPHS = "0123456789+/:-()";

    private static int styleImage(int style) {
        return numberImages[style >= 0 && style < numberImages.length ? style : 0];
    }

    public static int glyphWidth(int style) {
        return Fonts.getWidth(styleImage(style), 0);
    }

    public static int glyphHeight(int style) {
        return Fonts.getHeight(styleImage(style), 0);
    }

    /** Draws glyph (0-15) of the number style; returns its width. */
    public static int drawGlyph(int glyph, int style, int x, int y) {
        int w = glyphWidth(style);
        Fonts.drawImageRegion(styleImage(style), x, y, glyph * w, 0, w, glyphHeight(style), 0, true);
        return w;
    }

    /** Draws the characters of text that the number style has, when draw is set; returns the width. */
    public static int drawDigits(int style, String text, int x, int y, boolean draw) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            if (glyph >= 0) {
                w += draw ? drawGlyph(glyph, style, x + w, y) : glyphWidth(style);
            }
        }
        return w;
    }

    /**
     * Draws value in the number style, padded with zeros to minDigits (-1: as many as it takes),
     * when draw is set; returns the width either way.
     */
    public static int drawNumber(int style, int value, int minDigits, int x, int y, boolean draw) {
        StringBuffer text = new StringBuffer(String.valueOf(Math.abs(value)));
        while (text.length() < minDigits) {
            text.insert(0, '0');
        }
        if (value < 0) {
            text.insert(0, '-');
        }
        return drawDigits(style, text.toString(), x, y, draw);
    }

    public static int getNumberWidth(int style, int value) {
        return drawNumber(style, value, -1, 0, 0, false);
    }

    /** Draws a duration in seconds as hh:mm:ss in the number style; returns the width. */
    public static int drawTime(long seconds, int style, int x, int y) {
        return drawDigits(style, formatTime(seconds), x, y, true);
    }

    public static int drawLabel(int style, int value, int minDigits, int x, int y, boolean draw) { return drawNumber(style, value, minDigits, x, y, draw); }
    public static int drawSymbol(int glyph, int style, int x, int y) { return drawGlyph(glyph, style, x, y); }
    public static int drawIcon(int glyph, int style, int x, int y) { return drawGlyph(glyph, style, x, y); }
    public static int drawMarker(int glyph, int style, int x, int y) { return drawGlyph(glyph, style, x, y); }
    public static int drawIndicator(int glyph, int style, int x, int y) { return drawGlyph(glyph, style, x, y); }
    public static int numberWidth(int style, int value) { return getNumberWidth(style, value); }
    public static int charWidth(int style) { return glyphWidth(style); }
    public static int getDigitWidth(int style) { return glyphWidth(style); }
    public static int charHeight(int style) { return glyphHeight(style); }
    public static int getNumberHeight(int style) { return glyphHeight(style); }

    // ===== time texts =====

    private static String twoDigits(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** A duration in seconds as hh:mm:ss (negative counts as 0). */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return twoDigits(seconds / 3600) + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
    }

    public static String formatDuration(long seconds) { return formatTime(seconds); }

    /** A point in time in milliseconds as month-day hour:minute. */
    public static String formatClock(long time) {
        return twoDigits(ScreenUtil.getDateField(time, java.util.Calendar.MONTH)) + "-"
                + twoDigits(ScreenUtil.getDateField(time, java.util.Calendar.DAY_OF_MONTH)) + " "
                + twoDigits(ScreenUtil.getDateField(time, java.util.Calendar.HOUR_OF_DAY)) + ":"
                + twoDigits(ScreenUtil.getDateField(time, java.util.Calendar.MINUTE));
    }

    // ===== images by number =====

    /** The image a table id stands for on this client (ResourceMapper), to draw frame `frame` of. */
    public static short resolveIcon(int id, int frame) {
        return ResourceMapper.mapResourceId((short) id);
    }

    public static short findImage(int id, int frame) { return resolveIcon(id, frame); }
    public static short getRankIcon(int id, int frame) { return resolveIcon(id, frame); }
    public static short getSpriteId(int id, int frame) { return resolveIcon(id, frame); }
    public static short iconFor(int id, int frame) { return resolveIcon(id, frame); }
    public static short iconSprite(int id, int frame) { return resolveIcon(id, frame); }
    public static short imageId(int id, int frame) { return resolveIcon(id, frame); }
    public static short loadImage(int id, int frame) { return resolveIcon(id, frame); }
    public static short getIcon(int id, int frame) { return resolveIcon(id, frame); }
    public static short getIconId(int id, int frame) { return resolveIcon(id, frame); }
    public static short getIconImage(int id, int frame) { return resolveIcon(id, frame); }
    public static short resolveImage(int id, int frame) { return resolveIcon(id, frame); }
    public static short portraitImage(int id, int frame) { return resolveIcon(id, frame); }

    /**
     * Defines an image button for each key: normal and focused image from icons[i], as wide as the
     * image plus padding on each side.
     */
    public static void layoutButtons(String[] keys, short[][] icons, int padding) {
        for (int i = 0; i < keys.length && i < icons.length; i++) {
            if (keys[i] != null && icons[i] != null) {
                Button.define(keys[i], 8, icons[i][0], icons[i][icons[i].length > 1 ? 1 : 0], "",
                        Fonts.getWidth(icons[i][0], 0) + 2 * padding);
            }
        }
    }

    public static void initPopupButtons(String[] keys, short[][] icons, int padding) { layoutButtons(keys, icons, padding); }

    // ===== press feedback =====
    // A touched button, or a soft key that jumps to one, is shown pressed for a few frames and fires
    // after them: the press state is 0 idle, 1 pressed (input waits) and 2 for the frame it fires.
    // It belongs to the screen that polls it each frame: one that stopped polling (it left for
    // another screen, or never polls) drops it, so it does not fire on the next screen that polls.
    // So do the keys pressed while it shows: they are dropped when it fires, and act on no screen
    // it leads to.

    private static final int PRESS_FRAMES = 3;
    private static int press;
    private static int pressFrames;
    private static int pressFrame;

    /** Starts the press feedback of the focused button. */
    public static void pressFeedback() {
        press = 1;
        pressFrames = PRESS_FRAMES;
        pressFrame = MainCanvas.frames;
    }

    /** 0 while input is to be read, 1 while a press is shown, 2 once when it fires. */
    public static int pollTouch() {
        if (MainCanvas.frames - pressFrame > 1) {
            press = 0;
        }
        pressFrame = MainCanvas.frames;
        if (press == 1) {
            if (--pressFrames <= 0) {
                press = 2;
            }
            return 1;
        }
        if (press == 2) {
            press = 0;
            Input.clearKeys();
            return 2;
        }
        return 0;
    }

    public static void playClick() { pressFeedback(); }
    public static void playClickSound() { pressFeedback(); }
    public static void playSelectSound() { pressFeedback(); }
    public static void clickFeedback() { pressFeedback(); }
    public static void clearTouch() { pressFeedback(); }
    public static void clearInput() { pressFeedback(); }
    public static void resetPointer() { pressFeedback(); }
    public static void resetTouch() { pressFeedback(); }
    public static void clearSelection() { pressFeedback(); }
    public static void consumeKey() { pressFeedback(); }
    public static void resetFocus() { pressFeedback(); }
    public static void resetInput() { pressFeedback(); }
    public static void requestRepaint() { pressFeedback(); }
    public static void clear() { pressFeedback(); }
    public static void refresh() { pressFeedback(); }
    public static void clearAction() { pressFeedback(); }
    public static void confirmPanel() { pressFeedback(); }
    public static int getTouchState() { return pollTouch(); }
    public static int pollAction() { return pollTouch(); }
    public static int pollCommand() { return pollTouch(); }
    public static int getCommand() { return pollTouch(); }
    public static int pollInput() { return pollTouch(); }
    public static int getInputState() { return pollTouch(); }
    public static int pollKey() { return pollTouch(); }
    public static int pollSoftKey() { return pollTouch(); }
    public static int pollState() { return pollTouch(); }
    public static int pollTouchState() { return pollTouch(); }
    public static int getKeyState() { return pollTouch(); }
    public static int getChoice() { return pollTouch(); }
    public static int getPanelState() { return pollTouch(); }
    public static int dialogState() { return pollTouch(); }
    public static int getDialogState() { return pollTouch(); }

    // ===== focus over a grid of cells =====
    // Results: focus unchanged; -100 - i when focus moved to cell i; 100 + i when cell i fires. A
    // focus of 100 or more passed in (a touch the caller already took) is handed back as it is.

    private static int gridPending = -1;

    /**
     * One frame of input for cells laid out in rows: positions[r][c] = {x, y}, sizes[r][c] = {w, h}
     * (a missing size row uses the first cell's size of row 0). Keys move focus within a row and
     * to the row above or below; fire (and a tap on the focused cell) starts the press feedback and
     * the cell fires pressFrames frames later. first is the lowest cell focus may take; clamp 1
     * stops at the ends, 0 wraps around.
     */
    public static int updateGridFocus(int focus, short[][][] positions, short[][][] sizes, int first, int clamp,
            int pressFrames) {
        if (focus >= 100 || focus <= -100 || positions == null) {
            return focus;
        }
        if (gridPending >= 0) {
            if (--gridFrames <= 0) {
                int cell = gridPending;
                gridPending = -1;
                return 100 + cell;
            }
            return focus;
        }
        int count = 0;
        for (int r = 0; r < positions.length; r++) {
            count += positions[r] == null ? 0 : positions[r].length;
        }
        if (count == 0) {
            return focus;
        }
        int index = 0;
        for (int r = 0; r < positions.length; r++) {
            for (int c = 0; positions[r] != null && c < positions[r].length; c++, index++) {
                short[] size = sizes != null && r < sizes.length && sizes[r] != null && c < sizes[r].length
                        ? sizes[r][c] : sizes != null && sizes.length > 0 && sizes[0] != null ? sizes[0][0] : null;
                if (size != null && Input.isTapped(MainCanvas.TOUCH_TAP, positions[r][c][0], positions[r][c][1], size[0],
                        size[1])) {
                    Input.consume();
                    if (index == focus) {
                        gridPending = index;
                        gridFrames = pressFrames;
                        return focus;
                    }
                    return -100 - index;
                }
            }
        }
        if (Input.isKeyPressed(MainCanvas.KEY_FIRE)) {
            Input.consume();
            gridPending = focus;
            gridFrames = pressFrames;
            return focus;
        }
        int row = 0;
        int col = focus;
        while (row < positions.length && (positions[row] == null || col >= positions[row].length)) {
            col -= positions[row] == null ? 0 : positions[row].length;
            row++;
        }
        int target = focus;
        if (Input.isKeyPressed(MainCanvas.KEY_LEFT)) {
            target = focus - 1;
        } else if (Input.isKeyPressed(MainCanvas.KEY_RIGHT)) {
            target = focus + 1;
        } else if (Input.isKeyPressed(MainCanvas.KEY_UP) && row > 0) {
            int above = positions[row - 1] == null ? 0 : positions[row - 1].length;
            target = focus - col - above + Math.min(col, above - 1);
        } else if (Input.isKeyPressed(MainCanvas.KEY_DOWN) && row < positions.length - 1) {
            int here = positions[row].length;
            int below = positions[row + 1] == null ? 0 : positions[row + 1].length;
            target = focus - col + here + Math.min(col, below - 1);
        } else {
            return focus;
        }
        if (target < first || target >= count) {
            if (clamp == 1) {
                return focus;
            }
            target = target < first ? count - 1 : first;
        }
        Input.consume();
        return target == focus ? focus : -100 - target;
    }

    private static int gridFrames;

    /** Drops a cell press that has not fired yet. */
    public static void resetGridFocus() {
        gridPending = -1;
    }

    public static int pickItem(int focus, short[][][] positions, short[][][] sizes, int first, int clamp, int frames) { return updateGridFocus(focus, positions, sizes, first, clamp, frames); }
    public static int pollList(int focus, short[][][] positions, short[][][] sizes, int first, int clamp, int frames) { return updateGridFocus(focus, positions, sizes, first, clamp, frames); }

    /**
     * Focus over a column of fields (rects {x, y, w, h}): -1 nothing, the new focus after up/down,
     * fields.length when up leaves the first field (focus goes to the control above), -100 - i for
     * a tap on another field, 100 + i when field i fires (fire key or a tap on the focused one).
     */
    public static int formFocus(int focus, short[][] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && Input.isTapped(MainCanvas.TOUCH_TAP, fields[i][0], fields[i][1], fields[i][2], fields[i][3])) {
                Input.consume();
                return i == focus ? 100 + i : -100 - i;
            }
        }
        if (Input.isKeyPressed(MainCanvas.KEY_FIRE)) {
            Input.consume();
            return 100 + focus;
        }
        if (Input.isKeyPressed(MainCanvas.KEY_UP)) {
            Input.consume();
            return focus == 0 ? fields.length : focus - 1;
        }
        if (Input.isKeyPressed(MainCanvas.KEY_DOWN) && focus < fields.length - 1) {
            Input.consume();
            return focus + 1;
        }
        return -1;
    }

    // ===== the modal dialog =====
    // One dialog at a time: a message (one button), a confirm (OK / cancel), options (one button
    // each), a wait (no buttons; cancelled with the right soft key when allowed, given up after the
    // timeout) or an icon menu. Its buttons are the button group messageBoxId. The result is -1
    // until it is answered, then the index of the button (0 OK, 1 cancel; a cancelled wait 0, a
    // timed-out one 1); it stays until the next dialog is shown. An answered dialog closes itself.
    // Screens keep a "dialog shown" flag (set by every show, cleared by the screen when it has
    // taken the answer) that blocks their own input meanwhile; the names below are all that flag.

    public static final int NONE = 0;
    public static final int MESSAGE = 1;
    public static final int CONFIRM = 2;
    public static final int OPTIONS = 3;
    public static final int WAIT = 4;
    public static final int ICON_MENU = 5;

    /** The kind of the open dialog, NONE when none is open. */
    public static int state;
    /** The button group of the dialog. */
    public static final String messageBoxId = "msgbox";
    public static final String confirmGroup = messageBoxId;
    public static final String confirmListName = messageBoxId;
    public static final String activeDialog = messageBoxId;
    public static final String titleKey = messageBoxId;
    /** Button names of the OK and back (cancel) buttons. */
    public static final String okLabel = "msgbox_ok";
    public static final String okCommand = okLabel;
    public static final String commandOk = okLabel;
    public static final String backLabel = "msgbox_back";
    public static final String backCommand = backLabel;
    public static final String commandCancel = backLabel;
    public static final String backKey = backLabel;
    /** The image of the return button. */
    public static final short[] returnIcons = {2547};

    public static boolean dialogShown, dialogOpen, dialogActive, dialogShowing, busy, waiting, popupShown, popupVisible,
            messageShowing, loadingDisabled, redraw;
    /** Set when a dialog has been answered (CompanionTourScreen then hides it). */
    public static boolean pending;
    /** Set when a dialog has been shown. */
    public static boolean ready;

    private static String text = "";
    private static int result = -1;
    private static String[] keys = new String[0];
    private static boolean cancelable = true;
    private static long timeout;
    private static long shownAt;
    private static boolean drawn;
    private static short[] menuRect;

    /** Sets the dialog-shown flag under all its names. false also ends a wait (the program closes those). */
    public static void setDialogShown(boolean shown) {
        setShownFlag(shown);
        if (!shown && state == WAIT) {
            close();
        }
    }

    /** The dialog-shown flag under all its names alone: an open wait stays up. */
    public static void setShownFlag(boolean shown) {
        dialogShown = dialogOpen = dialogActive = dialogShowing = busy = waiting = popupShown = popupVisible
                = messageShowing = loadingDisabled = redraw = shown;
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    private static void close() {
        state = NONE;
        ChatModule.create(messageBoxId, true);
    }

    /** Opens a dialog of the kind with the text and the buttons (names, images, labels; focus on `focus`). */
    private static void open(int kind, String message, String[] names, short[] images, String[] labels, int focus) {
        state = kind;
        text = message == null ? "" : message;
        result = -1;
        keys = names == null ? new String[0] : names;
        cancelable = true;
        timeout = 0;
        shownAt = ScreenUtil.currentTimeMillis();
        menuRect = null;
        pending = false;
        ready = true;
        ChatModule.create(messageBoxId, true);
        int n = keys.length;
        int boxW = boxWidth();
        int buttonW = n == 0 ? 0 : Math.min((boxW - 10 * (n + 1)) / n, 70 * ScreenConfig.screenWidth / 240);
        for (int i = 0; i < n; i++) {
            Button.define(keys[i], 8, images == null || i >= images.length ? -1 : images[i], images == null || i >= images.length
                    ? -1 : images[i], labels == null || i >= labels.length ? keys[i] : labels[i], buttonW);
            ChatModule.addButton(messageBoxId, keys[i], 0, 0);
        }
        ChatModule.select(messageBoxId, focus);
        placeButtons();
        setDialogShown(true);
    }

    private static int boxWidth() {
        int w = Math.min(width, ScreenConfig.screenWidth) - 20;
        return w < 60 ? 60 : w;
    }

    /** The dialog box {x, y, w, h}: centred, as high as its text and button row. */
    private static int[] box() {
        if (menuRect != null) {
            return new int[]{menuRect[0], menuRect[1], menuRect[2], menuRect[3]};
        }
        int w = boxWidth();
        int h = 20 + wrappedHeight(text, w - 20) + (keys.length > 0 ? 10 + metric(8) : 0);
        return new int[]{(ScreenConfig.screenWidth - w) / 2, (ScreenConfig.screenHeight - h) / 2, w, h};
    }

    /** Lines the buttons up, evenly spaced, along the bottom of the box. */
    private static void placeButtons() {
        int[] b = box();
        int n = keys.length;
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += Button.getWidth(keys[i]);
        }
        int gap = n == 0 ? 0 : (b[2] - total) / (n + 1);
        int bx = b[0] + gap;
        for (int i = 0; i < n; i++) {
            ChatModule.addButton(messageBoxId, keys[i], bx, b[1] + b[3] - 10 - metric(8));
            bx += Button.getWidth(keys[i]) + gap;
        }
    }

    /** A message with an OK button (type 1) or a confirm with OK and cancel (type 0). */
    public static void showMessage(String message, int type) {
        if (type == 0) {
            open(CONFIRM, message, new String[]{okLabel, backLabel}, null, new String[]{"\u786e\u5b9a", "\u53d6\u6d88"}, 0);
        } else {
            open(MESSAGE, message, new String[]{okLabel}, null, new String[]{"\u786e\u5b9a"}, 0);
        }
    }

    public static void showMessage(String message) {
        showMessage(message, 1);
    }

    /** A wait: the text alone, until the program ends it, the user cancels it or it times out. */
    public static void showWaiting(String message) {
        open(WAIT, message, null, null, null, 0);
    }

    /** A dialog of a kind (0 message, 1 wait, 2 confirm); for a wait, cancel 1 lets the user cancel it. */
    public static void showDialog(byte kind, String message, byte cancel) {
        if (kind == 1) {
            showWaiting(message);
            cancelable = cancel != 0;
        } else {
            showMessage(message, kind == 2 ? 0 : 1);
        }
    }

    /**
     * Options: one button per name (names are the button names, images -1 draw the label instead),
     * focus on `focus`; the result is the index of the chosen one.
     */
    public static void showOptions(String message, String[] names, short[] images, String[] labels, int focus) {
        open(OPTIONS, message, names, images, labels, focus);
    }

    /** Options with text labels (images -1 draw the label). */
    public static void showOptions(String message, short[] images, String[] labels) {
        String[] names = new String[labels.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = messageBoxId + i;
        }
        showOptions(message, names, images, labels, 0);
    }

    /**
     * The buttons ids (already defined) in a row along the bottom of the rectangle; with none, a
     * wait that times out after timeoutMs (0: never). mode is 1 for a wait page.
     */
    public static void showIconMenu(int x, int y, int w, int h, String[] ids, int timeoutMs, byte mode) {
        if (ids == null || ids.length == 0 || mode == 1) {
            showWaiting("");
        } else {
            open(ICON_MENU, "", null, null, null, 0);
            keys = ids;
            for (int i = 0; i < ids.length; i++) {
                ChatModule.addButton(messageBoxId, ids[i], 0, 0);
            }
        }
        menuRect = new short[]{(short) x, (short) y, (short) w, (short) h};
        placeButtons();
        timeout = timeoutMs;
    }

    /** The name of the option button the result stands for ("" for none). */
    public static String getOptionCommand(int index) {
        return index >= 0 && index < keys.length ? keys[index] : "";
    }

    /** A wait gives up ms milliseconds from now (0: never). */
    public static void setTimeout(int ms) {
        timeout = ms;
        shownAt = ScreenUtil.currentTimeMillis();
    }

    public static void setCancelable(boolean allowed) {
        cancelable = allowed;
    }

    /** Replaces the text of the open dialog (progress of a wait). */
    public static void setProgressText(String message) {
        text = message == null ? "" : message;
        placeButtons();
    }

    /**
     * One frame of dialog input: taps and keys on the buttons (left soft key the first, right soft
     * key the last), the right soft key cancelling a wait that allows it, and a wait's timeout.
     * Returns the result.
     */
    public static int update() {
        if (state == NONE || result >= 0) {
            return result;
        }
        if (state == WAIT) {
            if (cancelable && Input.isKeyPressed(MainCanvas.KEY_RIGHT_SOFT)) {
                Input.consume();
                answer(0);
            } else if (timeout > 0 && ScreenUtil.currentTimeMillis() - shownAt >= timeout) {
                answer(1);
            }
            return result;
        }
        int n = keys.length;
        if (n == 0) {
            return result;
        }
        String touched = ChatModule.update(messageBoxId, 2);
        if (touched.endsWith("1") || touched.endsWith("2")) {
            Input.consume();
            answer(ChatModule.getSelected(messageBoxId));
        } else if (Input.isKeyPressed(MainCanvas.KEY_FIRE)) {
            Input.consume();
            answer(ChatModule.getSelected(messageBoxId));
        } else if (Input.isKeyPressed(MainCanvas.KEY_LEFT_SOFT)) {
            Input.consume();
            answer(0);
        } else if (Input.isKeyPressed(MainCanvas.KEY_RIGHT_SOFT)) {
            Input.consume();
            answer(n - 1);
        } else if (Input.isKeyPressed(MainCanvas.KEY_LEFT | MainCanvas.KEY_UP)) {
            Input.consume();
            ChatModule.select(messageBoxId, (ChatModule.getSelected(messageBoxId) + n - 1) % n);
        } else if (Input.isKeyPressed(MainCanvas.KEY_RIGHT | MainCanvas.KEY_DOWN)) {
            Input.consume();
            ChatModule.select(messageBoxId, (ChatModule.getSelected(messageBoxId) + 1) % n);
        }
        return result;
    }

    private static void answer(int index) {
        result = index;
        pending = true;
        state = NONE;
    }

    /** The result of the dialog (see update); reading it also takes this frame's input. */
    public static int getDialogResult() {
        return update();
    }

    /** Closes the dialog and clears the flag. */
    public static void hide() {
        close();
        setDialogShown(false);
    }

    /** Draws the open dialog: the box, the text and the buttons. */
    public static void drawDialog() {
        drawn = true;
        if (state == NONE) {
            return;
        }
        int[] b = box();
        drawFrame(1, b[0], b[1], b[2], b[3]);
        int textH = keys.length > 0 ? b[3] - 30 - metric(8) : b[3] - 20;
        drawWrappedText(text, b[0] + 10, b[1] + 10, b[0] + 10, b[1] + 10, b[2] - 20, textH, BUTTON_TEXT, 0);
        ChatModule.draw(messageBoxId, true, true);
    }

    /**
     * Runs after every frame's drawing: draws the dialog when it is open and the screen has not
     * drawn it this frame.
     */
    public static void drawOverlay() {
        if (!drawn && state != NONE) {
            drawDialog();
        }
        if (loadingFrame) {
            drawBusyIndicator();
        }
        drawn = loadingFrame = false;
    }

    /** Draws the busy indicator (image 3030) at (x, y) while a wait is open. */
    public static void drawIndicator(int x, int y) {
        if (state == WAIT) {
            Fonts.drawImage(3030, x, y, 0);
        }
    }

    /** Draws the busy indicator in the middle of the screen. */
    public static void drawBusyIndicator() {
        Fonts.drawImage(3030, (ScreenConfig.screenWidth - Fonts.getWidth(3030, 0)) / 2,
                (ScreenConfig.screenHeight - Fonts.getHeight(3030, 0)) / 2, 0);
    }

    public static void drawLoading() { drawBusyIndicator(); }

    // Other names of the dialog members.
    public static int pollResult() { return getDialogResult(); }
    /** The net-message page of showIconMenu as LoginScreen reads it: b - 100 once button b is answered, 200 when its wait ran out, else 0 (still open). */
    public static int pollPage() {
        boolean isWait = state == WAIT;
        int r = update();
        if (r < 0) {
            return 0;
        }
        return isWait && r == 1 ? 200 : r - 100;
    }
    public static int dialogResult() { return getDialogResult(); }
    public static int pollDialogResult() { return getDialogResult(); }
    public static int getResult() { return getDialogResult(); }
    public static int getStatus() { return getDialogResult(); }
    public static int pollStatus() { return getDialogResult(); }
    public static int confirmResult() { return getDialogResult(); }
    public static int getConfirmResult() { return getDialogResult(); }
    public static int updatePopup() { return getDialogResult(); }
    public static int updateMessage() { return getDialogResult(); }
    public static int getCode() { return getDialogResult(); }
    public static int pollWaiting() { return getDialogResult(); }
    public static String commandName(int index) { return getOptionCommand(index); }
    public static boolean isBusy() { return isDialogShown(); }
    public static boolean isDialogOpen() { return isDialogShown(); }
    public static boolean isDialogShowing() { return isDialogShown(); }
    public static boolean isShowing() { return isDialogShown(); }
    public static boolean isVisible() { return isDialogShown(); }
    public static void setWaiting(boolean shown) { setDialogShown(shown); }
    public static void setBusy(boolean shown) { setDialogShown(shown); }
    public static void setLoading(boolean shown) { setDialogShown(shown); }
    public static void setDialogOpen(boolean shown) { setDialogShown(shown); }
    public static void setDialogActive(boolean shown) { setDialogShown(shown); }
    public static void setDialogMode(boolean shown) { setDialogShown(shown); }
    public static void setDialogState(boolean shown) { setDialogShown(shown); }
    public static void setDialogVisible(boolean shown) { setDialogShown(shown); }
    public static void setDialogFocus(boolean shown) { setDialogShown(shown); }
    public static void setDialogClosable(boolean allowed) { setCancelable(allowed); }
    public static void setModal(boolean shown) { setDialogShown(shown); }
    public static void setActive(boolean shown) { setDialogShown(shown); }
    public static void setLocked(boolean shown) { setDialogShown(shown); }
    public static void setPaused(boolean shown) { setDialogShown(shown); }
    public static void setVisible(boolean shown) { setDialogShown(shown); }
    public static void setTipBlocking(boolean shown) { setDialogShown(shown); }
    /** A redraw request (LoadingScreen, after a scene change): the backdrop flag, not the dialog. */
    public static void setNeedsRedraw(boolean redraw) { DialogManager.setRedraw(redraw); }
    public static void closeDialog(boolean shown) { setDialogShown(shown); }
    public static void hideDialog() { hide(); }
    public static void clearDialog() { hide(); }
    public static void clearDialogs() { hide(); }
    public static void dismissPopup() { hide(); }
    /** Ends a wait (WarScreen, once its data is in); a message or question the user has not answered stays. */
    public static void closeLoading() { if (state == WAIT) hide(); }
    public static void reset() { hide(); }
    public static void redraw() { drawDialog(); }
    public static void drawPopup() { drawDialog(); }
    public static void drawDialogs() { drawDialog(); }
    public static void drawMessage() { drawDialog(); }
    public static void flush() { drawDialog(); }
    public static void showTip(String message) { showMessage(message); }
    public static void showAlert(String message) { showMessage(message); }
    public static void showDialog(String message) { showMessage(message); }
    public static void drawText(String message) { showMessage(message); }
    public static void showConfirm(String message, int type) { showMessage(message, type); }
    public static void showConfirmDialog(String message, int type) { showMessage(message, type); }
    public static void showDialog(String message, int type) { showMessage(message, type); }
    public static void showNotice(String message, int type) { showMessage(message, type); }
    public static void showTip(String message, int type) { showMessage(message, type); }
    public static void showToast(String message, int type) { showMessage(message, type); }
    public static void toast(String message, int type) { showMessage(message, type); }
    public static void drawTextMode(String message, int type) { showMessage(message, type); }
    public static void showLoading(String message) { showWaiting(message); }
    /** The busy indicator over this frame only: the screens that call it each frame while they wait (no box to close). */
    public static void showLoading() { loadingFrame = true; }
    private static boolean loadingFrame;
    public static void showLoading(boolean shown) { setDialogShown(shown); }
    public static void showBusy(String message) { showWaiting(message); }
    public static void showBusyText(String message) { showWaiting(message); }
    public static void showStatus(String message) { showWaiting(message); }
    public static void showError(String message) { showWaiting(message); }
    public static void showProgress(String message) { showWaiting(message); }
    public static void showPrompt(String message) { showWaiting(message); }
    public static void showNotice(String message) { showWaiting(message); }
    public static void showToast(String message) { showWaiting(message); }
    public static void drawTitle(String message) { showWaiting(message); }
    public static void showTitle(String message) { setProgressText(message); }
    public static void showChoiceDialog(String message, String[] names, short[] images, String[] labels, int focus) { showOptions(message, names, images, labels, focus); }
    public static void showDialog(String message, String[] names, short[] images, String[] labels, int focus) { showOptions(message, names, images, labels, focus); }

    /** The height of a component style, under the name CompanionTourScreen asks it by. */
    public static int setFont(int style) {
        return metric(style);
    }
}
