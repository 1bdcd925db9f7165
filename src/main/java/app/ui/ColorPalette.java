package app.ui;

/**
 * Values are packed ARGB ints with alpha in the top byte; an 0xFF prefix is fully opaque.
 */
public class ColorPalette {
    // 灰色系
    public static final int DARK_GRAY = 0xFF333333;        // 深灰色
    public static final int MID_GRAY = 0xFF7F7F7F;         // 中灰色
    public static final int LIGHT_GRAY = 0xFFCCCCCC;       // 浅灰色
    public static final int GRAY_77 = 0xFF777777;          // 灰色 77
    public static final int SLATE_GRAY = 0xFF2F2F2F;       // 深灰色 (2F2F2F)
    public static final int PALE_GRAY = 0xFFEDEDED;        // 浅灰白
    public static final int SILVER_GRAY = 0xFF898989;      // 银灰色

    public static final int WARM_ORANGE = 0xFFFF7200;      // 橙色 (FF7200)
    public static final int GRAY_B0 = 0xFFB0B0B0;          // 灰色 (B0B0B0)

    public static final int TEAL_BLUE = 0xFF007DF1;        // 蓝色 (007DF1)
    public static final int LIGHT_GREEN = 0xFF80E44D;      // 绿色 (80E44D)

    public static final int GREEN = 0xFF339900;            // 绿色 (339900)
    public static final int GRASS_GREEN = 0xFF3EAA09;      // 绿色 (3EAA09)
    public static final int GRASS_GREEN_ALT = 0xFF3EAA09;  // 与 GRASS_GREEN 相同
    public static final int NAVY_BLUE = 0xFF2EA5E5;        // 蓝色 (2EA5E5)
    /**
     * Alpha 0x66 is 102 of 255, about 40% opacity.
     */
    public static final int TRANSLUCENT_BLACK = 0x66000000; // 半透明黑
    public static final int BLACK = 0xFF000000;            // 纯黑

    public static final int BLUE_VIOLET = 0xFF738FFE;      // 蓝紫色 (738FFE)
    public static final int LIGHT_ORANGE = 0xFFFFA726;     // 橙色 (FFA726)
    public static final int INDIGO_BLUE = 0xFF455EDE;      // 蓝色 (455EDE)
    public static final int PEACH = 0xFFF57C00;            // 橙色 (F57C00)
}
