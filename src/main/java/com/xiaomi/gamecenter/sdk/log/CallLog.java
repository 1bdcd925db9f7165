package com.xiaomi.gamecenter.sdk.log;

import app.login.log.Logger;

/**
 * The SDK's call log, in the SDK's log under the tag "CallLog": which user made a logging proxy
 * (in which session), and each call made through it.
 */
public class CallLog {
    private static final String TAG = "CallLog";
    private static final CallLog instance = new CallLog();

    public static CallLog getInstance() {
        return instance;
    }

    /** A logging proxy for tag was made in session. */
    public void logProxyCreated(String uid, String tag, String session) {
        Logger.log(TAG, "uid=" + uid + " proxy=" + tag + " session=" + session);
    }

    /** A call went through the logging proxy for tag. */
    public void logCall(String uid, String tag) {
        Logger.log(TAG, "uid=" + uid + " call=" + tag);
    }
}
