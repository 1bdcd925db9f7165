package com.xiaomi.gamecenter.sdk.log;

import app.login.log.Logger;

/**
 * The SDK's call log, in the SDK's log under the tag "CallLog": which user made a logging proxy
 * (in which session), and each call made through it.
 */
public class d_2 {
    private static final String TAG = "CallLog";
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    /** A logging proxy for tag was made in session. */
    public void g(String uid, String tag, String session) {
        Logger.log(TAG, "uid=" + uid + " proxy=" + tag + " session=" + session);
    }

    /** A call went through the logging proxy for tag. */
    public void f(String uid, String tag) {
        Logger.log(TAG, "uid=" + uid + " call=" + tag);
    }
}
