package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device identity that the SDK sends with its requests and reports. init fills it at the
 * SDK's start from the Android APIs; the OAID comes from the SDK's preferences, the account from
 * the login (AppContext).
 */
public class DeviceInfo {
    private static final String PREFS_NAME = "pref_sdk";
    private static final String KEY_DEFAULT_ID = "default_id";

    public static String imei;
    public static String deviceId;
    public static String userAgent;
    public static int versionCode;
    /** "pad" on a large screen, else "phone". */
    public static String clientTag;
    /** A random id made once per install and kept in the SDK's preferences. */
    public static String defaultId;
    /** Whether the device runs the vendor's own ROM. */
    public static boolean featureFlag;
    private static SharedPreferences prefs;

    /** Called by AppContext.init. */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Without the phone-state permission (and always from Android 10) there is no IMEI.
            imei = "";
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        userAgent = System.getProperty("http.agent");
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        clientTag = app.util.DeviceInfo.isLargeScreen(context) ? "pad" : "phone";
        featureFlag = app.util.DeviceInfo.isMiuiDevice(context);
        defaultId = prefs.getString(KEY_DEFAULT_ID, null);
        if (defaultId == null) {
            defaultId = app.util.DeviceInfo.generateDeviceId();
            prefs.edit().putString(KEY_DEFAULT_ID, defaultId).apply();
        }
    }

    public static String getOaid() {
        return prefs.getString("oaid", "");
    }

    /** The signed-in player's account (its uid), "" when there is none. */
    public static String getAccount() {
        String fuid = AppContext.getInstance().getFuid();
        return fuid == null ? "" : fuid;
    }

    public static String getAccountInfo() {
        return getAccount();
    }

    /** The model, the Android release and the screen size in pixels, e.g. "Pixel 8|15|1080*2400". */
    public static String getClientInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
