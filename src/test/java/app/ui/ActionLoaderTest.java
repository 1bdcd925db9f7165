/*
 * Checks two routes by which ActionLoader.startAction gets an ActionRequest answered through its
 * ResponseCallback. On one route the request is transferred to a bound game-center service; on the
 * other it is shown locally by a MiActivity screen built from the started Intent. Answers are
 * appended to a shared list under its lock, and awaitAnswer polls that list while idling the main
 * looper, where the service connection is delivered. One set-up activity per test instance serves
 * as the caller.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import app.login.GameCenterInfo;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An action started with ActionLoader.startAction comes back to its callback. */
@RunWith(RobolectricTestRunner.class)
public class ActionLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the callback and awaitAnswer, and both lock it before touching it.
     */
    private final List<ActionTransfor.ActionRequest> answers = new ArrayList<>();
    private final ActionTransfor.ResponseCallback callback = new ActionTransfor.ResponseCallback() {
        @Override
        public void onResponse(ActionTransfor.ActionRequest response) {
            synchronized (answers) {
                answers.add(response);
            }
        }
    };
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the main looper (where the service connection arrives) until the callback is answered. */
    private ActionTransfor.ActionRequest awaitAnswer(int count) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 seconds in total, before it gives
        // up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (answers) {
                // Waits for exactly count answers and returns the last one. If an extra answer has
                // already arrived, the size never equals count and the wait fails.
                if (answers.size() == count) {
                    return answers.get(count - 1);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void transferredActionIsAnsweredByTheGameCenter() throws Exception {
        // without the game center app the action is answered as not connected
        ActionLoader.startAction(game, ActionTypes.ACTION_LOGIN, new ActionTransfor.ActionRequest(), callback, true);
        assertEquals(ActionLoader.NOT_CONNECTED, awaitAnswer(1).resultCode);

        // The stub's binder is registered for the bind Intent aimed at the game center package, so
        // the second startAction connects to it.
        GameCenterServiceStub stub = Robolectric.buildService(GameCenterServiceStub.class).create().get();
        // This result code must come back on the answer, which shows that the service produced
        // that answer.
        stub.binder.autoLoginResultCode = 40001;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), stub.binder);
        ActionTransfor.ActionRequest request = new ActionTransfor.ActionRequest();
        ActionLoader.startAction(game, ActionTypes.ACTION_AUTO_LOGIN, request, callback, true);
        ActionTransfor.ActionRequest answer = awaitAnswer(2);
        assertEquals(40001, answer.resultCode);
        assertEquals(ActionTransfor.ActionResult.ACTION_OK, answer.result);
        // The binder records exactly one transferAction call, and it names the action.
        assertEquals("[transferAction ACTION_AUTO_LOGIN]", stub.binder.received.toString());
        // no screen was started for it
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localActionIsAnsweredByItsScreen() throws Exception {
        // The "rec" key is mapped to RecordingLayout so the started screen builds that layout.
        MiActivity.layouts.put("rec", RecordingLayout.class);
        ActionTransfor.ActionRequest request = new ActionTransfor.ActionRequest();
        // Set on the caller's request so the test can see the value survive the trip to the
        // screen.
        request.bundle.putBoolean("islogout", true);
        ActionLoader.startAction(game, "rec", request, callback, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("rec", started.getStringExtra("classKey"));
        assertFalse(started.getBooleanExtra("isDialog", true));

        // as Android does, the screen receives a parcelled copy of the Intent
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The activity is built from the parcelled copy, so the layout's request is rebuilt from
        // extras; that is why seen is a different object from request.
        MiActivity activity = Robolectric.buildActivity(MiActivity.class, delivered).setup().get();
        RecordingLayout layout = (RecordingLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ActionTransfor.ActionRequest seen = layout.getDataAction();
        assertNotNull(seen);
        assertNotSame(request, seen);
        assertEquals(true, seen.bundle.getBoolean("islogout"));

        // Changed only on the screen's copy, to show that answer data reaches the caller through
        // copyFrom.
        seen.bundle.putLong("uid", 9L);
        layout.reportActionResult(ActionTransfor.ActionResult.ACTION_OK, -12);
        ActionTransfor.ActionRequest answer = awaitAnswer(1);
        // The callback receives the screen's own copy, not the caller's original object.
        assertSame(seen, answer);
        // copyFrom carries the result code, the result and the bundle contents back into the
        // caller's request.
        request.copyFrom(answer);
        assertEquals(-12, request.resultCode);
        assertEquals(ActionTransfor.ActionResult.ACTION_OK, request.result);
        assertEquals(9L, request.bundle.getLong("uid"));
        // an action is answered once
        layout.reportActionResult(ActionTransfor.ActionResult.ACTION_OK, 0);
        assertEquals(1, answers.size());
    }
}
