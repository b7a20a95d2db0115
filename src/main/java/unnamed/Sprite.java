package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** An animated object: frames cut from one Decal, each with its anchor offset, grouped into actions. */
public final class Sprite extends Layer {
    /** Frame counter shared by the sprites placed on maps; Fonts.tick advances it once a frame. */
    public static int clock;

    private short imageId;
    private Decal image;
    /** Per frame {decal frame, offsetX, offsetY}; the offset is the anchor point inside the frame. */
    private short[][] frames;
    /** Per action the frame indices it plays. */
    private byte[][] actions;

    public final void load(DataInputStream dis) throws IOException {
        imageId = dis.readShort();
        int count = dis.readUnsignedByte();
        frames = new short[count][3];
        for (int i = 0; i < count; i++) {
            frames[i][0] = (short) dis.readUnsignedByte();
            frames[i][1] = dis.readShort();
            frames[i][2] = dis.readShort();
        }
        actions = new byte[dis.readUnsignedByte()][];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new byte[dis.readUnsignedByte()];
            dis.readFully(actions[i]);
        }
    }

    /** The Decal the frames are cut from, or null while it is not loaded. */
    private Decal image() {
        if (image == null) {
            image = MemoryManager.getDecal(imageId, false);
        }
        return image;
    }

    public final int getFrameCount() {
        return frames.length;
    }

    public final int getActionCount() {
        return actions.length;
    }

    public final int getActionLength(int action) {
        return (action >= 0 && action < actions.length) ? actions[action].length : 0;
    }

    /** The sprite frame shown at step `step` of an action. */
    public final int getActionFrame(int action, int step) {
        return actions[action][step] & 0xff;
    }

    public final int getOffsetX(int frame) {
        return frames[frame][1];
    }

    public final int getOffsetY(int frame) {
        return frames[frame][2];
    }

    public final int getFrameWidth(int frame) {
        Decal d = image();
        return d == null ? 0 : d.getFrameRect(frames[frame][0])[2];
    }

    public final int getFrameHeight(int frame) {
        Decal d = image();
        return d == null ? 0 : d.getFrameRect(frames[frame][0])[3];
    }

    /**
     * Draws a frame with its anchor at (x, y). A mirrored frame (transform 2 mirrors across, 1 flips
     * down, 3 both, as in TileLayout.transformCoords) keeps its anchor by mirroring the offset.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, int transform) {
        Decal d = image();
        if (d == null || frame < 0 || frame >= frames.length) {
            return;
        }
        short[] rect = d.getFrameRect(frames[frame][0]);
        int offX = frames[frame][1];
        int offY = frames[frame][2];
        if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT180) {
            offX = rect[2] - offX;
        }
        if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180
                || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT180) {
            offY = rect[3] - offY;
        }
        d.draw(g, x - offX, y - offY, (byte) 0, frames[frame][0], transform);
    }

    /** Draws the map animation: action 0 at the shared clock, or frame 0 when the sprite has no actions. */
    public final void draw(Graphics g, int x, int y, int transform) {
        int length = getActionLength(0);
        drawFrame(g, x, y, length == 0 ? 0 : getActionFrame(0, clock % length), transform);
    }

    public void paint(Graphics g, int x, int y, int transform) {
        draw(g, x, y, transform);
    }
}
