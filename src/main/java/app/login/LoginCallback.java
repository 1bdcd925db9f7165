package app.login;

import app.image.cache.AccountInfo;

/**
 * How a game hears the end of its login: the code (0 on success) and the account, or null.
 */
public interface LoginCallback {
    void onResult(int code, AccountInfo account);
}
