/*
 * Checks the SDK's config init request and how its answer updates static config. setUp points a
 * BackendStub at the SDK's requests and sets the real-name and crash-upload statics to known
 * values, because they persist across tests. The first test goes through AppContext.init and polls
 * for the effect. The second calls requestInit and checks state right after each call. The third
 * feeds JSON straight into handleInitResponse.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;
import app.image.cache.AppConfig;
import app.login.AppContext;
import app.login.DeviceInfo;
import app.login.antiaddiction.AntiAddictionConfig;
import app.login.antiaddiction.realname.report.RealNameReportConfig;
import app.login.antiaddiction.remind.RemindType;
import app.login.core.CrashReportConfig;
import backend.BackendStub;
import java.io.IOException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK's config init against the back-end stand-in on the staging host. */
@RunWith(RobolectricTestRunner.class)
public class AsyncInitUtilsTest {
    private static final String INIT_URL = "http://staging.sdk-manager.example" + BackendStub.CONFIG_INIT;
    /**
     * The first and last values reappear as devAppId and sdkVersion in the posted body, and the
     * first two appear in the failure log.
     */
    private final AppConfig config = new AppConfig("2882303761", "5123", "com.game.one", "3.5.2");
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws IOException {
        backend = new BackendStub();
        // After install() the stub receives the SDK's own requests, as the recorded full URI
        // shows.
        backend.install();
        // These start values are the opposite of what the answers set, so each change can be seen.
        RealNameReportConfig.reportEnabled = false;
        RealNameReportConfig.reportInterval = 0;
        CrashReportConfig.uploadCrashEnabled = true;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sdkInitPostsDeviceAndAppFieldsAndAppliesAnswer() throws Exception {
        // With the phone-state permission granted, the device id set on the telephony shadow is
        // posted as imei.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // The oaid stored in the pref_sdk preferences is read back into the posted body.
        app.getSharedPreferences("pref_sdk", 0).edit().putString("oaid", "oaid-1").commit();
        backend.answer(BackendStub.CONFIG_INIT, 200,
                "{\"realNameParamConfigDTO\":{\"reportSwitch\":1,\"reportInterval\":60},\"uploadCrashConfig\":2}");

        AppContext.init(app, config);

        // Up to 500 waits of 20 ms, about 10 seconds, until the answer turns crash upload off.
        for (int i = 0; i < 500 && CrashReportConfig.uploadCrashEnabled; i++) {
            Thread.sleep(20);
        }
        assertFalse(CrashReportConfig.uploadCrashEnabled);
        assertTrue(RealNameReportConfig.reportEnabled);
        // The reportInterval of 60 is stored multiplied by 1000, giving 60000.
        assertEquals(60000, RealNameReportConfig.reportInterval);

        BackendStub.Request request = backend.received(BackendStub.CONFIG_INIT).get(0);
        assertEquals(INIT_URL, request.uri);
        assertEquals("POST", request.method);
        assertEquals("application/json", request.header("Content-Type"));
        assertEquals("Basic <credentials>", request.header("Authorization"));
        JSONObject body = new JSONObject(request.body);
        assertEquals("860000000000001", body.getString("imei"));
        assertEquals("oaid-1", body.getString("oaid"));
        assertEquals("3.5.2", body.getString("sdkVersion"));
        assertEquals("2882303761", body.getString("devAppId"));
        // init keeps the very config object and application it was given.
        assertSame(config, AppContext.getInstance().getConfig());
        assertSame(app, AppContext.getAppContext());
    }

    @Test
    public void failedOrBrokenAnswerKeepsConfigAndOnlyTwoTurnsCrashUploadOff() {
        // requestInit is called here without AppContext.init, so device info is set up directly
        // first.
        DeviceInfo.init(app);
        // A 500 status is ignored, even though its body would turn crash upload off.
        backend.answer(BackendStub.CONFIG_INIT, 500, "{\"uploadCrashConfig\":2}");
        AsyncInitUtils.requestInit(config);
        // Truncated JSON is ignored as well, yet both requests still reach the stub.
        backend.answer(BackendStub.CONFIG_INIT, 200, "{\"uploadCrashConfig\":2,");
        AsyncInitUtils.requestInit(config);
        assertEquals(2, backend.received(BackendStub.CONFIG_INIT).size());
        assertTrue(CrashReportConfig.uploadCrashEnabled);
        assertFalse(RealNameReportConfig.reportEnabled);

        // Both flags are flipped so the next answer has something visible to change.
        CrashReportConfig.uploadCrashEnabled = false;
        RealNameReportConfig.reportEnabled = true;
        // reportSwitch 2 turns reporting off and an interval of 5 becomes 5000. With
        // uploadCrashConfig 1 the flag set false above stays false.
        backend.answer(BackendStub.CONFIG_INIT, 200,
                "{\"realNameParamConfigDTO\":{\"reportSwitch\":2,\"reportInterval\":5},\"uploadCrashConfig\":1}");
        AsyncInitUtils.requestInit(config);
        assertFalse(RealNameReportConfig.reportEnabled);
        assertEquals(5000, RealNameReportConfig.reportInterval);
        assertFalse(CrashReportConfig.uploadCrashEnabled);
    }

    @Test
    public void handleInitResponseRules() throws Exception {
        // Seeds known values so the test can tell which fields a response overwrites.
        AntiAddictionConfig.redirectUrl = "https://old.example/";
        AntiAddictionConfig.workdayDuration = 5;
        AntiAddictionConfig.noGamesRemind = RemindType.TOAST;
        AntiAddictionConfig.gameCountdownRemind = null;

        // Empty strings and an unknown remind name keep the earlier values: workdayDuration stays
        // 5, redirectUrl keeps the old value and noGamesRemind stays TOAST. The text 'dialog' maps
        // to DIALOG, and the millis string is parsed as a long.
        AsyncInitUtils.handleInitResponse(new JSONObject("{retCode:200,addiction:true,openSmallJar:true,"
                + "visitor:true,noGamesAfterMillisOfDay:'79200000',workdayDuration:'',redirectUrl:'',"
                + "redirectButtonName:'Go',noGamesRemind:'nope',gameCountdownRemind:'dialog'}"), config);
        assertTrue(AntiAddictionConfig.addiction);
        assertTrue(AntiAddictionConfig.jarEnabled);
        assertTrue(AntiAddictionConfig.supportVisitorMode);
        assertEquals(79200000L, AntiAddictionConfig.noGamesAfterMillisOfDay);
        assertEquals(5, AntiAddictionConfig.workdayDuration);
        assertEquals("https://old.example/", AntiAddictionConfig.redirectUrl);
        assertEquals("Go", AntiAddictionConfig.redirectButtonName);
        assertEquals(RemindType.TOAST, AntiAddictionConfig.noGamesRemind);
        assertEquals(RemindType.DIALOG, AntiAddictionConfig.gameCountdownRemind);

        // addiction holds only with openSmallJar; absent flags read as false
        AsyncInitUtils.handleInitResponse(new JSONObject("{retCode:200,addiction:true}"), config);
        assertFalse(AntiAddictionConfig.addiction);
        assertFalse(AntiAddictionConfig.jarEnabled);
        assertFalse(AntiAddictionConfig.supportVisitorMode);
        // A missing noGamesAfterMillisOfDay keeps the earlier 79200000.
        assertEquals(79200000L, AntiAddictionConfig.noGamesAfterMillisOfDay);

        // another retCode changes nothing and logs the app's id and key
        AsyncInitUtils.handleInitResponse(new JSONObject("{retCode:500,addiction:true,openSmallJar:true,"
                + "redirectUrl:'https://new.example/'}"), config);
        assertFalse(AntiAddictionConfig.addiction);
        assertEquals("https://old.example/", AntiAddictionConfig.redirectUrl);
        String log = ShadowLog.getLogsForTag("AsyncInitUtils").toString();
        // The failure log carries the status together with both the app id and the key from
        // config.
        assertTrue(log, log.contains("init request failed 500") && log.contains("2882303761") && log.contains("5123"));
    }
}
