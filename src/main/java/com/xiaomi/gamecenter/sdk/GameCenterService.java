package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * What the game center app's bound service does for this SDK; the service's Binder implements it.
 */
public interface GameCenterService {

    /** An activity of the game (package, activity class) became visible or hidden. */
    void foregroundChange(String packageName, String activityName, boolean visible, boolean loggedIn);

    /** Runs an action that has no screen in this SDK and answers it through callback. */
    void transferAction(String type, ActionTransfor.ActionRequest request, ActionTransfor.ResponseCallback callback);
}
