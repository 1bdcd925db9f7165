/*
 * Darkens backgrounds and lightens text across a view tree when the application's configuration is
 * in night mode. applyNightMode and applyNightModeCached check the night flag, set the shared
 * static attrCache and call applyToView, which walks the tree. A view with ViewAttributes, found
 * in its tag or by id in attrCache, gets those fixed values; any other view has its colors passed
 * through transformColor. transformColor converts RGB to CIE L*a*b* via XYZ, moves only the
 * lightness along adjustCurve and converts back, keeping alpha. Most methods first offer their
 * call to ChangeDispatcher.dispatch, and a handled value replaces the method's own result.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xheel.ds.R;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 夜间模式色彩变换帮助类
 */
public class NightModeHelper {
    /**
     * Set once under the class lock by getInstance; volatile so that other threads see a fully
     * built instance.
     */
    private static volatile NightModeHelper instance;
    /**
     * Static, so one map is shared by every caller. It holds the very map object passed to
     * applyNightModeCached, not a copy, so clearing it empties the caller's map.
     */
    private static ArrayMap<Integer, ViewAttributes> attrCache;
    public static ChangeHolder changeHolder;

    /**
     * 通过 tag 附加到视图上的夜间模式属性，取代默认的颜色变换
     */
    public static class ViewAttributes {
        /**
         * Keys of attrValues, and addAttr keeps at most one value per key. TYPE_EXTRA has no case
         * in applyAttributes, so a value stored under it has no effect.
         */
        public static final int TYPE_BACKGROUND = 0;
        public static final int TYPE_EXTRA = 1;
        public static final int TYPE_TEXT_COLOR = 2;
        public static final int TYPE_ALPHA = 3;
        public static ChangeHolder changeHolder;
        public @interface ViewAttr {
        }
        /**
         * Maps attribute type to value. It is created by the first addAttr call, so null means
         * nothing was added.
         */
        private HashMap<Integer, Integer> attrValues;
        /**
         * True by default. When false, applyToView applies none of these values and does not
         * descend into the view's children.
         */
        private boolean enabled = true;
        public ViewAttributes() {
        }
        public ViewAttributes(boolean enabled) {
            this.enabled = enabled;
        }
        private void applyAttributes(View view) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{view}, this, changeHolder, false, 1723, new Class[]{View.class}, Void.TYPE);
            if (dispatchResult.handled) {
                return;
            }
            // A disabled instance changes nothing, and applyToView also stops descending below its
            // view. Without any addAttr there is nothing to apply.
            if (!enabled || attrValues == null) {
                return;
            }
            // HashMap order is unspecified, but each key sets a different property, so the order
            // does not change the result.
            for (Map.Entry<Integer, Integer> entry : attrValues.entrySet()) {
                switch (entry.getKey()) {
                    case TYPE_BACKGROUND:
                        applyBackgroundColor(view, entry.getValue());
                        break;
                    case TYPE_TEXT_COLOR:
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(entry.getValue());
                        }
                        break;
                    case TYPE_ALPHA:
                        // The value is a percentage: 40 gives alpha 0.4.
                        view.setAlpha(entry.getValue() / 100f);
                        break;
                }
            }

        }
        /**
         * Sets the given color without any transform. A ColorDrawable background is replaced
         * through setBackgroundColor. A GradientDrawable on API 24 and up is recolored only if it
         * has a solid color set. Any other background, or no background, is left alone.
         */
        private void applyBackgroundColor(View view, int color) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{view, new Integer(color)}, this, changeHolder, false, 1724, new Class[]{View.class, Integer.TYPE}, Void.TYPE);
            if (dispatchResult.handled) {
                return;
            }
            if (view.getBackground() instanceof ColorDrawable) {
                view.setBackgroundColor(color);
            } else if (view.getBackground() instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GradientDrawable bg = (GradientDrawable) view.getBackground();
                if (bg.getColor() != null) {
                    bg.setColor(color);
                }
                view.setBackground(bg);
            }
        }
        /**
         * Static entry point that lets applyToView reach the private applyAttributes.
         */
        public static void applyTo(ViewAttributes attrs, View view) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{attrs, view}, null, changeHolder, true, 1725, new Class[]{ViewAttributes.class, View.class}, Void.TYPE);
            if (dispatchResult.handled) {
                return;
            }
            attrs.applyAttributes(view);
        }
        public static boolean isEnabled(ViewAttributes attrs) {
            return attrs.enabled;
        }
        /**
         * Returns this so calls can be chained. An alpha value outside 0..100 returns null and
         * stores nothing, though the map is still created. Other types accept any int, and a
         * background or text value is an ARGB color.
         */
        public ViewAttributes addAttr(@ViewAttr int attr, int value) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(attr), new Integer(value)}, this, changeHolder, false, 1722, new Class[]{Integer.TYPE, Integer.TYPE}, ViewAttributes.class);
            if (dispatchResult.handled) {
                return (ViewAttributes) dispatchResult.value;
            }
            if (attrValues == null) {
                attrValues = new HashMap<>();
            }
            if (attr == TYPE_ALPHA && (value < 0 || value > 100)) {
                return null;
            }
            attrValues.put(attr, value);
            return this;
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
    // 以圆弧曲线反转亮度：0 映射到 100，100 映射到 0
    private double adjustCurve(double y) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Double(y)}, this, changeHolder, false, 1720, new Class[]{Double.TYPE}, Double.TYPE);
        if (dispatchResult.handled) {
            return ((Double) dispatchResult.value).doubleValue();
        }
        // A quarter circle centred at (-195, -195) with radius squared 125050, so the curve is its
        // own inverse. 50 maps to 60 and 60 maps back to 50; 30 gives about 77.8 and 80 about
        // 27.3. Output equals input only near 55.
        return Math.pow(125050 - Math.pow(y + 195, 2), 0.5) - 195;
    }
    private double[] labToXyz(double[] lab) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{lab}, this, changeHolder, false, 1715, new Class[]{double[].class}, double[].class);
        if (dispatchResult.handled) {
            return (double[]) dispatchResult.value;
        }
        double l = lab[0], a = lab[1], b = lab[2];
        // fy comes from L* alone, and a* and b* shift fx and fz away from it, so a = b = 0 gives
        // fx = fy = fz, a gray.
        double fy = (l + 16) / 116;
        double fx = a / 500 + fy;
        double fz = fy - b / 200;
        double[] xyz = new double[3];
        if (fx > 0.2069) {
            xyz[0] = Math.pow(fx, 3) * 95.04;
        } else {
            xyz[0] = (fx - 0.1379) * 95.04 * 0.1284;
        }
        if (fy > 0.2069 || l > 8) {
            xyz[1] = 100 * Math.pow(fy, 3);
        } else {
            xyz[1] = (fy - 0.1379) * 100 * 0.1284;
        }
        if (fz > 0.2069) {
            xyz[2] = Math.pow(fz, 3) * 108.89;
        } else {
            xyz[2] = (fz - 0.1379) * 108.89 * 0.1284;
        }
        return xyz;
    }
    private int[] xyzToRgb(double[] xyz) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{xyz}, this, changeHolder, false, 1717, new Class[]{double[].class}, int[].class);
        if (dispatchResult.handled) {
            return (int[]) dispatchResult.value;
        }
        double x = xyz[0], y = xyz[1], z = xyz[2];
        // XYZ arrive on the 0..100 scale that rgbToXyz produces, and these coefficients bring them
        // back to linear RGB on 0..1. White (95.05, 100, 108.9) gives about 1 for r.
        double r = 0.032406 * x - 0.015371 * y - 0.0049895 * z;
        double g = -0.0096891 * x + 0.018757 * y + 0.00041914 * z;
        double b = x * 0.00055708 - y * 0.0020401 + z * 0.01057;
        // Small or negative values take the linear branch, which also keeps Math.log from ever
        // seeing a value at or below zero.
        r = r <= 0.00313 ? r * 12.92 : Math.exp(Math.log(r) / 2.4) * 1.055 - 0.055;
        g = g <= 0.00313 ? g * 12.92 : Math.exp(Math.log(g) / 2.4) * 1.055 - 0.055;
        b = b <= 0.00313 ? b * 12.92 : Math.exp(Math.log(b) / 2.4) * 1.055 - 0.055;
        r = Math.min(255, r * 255);
        g = Math.min(255, g * 255);
        b = Math.min(255, b * 255);
        // Adding 0.5 before the int cast rounds to the nearest value, and the clamp keeps each
        // channel in 0..255 for colors outside the RGB range.
        return new int[]{(int) Math.min(Math.max(r + 0.5, 0), 255),
                        (int) Math.min(Math.max(g + 0.5, 0), 255),
                        (int) Math.min(Math.max(b + 0.5, 0), 255)};
    }
    private double[] rgbToXyz(double[] rgb) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{rgb}, this, changeHolder, false, 1718, new Class[]{double[].class}, double[].class);
        if (dispatchResult.handled) {
            return (double[]) dispatchResult.value;
        }
        double r = rgb[0], g = rgb[1], b = rgb[2];
        // Channels in 0..255 are scaled to 0..1 and linearized. The matrix then gives XYZ on a
        // 0..100 scale; white 255, 255, 255 gives about 95.05, 100, 108.9.
        r /= 255;
        g /= 255;
        b /= 255;
        r = r > 0.04045 ? Math.pow((r + 0.055) / 1.055, 2.4) : r / 12.92;
        g = g > 0.04045 ? Math.pow((g + 0.055) / 1.055, 2.4) : g / 12.92;
        b = b > 0.04045 ? Math.pow((b + 0.055) / 1.055, 2.4) : b / 12.92;
        double x = 41.24 * r + 35.76 * g + 18.05 * b;
        double y = 21.26 * r + 71.52 * g + 7.2 * b;
        double z = r * 1.93 + g * 11.92 + b * 95.05;
        return new double[]{x, y, z};
    }
    private double[] xyzToLab(double[] xyz) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{xyz}, this, changeHolder, false, 1716, new Class[]{double[].class}, double[].class);
        if (dispatchResult.handled) {
            return (double[]) dispatchResult.value;
        }
        double x = xyz[0], y = xyz[1], z = xyz[2];
        // Dividing by the white point makes white 1, 1, 1, so its L* is 100 and a* and b* are
        // about 0. The clamps keep L* in 0..100 and a*, b* in -128..127.
        x /= 95.04;
        y /= 100;
        z /= 108.89;
        x = x > 0.008856 ? Math.pow(x, 0.333333) : x * 7.787 + 0.137931;
        y = y > 0.008856 ? Math.pow(y, 0.333333) : y * 7.787 + 0.137931;
        z = z > 0.008856 ? Math.pow(z, 0.333333) : z * 7.787 + 0.137931;
        return new double[]{Math.min(Math.max((116 * y) - 16, 0), 100),
                        Math.min(Math.max((x - y) * 500, -128), 127),
                        Math.min(Math.max((y - z) * 200, -128), 127)};
    }

    /**
     * 变换颜色
     * @param color 原始 ARGB 颜色
     * @param isText 文字颜色取较亮的亮度，背景颜色取较暗的亮度
     * @return 变换后的颜色
     */
    private int transformColor(int color, boolean isText) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(color), new Byte(isText ? (byte) 1 : (byte) 0)}, this, changeHolder, false, 1719, new Class[]{Integer.TYPE, Boolean.TYPE}, Integer.TYPE);
        if (dispatchResult.handled) {
            return ((Integer) dispatchResult.value).intValue();
        }
        int alpha = alphaOf(color);
        double[] lab = rgbToXyz(new double[]{redOf(color), greenOf(color), blueOf(color)});
        lab = xyzToLab(lab);
        // Only L* changes; a* and b* pass through, so hue is kept up to rounding and clamping.
        // Text keeps the larger of L* and its curve value, backgrounds the smaller. White (L* 100)
        // stays white as text but becomes black (L* 0) as a background, and black text becomes
        // white. Because the curve is its own inverse, a second pass keeps the first result:
        // background 80 goes to about 27.3, 27.3 maps back to 80, and the minimum keeps 27.3.
        double adjL = adjustCurve(lab[0]);
        if (isText) {
            lab[0] = adjL >= lab[0] ? adjL : lab[0];
        } else {
            lab[0] = adjL <= lab[0] ? adjL : lab[0];
        }
        int[] result = xyzToRgb(labToXyz(lab));
        return Color.argb(alpha, result[0], result[1], result[2]);
    }
    private NightModeHelper() {
    }
    public static NightModeHelper getInstance() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 1711, new Class[0], NightModeHelper.class);
        if (dispatchResult.handled) {
            return (NightModeHelper) dispatchResult.value;
        }
        // Double-checked locking. The unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (NightModeHelper.class) {
                if (instance == null) {
                    instance = new NightModeHelper();
                }
            }
        }
        return instance;
    }
    private void applyToView(View view) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{view}, this, changeHolder, false, 1714, new Class[]{View.class}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        boolean recursive = true;
        // The resource id serves only as a tag key. A view carrying ViewAttributes under this key,
        // or else listed by its id in the map given to applyNightModeCached, gets those attributes
        // instead of the default transform.
        Object tagData = view.getTag(R.drawable.abc_control_background_material);
        if (tagData == null && attrCache != null) {
            tagData = attrCache.get(view.getId());
        }
        if (tagData instanceof ViewAttributes) {
            ViewAttributes attr = (ViewAttributes) tagData;
            ViewAttributes.applyTo(attr, view);
            // Children are visited only when the view is a ViewGroup and the attributes are
            // enabled; otherwise the subtree keeps its colors.
            recursive = view instanceof ViewGroup && ViewAttributes.isEnabled(attr);
        } else {
            // An ImageView without attributes is left exactly as it is, background included.
            if (view instanceof ImageView) {
                return;
            }
            if (view.getBackground() instanceof ColorDrawable) {
                view.setBackgroundColor(transformColor(((ColorDrawable) view.getBackground()).getColor(), false));
            } else if (view.getBackground() instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GradientDrawable bg = (GradientDrawable) view.getBackground();
                ColorStateList cs = bg.getColor();
                if (cs != null) {
                    // A ColorStateList is reduced to its default color, so any state-specific
                    // colors are replaced by that one transformed color.
                    bg.setColor(transformColor(cs.getDefaultColor(), false));
                }
                // Each gradient stop is transformed in turn, and the array is then set back with
                // setColors.
                int[] colors = bg.getColors();
                if (colors != null) {
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = transformColor(colors[i], false);
                    }
                    bg.setColors(colors);
                }
                view.setBackground(bg);
            }
            // A leaf view: only a TextView is recolored, and its current text color is transformed
            // using the text rule.
            if (!(view instanceof ViewGroup)) {
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(transformColor(tv.getCurrentTextColor(), true));
                }
                recursive = false;
            }
        }


        // Recursion depth follows the depth of the view tree. Each child goes through the same
        // rules, with its own tag or attrCache entry checked first.
        if (recursive) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                applyToView(child);
            }
        }
    }
    private int alphaOf(final long argb) {
        return (int) ((argb & ~0xFFFFFFL) >>> 24);
    }
    private static long toUnsignedLong(int signed) {
        return signed & 0xffffffffL;
    }
    private int redOf(final long argb) {
        // The int cast happens before the shift. Because the mask leaves bit 23 as the highest
        // possible set bit, the result is 0..255.
        return (int) (argb & 0x00FF0000L) >> 16;
    }
    private int greenOf(final long argb) {
        return (int) (argb & 0x0000FF00L) >> 8;
    }
    private int blueOf(final long argb) {
        return (int) (argb & 0x000000FFL);
    }
    /**
     * The application's configuration is read, not that of the given context.
     */
    public static boolean isNightMode(Context ctx) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{ctx}, null, changeHolder, true, 1721, new Class[]{Context.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.value).booleanValue();
        }
        Configuration configuration = ctx.getApplicationContext().getResources().getConfiguration();
        // Only UI_MODE_NIGHT_YES counts; NO and UNDEFINED both give false.
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            return false;
        }
        return true;
    }
    /**
     * Does nothing outside night mode, and the cache is kept in that case. Otherwise a previous,
     * different map is cleared and the given one stored; passing the same map again keeps it.
     */
    public void applyNightModeCached(Context ctx, View view, ArrayMap<Integer, ViewAttributes> viewAttributes) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{ctx, view, viewAttributes}, this, changeHolder, false, 1713, new Class[]{Context.class, View.class, ArrayMap.class}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        Configuration configuration = ctx.getApplicationContext().getResources().getConfiguration();
        // Same test as isNightMode, done inline on the application's configuration.
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            return;
        }
        if (attrCache != null && attrCache != viewAttributes) {
            attrCache.clear();
            attrCache = null;
        }
        attrCache = viewAttributes;
        applyToView(view);
    }
    public void applyNightMode(Context ctx, View view) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{ctx, view}, this, changeHolder, false, 1712, new Class[]{Context.class, View.class}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        Configuration configuration = ctx.getApplicationContext().getResources().getConfiguration();
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            return;
        }
        // Without a map, views are matched only by their tags. Any map left by
        // applyNightModeCached is emptied and dropped first.
        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }
        applyToView(view);
    }
}
