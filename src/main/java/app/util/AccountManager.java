package app.util;

import app.image.cache.LoginSession;

import com.xiaomi.gamecenter.sdk.utils.AccountType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The games' sign-in sessions, by package name.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private final Map<String, LoginSession> sessions = new ConcurrentHashMap<>();

    public static AccountManager getInstance() {
        return instance;
    }

    public void register(LoginSession session) {
        sessions.put(session.getPackageName(), session);
    }

    /** The account type of the package's stored sign-in; null when it has none. */
    public AccountType getAccountType(String packageName) {
        LoginSession session = sessions.get(packageName);
        return session == null ? null : session.getAccountType();
    }
}
