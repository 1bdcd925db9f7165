package app.game.sdk.login.ui.view.state;

import app.game.sdk.login.milink.MiLinkAccountProps;
import app.game.sdk.login.model.AccountSnapshot;
import app.game.sdk.login.model.LoginResult;

/**
 * The login's state for the SDK's views: the game center's account, the service's login result and
 * the player's snapshot (level, membership).
 */
public class AccountStore {
    private static final AccountStore instance = new AccountStore();
    private volatile MiLinkAccountProps miLinkAccountProps;
    private volatile AccountSnapshot accountSnapshot;
    private volatile LoginResult loginResult;

    public static AccountStore getInstance() {
        return instance;
    }

    /** Forgets everything, as at a new login. */
    public void reset() {
        miLinkAccountProps = null;
        accountSnapshot = null;
        loginResult = null;
    }

    public MiLinkAccountProps getMiLinkAccountProps() {
        return miLinkAccountProps;
    }

    public void setMiLinkAccountProps(MiLinkAccountProps miLinkAccountProps) {
        this.miLinkAccountProps = miLinkAccountProps;
    }

    public AccountSnapshot getAccountSnapshot() {
        return accountSnapshot;
    }

    public void setAccountSnapshot(AccountSnapshot accountSnapshot) {
        this.accountSnapshot = accountSnapshot;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }
}
