/*
 * Robolectric tests for the SDK's reporting and helper code, run after start-up. Before each test
 * a fresh BackendStub is installed and AppContext is initialised. The test then waits for the
 * start-up config request, so every test sees the launch report already sent. The tests check the
 * stats and report requests, including their fields, session and HMAC signature. They also cover
 * UIInterruptReport flags and their events, PrefsCache's asynchronous writes and defaults, and
 * AppUtils proxies that run calls on the main thread. Small AppUtils helpers for time, emptiness,
 * stack traces, image decoding and the permission prompt are tested too.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import app.game.sdk.login.model.LoginResult;
import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.login.AppContext;
import app.login.DeviceInfo;
import app.login.GameCenterInfo;
import app.login.LoginManager;
import app.ui.ActionTypes;
import app.ui.UIInterruptReport;
import backend.BackendStub;
import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Stats reports, UI interrupt flags, preferences and helpers, after the SDK's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsAndHelpersTest {
    /**
     * Robolectric's application, used as the context for every SDK call and for reading the
     * backing SharedPreferences files directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new stub for each test, stopped in tearDown, so received() only lists requests made during
     * the current test.
     */
    private BackendStub backend;

    /**
     * A single-method interface for the proxy test: its String result shows whether a proxied call
     * ran on the spot (the target's answer) or was posted for later (null).
     */
    public interface Greeter {
        String greet(String name);
    }

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub();
        // Installed before AppContext.init so the requests that init sends already reach the stub.
        backend.install();
        // The appId and appKey given here come back in the launch and stats bodies asserted in the
        // first test.
        AppContext.init(app, new AppConfig("2882303761", "5123", "com.game.one", "3.5.2"));
        await(BackendStub.CONFIG_INIT, 1); // the startup report goes first, on the same task
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls every 10 ms, at most 500 times (about 5 s), until the stub holds at least count
     * requests on path, then parses every body as JSON. For example, await(STATS, 3) after the
     * launch report and two more reports returns three bodies in arrival order.
     */
    private List<JSONObject> await(String path, int count) throws Exception {
        for (int i = 0; i < 500 && backend.received(path).size() < count; i++) {
            Thread.sleep(10);
        }
        List<JSONObject> bodies = new ArrayList<>();
        for (BackendStub.Request request : backend.received(path)) {
            bodies.add(new JSONObject(request.body));
        }
        // Exact equality, so the call also fails when more requests than expected have arrived,
        // not only fewer.
        assertEquals(count, bodies.size());
        return bodies;
    }

    /** Waits for the two asynchronous writes of the prefs test to land. */
    private void awaitPrefsWrites() throws InterruptedException {
        // Stops as soon as both values read back, or after about 5 s; it asserts nothing itself,
        // and the checks that follow report a timeout.
        for (int i = 0; i < 500 && !("v1".equals(PrefsCache.getString(app, "name"))
                && PrefsCache.getLong(app, "time") == 42L); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void startupReportThenStatsAndReportEventsCarryCredentialsSessionAndDevice() throws Exception {
        // The first stats request is the launch report sent by AppContext.init in setUp.
        JSONObject launch = await(BackendStub.STATS, 1).get(0);
        assertEquals("LAUNCH", launch.getString("reportType"));
        assertEquals("2882303761", launch.getString("appId"));
        assertEquals("5123", launch.getString("appKey"));
        assertEquals(DeviceInfo.defaultId, launch.getString("defaultId"));
        assertEquals(DeviceInfo.clientTag, launch.getString("clientTag"));
        assertEquals(DeviceInfo.featureFlag ? "1" : "0", launch.getString("featureFlag"));
        assertEquals(String.valueOf(DeviceInfo.versionCode), launch.getString("ver"));
        assertFalse(launch.has("sessionId") || launch.has("sdkVersion") || launch.has("accountInfo"));
        assertNull(backend.received(BackendStub.STATS).get(0).header("X-Sign"));

        // The secret, 7 and "ch1" passed here reappear below as the X-Sign key, the sdkVersion
        // field and the channelId field.
        ReportManager.init(app, "2882303761", "5123", "secret", 7, "ch1");
        // AppContext.init started the session: the time of the start, in milliseconds
        String session = ReportManager.getSessionId();
        assertTrue(Math.abs(Long.parseLong(session) - System.currentTimeMillis()) < 60000);
        ReportManager manager = ReportManager.getInstance();
        // submitReport and reportLogin each post to STATS, while sendEvent posts to REPORT, so
        // STATS reaches three requests, including the launch report.
        manager.submitReport(-1, "pay failed");
        manager.reportLogin(0, "login ok");
        manager.sendEvent(3001);

        await(BackendStub.STATS, 3);
        Map<String, JSONObject> stats = new HashMap<>();
        // subList(1, 3) skips the launch report; the two new bodies are keyed by resultMessage, so
        // their arrival order does not matter.
        for (BackendStub.Request request : backend.received(BackendStub.STATS).subList(1, 3)) {
            JSONObject body = new JSONObject(request.body);
            stats.put(body.getString("resultMessage"), body);
            // Each signed request carries the HMAC-SHA1 hex of its exact body text, keyed with the
            // secret from ReportManager.init.
            assertEquals(HmacUtils.hmacSha1Hex(request.body, "secret"), request.header("X-Sign"));
        }
        JSONObject submitted = stats.get("pay failed");
        assertEquals("-1", submitted.getString("resultCode"));
        assertEquals(session, submitted.getString("sessionId"));
        assertEquals(ReportManager.getDeviceId(), submitted.getString("deviceId"));
        assertEquals("ch1", submitted.getString("channelId"));
        assertFalse(submitted.has("sdkVersion") || submitted.has("reportType") || submitted.has("accountInfo"));
        JSONObject login = stats.get("login ok");
        assertEquals("LOGIN", login.getString("reportType"));
        assertEquals("0", login.getString("resultCode"));
        assertEquals("7", login.getString("sdkVersion"));
        assertEquals("2882303761", login.getString("appId"));
        assertEquals(app.getPackageName(), login.getString("packageName"));
        // extraJson holds a JSON string, not an object, so it is parsed a second time to read mid,
        // which equals the session id.
        assertEquals(session, new JSONObject(login.getString("extraJson")).getString("mid"));
        JSONObject event = await(BackendStub.REPORT, 1).get(0);
        assertEquals(3001, event.getInt("eventId"));
        assertEquals(session, event.getString("session"));
        assertEquals("2882303761", event.getString("appId"));

        // after a login through the game center, stats carry the signed-in account
        PackageInfo center = new PackageInfo();
        // The game center is installed with version code 7500000. Its bind intent is routed to the
        // stub service, whose login answer is code 0 for account 1001.
        center.packageName = GameCenterInfo.packageName;
        center.versionCode = 7500000;
        shadowOf(app.getPackageManager()).installPackage(center);
        GameCenterServiceStub.LocalBinder service = Robolectric.buildService(GameCenterServiceStub.class).create().get().binder;
        service.loginAnswer = new LoginResult(0, new AccountInfo(1001, "sk-1", "tok-1"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), service);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        game.windowFocusChanged(true);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // The callback records only the result code; the account is checked through the next stats
        // report instead.
        LoginManager.startLogin(game.get(), (code, account) -> codes.add(code), LoginType.AUTO, "MI");
        // The login crosses the main looper and other threads, so each round drains the main
        // looper and sleeps, for up to 1000 rounds.
        for (int i = 0; i < 1000 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback was received, with code 0.
        assertEquals(List.of(0), codes);
        manager.submitReport(0, "after login");
        // The fourth stats request, sent after login, carries the signed-in uid 1001 as
        // accountInfo.
        assertEquals("1001", await(BackendStub.STATS, 4).get(3).getString("accountInfo"));
    }

    @Test
    public void interruptFlagsPerTagWithReportEventsAndAccountEntryStartFinish() throws Exception {
        // start marks accountEntry as interrupted until finish is called. setInterrupt marks "pay"
        // until resetInterrupt is called. A tag that was never set reads false.
        UIInterruptReport.start(ActionTypes.accountEntry);
        UIInterruptReport.setInterrupt("pay");
        assertTrue(UIInterruptReport.isInterrupted(false, ActionTypes.accountEntry));
        assertTrue(UIInterruptReport.isInterrupted(true, "pay"));
        UIInterruptReport.finish(ActionTypes.accountEntry);
        assertFalse(UIInterruptReport.isInterrupted(false, ActionTypes.accountEntry));
        assertTrue(UIInterruptReport.isInterrupted(false, "pay"));
        UIInterruptReport.resetInterrupt("pay");
        assertFalse(UIInterruptReport.isInterrupted(false, "pay"));
        assertFalse(UIInterruptReport.isInterrupted(false, "never"));

        int pay = 0;
        // The calls above produce exactly six REPORT events, each with id 2094 or 2092. Exactly
        // one of them is the 2094 event named EVENT_PAY.
        for (JSONObject event : await(BackendStub.REPORT, 6)) {
            pay += event.getInt("eventId") == 2094 && "EVENT_PAY".equals(event.getString("eventName")) ? 1 : 0;
            assertTrue(event.getInt("eventId") == 2094 || event.getInt("eventId") == 2092);
        }
        assertEquals(1, pay);
    }

    @Test
    public void prefsWriteAsyncIgnoreEmptyKeyAndKeepUpdateInfoUnderAppContext() throws Exception {
        PrefsCache.putString(app, "name", "v1");
        PrefsCache.putLong(app, "time", 42L);
        PrefsCache.putString(app, "", "lost");
        PrefsCache.putLong(null, "time", 1L);
        awaitPrefsWrites();
        assertEquals("v1", PrefsCache.getString(app, "name"));
        assertEquals(42L, PrefsCache.getLong(app, "time"));
        // The values are stored in the "pref_sdk" file, and the empty key never reaches it.
        assertEquals("v1", app.getSharedPreferences("pref_sdk", 0).getString("name", null));
        assertFalse(app.getSharedPreferences("pref_sdk", 0).contains(""));
        // Reads default to "" for a string and 0L for a long, whether the context is null, the key
        // is missing or the key is empty.
        assertEquals("", PrefsCache.getString(null, "name"));
        assertEquals("", PrefsCache.getString(app, "missing"));
        assertEquals(0L, PrefsCache.getLong(app, ""));

        // Update info needs no context and lives in its own "pref_update_info" file. After
        // clearUpdateInfo a missing key reads as null, not "".
        PrefsCache.saveUpdateInfo("ver", "2.0");
        assertEquals("2.0", PrefsCache.getUpdateInfo("ver"));
        assertEquals("2.0", app.getSharedPreferences("pref_update_info", 0).getString("ver", null));
        PrefsCache.clearUpdateInfo();
        assertNull(PrefsCache.getUpdateInfo("ver"));
    }

    @Test
    public void loggingProxyCallsOnMainThreadPostsFromOthersAndWritesCallLog() throws Exception {
        // The uid and session id set here appear in every CallLog line asserted at the end.
        AppContext.userManager.setUid("u9");
        ReportManager.setSessionId("77");
        final List<String> calls = new CopyOnWriteArrayList<>();
        Greeter target = new Greeter() {
            @Override
            public String greet(String name) {
                calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
                return "hi " + name;
            }
        };
        ShadowLog.clear();
        final Greeter proxy = AppUtils.createLoggingProxy(target, "greeter");
        // On the main thread the logging proxy calls the target directly and returns its answer.
        assertEquals("hi a", proxy.greet("a"));
        final String[] off = {"unset"};
        Thread thread = new Thread(() -> off[0] = proxy.greet("b"));
        thread.start();
        thread.join();
        assertNull(off[0]);
        assertEquals(Arrays.asList("a@main"), calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a@main", "b@main"), calls);
        // The plain proxy forwards its result and writes no CallLog line. A null target gives a
        // null proxy.
        assertEquals("hi c", AppUtils.createProxy(target).greet("c"));
        assertNull(AppUtils.createProxy(null));

        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CallLog")) {
            log.add(item.msg);
        }
        // One line is written when the proxy is created (with the session) and one per logged
        // call. The calls "a" and "b" give the two call lines.
        assertEquals(Arrays.asList("uid=u9 proxy=greeter session=77", "uid=u9 call=greeter",
                "uid=u9 call=greeter"), log);
    }

    @Test
    public void timeEmptinessStackTraceImageDecodeAndPermissionPrompt() throws Exception {
        long now = System.currentTimeMillis();
        // A time counts as expired once it is more than 5000 ms away from now in either direction:
        // now-6000 and now+6000 are expired, now-1000 is not.
        assertTrue(AppUtils.isTimeExpired(now - 6000, 5000) && AppUtils.isTimeExpired(now + 6000, 5000));
        assertFalse(AppUtils.isTimeExpired(now - 1000, 5000));
        assertTrue(AppUtils.isEmpty(null) && AppUtils.isEmpty(new ArrayList<>()));
        assertFalse(AppUtils.isEmpty(Arrays.asList(1)));
        assertTrue(AppUtils.isArrayEmpty(null) && AppUtils.isArrayEmpty(new Object[0]));
        assertFalse(AppUtils.isArrayEmpty(new Object[]{1}));
        // null gives "". Otherwise the text begins with the exception's toString and includes the
        // frames, such as this test method.
        assertEquals("", AppUtils.stackTraceToString(null));
        String trace = AppUtils.stackTraceToString(new IllegalStateException("boom"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace.contains("at app.util.ReportsAndHelpersTest.timeEmptiness"));

        // A 4x3 PNG filled with red is written to the cache dir and decoded back, keeping its size
        // and pixel colour. A missing file decodes to null.
        File file = new File(app.getCacheDir(), "image.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = AppUtils.decodeImage(file);
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(2, 1));
        assertNull(AppUtils.decodeImage(new File(app.getCacheDir(), "missing.png")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With true, a dialog is shown and nothing starts until its positive button is pressed.
        // That press opens the app-details settings screen for the activity's package.
        AppUtils.showPermissionDialog(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // With false, no dialog is shown: a toast containing "APP" appears and the same settings
        // screen is started at once.
        AppUtils.showPermissionDialog(activity, false);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("APP"));
        assertEquals(settings.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
