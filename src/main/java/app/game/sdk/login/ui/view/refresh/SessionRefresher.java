package app.game.sdk.login.ui.view.refresh;

import app.game.sdk.login.ui.view.control.UiController;

/**
 * Brings the SDK's views up to date with the login's state after it changed.
 */
public class SessionRefresher {
    private static final SessionRefresher instance = new SessionRefresher();

    public static SessionRefresher getInstance() {
        return instance;
    }

    public void refresh() {
        UiController.getInstance().refresh();
    }
}
