package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 屏幕配置相关参数
 */
public final class ScreenConfig {
    public static boolean debugMode = false;       // 调试模式
    /**
     * The canvas constructor sets this to false.
     */
    public static boolean useDigitKeys = true;      // 为 true 时数字键也映射为游戏动作

    /**
     * These defaults hold until the canvas constructor stores the real display size.
     */
    public static int screenWidth = 240;            // 屏幕宽度
    public static int screenHeight = 320;           // 屏幕高度

    // 默认 UI 字体
    public static final Font defaultFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
}
