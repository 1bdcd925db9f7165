// Stands in for the game center app's bound service (another program), which SDKConnection binds.
// A run hands its binder to the Robolectric host for SDKConnection's bind intent.
package com.xiaomi.gamecenter.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.game.sdk.login.model.LoginResult;
import app.ui.ActionTypes;

import com.xiaomi.gamecenter.sdk.GameCenterService;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameCenterServiceStub extends Service {
    public final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Records each call as one line; answers transferred ACTION_AUTO_LOGIN with autoLoginResultCode
     * and other actions with loginResultCode.
     */
    public static class LocalBinder extends Binder implements GameCenterService {
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        public volatile int loginResultCode;
        public volatile int autoLoginResultCode;
        /** miLogin answers with this (code and account), after throwing loginFailure once when set. */
        public volatile LoginResult loginAnswer;
        public volatile RemoteException loginFailure;
        public volatile int floatWindowAnswer;

        @Override
        public void foregroundChange(String packageName, String activityName, boolean visible, boolean loggedIn) {
            received.add("foregroundChange " + packageName + " " + activityName + " " + visible + " " + loggedIn);
        }

        @Override
        public void transferAction(String type, ActionTransfor.ActionRequest request,
                                   ActionTransfor.ResponseCallback callback) {
            received.add("transferAction " + type);
            request.result = ActionTransfor.ActionResult.ACTION_OK;
            request.resultCode = ActionTypes.ACTION_AUTO_LOGIN.equals(type) ? autoLoginResultCode : loginResultCode;
            callback.onResponse(request);
        }

        @Override
        public LoginResult miLogin(Object appInfo, Object extra, Bundle params) throws RemoteException {
            received.add("miLogin " + params.getString("loginType") + " " + params.getString("accountType"));
            RemoteException failure = loginFailure;
            loginFailure = null;
            if (failure != null) {
                throw failure;
            }
            return loginAnswer;
        }

        @Override
        public int setFloatWindowShow(String appId, Object appInfo, int flag) {
            received.add("setFloatWindowShow " + appId + " " + flag);
            return floatWindowAnswer;
        }

        @Override
        public void loginDone(String packageName) {
            received.add("loginDone " + packageName);
        }
    }
}
