package com.xiaomi.gamecenter.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.game.sdk.login.model.LoginResult;
import app.login.GameCenterInfo;
import app.login.log.Logger;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/**
 * The connection to the game center app's service. The binding is made once and answered on the
 * main thread, so the calls that connect (connect, getConnection(true)) wait for it and must run
 * off the main thread.
 */
public class SDKConnection implements ServiceConnection {
    public static final String ACTION_BIND = "com.xiaomi.gamecenter.sdk.service.BIND";
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final SDKConnection instance = new SDKConnection();
    private static Context context;
    private GameCenterService service;
    private boolean binding;

    /** The context the service is bound with (its application context); another one binds anew. */
    public static void setContext(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        synchronized (instance) {
            if (appContext != context) {
                context = appContext;
                instance.service = null;
                instance.binding = false;
            }
        }
    }

    /** Binds the service unless bound and waits for it: 0 when connected, -1 otherwise. */
    public static int connect() {
        synchronized (instance) {
            if (instance.service == null && !instance.binding && context != null) {
                Intent intent = new Intent(ACTION_BIND).setPackage(GameCenterInfo.packageName);
                instance.binding = context.bindService(intent, instance, Context.BIND_AUTO_CREATE);
            }
            long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
            long left;
            while (instance.service == null && instance.binding
                    && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    instance.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return instance.service != null ? 0 : -1;
        }
    }

    /** The connected connection, or null; connect first binds and waits when needed. */
    public static SDKConnection getConnection(boolean connect) {
        if (connect) {
            connect();
        }
        synchronized (instance) {
            return instance.service != null ? instance : null;
        }
    }

    public void foregroundChange(String packageName, String activityName, boolean visible, boolean loggedIn) {
        service.foregroundChange(packageName, activityName, visible, loggedIn);
    }

    public void transferAction(String type, ActionTransfor.ActionRequest request,
                               ActionTransfor.ResponseCallback callback) {
        service.transferAction(type, request, callback);
    }

    public LoginResult miLogin(Object appInfo, Object extra, Bundle params) throws RemoteException {
        return service.miLogin(appInfo, extra, params);
    }

    public int setFloatWindowShow(String appId, Object appInfo, int flag) throws RemoteException {
        return service.setFloatWindowShow(appId, appInfo, flag);
    }

    /** Tells the game center that the game has taken the signed-in account. */
    public void loginDone() throws RemoteException {
        service.loginDone(context.getPackageName());
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof GameCenterService) {
            service = (GameCenterService) binder;
        } else {
            // Not the game center's service: drop the binding so a later call tries again.
            Logger.error(Logger.tag, "game center service not usable: " + name);
            binding = false;
            context.unbindService(this);
        }
        notifyAll();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // The binding stays; the system connects again when the service is back.
        service = null;
    }
}
