/*
 * Drives the account-entry action end to end under Robolectric. setUp points HTTP traffic at a
 * local BackendStub with canned login, auto-login and real-name answers, primes PlatformSignIn,
 * and binds a GameCenterServiceStub whose result codes decide which transferAction branch the
 * screen takes. enter() starts the action from a plain host activity, sends the started Intent
 * through a Parcel, builds MiActivity from it and returns the LoginView in its content frame. Each
 * result the action reports is appended to the shared answers list, and until and answer poll the
 * main looper until the expected count arrives, so tests read results by their 1-based order.
 */
package login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.login.AppContext;
import app.login.GameCenterInfo;
import app.ui.ActionLoader;
import app.ui.ActionTypes;
import app.util.ReportManager;
import backend.BackendStub;
import platform.PlatformSignIn;

import com.xheel.ds.R;
import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen in MiActivity, started for the account entry action (the SDK's screens end to end). */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    /**
     * A successful sign-in body (code 0) whose openSession the tests read back as the account's
     * session key; variants are made by replacing "sdk-session" in it.
     */
    private static final String SIGNED_IN = "{\"code\":0,\"uid\":1001,\"openId\":901,\"openSession\":\"sdk-session\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every result the entry action hands to its callback, in arrival order; answer(n) reads the
     * n-th.
     */
    private final List<ActionTransfor.ActionRequest> answers = Collections.synchronizedList(new ArrayList<>());
    private BackendStub backend;
    private GameCenterServiceStub.LocalBinder center;
    private Activity game;
    /**
     * Controller of the latest MiActivity, replaced by each enter(); tests use it to check
     * finishing and to destroy the screen.
     */
    private ActivityController<MiActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub();
        // install sets the proxy and staging system properties, so it must run before any SDK
        // request; tearDown's stop clears them again.
        backend.install();
        backend.answer(BackendStub.LOGIN, 200, SIGNED_IN);
        // The auto-login answer differs from the sign-in only in its session, "renewed", so a test
        // can tell which path produced an account.
        backend.answer(BackendStub.AUTO_LOGIN, 200, SIGNED_IN.replace("sdk-session", "renewed"));
        backend.answer(BackendStub.REAL_NAME, 200, "{\"errorCode\":0}");
        PlatformSignIn.reset();
        PlatformSignIn.answer("MI", "mi-open-id", "mi-session", "77", "mi-token");
        AppContext.init(app, new AppConfig("2882", "key", app.getPackageName(), "1.0"));
        center = Robolectric.buildService(GameCenterServiceStub.class).create().get().binder;
        // With 40001 the screen goes on to the platform sign-in in these tests.
        center.loginResultCode = 40001;
        // a stored sign-in falls back to the login action unless a test says otherwise
        center.autoLoginResultCode = 30002;
        // Resolves SDKConnection's bind intent to the in-process service, so the screen's
        // transferAction calls reach center and get its configured codes.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), center);
        // Host activity the action is started from; its started Intent is captured through the
        // application's shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the proxy properties and shuts the server, so later tests do not reach a closed
        // port.
        backend.stop();
    }

    /** The game enters its account; Android delivers the started Intent parcelled to MiActivity. */
    private LoginView enter() {
        ActionLoader.startAction(game, ActionTypes.accountEntry, new ActionTransfor.ActionRequest(), answers::add, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Writing and re-reading the Intent through a Parcel makes its extras arrive unparcelled,
        // as Android delivers them, rather than as the same objects the test passed.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        screen = Robolectric.buildActivity(MiActivity.class, delivered).setup();
        // The LoginView is the first child of the content frame; a ClassCastException here means
        // MiActivity showed some other view for this action.
        return (LoginView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void until(BooleanSupplier check) throws InterruptedException {
        // Up to 800 checks, idling the main looper and sleeping 10 ms each time, so roughly 8
        // seconds before the final assert fails; sleeping gives background HTTP replies time,
        // idling runs the UI work they post.
        for (int i = 0; i < 800 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(check.getAsBoolean());
    }

    private int answer(int count) throws InterruptedException {
        // Waits for exactly count results, so an unexpected extra result makes the size overshoot
        // and the wait fail; answer(2) then reads answers.get(1).
        until(() -> answers.size() == count);
        return answers.get(count - 1).resultCode;
    }

    /** The latest tip dialog shown (progress dialogs left out). */
    private static AlertDialog tip() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is itself an AlertDialog, so it is excluded explicitly; scanning from
            // the end returns the newest tip, or null when none was shown.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // valueOf turns a null message into "null" so comparisons do not throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private String failed(LoginView view, String msg, int code) throws InterruptedException {
        // The tip shown before the call is kept so that a different dialog object is the sign that
        // the new failure's tip appeared.
        AlertDialog before = tip();
        view.onLoginFailed(msg, code);
        until(() -> tip() != before);
        return message(tip());
    }

    @Test
    public void signsInThenSignsInAgainWithTheStoredSession() throws Exception {
        LoginView view = enter();
        // The entry screen hides its title and dims the window with ARGB 0x50000000, black at
        // alpha 0x50.
        assertEquals(View.GONE, view.titleLayout.getVisibility());
        assertEquals(0x50000000, ((ColorDrawable) view.rootLayout.getBackground()).getColor());
        assertEquals(0, answer(1));
        ActionTransfor.ActionRequest first = answers.get(0);
        assertEquals("sdk-session", ((AccountInfo) first.bundle.getParcelable("account")).getSessionKey());
        // accountType 0 and uid 1001 come from SIGNED_IN.
        assertEquals(0, first.bundle.getInt("accountType"));
        assertEquals(1001L, first.bundle.getLong("uid"));
        assertTrue(screen.get().isFinishing());
        // Only one platform sign-in is requested, for "MI".
        assertEquals("[MI]", PlatformSignIn.asked.toString());
        assertTrue(backend.received(BackendStub.LOGIN).get(0).body.contains("\"openId\":\"mi-open-id\""));
        assertTrue(backend.received(BackendStub.REAL_NAME).get(0).body.contains("\"type\":\"login\""));

        // the next entry takes the auto-login with the stored session
        center.autoLoginResultCode = 30001;
        enter();
        assertEquals(0, answer(2));
        assertEquals("renewed", ((AccountInfo) answers.get(1).bundle.getParcelable("account")).getSessionKey());
        assertTrue(backend.received(BackendStub.AUTO_LOGIN).get(0).uri.endsWith("?session=sdk-session"));
        // The first entry transferred only ACTION_LOGIN and the second only ACTION_AUTO_LOGIN.
        assertEquals("[transferAction ACTION_LOGIN, transferAction ACTION_AUTO_LOGIN]", center.received.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedLoginShowsTheTipDialog() throws Exception {
        // Code 4002 in the sign-in body makes the login fail and show a tip.
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":4002,\"msg\":\"x\"}");
        LoginView view = enter();
        until(() -> tip() != null);
        AlertDialog first = tip();
        // The message joins the code, its mapped text and the hashed device id after "index:".
        assertEquals("异常信息:4002:该账号长时间未登录，请尝试重新登录\nindex:" + ReportManager.getHashedDeviceId(), message(first));
        screenshot(first);

        // buildErrorMessage: 7004 to 7999 pass the text on, 7001 to 7003 have their own, others the default
        assertTrue(failed(view, "own", 7500).startsWith("异常信息:own\n"));
        assertTrue(failed(view, "own", 7003).startsWith("异常信息:7003:该账户存在风险"));
        assertTrue(failed(view, "own", 8000).startsWith("异常信息:登录失败，请重新登录 own\n异常代码:8000\n"));
        assertTrue(failed(view, "own", 7004).startsWith("异常信息:own\n"));

        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the first tip ends the action with -102.
        assertEquals(-102, answer(1));

        // after destroy the handler is gone: a pending message is dropped and nothing more is posted
        int shown = ShadowDialog.getShownDialogs().size();
        // Queued before destroy, this failure's tip must never show.
        view.onLoginFailed("late", 5000);
        screen.pause().stop().destroy();
        assertNull(LoginView.getHandler(view));
        view.onLoginSuccess(SIGNED_IN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Only the -102 result exists; the late onLoginSuccess reports nothing.
        assertEquals(1, answers.size());
    }

    private void screenshot(AlertDialog dialog) throws Exception {
        View decor = screen.get().getWindow().getDecorView();
        View tipDecor = dialog.getWindow().getDecorView();
        // The bitmap takes the larger width and height of the two decors, and the tip is drawn
        // centred over the activity; for a 480x800 screen and a 400x200 tip the offset is (40,
        // 300).
        Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), tipDecor.getWidth()),
                Math.max(decor.getHeight(), tipDecor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        canvas.translate((shot.getWidth() - tipDecor.getWidth()) / 2f, (shot.getHeight() - tipDecor.getHeight()) / 2f);
        tipDecor.draw(canvas);
        // The composite is written as a PNG for inspection; the test asserts nothing about it.
        try (FileOutputStream out = new FileOutputStream("target/login-tip.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void loginActionCodesEndTheScreen() throws Exception {
        // Pairs of login-action code and expected action result; each entry adds one result, so
        // pass i reads answer(i + 1).
        int[][] codes = {{11, -12}, {50003, -15}, {50004, -16}, {50002, -17}, {777, -102}};
        for (int i = 0; i < codes.length; i++) {
            center.loginResultCode = codes[i][0];
            enter();
            assertEquals(codes[i][1], answer(i + 1));
        }
        // a cancelled platform sign-in returns to the login action
        PlatformSignIn.reset();
        center.loginResultCode = 40001;
        enter();
        // Waits until the platform sign-in is asked a second time, meaning the screen went back to
        // the login action, before switching the code to 11 so that repeat ends with -12.
        until(() -> PlatformSignIn.asked.size() >= 2);
        center.loginResultCode = 11;
        assertEquals(-12, answer(6));

        // a stored sign-in: 30002 falls back to the login action, other auto-login codes end with -102
        backend.answer(BackendStub.LOGIN, 200, SIGNED_IN.replace("sdk-session", "s"));
        PlatformSignIn.answer("MI", "o", "s", "1", "t");
        center.loginResultCode = 40001;
        enter();
        assertEquals(0, answer(7));
        // Cleared so the next check sees only the stored-sign-in entry: auto-login first, then the
        // login action after 30002.
        center.received.clear();
        center.loginResultCode = 11;
        enter();
        assertEquals(-12, answer(8));
        assertEquals("[transferAction ACTION_AUTO_LOGIN, transferAction ACTION_LOGIN]", center.received.toString());
        // Any other auto-login code, 30005 here, ends the action with -102.
        center.autoLoginResultCode = 30005;
        enter();
        assertEquals(-102, answer(9));
    }

    @Test
    public void antiAddictionAndRealNameChecks() throws Exception {
        // 8003: the visitor's real-name check, then the auto-login with the visitor's stored session
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":8003,\"uid\":1002,\"openId\":902,\"openSession\":\"visitor\"}");
        center.autoLoginResultCode = 30001;
        enter();
        assertEquals(0, answer(1));
        assertTrue(backend.received(BackendStub.REAL_NAME).get(0).body.contains("\"type\":\"visitorRealName\""));
        assertTrue(backend.received(BackendStub.AUTO_LOGIN).get(0).uri.endsWith("?session=visitor"));
        // Restores the fallback code for the rest of the test.
        center.autoLoginResultCode = 30002;

        // missing visitor ids end with -102
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":8003,\"uid\":1002}");
        enter();
        assertEquals(-102, answer(2));

        // other codes show the rest notice; 8004 with the tree icon and its tip
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":8004}");
        enter();
        until(() -> ShadowToast.getLatestToast() != null);
        // The notice's first child is the icon and the second its text.
        ViewGroup notice = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("好好休息,才能健康成长哦", ((TextView) notice.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.anti_addiction_tree,
                shadowOf(((ImageView) notice.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // an empty session ends with -102
        backend.answer(BackendStub.LOGIN, 200, SIGNED_IN.replace("sdk-session", ""));
        enter();
        assertEquals(-102, answer(3));

        // a failed real-name check tells the player and ends with -102
        backend.answer(BackendStub.LOGIN, 200, SIGNED_IN);
        // A 500 from the real-name check fails it.
        backend.answer(BackendStub.REAL_NAME, 500, "");
        enter();
        assertEquals(-102, answer(4));
        assertEquals("实名认证出现异常", ShadowToast.getTextOfLatestToast());

        // a verified visitor whose stored session cannot auto-login goes back to the login action
        backend.answer(BackendStub.REAL_NAME, 200, "{\"errorCode\":0}");
        // A verified visitor with an empty stored session cannot auto-login, so the platform
        // sign-in is asked again.
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":8003,\"uid\":1003,\"openId\":903,\"openSession\":\"\"}");
        int asked = PlatformSignIn.asked.size();
        enter();
        until(() -> PlatformSignIn.asked.size() > asked);
        center.loginResultCode = 11;
        assertEquals(-12, answer(5));
        List<BackendStub.Request> checks = backend.received(BackendStub.REAL_NAME);
        // The latest real-name check carries the visitor's uid as a string.
        assertTrue(checks.get(checks.size() - 1).body.contains("\"uid\":\"1003\""));
    }
}
