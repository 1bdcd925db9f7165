/*
 * Builds a small view tree and runs NightModeHelper over it, under the "night" qualifier and in
 * day mode. The tree holds text colours, colour and gradient backgrounds, views tagged with
 * ViewAttributes under a fixed tag key, and a disabled tagged group. In night mode untagged
 * colours are remapped in lightness with alpha kept, while tagged views take their listed
 * attributes instead. A disabled tag stops the walk for its subtree. In day mode the tree is left
 * as built. Apart from black and white, exact remapped colours are not fixed, so checks compare a
 * lightness measure.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.util.NightModeHelper.ViewAttributes;
import com.xheel.ds.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Night mode recolours a view tree. */
@RunWith(RobolectricTestRunner.class)
public class NightModeHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private LinearLayout root;
    private TextView text;
    private TextView nestedText;
    private ImageView image;
    private GradientDrawable solid;
    private View tagged;
    private TextView taggedText;
    private FrameLayout disabledGroup;
    private TextView underDisabled;

    /**
     * Valid only for views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    private static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Weighted sum of the channels on a 0 to 255 scale, with green weighted most.
     */
    private static double lightness(int c) {
        return 0.2126 * Color.red(c) + 0.7152 * Color.green(c) + 0.0722 * Color.blue(c);
    }

    private void buildTree() {
        root = new LinearLayout(ctx);
        root.setBackgroundColor(Color.WHITE);
        text = new TextView(ctx);
        text.setTextColor(0xFF202020);
        solid = new GradientDrawable();
        // A half-transparent light grey, used to show that alpha 0x80 survives the remap.
        solid.setColor(0x80E0E0E0);
        text.setBackground(solid);
        image = new ImageView(ctx);
        // An ImageView background is later expected to stay white in night mode.
        image.setBackgroundColor(Color.WHITE);
        LinearLayout nested = new LinearLayout(ctx);
        nestedText = new TextView(ctx);
        nestedText.setTextColor(Color.BLACK);
        nested.addView(nestedText);
        tagged = new View(ctx);
        tagged.setBackgroundColor(Color.WHITE);
        // A drawable resource id serves as the tag key. The view asks for background 0xFF112233
        // and alpha 40, which is later read as 0.4.
        tagged.setTag(R.drawable.abc_control_background_material, new ViewAttributes()
                .addAttr(ViewAttributes.TYPE_BACKGROUND, 0xFF112233)
                .addAttr(ViewAttributes.TYPE_ALPHA, 40));
        taggedText = new TextView(ctx);
        taggedText.setTextColor(Color.BLACK);
        taggedText.setTag(R.drawable.abc_control_background_material,
                new ViewAttributes().addAttr(ViewAttributes.TYPE_TEXT_COLOR, 0xFF445566));
        disabledGroup = new FrameLayout(ctx);
        disabledGroup.setBackgroundColor(Color.WHITE);
        // Passing false disables the tag, which should leave this group and its child untouched.
        disabledGroup.setTag(R.drawable.abc_control_background_material, new ViewAttributes(false)
                .addAttr(ViewAttributes.TYPE_BACKGROUND, 0xFF112233));
        underDisabled = new TextView(ctx);
        underDisabled.setTextColor(Color.BLACK);
        disabledGroup.addView(underDisabled);
        // nestedText sits two levels down inside nested, which shows that the walk recurses.
        for (View v : new View[] {text, image, nested, tagged, taggedText, disabledGroup}) {
            root.addView(v);
        }
    }

    @Test
    @Config(qualifiers = "night")
    public void nightRecoloursTree() {
        assertTrue(NightModeHelper.isNightMode(ctx));
        buildTree();
        NightModeHelper.getInstance().applyNightMode(ctx, root);

        // white background turns black (L 100 -> 0), dark text turns light, alpha is kept
        assertEquals(Color.BLACK, bg(root));
        assertEquals(Color.WHITE, nestedText.getCurrentTextColor());
        // Text at 0xFF202020 has lightness 32 and must end above 128.
        assertTrue(lightness(text.getCurrentTextColor()) > 0x80);
        int solidColor = solid.getColor().getDefaultColor();
        assertEquals(0x80, Color.alpha(solidColor));
        // The gradient keeps alpha 0x80 while its colour falls below 64.
        assertTrue(lightness(solidColor) < 0x40);

        assertEquals(Color.WHITE, bg(image));
        // tagged views take their attributes instead of the transform
        assertEquals(0xFF112233, bg(tagged));
        assertEquals(0.4f, tagged.getAlpha(), 1e-6);
        assertEquals(0xFF445566, taggedText.getCurrentTextColor());
        // a disabled tag changes nothing and stops the descent
        assertEquals(Color.WHITE, bg(disabledGroup));
        assertEquals(Color.BLACK, underDisabled.getCurrentTextColor());

        // Alpha above 100 makes addAttr return null, so a chained call after an invalid value
        // would throw NullPointerException.
        assertNull(new ViewAttributes().addAttr(ViewAttributes.TYPE_ALPHA, 101));

        // a tag without attributes changes nothing
        View plain = new View(ctx);
        plain.setBackgroundColor(Color.WHITE);
        plain.setTag(R.drawable.abc_control_background_material, new ViewAttributes());
        // A single view works as the root, with no group around it.
        NightModeHelper.getInstance().applyNightMode(ctx, plain);
        assertEquals(Color.WHITE, bg(plain));
    }

    @Test
    @Config(qualifiers = "night")
    public void textKeepsLighterAndBackgroundDarkerLightness() {
        TextView light = new TextView(ctx);
        light.setTextColor(0xFFF0F0F0);
        light.setBackgroundColor(0xFF202020);
        // The cached entry point accepts null as its third argument.
        NightModeHelper.getInstance().applyNightModeCached(ctx, light, null);
        // the curve would darken light text and lighten a dark background: both are kept
        assertEquals(0xF0, Color.green(light.getCurrentTextColor()), 1);
        assertEquals(0x20, Color.green(bg(light)), 1);
    }

    @Test
    public void dayChangesNothing() {
        // Without the "night" qualifier, isNightMode is false.
        assertFalse(NightModeHelper.isNightMode(ctx));
        buildTree();
        NightModeHelper.getInstance().applyNightMode(ctx, root);
        // Both entry points are tried, and in day mode even tagged attributes are not applied.
        NightModeHelper.getInstance().applyNightModeCached(ctx, root, null);
        assertEquals(Color.WHITE, bg(root));
        assertEquals(0xFF202020, text.getCurrentTextColor());
        assertEquals(0x80E0E0E0, solid.getColor().getDefaultColor());
        assertEquals(Color.WHITE, bg(tagged));
        assertEquals(1f, tagged.getAlpha(), 0);
        assertEquals(Color.BLACK, taggedText.getCurrentTextColor());
    }
}
