/*
 * Keeps app credentials, a channel id, an SDK version, a session id and a device id in static
 * fields, and turns them into statistics requests. init must run first: on its first call it
 * starts SdkInitializer with a ParamProvider that answers "ua", "ver" and "imei" from DeviceInfo,
 * and then creates the single instance that getInstance returns. The instance methods read the
 * static fields to fill a StatRequest or LaunchRequest and its response part, then call send().
 * submitReport and reportEvent do this on AppUtils.getExecutor(), and reportStartup does it on the
 * caller's thread. Every method except the constructor, the plain getters and getContext first
 * offers its call to ChangeDispatcher.dispatch and returns early when the result is handled.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.util.UUID;

import org.json.JSONObject;

import app.login.DeviceInfo;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.config.EnvConfig;
import app.login.config.SessionTimer;
import app.login.report.ReportSender;
import app.login.report.ReportEvent;
import app.stat.ParamProvider;
import app.stat.SdkInitializer;
import app.stat.request.LaunchRequest;
import app.stat.request.StatRequest;
import app.stat.request.StatResponse;

public class ReportManager {
    // Set by the hot-patch loader; when present, calls may be redirected to a patch.
    public static ChangeHolder changeHolder;
    /**
     * These static fields are written by init and setSessionId and read by the background tasks
     * when they run, not when they are queued, so an init or setSessionId in between changes what
     * a queued report carries.
     */
    private static String appId;
    private static String appKey;
    private static String appSecret;
    private static String channelId;
    /**
     * Holds whichever id the constructor or resolveDeviceId set last; it is null until one of them
     * runs.
     */
    private static String deviceId;
    private static ReportManager instance;
    private static String sdkVersion;
    private static String sessionId;
    private Context context;

    private ReportManager(Context context) {
        this.context = context;
        // Each construction draws a new random UUID and stores the HashUtils.md5HexOfBytes string
        // of its text, overwriting any id set earlier by resolveDeviceId.
        deviceId = HashUtils.md5HexOfBytes(UUID.randomUUID().toString().getBytes());
    }

    public static String resolveDeviceId(String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{str}, null, changeHolder, true, 1887,
                new Class[]{String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // A null or empty id gets a fresh random one, as in the constructor, and any other id is
        // kept; either way it replaces the shared deviceId that reports send.
        if (TextUtils.isEmpty(str)) {
            deviceId = HashUtils.md5HexOfBytes(UUID.randomUUID().toString().getBytes());
        } else {
            deviceId = str;
        }
        return deviceId;
    }
    
    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static ReportManager getInstance() {
        return instance;
    }

    public static void init(Context context, String appId, String appKey, String appSecret, int i, String channelId) {
        if (ChangeDispatcher.dispatch(new Object[]{context, appId, appKey, appSecret, new Integer(i), channelId}, null,
                changeHolder, true, 1886,
                new Class[]{Context.class, String.class, String.class, String.class, int.class, String.class},
                void.class).handled) {
            return;
        }
        // Only the first call starts the SDK and creates the instance; later calls skip this block
        // but still overwrite the credentials, version and channel below.
        if (instance == null) {
            // SdkInitializer receives the application context, while the ReportManager keeps the
            // context exactly as passed in.
            SdkInitializer.init(context.getApplicationContext(), true, new ParamProvider() {
                public static ChangeHolder changeHolder;

                @Override
                public String getParam(String str) {
                    DispatchResult result = ChangeDispatcher.dispatch(new Object[]{str}, this, changeHolder, false,
                            1895, new Class[]{String.class}, String.class);
                    if (result.handled) {
                        return (String) result.result;
                    }
                    char c;
                    // Maps the key to a case number first and then to a value, for example "ver"
                    // sets c to 1 and returns String.valueOf(DeviceInfo.versionCode), and an
                    // unknown key falls to 65535 and returns ""; str must be non-null, since a
                    // switch on a null String throws NullPointerException.
                    switch (str) {
                        case "ua":
                            c = 0;
                            break;
                        case "ver":
                            c = 1;
                            break;
                        case "imei":
                            c = 2;
                            break;
                        default:
                            c = 65535;
                            break;
                    }
                    switch (c) {
                        case 0:
                            return DeviceInfo.userAgent;
                        case 1:
                            return String.valueOf(DeviceInfo.versionCode);
                        case 2:
                            return DeviceInfo.imei;
                        default:
                            return "";
                    }
                }
            });
            
            // SdkInitializer.getInstance() is used only after SdkInitializer.init above, and the
            // environment is set before start().
            SdkInitializer.getInstance().setEnvironment(EnvConfig.getEnvironment());
            SdkInitializer.getInstance().start();
            // The instance is created last, so getInstance still returns null if the SDK setup
            // above throws.
            instance = new ReportManager(context);
        }
        ReportManager.appId = appId;
        ReportManager.appKey = appKey;
        ReportManager.appSecret = appSecret;
        // The int is stored as text, e.g. i = 300 gives "300", which reportEvent copies into
        // statRequest.sdkVersion.
        sdkVersion = String.valueOf(i);
        ReportManager.channelId = channelId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the same field as getSessionId.
     */
    public static String getCurrentSessionId() {
        return sessionId;
    }

    //获取设备ID的方法
    public static String getHashedDeviceId() {
        // Returns the same field as getDeviceId.
        return deviceId;
    }

    public static String buildExtra(String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{str}, null, changeHolder, true, 1894,
                new Class[]{String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // Delegates to buildExtraJson, which makes its own dispatch check, so either step can be
        // taken over separately.
        return buildExtraJson(str);
    }

    private static String buildExtraJson(String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{str}, null, changeHolder, true, 1893,
                new Class[]{String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            String str2 = DeviceInfo.imei;
            // Each key is added only when its value is non-empty: with an empty DeviceInfo.imei
            // and str "42" the result is {"mid":"42"}, and with both empty the length check fails
            // and null is returned.
            if (!TextUtils.isEmpty(str2)) {
                jSONObject.put("imei", str2);
            }
            if (!TextUtils.isEmpty(str)) {
                jSONObject.put("mid", str);
            }
            if (jSONObject.length() > 0) {
                return new String(jSONObject.toString().getBytes());
            }
        } catch (Exception e) {
            // A JSON error is printed and ends in the same null result as an empty object.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static accessor the anonymous Runnables below use to reach the instance's context.
     */
    public static Context getContext(ReportManager reportManager) {
        return reportManager.context;
    }

    public static void setSessionId(String str) {
        if (ChangeDispatcher.dispatch(new Object[]{str}, null, changeHolder, true, 1885, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        // The field is set before parsing, so a null or non-numeric str still replaces sessionId
        // while Long.parseLong throws NumberFormatException and SessionTimer keeps its old value.
        sessionId = str;
        SessionTimer.setSessionId(Long.parseLong(str));
    }

    /**
     * Hands the event to ReportSender, which sends it off the caller's thread.
     */
    public void sendEvent(int i) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(i)}, this, changeHolder, false, 1888,
                new Class[]{int.class}, void.class).handled) {
            return;
        }
        // Only the event id is set on the builder; no session, device or app fields are added
        // here.
        ReportSender.send(new ReportEvent.ReportBuilder().setEventId(i).build());
    }

    public void submitReport(final int i, final String str) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(i), str}, this, changeHolder, false, 1889,
                new Class[]{int.class, String.class}, void.class).handled) {
            return;
        }
        // The work runs on AppUtils.getExecutor(), so submitReport returns at once and a failure
        // inside is only printed.
        AppUtils.getExecutor().execute(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1896, new Class[0],
                        void.class).handled) {
                    return;
                }
                // ReportSender.prepare() sits outside the try, so an exception from it is not
                // caught by the handler below.
                ReportSender.prepare();
                try {
                    StatRequest statRequest = new StatRequest(ReportManager.getContext(ReportManager.this));
                    statRequest.setAppId(ReportManager.getAppId());
                    // The result code travels as text, e.g. i = 0 becomes "0"; unlike reportEvent,
                    // every value including -1 is sent.
                    statRequest.setResultCode(i + "");
                    statRequest.setAppKey(ReportManager.getAppKey());
                    statRequest.setSessionId(ReportManager.getSessionId());
                    statRequest.setClientInfo(DeviceInfo.getClientInfo(ReportManager.getContext(ReportManager.this)));
                    statRequest.setClientInfoAlt(DeviceInfo.getClientInfo(ReportManager.getContext(ReportManager.this)));
                    statRequest.setClientTag(DeviceInfo.clientTag);
                    statRequest.appSecret = ReportManager.getAppSecret();
                    statRequest.deviceId = ReportManager.getDeviceId();
                    // defaultId falls back to DeviceInfo.defaultId only when the request has not
                    // filled it already.
                    if (TextUtils.isEmpty(statRequest.defaultId)) {
                        statRequest.defaultId = DeviceInfo.defaultId;
                    }
                    // Account info is attached only when DeviceInfo reports a non-empty account.
                    if (!TextUtils.isEmpty(DeviceInfo.getAccount())) {
                        statRequest.setAccountInfo(DeviceInfo.getAccountInfo());
                    }
                    statRequest.setResultMessage(str);
                    StatResponse c = statRequest.getResponse();
                    // getResponse() may return null, in which case the channel id is not set but
                    // the request is still sent.
                    if (c != null) {
                        c.channelId = ReportManager.getChannelId();
                    }
                    statRequest.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reportStartup() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1890, new Class[0],
                void.class).handled) {
            return;
        }
           try{
            LaunchRequest launchRequest = new LaunchRequest(this.context);
            // Reads the static fields directly, so init must have set them first; before that
            // appId, appKey and appSecret are null.
            launchRequest.setAppId(appId);
            launchRequest.appSecret = appSecret;
            launchRequest.setClientInfo(DeviceInfo.getClientInfo(this.context));
            launchRequest.setClientInfoAlt(DeviceInfo.getClientInfo(this.context));
            launchRequest.setAppKey(appKey);
            if (TextUtils.isEmpty(launchRequest.defaultId)) {
                launchRequest.defaultId = DeviceInfo.defaultId;
            }
            if (!TextUtils.isEmpty(DeviceInfo.getAccount())) {
                launchRequest.setAccountInfo(DeviceInfo.getAccountInfo());
            }
            launchRequest.setClientTag(DeviceInfo.clientTag);
            StatResponse c = launchRequest.getResponse();
            if (c != null) {
                c.channelId = channelId;
                // The DeviceInfo boolean is sent as "1" or "0"; like channelId it is set only when
                // getResponse() is non-null.
                c.featureFlag = DeviceInfo.featureFlag ? "1" : "0";
            }
            launchRequest.send();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void reportLogin(int i, String str) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(i), str}, this, changeHolder, false, 1891,
                new Class[]{int.class, String.class}, void.class).handled) {
            return;
        }
        // Login reports go through reportEvent with LOGIN as the type and no extra text.
        reportEvent(ReportType.LOGIN, i, str, null);
    }


    public void reportEvent(final ReportType reportType, final int i, final String str, final String extra) {
        if (ChangeDispatcher.dispatch(new Object[]{reportType, new Integer(i), str, extra}, this, changeHolder, false,
                1892, new Class[]{ReportType.class, int.class, String.class, String.class}, void.class).handled) {
            return;
        }
        AppUtils.getExecutor().execute(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1897, new Class[0],
                        void.class).handled) {
                    return;
                }
                ReportSender.prepare();
                try {
                    StatRequest statRequest = new StatRequest(ReportManager.getContext(ReportManager.this));
                    statRequest.setAppKey(ReportManager.getAppKey());
                    // Unlike submitReport, most fields here are set only when non-empty, so an
                    // empty message, app id, session id or client tag leaves the request's own
                    // value in place.
                    if (!TextUtils.isEmpty(str)) {
                        statRequest.setResultMessage(str);
                    }
                    statRequest.appSecret = ReportManager.getAppSecret();
                    if (TextUtils.isEmpty(statRequest.defaultId)) {
                        statRequest.defaultId = DeviceInfo.defaultId;
                    }
                    if (!TextUtils.isEmpty(ReportManager.getAppId())) {
                        statRequest.setAppId(ReportManager.getAppId());
                    }
                    if (!TextUtils.isEmpty(ReportManager.getSessionId())) {
                        statRequest.setSessionId(ReportManager.getSessionId());
                    }
                    String clientInfo = DeviceInfo.getClientInfo(ReportManager.getContext(ReportManager.this));
                    statRequest.setClientInfo(clientInfo);
                    statRequest.setClientInfoAlt(clientInfo);
                    // A null reportType is reported as LOGIN.
                    statRequest.setReportType(reportType == null ? ReportType.LOGIN : reportType);
                    String clientTag = DeviceInfo.clientTag;
                    if (!TextUtils.isEmpty(clientTag)) {
                        statRequest.setClientTag(clientTag);
                    }
                    if (!TextUtils.isEmpty(DeviceInfo.getAccount())) {
                        statRequest.setAccountInfo(DeviceInfo.getAccountInfo());
                    }
                    // -1 means no result code: with i = -1 the request keeps its own value, while
                    // i = 200 sends "200".
                    if (i != -1) {
                        statRequest.setResultCode(i + "");
                    }
                    statRequest.deviceId = ReportManager.getDeviceId();
                    statRequest.sdkVersion = ReportManager.getSdkVersion();
                    StatResponse c = statRequest.getResponse();
                    if (c != null) {
                        // The session id becomes the "mid" value of the extra JSON, next to
                        // DeviceInfo.imei when present; a null or empty result leaves extraJson
                        // untouched.
                        String buildExtra = ReportManager.buildExtra(ReportManager.getSessionId());
                        if (!TextUtils.isEmpty(buildExtra)) {
                            c.extraJson = buildExtra;
                        }
                        c.packageName = ReportManager.getContext(ReportManager.this).getPackageName();
                        c.channelId = ReportManager.getChannelId();
                    }
                    // extra is copied only when both the response part and the text are present.
                    if (c != null && !TextUtils.isEmpty(extra)) {
                        c.extra = extra;
                    }
                    statRequest.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
 
}
