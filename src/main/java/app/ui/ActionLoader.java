package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppUtils;

import com.xiaomi.gamecenter.sdk.SDKConnection;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts actions and hands each answer to the callback its action was started with.
 */
public class ActionLoader {
    /** The code a transferred action is answered with when the game center cannot be reached. */
    public static final int NOT_CONNECTED = -1;
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final Map<Integer, ActionTransfor.ResponseCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * A type with a screen in MiActivity.layouts starts that screen (as a dialog when isDialog)
     * with the request in its Intent; any other type goes to the game center app, off the calling
     * thread. Either way the answer reaches callback once, through report.
     */
    public static void startAction(Activity activity, final String type, final ActionTransfor.ActionRequest request,
                                   ActionTransfor.ResponseCallback callback, boolean isDialog) {
        request.id = lastId.incrementAndGet();
        callbacks.put(request.id, callback);
        if (MiActivity.layouts.containsKey(type)) {
            Bundle actionBundle = new Bundle();
            actionBundle.putParcelable("action_request", request);
            Intent intent = new Intent(activity, MiActivity.class);
            intent.putExtra("action_bundle", actionBundle);
            intent.putExtra("isDialog", isDialog);
            BaseActivityLayout.launchWithKey(activity, intent, type);
            return;
        }
        SDKConnection.setContext(activity);
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (SDKConnection.connect() != 0) {
                    request.resultCode = NOT_CONNECTED;
                    report(request);
                    return;
                }
                SDKConnection.getConnection(true).transferAction(type, request, new ActionTransfor.ResponseCallback() {
                    @Override
                    public void onResponse(ActionTransfor.ActionRequest response) {
                        report(response);
                    }
                });
            }
        });
    }

    /** Hands an answered request to its callback; a request answered before is dropped. */
    public static void report(ActionTransfor.ActionRequest request) {
        ActionTransfor.ResponseCallback callback = callbacks.remove(request.id);
        if (callback != null) {
            callback.onResponse(request);
        }
    }
}
