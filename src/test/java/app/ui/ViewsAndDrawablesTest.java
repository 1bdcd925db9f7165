/*
 * Drives several UI helpers on one set-up activity per test instance. It checks the text view's id
 * and layout rules, the progress bar's drawn width, the dialog factories, state-based drawable
 * selection and the keyboard show and hide callbacks. Views are measured, drawn or given state
 * arrays directly. Results are read back from the view, from a bitmap, or from Robolectric's
 * dialog and display shadows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.R.attr;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import app.ui.progress.ProgressView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

/** MiTextView, ProgressView, ProgressDialogs, StateDrawables, SoftKeyBoardListener. */
@RunWith(RobolectricTestRunner.class)
public class ViewsAndDrawablesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void miTextViewLayoutRules() {
        // The anchor is 50 px tall and pinned to the left, so in a 400 by 400 layout the view
        // placed below it starts at y 50.
        MiTextView anchor = new MiTextView(activity);
        MiTextView view = new MiTextView(activity);
        // The view's id equals its hashCode, and that id is what anchored rules refer to.
        assertEquals(view.hashCode(), view.getId());
        assertEquals(view.getDefaultColor(), view.getCurrentTextColor());
        anchor.setHeight(50);
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(anchor, anchor.getAlignParentLeftParams());
        parent.addView(view, view.getBelowParams(anchor));
        parent.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        assertEquals(50, view.getTop());

        // one shared, wrap_content params object collects every rule
        LayoutParams p = view.getMiLayoutParam();
        assertEquals(LayoutParams.WRAP_CONTENT, p.width);
        assertEquals(LayoutParams.WRAP_CONTENT, p.height);
        assertSame(p, view.getAlignParentRightParams());
        assertSame(p, view.getAlignParentLeftParams());
        view.getAlignParentBottomParams();
        view.getCenterVerticalParams();
        view.getAlignTopParams(anchor);
        view.getRightOfParams(anchor);
        // Rules that take an anchor store the anchor's id, which is its hashCode.
        int id = anchor.hashCode();
        assertEquals(id, p.getRule(RelativeLayout.BELOW));
        assertEquals(id, p.getRule(RelativeLayout.ALIGN_TOP));
        assertEquals(id, p.getRule(RelativeLayout.RIGHT_OF));
        for (int verb : new int[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_VERTICAL}) {
            // Rules without an anchor are stored as RelativeLayout.TRUE.
            assertEquals(RelativeLayout.TRUE, p.getRule(verb));
        }
        LayoutParams given = new LayoutParams(10, 20);
        // After setMiLayoutParam, the helpers add their rules to the given object and return it.
        view.setMiLayoutParam(given);
        assertSame(given, view.getCenterVerticalParams());

        List<View> clicks = new ArrayList<>();
        // Built with a listener, the view has black text and passes itself to the listener when
        // clicked.
        MiTextView button = new MiTextView(activity, clicks::add);
        assertEquals(button.hashCode(), button.getId());
        assertEquals(0xFF000000, button.getCurrentTextColor());
        assertTrue(button.performClick());
        assertEquals(1, clicks.size());
    }

    /**
     * Sets the progress, draws into a fresh 300 by 10 bitmap and reads one pixel on the middle
     * row. A fresh bitmap is transparent, so 0 means the bar did not reach x.
     */
    private static int barPixel(ProgressView view, int progress, int x) {
        view.setProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressViewClampsAndScalesBar() {
        ProgressView view = new ProgressView(activity);
        view.layout(0, 0, 300, 10);
        int bar = -13984288;
        assertEquals(bar, barPixel(view, 40, 119)); // 40% of 300 px is 120 px
        // Pixel 121 lies past the 120 px bar, so it stays transparent.
        assertEquals(0, barPixel(view, 40, 121));
        assertEquals(bar, barPixel(view, 150, 299)); // clamped to 100
        // A negative progress draws nothing, even at the first pixel.
        assertEquals(0, barPixel(view, -5, 0)); // clamped to 0
    }

    @Test
    public void progressDialogsShowConfiguredDialog() {
        ProgressDialog simple = ProgressDialogs.createSimpleProgressDialog(activity, "Title", "Wait");
        assertSame(simple, ShadowDialog.getLatestDialog());
        assertTrue(simple.isShowing());
        assertEquals("Title", shadowOf(simple).getTitle().toString());
        assertEquals("Wait", shadowOf(simple).getMessage().toString());
        // Not cancelable, so the back press below leaves the dialog showing.
        assertFalse(shadowOf(simple).isCancelable());
        simple.onBackPressed();
        assertTrue(simple.isShowing());
        simple.dismiss();

        List<Object> cancelled = new ArrayList<>();
        // This dialog is dismissed by back and calls the listener once, but only after the main
        // looper runs its queued work.
        ProgressDialog dialog = ProgressDialogs.createAndShowProgressDialog(
                activity, "T", "M", true, true, cancelled::add);
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancelled.size());

        // createProgressDialog only builds the dialog and does not show it, so the latest shown
        // dialog is still the previous one.
        ProgressDialog unshown = ProgressDialogs.createProgressDialog(activity);
        assertFalse(unshown.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static Drawable current(StateListDrawable d, int... state) {
        d.setState(state);
        return d.getCurrent();
    }

    @Test
    public void stateDrawablesPickPerState() {
        // Distinct colours let assertSame tell which child the state list picked.
        Drawable normal = new ColorDrawable(1), pressed = new ColorDrawable(2), disabled = new ColorDrawable(3);
        View button = new View(activity);
        button.setBackground(StateDrawables.createButtonStateDrawable(normal, pressed, disabled));
        assertSame(normal, button.getBackground().getCurrent());
        button.setPressed(true);
        assertSame(pressed, button.getBackground().getCurrent());
        button.setEnabled(false);
        // The disabled drawable wins even while the pressed state is still set.
        assertSame(disabled, button.getBackground().getCurrent());

        StateListDrawable b = StateDrawables.createButtonStateDrawable(normal, pressed, disabled);
        // StateListDrawable takes the first matching entry: focused and enabled picks pressed,
        // while focused without enabled picks disabled.
        assertSame(pressed, current(b, attr.state_focused, attr.state_enabled));
        assertSame(disabled, current(b, attr.state_focused));

        StateListDrawable p = StateDrawables.createPressedStateDrawable(normal, pressed);
        // In this variant focus counts as pressed, and selected alone falls back to normal.
        assertSame(pressed, current(p, attr.state_focused));
        assertSame(normal, current(p, attr.state_selected));
        StateListDrawable c = StateDrawables.createCheckedStateDrawable(normal, pressed);
        assertSame(pressed, current(c, attr.state_checked));
        assertSame(normal, current(c, attr.state_selected));
        StateListDrawable s = StateDrawables.createSelectedStateDrawable(normal, pressed);
        assertSame(pressed, current(s, attr.state_selected));
        assertSame(normal, current(s, attr.state_checked));

        ColorStateList colors = StateDrawables.createColorStateList(5, 6);
        // Pressed and selected share the first colour, and plain enabled gets the second.
        assertEquals(5, colors.getColorForState(new int[] {attr.state_pressed}, 0));
        assertEquals(5, colors.getColorForState(new int[] {attr.state_selected}, 0));
        assertEquals(6, colors.getColorForState(new int[] {attr.state_enabled}, 0));
    }

    @Test
    public void softKeyboardReportsShowAndHideFromVisibleHeight() {
        List<String> events = new ArrayList<>();
        SoftKeyBoardListener.addKeyboardListener(activity, new SoftKeyBoardListener.KeyboardListener() {
            @Override
            public void onKeyboardHide(int height) {
                events.add("hide " + height);
            }

            @Override
            public void onKeyboardShow(int height) {
                events.add("show " + height);
            }
        });
        // Each loop step sets the display height and then fires a global layout, which is the
        // event the listener reacts to.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        View decor = activity.getWindow().getDecorView();
        // 1000 is the baseline, a 300 px step is not enough, 600 shows and becomes the new
        // baseline, 950 hides
        for (int h : new int[] {1000, 700, 600, 950}) {
            display.setHeight(h);
            decor.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        // Each height reported is the gap from the baseline: 1000 minus 600 is 400, and 950 minus
        // 600 is 350.
        assertEquals(List.of("show 400", "hide 350"), events);
    }
}
