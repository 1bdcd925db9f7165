/*
 * Checks BaseActivityLayout's static launch, result and size helpers, and how MiActivity hosts the
 * layout named by the Intent's classKey extra. register() maps "rec" to RecordingLayout and clears
 * its static event list before each test, because that list outlives test instances. Launches and
 * results are read back through Robolectric's application and activity shadows. The lifecycle test
 * compares the whole event sequence that RecordingLayout records.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's screens in MiActivity and BaseActivityLayout's launch and size helpers. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void register() {
        MiActivity.layouts.put("rec", RecordingLayout.class);
        RecordingLayout.events.clear();
    }

    private ActivityController<MiActivity> start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the layout is already
        // built and resumed when this returns.
        return Robolectric.buildActivity(MiActivity.class, intent).setup();
    }

    @Test
    public void launchHelpersStartAndEndMiActivity() {
        BaseActivityLayout.launchMiActivity(app, "rec");
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MiActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("rec", screen.getStringExtra("classKey"));
        // Launches from the application context carry FLAG_ACTIVITY_NEW_TASK; the for-result
        // launch below, made from an activity, carries none.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A full-screen launch leaves isDialog unset, while launchMiDialog sets it to true.
        assertFalse(screen.hasExtra("isDialog"));

        BaseActivityLayout.launchMiDialog(app, "rec");
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertTrue(dialog.getBooleanExtra("isDialog", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent own = new Intent(app, MiActivity.class);
        BaseActivityLayout.launchWithKey(app, own, "rec");
        // launchWithKey writes the key into the caller's own Intent and starts that same object.
        assertSame(own, shadowOf(app).getNextStartedActivity());
        assertEquals("rec", own.getStringExtra("classKey"));

        // The screen Intent captured above is reused to build a real MiActivity to launch from.
        MiActivity activity = start(screen).get();
        ShadowActivity shadow = shadowOf(activity);
        BaseActivityLayout.launchMiActivityForResult(activity, "rec", 5);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        assertEquals("rec", forResult.intent.getStringExtra("classKey"));
        assertEquals(0, forResult.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent other = new Intent("other");
        BaseActivityLayout.launchForResult(activity, other, 6);
        forResult = shadow.getNextStartedActivityForResult();
        assertSame(other, forResult.intent);
        assertEquals(6, forResult.requestCode);

        BaseActivityLayout.setActivityResult(activity, 3);
        assertEquals(3, shadow.getResultCode());
        Intent data = new Intent();
        // The second call replaces the result code and also attaches the data Intent.
        BaseActivityLayout.setActivityResultWithData(activity, 4, data);
        assertEquals(4, shadow.getResultCode());
        assertSame(data, shadow.getResultIntent());

        assertFalse(activity.isFinishing());
        BaseActivityLayout.finishActivity(activity);
        assertTrue(activity.isFinishing());
        // No exit transition id other than 0 is recorded when finishing.
        assertEquals(0, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void miActivityShowsTheKeyedScreenAndPassesItsEvents() {
        Intent intent = new Intent(app, MiActivity.class).putExtra("classKey", "rec");
        ActivityController<MiActivity> controller = start(intent);
        MiActivity activity = controller.get();
        RecordingLayout layout = (RecordingLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The layout receives the very Intent the activity was started with.
        assertSame(intent, layout.getIntent());
        assertNull(activity.getActionBar());
        assertFalse(activity.getWindow().isFloating());
        // title (with its background) then content below it
        assertTrue(layout.titleLayout.getBackground() instanceof GradientDrawable);
        assertEquals(-1184275, ((ColorDrawable) layout.rootLayout.getBackground()).getColor());
        // The root holds exactly two children: the title, then the content view.
        assertEquals(2, layout.rootLayout.getChildCount());
        // without an action_bundle there is no request and reporting does nothing
        assertNull(layout.getDataAction());
        layout.reportActionResult(ActionTransfor.ActionResult.ACTION_OK, 0);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller keeps the same activity, as asserted next, so the layout gets
        // onConfigChanged with orientation 2 (landscape) instead of being rebuilt.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        // Consumed because RecordingLayout returns true for the menu key; it is logged as key 82.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // back is refused by this screen
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Request code 7 and result 1 are passed on to the layout's handleActivityResult.
        shadowOf(activity).callOnActivityResult(7, 1, null);
        controller.pause().stop().destroy();
        // The order shows title before content during construction, then resume. On teardown
        // onDestroy comes before the view is detached.
        assertEquals("[title, content, resume, config 2, key 82, key 4, result 7 1, destroy, detached]",
                RecordingLayout.events.toString());

        // An isDialog extra of true gives a floating window.
        assertTrue(start(new Intent(intent).putExtra("isDialog", true)).get().getWindow().isFloating());
        // An unregistered key builds no layout and the activity finishes at once.
        assertTrue(start(new Intent(intent).putExtra("classKey", "none")).get().isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizesFollowTheBuiltLayoutsScreen() {
        // Building a screen fills the static density and screen width that the size helpers read.
        start(new Intent(app, MiActivity.class).putExtra("classKey", "rec"));
        assertEquals(2.0f, BaseActivityLayout.getDensity(), 0f);
        assertTrue(BaseActivityLayout.getScreenWidth() > 480);
        assertEquals(40, BaseActivityLayout.dpToPx(30));
        assertEquals(4, BaseActivityLayout.dpToPxAdaptive(5));
        assertEquals(18, BaseActivityLayout.toScaledDp(30));

        // density and screenWidth are writable statics read on each call, so setting them changes
        // the results without building another screen.
        BaseActivityLayout.density = 1.5f;
        assertEquals(6, BaseActivityLayout.dpToPxAdaptive(9));
        BaseActivityLayout.screenWidth = 480;
        assertEquals(15, BaseActivityLayout.toScaledDp(30));
    }
}
