package app.game.sdk.core.auth;

import android.net.Uri;
import android.text.TextUtils;

import app.image.cache.LoginSession;
import app.login.AppContext;
import app.login.config.EnvConfig;
import app.util.PrefsCache;

/**
 * Addresses of the SDK's sign-in servers, and a game's stored sign-in (its uid and session key,
 * the service token) as LoginSession remembers it.
 */
public class LoginUrlBuilder {
    public static final String LOGIN_PATH = "/sdkservice/api/login";
    public static final String AUTO_LOGIN_PATH = "/sdkservice/api/login/auto";
    public static final String REAL_NAME_PATH = "/sdkservice/api/realname/check";
    private final String appId;

    private LoginUrlBuilder(String appId) {
        this.appId = appId;
    }

    /** The address of path on the SDK's servers of the environment in force. */
    public static String url(String path) {
        return EnvConfig.getServerUrl(EnvConfig.getEnvironment()) + path;
    }

    /** The auto-login address for a stored session key; null when there is none. */
    public static String build(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            return null;
        }
        return url(AUTO_LOGIN_PATH) + "?session=" + Uri.encode(sessionKey);
    }

    /** The stored sign-in of the game with this app id. */
    public static LoginUrlBuilder getInstance(String appId) {
        return new LoginUrlBuilder(appId);
    }

    /** The stored uid, -1 before any sign-in. */
    public long getFuid() {
        return PrefsCache.getPrefs(AppContext.get()).getLong(LoginSession.UID + appId, -1);
    }

    /** The stored session key, "" before any sign-in. */
    public String getServiceToken() {
        return PrefsCache.getPrefs(AppContext.get()).getString(LoginSession.SESSION_KEY + appId, "");
    }
}
