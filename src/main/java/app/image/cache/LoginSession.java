package app.image.cache;

import android.content.SharedPreferences;

import app.login.AppContext;
import app.util.PrefsCache;

import com.xiaomi.gamecenter.sdk.utils.AccountType;

/**
 * A game's sign-in session with the SDK, made from its AppConfig. The game's last sign-in is
 * remembered in the SDK's preferences, under these keys followed by the game's app id, so that
 * its next account entry signs in again with the stored session key.
 */
public class LoginSession {
    public static final String SESSION_KEY = "login_session_";
    public static final String ACCOUNT_TYPE = "login_account_type_";
    public static final String UID = "login_uid_";
    private final AppConfig config;

    public LoginSession(AppConfig config) {
        this.config = config;
    }

    public String getPackageName() {
        return config.getPackageName();
    }

    /** The stored session key, "" before any sign-in. */
    public String getSessionKey() {
        return prefs().getString(SESSION_KEY + config.getAppId(), "");
    }

    /** The stored account type, null before any sign-in. */
    public AccountType getAccountType() {
        int type = prefs().getInt(ACCOUNT_TYPE + config.getAppId(), -1);
        return type < 0 || type >= AccountType.values().length ? null : AccountType.values()[type];
    }

    public long getUid() {
        return prefs().getLong(UID + config.getAppId(), -1);
    }

    /** Remembers a sign-in: its session key, account type (ordinal) and uid. */
    public void remember(String sessionKey, int accountType, long uid) {
        prefs().edit().putString(SESSION_KEY + config.getAppId(), sessionKey)
                .putInt(ACCOUNT_TYPE + config.getAppId(), accountType)
                .putLong(UID + config.getAppId(), uid).apply();
    }

    private static SharedPreferences prefs() {
        return PrefsCache.getPrefs(AppContext.get());
    }
}
