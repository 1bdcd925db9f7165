// Stands in for the game center app's bound service (another program), which SDKConnection binds.
// A run hands its binder to the Robolectric host for SDKConnection's bind intent.
package com.xiaomi.gamecenter.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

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
    }
}
