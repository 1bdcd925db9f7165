package app.stat.request;

import android.content.Context;

/**
 * The stats request that reports the game's start.
 */
public class LaunchRequest extends StatRequest {

    public LaunchRequest(Context context) {
        super(context);
        put("reportType", "LAUNCH");
    }
}
