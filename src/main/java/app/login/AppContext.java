package app.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.image.cache.AppConfig;
import app.util.AppUtils2;
import app.util.AsyncInitUtils;
import app.util.ReportManager;
import app.util.ForegroundListenerManager;

import com.xiaomi.gamecenter.sdk.SDKConnection;

/**
 * The SDK's context: the game's application context and config, the main thread's handler, and
 * the SDK's start.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    public static AppConfig config;
    public static Handler mainHandler;
    private static Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The SDK's start, called by the game with its context and config: keeps both, makes the main
     * thread's handler, fills the device identity, starts the reports, then sends the startup
     * report and asks the SDK's servers for its config off the main thread.
     */
    public static void init(Context gameContext, final AppConfig appConfig) {
        context = gameContext.getApplicationContext();
        config = appConfig;
        mainHandler = new Handler(Looper.getMainLooper());
        DeviceInfo.init(context);
        // The config has no app secret or channel; the SDK version goes as its digits ("3.5.2": 352).
        ReportManager.init(context, appConfig.getAppId(), appConfig.getAppKey(), null,
                Integer.parseInt(("0" + appConfig.getSdkVersion()).replaceAll("\\D", "")), null);
        AppUtils2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportStartup();
                AsyncInitUtils.requestInit(appConfig);
            }
        });
        SDKConnection.setContext(context);
        ForegroundListenerManager.getInstance().register(context);
    }

    private static final Account account = new Account();

    /** The logged-in account; its session is null while no one is logged in. */
    public static Account getAccount() {
        return account;
    }

    public static class Account {
        private volatile Session session;

        public Session getSession() {
            return session;
        }

        /** Set by the login when it signs in, null on logout. */
        public void setSession(Session session) {
            this.session = session;
        }
    }

    public static class Session {
        private final String token;

        public Session(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    /** The signed-in player; the login sets its uid. */
    public static final UserManager userManager = new UserManager();

    public static class UserManager {
        private volatile String uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
