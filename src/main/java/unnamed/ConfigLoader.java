package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing through the current Graphics: colour, clip, primitives, text in the default font, and images named by file.
public class ConfigLoader {
    private static Font font = ScreenConfig.defaultFont;
    private static Graphics g;
    /** Images by file name (loaded from the jar root or handed in as PNG bytes). */
    private static Hashtable images = new Hashtable();

    /** Keeps the font, so text can be measured before the first paint. */
    public static void init(Font f) {
        font = f;
    }

    /** Keeps the Graphics that all drawing goes to. */
    public static void paint(Graphics graphics) {
        g = graphics;
        g.setFont(font);
    }

    // ===== colour, clip, primitives =====

    public static void setColor(int color) {
        if (g != null) {
            g.setColor(color);
        }
    }

    public static void fillRect(int x, int y, int w, int h) {
        if (g != null) {
            g.fillRect(x, y, w, h);
        }
    }

    public static void drawRect(int x, int y, int w, int h) {
        if (g != null) {
            g.drawRect(x, y, w, h);
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        if (g != null) {
            g.drawLine(x1, y1, x2, y2);
        }
    }

    /** The clip as {x, y, width, height}; the whole screen before the first paint. */
    public static int[] getClip() {
        if (g == null) {
            return new int[] {0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight};
        }
        return new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
    }

    public static int[] saveClip() {
        return getClip();
    }

    public static void setClip(int x, int y, int w, int h) {
        if (g != null) {
            g.setClip(x, y, w, h);
        }
    }

    /** GeneralPanel's name for getClip (it saves the clip around its list rows). */
    public static int[] getBarColors() {
        return getClip();
    }

    /** GeneralPanel's name for setClip. */
    public static void drawBar(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    /** Fills the rectangle with the colour at alphaPercent (0..100) opacity. */
    public static void fillTranslucentRect(int color, int alphaPercent, int x, int y, int w, int h) {
        if (g == null) {
            return;
        }
        int[] clip = getClip();
        int x0 = Math.max(x, clip[0]);
        int y0 = Math.max(y, clip[1]);
        int x1 = Math.min(x + w, clip[0] + clip[2]);
        int y1 = Math.min(y + h, clip[1] + clip[3]);
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        int[] row = new int[x1 - x0];
        int argb = (alphaPercent * 255 / 100) << 24 | color & 0xffffff;
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        for (int yy = y0; yy < y1; yy++) {
            g.drawRGB(row, 0, row.length, x0, yy, row.length, 1, true);
        }
    }

    public static void drawBackground(int color, int alphaPercent, int x, int y, int w, int h) {
        fillTranslucentRect(color, alphaPercent, x, y, w, h);
    }

    // ===== text =====

    public static int fontHeight() {
        return font.getHeight();
    }

    public static int getFontHeight() {
        return fontHeight();
    }

    public static int getLineHeight() {
        return fontHeight();
    }

    public static int lineHeight() {
        return fontHeight();
    }

    public static int defaultHeight() {
        return fontHeight();
    }

    public static int measureHeight() {
        return fontHeight();
    }

    public static int getHeight() {
        return fontHeight();
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public static int getStringWidth(String text) {
        return stringWidth(text);
    }

    public static int textWidth(String text) {
        return stringWidth(text);
    }

    public static int measureText(String text) {
        return stringWidth(text);
    }

    /** Anchor 0 is TOP | LEFT. */
    public static void drawString(String text, int x, int y, int anchor) {
        if (g != null) {
            g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /**
     * Draws the text inside the box (left, top, width, height), clipped to it: the first line
     * starts at (x, y), which may sit above the box when the text is scrolled; the text wraps at
     * the box's right edge and a line feed starts a new line; later lines start at left, one font
     * height apart. align 1 centres each line in the box. Returns {x after the last character,
     * y below the last line}.
     */
    public static int[] layoutText(String text, int x, int y, int left, int top, int width, int height, int align) {
        int[] saved = null;
        if (g != null) {
            saved = getClip();
            g.clipRect(left, top, width, height);
        }
        int lineX = x;
        int room = left + width - x;
        int lineStart = 0;
        int lineWidth = 0;
        int endX = x;
        int length = text.length();
        for (int i = 0; i <= length; i++) {
            char c = i < length ? text.charAt(i) : '\n';
            int w = c == '\n' ? 0 : font.charWidth(c);
            if (c == '\n' || lineWidth + w > room && i > lineStart) {
                String line = text.substring(lineStart, i);
                int drawX = align == 1 ? left + (width - stringWidth(line)) / 2 : lineX;
                drawString(line, drawX, y, 0);
                endX = drawX + stringWidth(line);
                y += fontHeight();
                lineX = left;
                room = width;
                lineWidth = 0;
                lineStart = c == '\n' ? i + 1 : i;
                if (c == '\n' && i == length - 1) {
                    break;
                }
            }
            lineWidth += w;
        }
        if (saved != null) {
            setClip(saved[0], saved[1], saved[2], saved[3]);
        }
        return new int[] {endX, y};
    }

    public static int drawText(String text, int x, int y, int left, int top, int width, int height, int align) {
        return layoutText(text, x, y, left, top, width, height, align)[1];
    }

    public static int drawText(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height, 0);
    }

    public static int drawWrapped(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    public static int drawWrappedText(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    public static int drawTextBlock(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    public static int drawStringClipped(String text, int x, int y, int left, int top, int width, int height) {
        return drawText(text, x, y, left, top, width, height);
    }

    // ===== images by file name =====

    /** Loads "/" + name from the jar once; a missing image is logged and then draws nothing. */
    public static void loadImage(String name) {
        if (images.get(name) == null) {
            try {
                images.put(name, Image.createImage("/" + name));
            } catch (Exception e) {
                ScreenUtil.log("image not found: " + name);
            }
        }
    }

    public static void releaseImage(String name) {
        images.remove(name);
    }

    /** Keeps PNG bytes (e.g. a downloaded icon) as the image of that name. */
    public static void putImage(String name, byte[] png) {
        try {
            images.put(name, Image.createImage(png, 0, png.length));
        } catch (Exception e) {
            ScreenUtil.log("bad image data: " + name);
        }
    }

    public static int getImageWidth(String name) {
        Image image = (Image) images.get(name);
        return image == null ? 0 : image.getWidth();
    }

    public static int getImageHeight(String name) {
        Image image = (Image) images.get(name);
        return image == null ? 0 : image.getHeight();
    }

    public static int getWidth(String name) {
        return getImageWidth(name);
    }

    public static int getHeight(String name) {
        return getImageHeight(name);
    }

    /** MIDP 2 Graphics.drawRegion with the image given by name; a region outside the image draws nothing. */
    public static void drawImageRegion(String name, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        Image image = (Image) images.get(name);
        if (g == null || image == null || w <= 0 || h <= 0 || sx < 0 || sy < 0
                || sx + w > image.getWidth() || sy + h > image.getHeight()) {
            return;
        }
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** The whole named image at (x, y) with a Sprite transform (0 = none). */
    public static void drawImage(String name, int x, int y, int anchor, int transform) {
        drawImageRegion(name, 0, 0, getImageWidth(name), getImageHeight(name), transform, x, y, anchor);
    }

    public static void drawIcon(String name, int x, int y, int anchor, int transform) {
        drawImage(name, x, y, anchor, transform);
    }

    /** The image number a file name such as "2126.png" stands for, or -1. */
    public static int imageId(String name) {
        if (name == null) {
            return -1;
        }
        int dot = name.indexOf('.');
        String number = dot < 0 ? name : name.substring(0, dot);
        return ScreenUtil.isNumeric(number) ? ScreenUtil.parseInt(number) : -1;
    }
}
