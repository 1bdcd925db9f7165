/*
 * Packed 32-bit ARGB color ints: the top byte is alpha and the low three bytes are red, green and
 * blue, so each black or white shade differs only in its alpha byte.
 */
package resource.util;

public class AlphaColors {

    public final static int TRANSPARENT = 0x00000000;

    public final static int BLACK_OPAQUE = 0xff000000;

    /**
     * Alpha byte 0x08 is 8 of 255, about 3 percent, over black RGB 000000.
     */
    public final static int BLACK_ALPHA_3 = 0x08000000;
    public final static int BLACK_ALPHA_5 = 0x0d000000;
    public final static int BLACK_ALPHA_6 = 0x0f000000;
    public final static int BLACK_ALPHA_10 = 0x19000000;
    public final static int BLACK_ALPHA_15 = 0x26000000;
    public final static int BLACK_ALPHA_20 = 0x33000000;
    public final static int BLACK_ALPHA_30 = 0x4c000000;
    public final static int BLACK_ALPHA_40 = 0x66000000;
    /**
     * From 0x80 upward the alpha sets the sign bit, so this and darker ints are negative and sort
     * below the lighter ones.
     */
    public final static int BLACK_ALPHA_50 = 0x80000000;
    public final static int BLACK_ALPHA_60 = 0x99000000;
    public final static int BLACK_ALPHA_70 = 0xb3000000;
    public final static int BLACK_ALPHA_80 = 0xcc000000;
    public final static int BLACK_ALPHA_85 = 0xda000000;
    public final static int BLACK_ALPHA_90 = 0xe6000000;

    /**
     * White shades keep RGB ffffff; alpha 0x19 is 25 of 255, about 10 percent.
     */
    public final static int WHITE_ALPHA_10 = 0x19ffffff;
    public final static int WHITE_ALPHA_15 = 0x26ffffff;
    public final static int WHITE_ALPHA_19 = 0x30ffffff;
    public final static int WHITE_ALPHA_30 = 0x4dffffff;
    public final static int WHITE_ALPHA_40 = 0x66ffffff;
    public final static int WHITE_ALPHA_50 = 0x7fffffff;
    public final static int WHITE_ALPHA_60 = 0x99ffffff;
    public final static int WHITE_ALPHA_70 = 0xb2ffffff;
    public final static int WHITE_ALPHA_75 = 0xbfffffff;
    public final static int WHITE_ALPHA_80 = 0xccffffff;
    public final static int WHITE_ALPHA_85 = 0xd9ffffff;
    public final static int WHITE_ALPHA_90 = 0xe5ffffff;

    // Opaque orange
    public final static int OPAQUE_ORANGE = 0xffe6691e;
}
