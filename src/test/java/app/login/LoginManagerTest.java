/*
 * Runs LoginManager.startLogin inside a Robolectric activity against a game center service bound
 * in-process, whose binder fields script each reply and record the calls it gets, and against a
 * BackendStub serving scripted HTTP answers. setUp resets the static account, anti-addiction and
 * float-window state and initialises AppContext, so the tests share nothing. Results arrive
 * through a callback into a queue that the helpers drain while running the main looper. Helpers
 * install the game center package at a chosen version, optionally bind its service, relaunch the
 * account page the SDK starts, and read the float window's text from the game's decor view.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.game.sdk.login.antiaddiction.AntiAddictionManager;
import app.game.sdk.login.antiaddiction.check.AdultCheckRecord;
import app.game.sdk.login.milink.MiLinkAccountProps;
import app.game.sdk.login.model.AccountSnapshot;
import app.game.sdk.login.model.LoginResult;
import app.game.sdk.login.ui.view.state.AccountStore;
import app.game.sdk.login.ui.view.state.ExternalLinkOpener;
import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.image.cache.LoginSession;
import app.login.antiaddiction.AntiAddictionConfig;
import backend.BackendStub;
import platform.PlatformSignIn;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A game's login through LoginManager.startLogin after the SDK's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback invocation adds one pair of result code and account; result() takes them in
     * arrival order.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final LoginCallback callback = (code, account) -> results.add(new Object[]{code, account});
    /**
     * One binder per test: reply fields are set on it before a login, and its received list
     * collects the calls in order.
     */
    private final GameCenterServiceStub.LocalBinder center =
            Robolectric.buildService(GameCenterServiceStub.class).create().get().binder;
    private BackendStub backend;
    private ActivityController<Activity> game;
    private Intent page;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub();
        backend.install();
        AccountStore.getInstance().reset();
        // These statics persist across tests in the same process, so each is set back before
        // AppContext.init.
        AntiAddictionConfig.addiction = false;
        ExternalLinkOpener.floatWindowState = 0;
        AppContext.init(app, new AppConfig("2882", "key", app.getPackageName(), "1.0"));
        game = Robolectric.buildActivity(Activity.class).setup();
        // The game window starts focused; failedServiceLogins shows that a service failure ends
        // the login while focused, whereas without focus the login waits.
        game.windowFocusChanged(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Installs the game center app; bound, its service is the stand-in. */
    private void gameCenter(int versionCode, boolean bound) {
        PackageInfo info = new PackageInfo();
        info.packageName = GameCenterInfo.packageName;
        info.versionCode = versionCode;
        // The version code selects the path: most tests use 7500000, and from 7600000 on the game
        // center does the adult check itself.
        shadowOf(app.getPackageManager()).installPackage(info);
        if (bound) {
            bind();
        }
    }

    private void bind() {
        // Routes the SDK's bind intent, its action plus the game center package, to center, so
        // bindService connects in-process; without this call binding finds no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), center);
    }

    /** The account page that the login started; Android delivers its Intent parcelled to MiActivity. */
    private void enterPage() throws InterruptedException {
        // A page already taken is kept until it is consumed; otherwise the loop waits up to about
        // 20 seconds for the next started activity.
        until(() -> page != null || (page = shadowOf(app).getNextStartedActivity()) != null);
        Parcel parcel = Parcel.obtain();
        // Writing the Intent out and reading it back gives MiActivity freshly unparcelled extras,
        // as on a device, rather than the objects the SDK put in.
        page.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Robolectric.buildActivity(MiActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        // Cleared so the next enterPage waits for a new start.
        page = null;
    }

    private void until(BooleanSupplier check) throws InterruptedException {
        // Up to 2000 rounds of 10 ms, each first running the main looper's pending work.
        for (int i = 0; i < 2000 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(check.getAsBoolean());
    }

    /** The next login result: code and account. */
    private Object[] login(String accountType) throws InterruptedException {
        LoginManager.startLogin(game.get(), callback, LoginType.AUTO, accountType);
        return result();
    }

    private Object[] result() throws InterruptedException {
        // Each try runs the main looper, then waits 10 ms for a result, about 20 seconds in all
        // before failing.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] result = results.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no login result");
    }

    private String floatWindow() {
        // Returns the text of the first TextView directly under the decor view, or null while none
        // is shown.
        ViewGroup decor = (ViewGroup) game.get().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void serviceLoginSignsInTheGameCenterAccount() throws Exception {
        gameCenter(7500000, true);
        AccountInfo account = new AccountInfo(1001, "sk-1", "tok-1");
        center.loginAnswer = new LoginResult(0, account);
        center.floatWindowAnswer = 3;
        // Backend answers for config, level, membership and adult check, used by the login and by
        // the background refreshes after it.
        backend.answer(BackendStub.GAME_CONFIG, 200, "{\"retCode\":200,\"addiction\":true,\"openSmallJar\":true}");
        backend.answer(BackendStub.USER_LEVEL, 200, "{\"retCode\":200,\"level\":7}");
        backend.answer(BackendStub.MEMBER, 200, "{\"retCode\":200,\"vipLevel\":2}");
        backend.answer(BackendStub.ADULT_CHECK, 200, "{\"errorCode\":407,\"isAdult\":false,\"pi\":\"pi-1\"}");

        Object[] result = login("MI");
        assertEquals(0, result[0]);
        assertSame(account, result[1]);
        assertEquals("sk-1", AppContext.getAccount().getSession().getToken());
        assertEquals("1001", AppContext.getInstance().getFuid());
        assertEquals("1001", AppContext.userManager.getUid());
        assertTrue(AppContext.loggedIn);
        assertTrue(AntiAddictionConfig.addiction);
        assertEquals(1, ExternalLinkOpener.floatWindowState);
        // The service receives exactly these three calls in order; 2882 is the app id given to
        // AppConfig in setUp.
        assertEquals("[miLogin AUTO MI, loginDone com.xheel.ds, setFloatWindowShow 2882 0]", center.received.toString());

        // the VIP/member refresh and the adult check follow in the background
        until(() -> AntiAddictionManager.getRecord("1001") != null);
        AccountSnapshot snapshot = AccountStore.getInstance().getAccountSnapshot();
        assertEquals(1001, snapshot.getFuid());
        assertEquals(7, snapshot.getUserLevelInfo().getLevel());
        assertEquals(2, snapshot.getMemberInfo().getVipLevel());
        // The membership request carries the account's service token, tok-1, not its session key.
        assertTrue(backend.received(BackendStub.MEMBER).get(0).body.contains("\"serviceToken\":\"tok-1\""));
        AdultCheckRecord record = AntiAddictionManager.getRecord("1001");
        assertFalse(record.isAdult());
        assertEquals("pi-1", record.getPi());
        // The float window text is built from the level 7 and VIP level 2 answered above.
        until(() -> "Lv7 VIP2".equals(floatWindow()));
        assertEquals(1001, LoginManager.getCurrentUserId());
        assertEquals(1001L, (long) LoginManager.getCurrentAccountFuid());
    }

    @Test
    public void accountPageLogin() throws Exception {
        // no game center app: the SDK's own account page signs in (the page still asks the service first)
        bind();
        // The service is bound but no game center package is installed; the service answers the
        // page's login with this code.
        center.loginResultCode = 40001;
        PlatformSignIn.reset();
        // The platform sign-in answer and the backend's LOGIN reply feed the page; its
        // openSession, page-sk, becomes the session key.
        PlatformSignIn.answer("MI", "mi-open-id", "mi-session", "77", "mi-token");
        backend.answer(BackendStub.LOGIN, 200, "{\"code\":0,\"uid\":1003,\"openId\":903,\"openSession\":\"page-sk\"}");
        backend.answer(BackendStub.REAL_NAME, 200, "{\"errorCode\":0}");
        LoginManager.startLogin(game.get(), callback, LoginType.AUTO, null);
        enterPage();
        Object[] result = result();
        assertEquals(0, result[0]);
        assertEquals("page-sk", ((AccountInfo) result[1]).getSessionKey());
        assertEquals("page-sk", AppContext.getAccount().getSession().getToken());
        assertTrue(AppContext.loggedIn);
        until(() -> floatWindow() != null);

        // the page's -15, -16 and -17 start the login again; the callback hears only the end (-12)
        center.autoLoginResultCode = 30002;
        LoginManager.startLogin(game.get(), callback, LoginType.AUTO, null);
        // Each round sets the service's result code, then relaunches the page that the previous
        // round led to.
        for (int code : new int[]{50003, 50004, 50002, 11}) {
            center.loginResultCode = code;
            enterPage();
        }
        assertEquals(-12, result()[0]);
        // The pause lets any late second result arrive; the queue staying empty shows the callback
        // was told once.
        Thread.sleep(100);
        assertTrue(results.isEmpty());
        // The failed relogin also clears the earlier page-sk session and the logged-in flag.
        assertNull(AppContext.getAccount().getSession());
        assertFalse(AppContext.loggedIn);
    }

    @Test
    public void failedServiceLogins() throws Exception {
        // no connection to the game center's service
        gameCenter(7500000, false);
        // Installed but not bound, the login cannot reach the service and reports -102.
        assertEquals(-102, login(null)[0]);

        gameCenter(7500000, true);
        AccountInfo account = new AccountInfo(1002, "sk-2", "tok-2");
        center.loginAnswer = new LoginResult(-18008, account);
        // A -18008 answer is passed on as -102 with no account, and the login leaves no callback
        // or session behind.
        Object[] result = login(null);
        assertEquals(-102, result[0]);
        assertNull(result[1]);
        assertNull(AppContext.loginCallback);
        assertNull(AppContext.getAccount().getSession());

        // -116: the stored sign-in of the SDK's own account page
        new LoginSession(AppContext.config).remember("plat-sk", 0, 555);
        center.loginAnswer = new LoginResult(-116, account);
        // A -116 answer returns the stored sign-in's session key and uid, without setting the
        // AppContext session.
        result = login(null);
        assertEquals(-116, result[0]);
        assertEquals("plat-sk", ((AccountInfo) result[1]).getSessionKey());
        assertEquals(555, ((AccountInfo) result[1]).getUid());
        assertNull(AppContext.getAccount().getSession());

        // the service fails while the game has focus
        center.loginAnswer = new LoginResult(0, account);
        // A failure thrown by the service while the game has focus ends the login with -102.
        center.loginFailure = new RemoteException("gone");
        assertEquals(-102, login(null)[0]);
        // without focus the login waits for it, then tries again
        game.windowFocusChanged(false);
        center.loginFailure = new DeadObjectException();
        LoginManager.startLogin(game.get(), callback, LoginType.MANUAL, null);
        // Waits until center has cleared loginFailure, marking the failed attempt; the 600 ms
        // pause then shows that no result is given while focus is away.
        until(() -> center.loginFailure == null);
        Thread.sleep(600);
        assertTrue(results.isEmpty());
        // Regaining focus triggers the retry, which now gets the plain 0 answer.
        game.windowFocusChanged(true);
        result = result();
        assertEquals(0, result[0]);
        assertSame(account, result[1]);
    }

    @Test
    public void accountQueriesAndSessionKey() {
        // A null result, or one without an account, gives an empty key, not null.
        assertEquals("", LoginManager.getSessionKey(null));
        assertEquals("", LoginManager.getSessionKey(new LoginResult(0, null)));
        assertEquals("sk", LoginManager.getSessionKey(new LoginResult(0, new AccountInfo(1, "sk", null))));
        // without the game center: the stored sign-in of the SDK's own page
        assertEquals(-1, LoginManager.getCurrentUserId());
        // remember's third argument is the uid that both queries then report.
        new LoginSession(AppContext.config).remember("plat-sk", 0, 555);
        assertEquals(555, LoginManager.getCurrentUserId());
        assertEquals(555L, (long) LoginManager.getCurrentAccountFuid());
        // with it: the game center's account; without one -1, and only getCurrentUserId drops the snapshot
        gameCenter(7500000, false);
        AccountSnapshot snapshot = new AccountSnapshot(1, true, null, null);
        AccountStore.getInstance().setAccountSnapshot(snapshot);
        // With the game center installed, the page's stored sign-in no longer counts, and a
        // snapshot set on its own still gives -1.
        assertEquals(-1L, (long) LoginManager.getCurrentAccountFuid());
        assertSame(snapshot, AccountStore.getInstance().getAccountSnapshot());
        assertEquals(-1, LoginManager.getCurrentUserId());
        assertNull(AccountStore.getInstance().getAccountSnapshot());
        // Once the account props carry uid 77, the user id comes from them.
        AccountStore.getInstance().setMiLinkAccountProps(new MiLinkAccountProps(77, "t"));
        assertEquals(77, LoginManager.getCurrentUserId());
    }

    private AdultCheckRecord check(long uid, String answer) {
        // The props supply the uid for the check; the record is read right after verifyAdultStatus
        // returns, so its result is saved within the call.
        AccountStore.getInstance().setMiLinkAccountProps(new MiLinkAccountProps(uid, "tok"));
        backend.answer(BackendStub.ADULT_CHECK, 200, answer);
        LoginManager.verifyAdultStatus(app, new AccountInfo(uid, "sk-" + uid, "tok-" + uid));
        return AntiAddictionManager.getRecord(String.valueOf(uid));
    }

    @Test
    public void adultCheckRules() {
        gameCenter(7500000, false);
        // With anti-addiction off the request is still sent, as the request index below shows, but
        // no record is saved.
        assertNull(check(401, "{\"errorCode\":404}"));
        AntiAddictionConfig.addiction = true;
        AdultCheckRecord record = check(402, "{\"errorCode\":404,\"pi\":\"p2\"}");
        assertTrue(record.isUnverified());
        assertEquals("p2", record.getPi());
        record = check(403, "{\"errorCode\":407}");
        assertFalse(record.isAdult() || record.isUnverified());
        assertTrue(check(404, "{\"errorCode\":200,\"isAdult\":true}").isAdult());
        // Index 3 is the fourth adult-check request, the one for uid 404, counting the one sent
        // for 401; its body holds scene, fuid, session and token in that order.
        assertTrue(backend.received(BackendStub.ADULT_CHECK).get(3).body
                .matches(".*\"scene\":\"login\".*\"fuid\":\"404\".*\"session\":\"sk-404\".*\"token\":\"tok-404\".*"));
        // no positive code, another code that is not adult, no uid: nothing saved
        assertNull(check(405, "{\"isAdult\":true}"));
        assertNull(check(406, "{\"errorCode\":500}"));
        // Uid 0 counts as no uid, so even a 407 saves nothing.
        assertNull(check(0, "{\"errorCode\":407}"));
        // a game center from 7600000 on does the check itself
        gameCenter(7600000, false);
        // From version 7600000 on the SDK skips its own check, so even a 407 saves nothing.
        assertNull(check(407, "{\"errorCode\":407}"));
    }
}
