/*
 * Runs the game's single screen and frame loop. The constructor registers this canvas as the
 * shared instance, records the full-screen size and initialises routing, memory, config and fonts,
 * then starts a thread that executes run(). Each pass of that loop updates the current scene,
 * repaints synchronously so paint renders the same scene, and sleeps to pad the frame to 40 ms.
 * Key and pointer callbacks arrive on the UI thread and fold events into static bitmasks and touch
 * coordinates, which scenes poll through consumeKey, isKeyHeld and isTouchIn. stop() ends the
 * loop, and the MIDlet is then told to quit.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ConfigLoader;
import unnamed.DebugLog;
import unnamed.FontLoader;
import unnamed.Fonts;
import unnamed.Geometry;
import unnamed.MainMenuScene;
import unnamed.MemoryManager;
import unnamed.SceneManager;
import unnamed.SceneRouter;
import unnamed.ScreenConfig;

public final class MainCanvas extends Canvas implements Runnable {
    // ===== 单例引用 =====
    private static MainCanvas instance = null;           // 全局唯一实例

    /**
     * Returns null, after logging, if called before the constructor has run; otherwise returns the
     * canvas that the constructor stored.
     */
    public static MainCanvas getInstance() {
        if (instance == null) {
            DebugLog.log("MainCanvas对象未创建，引用实例失败！");
            return null; // 创建失败，返回 null
        }
        return instance;
    }
    // ===== 核心主循环 =====
    private boolean running = true;                      // 运行控制
    private MainMIDlet midlet;                           // 父 MIDlet 引用
    /**
     * Static so that paint can see it: the loop thread writes it each frame, and paint renders
     * whatever scene run fetched in that pass.
     */
    private static SceneManager currentScene = null;    // 当前场景管理器
    /**
     * Bit set for the pointer: TOUCH_TAP (1) is set on press and 8 on drag, and the whole value is
     * zeroed on release.
     */
    private static byte touchState;                      // 触摸事件状态

    // ===== 触摸坐标 =====
    public static int touchX = 0;                        // 最近触摸 X
    public static int touchY = 0;                        // 最近触摸 Y
    /**
     * -1 in either start coordinate means no press start is recorded; pointerDragged then takes
     * its first point as the start.
     */
    private static int touchDownX = -1;                 // 按下起点 X
    private static int touchDownY = -1;                 // 按下起点 Y

    // ===== 按键布局 =====
    public static int keyLayout;                        // 实际键盘布局类型
    /**
     * Lets paint set the default font only on the first call.
     */
    private boolean painted;                            // 是否已初始化绘制

    // ===== 按键状态位图 =====
    private static int keyHeldBits;                     // 当前按下的键位掩码
    /**
     * Bits are set on press and cleared only by consumeKey or clearKeys, not by release, so a
     * press stays pending until a scene polls it.
     */
    private static int keyPressedBits;                  // 本帧新按下的键位掩码

    // ===== 触摸/虚拟按键语义常量（bit 位掩码） =====
    public static final int TOUCH_TAP = 1;               // 触屏点击
    public static final int KEY_UP = 1;                   // 上
    public static final int KEY_DOWN = 2;                 // 下
    public static final int KEY_LEFT = 4;                 // 左
    public static final int KEY_RIGHT = 8;                // 右
    public static final int KEY_1 = 16;                   // 键盘 1
    public static final int KEY_2 = 32;                   // 键盘 2
    public static final int KEY_3 = 64;                   // 键盘 3
    public static final int KEY_4 = 128;                  // 键盘 4
    public static final int KEY_5 = 256;                  // 键盘 5
    public static final int KEY_6 = 512;                  // 键盘 6
    public static final int KEY_7 = 1024;                 // 键盘 7
    public static final int KEY_8 = 2048;                 // 键盘 8
    public static final int KEY_9 = 4096;                 // 键盘 9
    public static final int KEY_STAR = 16384;             // 键盘 *
    public static final int KEY_POUND = 32768;            // 键盘 #
    /**
     * Each key constant is a distinct power of two, so keys can be ORed into one mask; by value,
     * KEY_0 (8192) sits between KEY_9 and KEY_STAR.
     */
    public static final int KEY_0 = 8192;                 // 键盘 0
    public static final int KEY_FIRE = 65536;             // 确认键
    public static final int KEY_LEFT_SOFT = 131072;       // 左软键
    public static final int KEY_RIGHT_SOFT = 262144;      // 右软键

    // ===== 上一次按键记录 =====
    private static int lastKeyBits = -1;
    /**
     * Written on every press: lastKeyBits gets the whole pending mask at that moment, not just the
     * new key, and this records the press time.
     */
    private static long lastKeyTime = -1L;
    /** Frames the loop has run; a press shown on a screen lasts only while that screen polls it frame after frame. */
    public static int frames;

    // ===== 软键键码 =====
    private static int softKeyLeft = -6;                 // 左软键键码
    /**
     * Both soft key codes are reassigned to these same values at the start of every key event.
     */
    private static int softKeyRight = -7;                // 右软键键码

    // ===== 构造：初始化所有子系统 =====
    public MainCanvas(MainMIDlet midlet) {
        // Set first, so getInstance returns this canvas during the subsystem setup below.
        instance = this;
        // Full-screen mode is entered before width and height are read, so the stored size covers
        // the full-screen area.
        setFullScreenMode(true);


        this.midlet = midlet;

        // 1. 数字键不再映射为游戏动作
        ScreenConfig.useDigitKeys = false;

        // 2. 关联几何工具与屏幕尺寸
        Geometry.canvas = this;
        ScreenConfig.screenWidth = this.getWidth();
        ScreenConfig.screenHeight = this.getHeight();

        // 3. 初始化场景路由
        SceneRouter.init(this.midlet, this);

        // 4. 内存管理 & 配置 & 字体
        MemoryManager.init();
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        MemoryManager.setLimit(10 * 1024 * 1024);  // 10MB
        ConfigLoader.init(ScreenConfig.defaultFont);
        FontLoader.init(ScreenConfig.defaultFont);
        Geometry.canvas = this;
        // 5. 启动主循环线程
        new Thread(this).start();

    }

    /**
     * The loop reads this flag only at the top of each pass, so the current frame finishes before
     * quitApp runs.
     */
    public final void stop() {
        this.running = false;
    }

    /**
     * Takes a KEY_ bit mask, not a device key code. It returns true if any of those bits was
     * pending and clears them, so a second call in the same frame returns false. Example: pending
     * KEY_1|KEY_FIRE (65552); consumeKey(KEY_FIRE) returns true and leaves KEY_1 (16). It holds
     * the same class lock as keyPressed, so the read and the clear cannot interleave with a new
     * press.
     */
    public static synchronized boolean consumeKey(int keyCode) {
        int bit = keyCode;
        boolean result = (keyPressedBits & bit) > 0;
        keyPressedBits &= ~bit;  // 消耗后清除
        return result;
    }

    /**
     * True if any bit of the mask is currently held; pending presses are not considered.
     */
    public static boolean isKeyHeld(int keyCode) {
        if ((keyHeldBits & keyCode) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears both key masks, and sets the touch point to -1, -1 with no touch bits.
     */
    public static void resetInput() {
        clearKeys();
        touchX = -1;
        touchY = -1;
        touchState = 0;
    }

    /**
     * Drops pending presses as well as held keys.
     */
    public static void clearKeys() {
        keyHeldBits = 0;
        keyPressedBits = 0;

    }

    /**
     * touchEvent is a touchState bit such as TOUCH_TAP. The touch state stays set until release,
     * so a press inside the rectangle reports true on every frame while the pointer stays down.
     */
    public static boolean isTouchIn(byte touchEvent, int x, int y, int width, int height) {
        // 检查是否有指定类型的触摸事件
        boolean hasEvent = (touchState & touchEvent) != 0;

        // 检查触摸坐标是否在指定区域内
        boolean inRect = hasEvent && touchState != 0 && Geometry.inRect(touchX, touchY, x, y, width, height);

        // 两个条件都满足才返回 true
        return hasEvent && inRect;
    }

    /**
     * The loop thread sets the first scene before the first frame, then repeats update, paint and
     * sleep until stop() is called.
     */
    public final void run() {

        SceneManager.setScene(new MainMenuScene());

        while (this.running) {
            try {
                // 帧率控制
                long difTime;
                long startTime = System.currentTimeMillis();
                // Counts every pass, including passes whose work throws.
                frames++;

                // The scene is fetched again on each pass, so a scene switch takes effect on the
                // next frame.
                if ((currentScene = SceneManager.getCurrentScene()) != null)
                    currentScene.update();

                // 手动绘制
                this.repaint();
                // serviceRepaints blocks until paint has finished, so rendering falls inside this
                // frame's timing.
                this.serviceRepaints();

                // Example: a 15 ms frame leaves 25 ms of sleep, one under a millisecond all 40; a
                // frame of 40 ms or more gets no sleep.
                difTime = 40L - (System.currentTimeMillis() - startTime);
                // This can hold only if the clock reading went backwards during the frame; the
                // frame then gets no sleep.
                if (difTime > 40L)
                    System.out.print("ffff");
                if ((difTime > 0) && (difTime <= 40L)) {
                    Thread.sleep(difTime);
                }
            } catch (Exception e) {
                // An exception in one frame is printed and the loop carries on with the next pass.
                e.printStackTrace();
            }
        }
        // Runs on the loop thread once running is false.
        this.midlet.quitApp();
    }

    // ===================== 绘制 =====================
    protected final void paint(Graphics graphics) {

        if (!this.painted) {
            this.painted = true;
            graphics.setFont(ScreenConfig.defaultFont);
        }
        // The host may hand a new Graphics to each paint, so the drawing facades get every one.
        Fonts.init(graphics);
        // Called on every paint, even when no scene is set.
        ConfigLoader.paint(graphics);

        if (currentScene != null) {
            graphics.setFont(ScreenConfig.defaultFont);
            // The default font is set again before each render, so a scene always starts with it.
            currentScene.render();
        }
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    // ===================== 输入事件 =====================
    protected final void keyPressed(int keyCode) {
        // This uses the same lock as consumeKey. Everything below runs under it, including the
        // game-action mapping.
        synchronized (MainCanvas.class) {
        softKeyLeft = -6;
        softKeyRight = -7;

        // 全键盘字母键 → 数字键归一化
        if (keyLayout == 1) {
            // 键盘模拟
            switch (keyCode) {
                // With keyLayout 1, letter codes are rewritten to digit characters: r t y become 1
                // 2 3, f g h become 4 5 6, v b n become 7 8 9, m becomes 0, u becomes * and j
                // becomes #. Example: 'g' (103) becomes '5' and sets KEY_5. Codes not listed pass
                // through unchanged.
                case 114:   // r
                    keyCode = '1';
                    break;
                case 116:   // t
                    keyCode = '2';
                    break;
                case 121:   // y
                    keyCode = '3';
                    break;
                case 102:   // f
                    keyCode = '4';
                    break;
                case 103:   // g
                    keyCode = '5';
                    break;
                case 104:   // h
                    keyCode = '6';
                    break;
                case 118:   // v
                    keyCode = '7';
                    break;
                case 98:    // b
                    keyCode = '8';
                    break;
                case 110:   // n
                    keyCode = '9';
                    break;
                case 109:   // m
                    keyCode = '0';
                    break;
                case 117:   // u
                    keyCode = '*';
                    break;
                case 106:   // j
                    keyCode = '#';
                    break;
            }

            // Apart from the mapping above, both layouts set the same bits in the same way.
            if (keyCode == softKeyLeft) {
                keyPressedBits |= KEY_LEFT_SOFT;
                keyHeldBits |= KEY_LEFT_SOFT;
            } else if (keyCode == softKeyRight) {
                keyPressedBits |= KEY_RIGHT_SOFT;
                keyHeldBits   |= KEY_RIGHT_SOFT;               }
            // ========== 0-9 数字主键 ==========
            else if (keyCode == '0') { keyPressedBits |= KEY_0; keyHeldBits |= KEY_0; }
            else if (keyCode == '1') { keyPressedBits |= KEY_1; keyHeldBits |= KEY_1; }
            else if (keyCode == '2') { keyPressedBits |= KEY_2; keyHeldBits |= KEY_2; }
            else if (keyCode == '3') { keyPressedBits |= KEY_3; keyHeldBits |= KEY_3; }
            else if (keyCode == '4') { keyPressedBits |= KEY_4; keyHeldBits |= KEY_4; }
            else if (keyCode == '5') { keyPressedBits |= KEY_5; keyHeldBits |= KEY_5; }
            else if (keyCode == '6') { keyPressedBits |= KEY_6; keyHeldBits |= KEY_6; }
            else if (keyCode == '7') { keyPressedBits |= KEY_7; keyHeldBits |= KEY_7; }
            else if (keyCode == '8') { keyPressedBits |= KEY_8; keyHeldBits |= KEY_8; }
            else if (keyCode == '9') { keyPressedBits |= KEY_9; keyHeldBits |= KEY_9; }

            // ========== *  # 键 ==========
            else if (keyCode == '*') { keyPressedBits |= KEY_STAR;  keyHeldBits |= KEY_STAR; }
            else if (keyCode == '#') { keyPressedBits |= KEY_POUND; keyHeldBits |= KEY_POUND; }
        } else {
            // ========== 软键 ==========
            if (keyCode == softKeyLeft) {
                keyPressedBits |= KEY_LEFT_SOFT;
                keyHeldBits |= KEY_LEFT_SOFT;
            } else if (keyCode == softKeyRight) {
                keyPressedBits |= KEY_RIGHT_SOFT;
                keyHeldBits   |= KEY_RIGHT_SOFT;
            }
            // ========== 0-9 数字主键 ==========
            else if (keyCode == '1') { keyPressedBits |= KEY_1; keyHeldBits |= KEY_1; }
            else if (keyCode == '2') { keyPressedBits |= KEY_2; keyHeldBits |= KEY_2; }
            else if (keyCode == '3') { keyPressedBits |= KEY_3; keyHeldBits |= KEY_3; }
            else if (keyCode == '4') { keyPressedBits |= KEY_4; keyHeldBits |= KEY_4; }
            else if (keyCode == '5') { keyPressedBits |= KEY_5; keyHeldBits |= KEY_5; }
            else if (keyCode == '6') { keyPressedBits |= KEY_6; keyHeldBits |= KEY_6; }
            else if (keyCode == '7') { keyPressedBits |= KEY_7; keyHeldBits |= KEY_7; }
            else if (keyCode == '8') { keyPressedBits |= KEY_8; keyHeldBits |= KEY_8; }
            else if (keyCode == '9') { keyPressedBits |= KEY_9; keyHeldBits |= KEY_9; }
            else if (keyCode == '0') { keyPressedBits |= KEY_0; keyHeldBits |= KEY_0; }
            // ========== *  # 键 ==========
            else if (keyCode == '*') { keyPressedBits |= KEY_STAR;  keyHeldBits |= KEY_STAR; }
            else if (keyCode == '#') { keyPressedBits |= KEY_POUND; keyHeldBits |= KEY_POUND; }
        }

        // ===== 2. 方向键 / 游戏键 =====
        if (ScreenConfig.useDigitKeys || (keyCode < '1' || keyCode > '9')) {
            // This uses the rewritten code. A letter mapped to '1'..'9' skips it when useDigitKeys
            // is false, while '0', '*', '#' and soft keys still go through getGameAction.
            int act = this.getGameAction(keyCode);
            if (act == FIRE) {
                keyPressedBits |= KEY_FIRE;
                keyHeldBits |= KEY_FIRE;
            } else if (act == UP) {
                keyPressedBits |= KEY_UP;
                keyHeldBits |= KEY_UP;
            } else if (act == DOWN) {
                keyPressedBits |= KEY_DOWN;
                keyHeldBits |= KEY_DOWN;
            } else if (act == LEFT) {
                keyPressedBits |= KEY_LEFT;
                keyHeldBits |= KEY_LEFT;
            } else if (act == RIGHT) {
                keyPressedBits |= KEY_RIGHT;
                keyHeldBits |= KEY_RIGHT;
            }
        }

        // ===== 记录最近一次按键 =====
        long currentTime = System.currentTimeMillis();
        // Snapshot of all pending bits, including older presses not yet consumed.
        lastKeyBits = keyPressedBits;
        lastKeyTime = currentTime;
        }
    }

    /**
     * Applies the same letter mapping as keyPressed, so a release under layout 1 clears the same
     * bit its press set. Only held bits are cleared, so a quick press and release between frames
     * still leaves its pending bit for consumeKey.
     */
    protected final void keyReleased(int keyCode) {
        softKeyLeft = -6;
        softKeyRight = -7;

        // 全键盘字母键 → 数字键归一化
        if (keyLayout == 1) {
            // 键盘模拟
            switch (keyCode) {
                case 114:   // r
                    keyCode = '1';
                    break;
                case 116:   // t
                    keyCode = '2';
                    break;
                case 121:   // y
                    keyCode = '3';
                    break;
                case 102:   // f
                    keyCode = '4';
                    break;
                case 103:   // g
                    keyCode = '5';
                    break;
                case 104:   // h
                    keyCode = '6';
                    break;
                case 118:   // v
                    keyCode = '7';
                    break;
                case 98:    // b
                    keyCode = '8';
                    break;
                case 110:   // n
                    keyCode = '9';
                    break;
                case 109:   // m
                    keyCode = '0';
                    break;
                case 117:   // u
                    keyCode = '*';
                    break;
                case 106:   // j
                    keyCode = '#';
                    break;
            }
            // ========== 软键 ==========
            if (keyCode == softKeyLeft) {
                keyHeldBits &= ~KEY_LEFT_SOFT;
            }
            else if (keyCode == softKeyRight) {
                keyHeldBits &= ~KEY_RIGHT_SOFT;
            }
            // ========== 0-9 数字主键 ==========
            else if (keyCode == '0') { keyHeldBits &= ~KEY_0; }
            else if (keyCode == '1') { keyHeldBits &= ~KEY_1; }
            else if (keyCode == '2') { keyHeldBits &= ~KEY_2; }
            else if (keyCode == '3') { keyHeldBits &= ~KEY_3; }
            else if (keyCode == '4') { keyHeldBits &= ~KEY_4; }
            else if (keyCode == '5') { keyHeldBits &= ~KEY_5; }
            else if (keyCode == '6') { keyHeldBits &= ~KEY_6; }
            else if (keyCode == '7') { keyHeldBits &= ~KEY_7; }
            else if (keyCode == '8') { keyHeldBits &= ~KEY_8; }
            else if (keyCode == '9') { keyHeldBits &= ~KEY_9; }

            // ========== *  # 键 ==========
            else if (keyCode == '*') { keyHeldBits &= ~KEY_STAR; }
            else if (keyCode == '#') { keyHeldBits &= ~KEY_POUND; }
        }else{
            // ========== 软键 ==========
            if (keyCode == softKeyLeft) {
                keyHeldBits &= ~KEY_LEFT_SOFT;
            }
            else if (keyCode == softKeyRight) {
                keyHeldBits &= ~KEY_RIGHT_SOFT;
            }
            // ========== 0-9 数字主键 ==========
            else if (keyCode == '1') { keyHeldBits &= ~KEY_1; }
            else if (keyCode == '2') { keyHeldBits &= ~KEY_2; }
            else if (keyCode == '3') { keyHeldBits &= ~KEY_3; }
            else if (keyCode == '4') { keyHeldBits &= ~KEY_4; }
            else if (keyCode == '5') { keyHeldBits &= ~KEY_5; }
            else if (keyCode == '6') { keyHeldBits &= ~KEY_6; }
            else if (keyCode == '7') { keyHeldBits &= ~KEY_7; }
            else if (keyCode == '8') { keyHeldBits &= ~KEY_8; }
            else if (keyCode == '9') { keyHeldBits &= ~KEY_9; }
            else if (keyCode == '0') { keyHeldBits &= ~KEY_0; }

            // ========== *  # 键 ==========
            else if (keyCode == '*') { keyHeldBits &= ~KEY_STAR; }
            else if (keyCode == '#') { keyHeldBits &= ~KEY_POUND; }
        }

        // ===== 2. 方向键 / 游戏键 =====
        if (ScreenConfig.useDigitKeys || (keyCode < '1' || keyCode > '9')) {
            // Same gate as on press, so a digit that never set a direction bit never clears one.
            int act = this.getGameAction(keyCode);
            if (act == FIRE) {
                keyHeldBits &= ~KEY_FIRE;
            } else if (act == UP) {
                keyHeldBits &= ~KEY_UP;
            } else if (act == DOWN) {
                keyHeldBits &= ~KEY_DOWN;
            } else if (act == LEFT) {
                keyHeldBits &= ~KEY_LEFT;
            } else if (act == RIGHT) {
                keyHeldBits &= ~KEY_RIGHT;
            }
        }
    }

    // ===== 指针事件 =====
    protected final void pointerPressed(int x, int y) {
        // The press point is both the current point and the start of any drag.
        touchX = x;
        touchY = y;
        touchState |= TOUCH_TAP;
        touchDownX = x;
        touchDownY = y;
    }

    /**
     * Zeroes all touch state. A press and release that both land between two loop updates are
     * never seen by isTouchIn.
     */
    protected final void pointerReleased(int x, int y) {
        touchX = -1;
        touchY = -1;
        touchState = 0;
        touchDownX = -1;
        touchDownY = -1;
    }

    protected final void pointerDragged(int x, int y) {
        touchX = x;
        touchY = y;
        // Adds drag bit 8 and keeps any tap bit that is already set.
        touchState |= 8;
        // A drag with no recorded press start uses its first point as the start.
        if (touchDownX == -1 || touchDownY == -1) {
            touchDownX = x;
            touchDownY = y;
        }
    }
}
