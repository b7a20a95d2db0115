package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image cut into frames, with one picture per palette; a missing picture is a blank of the image's size. */
public final class Decal extends Layer {
    private short width;
    private short height;
    /** Per frame {x, y, w, h} inside the image. */
    private short[][] frames;
    private Image[] images;

    public final void load(DataInputStream dis) throws IOException {
        width = dis.readShort();
        height = dis.readShort();
        int count = dis.readUnsignedByte();
        if (count == 0) {
            frames = new short[][]{{0, 0, width, height}};
        } else {
            frames = new short[count][4];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = dis.readShort();
                }
            }
        }
        int palettes = dis.readUnsignedByte();
        if (palettes == 0) {
            // no picture sent: a fully transparent placeholder of the declared size
            images = new Image[]{Image.createRGBImage(new int[width * height], width, height, true)};
        } else {
            images = new Image[palettes];
            for (int i = 0; i < palettes; i++) {
                byte[] png = new byte[dis.readInt()];
                dis.readFully(png);
                images[i] = Image.createImage(png, 0, png.length);
            }
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getFrameCount() {
        return frames.length;
    }

    /** {x, y, w, h} of a frame; frame -1 is the whole image. */
    public final short[] getFrameRect(int frame) {
        if (frame < 0) {
            return new short[]{0, 0, width, height};
        }
        return frames[frame];
    }

    /** Draws a frame (-1 = whole image) in the given palette with its top-left at (x, y); transform is a MIDP Sprite transform. */
    public final void draw(Graphics g, int x, int y, byte palette, int frame, int transform) {
        Image image = images[(palette >= 0 && palette < images.length) ? palette : 0];
        short[] r = getFrameRect(frame);
        g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the w x h part at (sx, sy) of the first picture with its top-left at (x, y). A part
     * outside the picture (a strip of glyphs asked of a blank placeholder) draws nothing.
     */
    public final void drawRegion(Graphics g, int x, int y, int sx, int sy, int w, int h, int transform) {
        if (sx < 0 || sy < 0 || sx + w > images[0].getWidth() || sy + h > images[0].getHeight()) {
            return;
        }
        g.drawRegion(images[0], sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(Graphics g, int x, int y, int transform) {
        draw(g, x, y, (byte) 0, -1, transform);
    }

    public void paint(Graphics g, int x, int y, int transform) {
        draw(g, x, y, transform);
    }
}
