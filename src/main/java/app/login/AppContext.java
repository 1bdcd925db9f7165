package app.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.game.sdk.core.auth.LoginUrlBuilder;
import app.game.sdk.login.milink.MiLinkAccountProps;
import app.image.cache.AccountInfo;
import app.image.cache.AppConfig;
import app.login.log.Logger;
import app.util.AppUtils;
import app.util.AsyncInitUtils;
import app.util.ReportManager;
import app.util.ForegroundListenerManager;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.SdkAccountAdapter;
import com.xiaomi.gamecenter.sdk.entry.LoginType;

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
     * thread's handler, fills the device identity, starts the reports and their session, then
     * sends the startup report and asks the SDK's servers for its config off the main thread.
     */
    public static void init(Context gameContext, final AppConfig appConfig) {
        context = gameContext.getApplicationContext();
        config = appConfig;
        mainHandler = new Handler(Looper.getMainLooper());
        DeviceInfo.init(context);
        // The config has no app secret or channel; the SDK version goes as its digits ("3.5.2": 352).
        ReportManager.init(context, appConfig.getAppId(), appConfig.getAppKey(), null,
                Integer.parseInt(("0" + appConfig.getSdkVersion()).replaceAll("\\D", "")), null);
        ReportManager.setSessionId(String.valueOf(System.currentTimeMillis()));
        AppUtils.getExecutor().execute(new Runnable() {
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
        private volatile AccountInfo info;

        public Session getSession() {
            return session;
        }

        /** The login's account (null signs out); its session key is the session's token. */
        public void setAccount(AccountInfo info) {
            this.info = info;
            session = info == null ? null : new Session(info.getSessionKey());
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

    // The login's members (LoginManager).
    public static volatile boolean loggedIn;
    public static final Object loginLock = new Object();
    public static String logTag = Logger.tag;
    /** The game's activity, callback and login type of the last startLogin; relogin restarts with them. */
    public static Activity loginActivity;
    public static LoginCallback loginCallback;
    public static LoginType loginType;
    private final SdkAccountAdapter accountAdapter = new SdkAccountAdapter();
    private volatile boolean loggingIn;

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    public void relogin(Activity activity, LoginCallback callback, String accountType) {
        LoginManager.startLogin(activity, callback, loginType, accountType);
    }

    /** Leaves the login: the account is signed out and the game's activity and callback forgotten. */
    public void exitLoginFlow() {
        loggedIn = false;
        account.setAccount(null);
        loginActivity = null;
        loginCallback = null;
    }

    /** The uid of the login's account, null without one. */
    public String getFuid() {
        AccountInfo info = account.info;
        return info == null ? null : String.valueOf(info.getUid());
    }

    /** The game's app info as the game center service takes it. */
    public Object getAppInfo() {
        return config;
    }

    public SdkAccountAdapter getAccountAdapter() {
        return accountAdapter;
    }

    public Account getAccountHolder() {
        return account;
    }

    /** The game center's account (uid, service token) of the login's account, null without one. */
    public MiLinkAccountProps getMiLinkAccountProps() {
        AccountInfo info = account.info;
        return info == null ? null : new MiLinkAccountProps(info.getUid(), info.getToken());
    }

    /** The game's stored sign-in on the SDK's own account page, null without one. */
    public AccountInfo getPlatformAccount() {
        LoginUrlBuilder stored = LoginUrlBuilder.getInstance(config.getAppId());
        String sessionKey = stored.getServiceToken();
        return TextUtils.isEmpty(sessionKey) ? null : new AccountInfo(stored.getFuid(), sessionKey, null);
    }

    public static boolean isActivityFocused(Activity activity) {
        return !activity.isFinishing() && activity.hasWindowFocus();
    }
}
