package com.xiaomi.gamecenter.sdk;

import app.login.AppContext;
import app.login.GameCenterInfo;

/**
 * Which way a game's player signs in, told by what the device has: through the game center app's
 * service when that app is installed, else through this SDK's own account page.
 */
public class SdkAccountAdapter {

    /** Sign in through this SDK's own account page. */
    public boolean usesLocalLogin() {
        return !usesServiceLogin();
    }

    /** Sign in through the game center app's service. */
    public boolean usesServiceLogin() {
        return GameCenterInfo.getVersionCode(AppContext.get()) > 0;
    }
}
