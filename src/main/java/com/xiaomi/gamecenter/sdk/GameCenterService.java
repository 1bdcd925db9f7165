package com.xiaomi.gamecenter.sdk;

import android.os.Bundle;
import android.os.RemoteException;

import app.game.sdk.login.model.LoginResult;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * What the game center app's bound service does for this SDK; the service's Binder implements it.
 */
public interface GameCenterService {

    /** An activity of the game (package, activity class) became visible or hidden. */
    void foregroundChange(String packageName, String activityName, boolean visible, boolean loggedIn);

    /** Runs an action that has no screen in this SDK and answers it through callback. */
    void transferAction(String type, ActionTransfor.ActionRequest request, ActionTransfor.ResponseCallback callback);

    /** Signs a player of the game (appInfo) in with the game center's account; params: loginType, accountType, ... */
    LoginResult miLogin(Object appInfo, Object extra, Bundle params) throws RemoteException;

    /** How the game's float window shows (0 to 5), asked with the game's float window flag. */
    int setFloatWindowShow(String appId, Object appInfo, int flag) throws RemoteException;

    /** The game (package) has taken the account that miLogin signed in. */
    void loginDone(String packageName) throws RemoteException;
}
