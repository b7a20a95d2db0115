package unnamed;

import javax.microedition.lcdui.Graphics;

/** A sprite placed at a point, with its own frame and action playback; named sprites and map items are placements. */
public final class Placement {
    /** The object drawn (a Sprite, or a Decal shown as a one-frame sprite); null while not loaded. */
    public Layer sprite;
    public short id;
    public int x;
    public int y;
    /** Draw order on a map: items with a greater depth are drawn later. It follows y. */
    public int depth;
    /** Current action, -1 when frame is a plain sprite frame. */
    public int action = -1;
    /** Step within the action, or the sprite frame when action is -1. */
    public int frame;
    /** Repeats left after the current run: -1 repeats forever, 0 stops at the end. */
    public int loops;
    /** 0 playing, 1 stopped (not started or run out). */
    public int playState = 1;
    public boolean active = true;

    public Placement(Layer sprite, int x, int y) {
        this.sprite = sprite;
        if (sprite != null) {
            id = sprite.id;
        }
        moveTo(x, y);
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        depth = y;
    }

    /** Shows step `frame` of `action`, or sprite frame `frame` when action is -1. */
    public final void setFrame(int frame, int action) {
        this.action = action;
        this.frame = frame;
    }

    /** Starts an action from its first step, unless it is the action already set. */
    public final void setAction(int action, int loops) {
        this.loops = loops;
        if (action != this.action) {
            this.action = action;
            frame = 0;
            playState = 0;
        }
    }

    /** Back to the state of a new placement: no action, stopped. */
    public final void restart() {
        action = -1;
        frame = 0;
        playState = 1;
        active = true;
    }

    /** Loads the object when it is not loaded yet; null while it cannot be had. */
    public final Layer resolve() {
        if (sprite == null || sprite.id != id) {
            sprite = MemoryManager.getObject(id, true);
        }
        return sprite;
    }

    /** Steps in the current action; an object not loaded yet counts as one step. */
    public final int getFrameCount() {
        Layer s = resolve();
        if (s instanceof Sprite) {
            Sprite sp = (Sprite) s;
            return action < 0 ? sp.getFrameCount() : sp.getActionLength(action);
        }
        return s instanceof Decal && action < 0 ? ((Decal) s).getFrameCount() : 1;
    }

    /** The frame of the object shown now: a sprite frame, or for a Decal the frame named by the action. */
    public final int currentFrame() {
        Layer s = resolve();
        if (s instanceof Sprite && action >= 0) {
            Sprite sp = (Sprite) s;
            return frame < sp.getActionLength(action) ? sp.getActionFrame(action, frame) : -1;
        }
        if (s instanceof Decal && action >= 0) {
            return action < ((Decal) s).getFrameCount() ? action : 0;
        }
        return frame;
    }

    /** Moves one step on; at the end of the action it repeats while loops allow, else it stops on the last step. */
    public final void animate() {
        if (!active || playState != 0) {
            return;
        }
        frame++;
        int count = getFrameCount();
        if (frame >= count) {
            if (loops != 0) {
                if (loops > 0) {
                    loops--;
                }
                frame = 0;
            } else {
                frame = count - 1;
                playState = 1;
            }
        }
    }

    /** {offsetX, offsetY, width, height} of the frame shown now. */
    public final int[] getBounds() {
        Layer s = resolve();
        int f = currentFrame();
        if (s instanceof Sprite && f >= 0 && f < ((Sprite) s).getFrameCount()) {
            Sprite sp = (Sprite) s;
            return new int[]{sp.getOffsetX(f), sp.getOffsetY(f), sp.getFrameWidth(f), sp.getFrameHeight(f)};
        }
        if (s instanceof Decal) {
            short[] r = ((Decal) s).getFrameRect(f);
            return new int[]{0, 0, r[2], r[3]};
        }
        return new int[4];
    }

    public final void drawAt(Graphics g, int x, int y, int transform) {
        Layer s = resolve();
        if (s instanceof Sprite) {
            ((Sprite) s).drawFrame(g, x, y, currentFrame(), transform);
        } else if (s instanceof Decal) {
            ((Decal) s).draw(g, x, y, (byte) 0, currentFrame(), transform);
        }
    }

    public final void draw(Graphics g, int transform) {
        drawAt(g, x, y, transform);
    }
}
