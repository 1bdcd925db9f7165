package app.game.sdk.login.model;

import app.image.cache.AccountInfo;

/**
 * The game center service's answer to a login: its code (0 on success) and the signed-in account.
 */
public class LoginResult {
    private final int code;
    private final AccountInfo accountInfo;

    public LoginResult(int code, AccountInfo accountInfo) {
        this.code = code;
        this.accountInfo = accountInfo;
    }

    public int getCode() {
        return code;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public String toString() {
        return "LoginResult{code=" + code + ", account=" + accountInfo + "}";
    }
}
