/*
 * Runs the game's login end to end on Robolectric. It fakes the device id, the back-end answers,
 * the platform sign-in and the game center service, then creates GameActivity, which sets up the
 * SDK, and calls login(). It drives the main looper until the SDK's account page is started and
 * screenshots that page. It then waits until the login callback fills the activity's one-slot
 * queue. Finally it tears the screens down and prints the result and every call the stubs
 * recorded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.login.AppContext;
import app.login.GameCenterInfo;
import app.login.LoginManager;
import backend.BackendStub;
import platform.PlatformSignIn;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.service.GameCenterServiceStub;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A short example game on Robolectric (the Android host): its activity starts the SDK with its
 * AppConfig and logs in through LoginManager; the SDK's own account page signs in. Run with
 * {@code mvn -B -q -Pexample test}; the screenshot lands in target/example/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame {

    /** The game: it starts the SDK when it is created and logs in when asked. */
    public static class GameActivity extends Activity {
        /**
         * Holds the single (code, account) pair from the login callback; the test drains it with
         * poll.
         */
        final BlockingQueue<Object[]> loginResults = new ArrayBlockingQueue<>(1);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK is set up here so that it is ready before login() runs, because setup() in
            // the test goes through onCreate first.
            AppContext.init(this, new AppConfig("2882303761517", "5121751713517", getPackageName(), "3.5.2"));
        }

        void login() {
            // Index 0 holds the code and index 1 the account, which the test later casts to
            // AccountInfo.
            LoginManager.startLogin(this, (code, account) -> loginResults.add(new Object[]{code, account}),
                    LoginType.AUTO, null);
        }
    }

    @Test
    public void playGame() throws Exception {
        // The host's part: the device, the back-end servers and the game center app's service.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        // The stub is installed and its answers registered before the game is created, so the
        // SDK's first requests already reach it.
        BackendStub backend = new BackendStub();
        backend.install();
        backend.answer(BackendStub.LOGIN, HttpURLConnection.HTTP_OK,
                "{\"code\":0,\"uid\":1001,\"openId\":901,\"openSession\":\"example-session\"}");
        backend.answer(BackendStub.REAL_NAME, HttpURLConnection.HTTP_OK, "{\"errorCode\":0}");
        PlatformSignIn.answer("MI", "mi-open-id", "mi-session", "77", "mi-token");
        GameCenterServiceStub.LocalBinder center =
                Robolectric.buildService(GameCenterServiceStub.class).create().get().binder;
        center.loginResultCode = 40001;
        // An ACTION_BIND intent for the game center package now binds to the stub's binder
        // in-process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SDKConnection.ACTION_BIND).setPackage(GameCenterInfo.packageName),
                new ComponentName(GameCenterInfo.packageName, GameCenterServiceStub.class.getName()), center);

        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        game.login();

        // Android starts the account page the SDK asked for.
        Intent page = null;
        // Each pass idles the main looper so posted callbacks run, then sleeps 10 ms so background
        // threads can progress, for about 5 seconds in all.
        for (int i = 0; i < 500 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(game.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        // setup() creates, starts and resumes the page so its views are laid out before the
        // screenshot.
        ActivityController<MiActivity> screen = Robolectric.buildActivity(MiActivity.class, page).setup();
        File shot = screenshot(screen.get(), new File("target/example/login-screen.png"));

        Object[] result = null;
        // Waits up to about 10 seconds; on timeout result stays null and is printed as "none".
        for (int i = 0; i < 1000 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = game.loginResults.poll(10, TimeUnit.MILLISECONDS);
        }
        screen.pause().stop().destroy();
        gameController.pause();
        // Waits and idles once more so work posted during teardown finishes before the stubs'
        // records are read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        AccountInfo account = result == null ? null : (AccountInfo) result[1];
        System.out.println("login result: " + (result == null ? "none"
                : "code " + result[0] + ", uid " + (account == null ? "-" : account.getUid())
                + ", session " + (account == null ? "-" : account.getSessionKey())));
        // Each path's requests are printed in this fixed order, whatever order they arrived in.
        for (String path : new String[]{BackendStub.STATS, BackendStub.REPORT, BackendStub.LOGIN, BackendStub.REAL_NAME}) {
            for (BackendStub.Request request : backend.received(path)) {
                System.out.println("back-end received " + path + ": " + request.body);
            }
        }
        for (String call : center.received) {
            System.out.println("game center received: " + call);
        }
        System.out.println("screenshot: " + shot.getPath());
        backend.stop();
    }

    /** Draws the screen's window and the dialog it shows, if any, into a PNG. */
    private static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 1080x1920 screen with an 800x600 dialog shifts
            // the drawing by 140 and 660.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // Creates target/example first, because FileOutputStream does not create missing
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
