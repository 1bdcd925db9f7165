package app.login;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The game center app, whose service SDKConnection binds.
 */
public class GameCenterInfo {
    public static final String packageName = "com.xiaomi.gamecenter.sdk.service";

    /** The installed game center's version code; 0 when it is not installed. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
