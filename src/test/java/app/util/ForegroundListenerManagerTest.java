/*
 * Starts the SDK through AppContext.init against a stubbed backend and a game center service stub.
 * Robolectric activities are then moved through resume and pause, and the tests check the calls
 * the stub's binder recorded. Each expected call is SHOWN or HIDDEN followed by a flag that
 * loggedInNeedsASessionWithAToken ties to a session token. Reports run on the shared AppUtils
 * executor, while the service connection is delivered on the main looper. Each test therefore
 * waits through runTasks for a counted number of completed tasks. The manager is a process-wide
 * singleton, so setUp clears its stored application before init registers the new one.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import app.image.cache.AppConfig;
import app.login.AppContext;
import app.login.DeviceInfo;
import app.login.GameCenterInfo;
import backend.BackendStub;
import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** After the SDK's start, an activity's resume and pause reach the game center service. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundListenerManagerTest {
    private static final String SHOWN = "foregroundChange com.xheel.ds android.app.Activity true ";
    private static final String HIDDEN = "foregroundChange com.xheel.ds android.app.Activity false ";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cast so that completed and active task counts can be read while waiting.
     */
    private final ThreadPoolExecutor pool = (ThreadPoolExecutor) AppUtils.getExecutor();
    /**
     * The stub binder records each call in order in received, which the assertions compare.
     */
    private final GameCenterServiceStub.LocalBinder gameCenter =
            Robolectric.buildService(GameCenterServiceStub.class).create().get().binder;
    private BackendStub backend;
    /**
     * Running total of completed tasks to wait for; runTasks raises it by the number of new tasks
     * expected.
     */
    private long done;

    @Before
    public void setUp() throws Exception {
        // Installed before init so that backend calls go to the stub; tearDown stops it.
        backend = new BackendStub();
        backend.install();
        // one manager per process: this test's new application registers anew
        Field registered = ForegroundListenerManager.class.getDeclaredField("application");
        registered.setAccessible(true);
        registered.set(ForegroundListenerManager.getInstance(), null);
        // Starts every test with no session, which gives the "false" flag.
        AppContext.getAccount().setSession(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The baseline is taken before init, because init queues the one task that runTasks(1)
        // then waits for.
        done = pool.getCompletedTaskCount();
        AppContext.init(app, new AppConfig("2882303761", "5123", "com.game.one", "3.5.2"));
        runTasks(1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void bindGameCenter() {
        // Until this mapping exists, binding finds no service and reports have nowhere to go.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), gameCenter);
    }

    /** Runs the main looper (where the connection arrives) until the shared executor ran `tasks` more. */
    private void runTasks(int tasks) throws InterruptedException {
        done += tasks;
        // Caps the wait at 1000 rounds of 10 ms, about ten seconds. Idling the main looper on each
        // round delivers the service connection. The loop ends quietly on timeout, and the
        // assertions that follow catch any missing call.
        for (int i = 0; i < 1000 && (pool.getCompletedTaskCount() < done || pool.getActiveCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void setImportance(int importance) {
        // Lists only this process, so the manager sees exactly the importance given.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void resumeAndPauseReachTheGameCenter() throws Exception {
        bindGameCenter();
        // setup runs create, start and resume, which produces one report.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        runTasks(1);
        activity.pause();
        runTasks(1);
        assertEquals(Arrays.asList(SHOWN + "false", HIDDEN + "false"), gameCenter.received);
    }

    @Test
    public void withoutTheGameCenterNothingIsSentAndNothingFails() throws Exception {
        // The resume report runs before any service is bound and is lost, not kept for later; only
        // the pause after binding arrives.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        runTasks(1);
        bindGameCenter();
        activity.pause();
        runTasks(1);
        assertEquals(Arrays.asList(HIDDEN + "false"), gameCenter.received);
    }

    @Test
    public void reportsOnlyWithDeviceIdInForeground() throws Exception {
        bindGameCenter();
        // Without a device id, neither the resume nor the pause is reported, though both tasks
        // still run.
        DeviceInfo.deviceId = null;
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        runTasks(2);
        DeviceInfo.deviceId = "a1b2c3d4";
        // A cached importance suppresses the resume report even with a device id set.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        activity.resume();
        runTasks(1);
        assertEquals(Collections.emptyList(), gameCenter.received);
        // Back in the foreground, the pause report goes through.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        activity.pause();
        runTasks(1);
        assertEquals(Arrays.asList(HIDDEN + "false"), gameCenter.received);
    }

    @Test
    public void loggedInNeedsASessionWithAToken() throws Exception {
        bindGameCenter();
        // A session whose token is null still counts as not logged in.
        AppContext.getAccount().setSession(new AppContext.Session(null));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        runTasks(1);
        // The token is set before the pause, so the pause report carries "true".
        AppContext.getAccount().setSession(new AppContext.Session("token-1"));
        activity.pause();
        runTasks(1);
        assertEquals(Arrays.asList(SHOWN + "false", HIDDEN + "true"), gameCenter.received);
    }

    @Test
    public void registeringTwiceReportsOnce() throws Exception {
        bindGameCenter();
        // A second register with the same application adds no second callback, so setup yields a
        // single report.
        ForegroundListenerManager.getInstance().register(app);
        Robolectric.buildActivity(Activity.class).setup();
        runTasks(1);
        assertEquals(Arrays.asList(SHOWN + "false"), gameCenter.received);
    }
}
