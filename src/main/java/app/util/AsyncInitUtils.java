package app.util;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.DeviceInfo;
import app.login.antiaddiction.AntiAddictionConfig;
import app.login.antiaddiction.realname.report.RealNameReportConfig;
import app.login.antiaddiction.remind.RemindType;
import app.image.cache.AppConfig;
import app.login.core.CrashReportConfig;
import app.login.config.EnvConfig;
import app.login.log.Logger;
import app.network.HttpClient;
import app.network.HttpResponse;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * A utility class for initialization requests.
 * This class handles the initialization of application settings
 * and configurations by sending a request to a specified endpoint.
 */
public class AsyncInitUtils {
    public static ChangeHolder dispatchHook;
    private static final String TAG = "AsyncInitUtils";

    /**
     * Returns the base URL for the initialization request.
     * If the environment configuration indicates staging,
     * the staging URL is returned; otherwise, the production URL is used.
     *
     * @return The base URL as a String.
     */
    private static String getBaseUrl() {
        Object[] objArr = new Object[0];
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1698, new Class[0], String.class);
        if (new_invoke.handled) {
            return (String) new_invoke.result;
        } else {
            // Staging uses plain http; production uses https.
            return (EnvConfig.isStaging()) ? "http://staging.sdk-manager.example" : "https://sdkservice.example";
        }
    }

    /**
     * Sends the initialization request to load application settings.
     *
     * @param config The application configuration
     *               containing necessary parameters such as app ID and version.
     */
    public static void requestInit(AppConfig config) {
        Object[] objArr = {config};
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1697,
          new Class[]{AppConfig.class}, void.class);
        // Only the config part of the response is applied here. handleInitResponse is not called
        // on this path.
        if (!new_invoke.handled) {
            // The body bytes come from String.getBytes(), which uses the platform default charset.
            QHttpRequest request = QHttpRequest.create(
              getBaseUrl() + "/sdkservice/api/sdkconfig/init/v2",
              QHttpRequest.RequestMethod.POST,
              buildInitBody(config).getBytes(),
              "application/json",
              true
            );
            request.addHeader("Authorization", "Basic <credentials>");
            HttpResponse resp = (new HttpClient()).execute(request);
            // A null response or any status other than 200 returns silently, so the existing
            // config values stay as they were.
            if (resp == null || resp.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            parseInitResult(resp.getBody(), config);
        }
    }

    /**
     * Handles the response from the initialization request.
     * Updates application settings based on the JSON response.
     *
     * @param root   The JSON object containing the response data.
     * @param config The application configuration for error logging.
     */
    public static void handleInitResponse(JSONObject root, AppConfig config) {
        Object[] objArr = {root, config};
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1701,
          new Class[]{JSONObject.class, AppConfig.class}, void.class);
        if (!new_invoke.handled) {
            // A missing retCode reads as 0, which is treated as a failure.
            int retCode = root.optInt("retCode");
            if (retCode == 200) {
                // optBoolean gives false for missing keys, so an absent flag overwrites an earlier
                // true.
                AntiAddictionConfig.addiction = root.optBoolean("addiction");
                AntiAddictionConfig.supportVisitorMode = root.optBoolean("visitor");
                // optString returns "" for a missing key. The empty check keeps the previous
                // value. A non-numeric string makes Long.parseLong throw NumberFormatException,
                // which is not caught here.
                String str = root.optString("noGamesAfterMillisOfDay");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.noGamesAfterMillisOfDay =  Long.parseLong(str);
                }

                str = root.optString("noGamesBeforeMillisOfDay");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.noGamesBeforeMillisOfDay = Long.parseLong(str);
                }

                str = root.optString("workdayDuration");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.workdayDuration = Long.parseLong(str);
                }

                str = root.optString("freeDayDuration");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.freeDayDuration = Long.parseLong(str);
                }

                AntiAddictionConfig.jarEnabled = root.optBoolean("openSmallJar");
                // Must run after both assignments above. addiction stays true only if "addiction"
                // and "openSmallJar" are both true.
                AntiAddictionConfig.addiction = AntiAddictionConfig.addiction && AntiAddictionConfig.jarEnabled;

                str = root.optString("redirectButtonName");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.redirectButtonName = str;
                }

                str = root.optString("redirectUrl");
                if (!TextUtils.isEmpty(str)) {
                    AntiAddictionConfig.redirectUrl = str;
                }

                str = root.optString("noGamesRemind");
                if (!TextUtils.isEmpty(str)) {
                    // A reminder type that parse does not recognise (null) keeps the previous
                    // value.
                    RemindType type = RemindType.parse(str);
                    if (type != null) {
                        AntiAddictionConfig.noGamesRemind = type;
                    }
                }

                str = root.optString("gameCountdownRemind");
                if (!TextUtils.isEmpty(str)) {
                    RemindType type = RemindType.parse(str);
                    if (type != null) {
                        AntiAddictionConfig.gameCountdownRemind = type;
                    }
                }

                Logger.info("MiAntiSDK", "MiAntiConstants.addiction " + AntiAddictionConfig.addiction);
                Logger.info("MiAntiSDK", "MiAntiConstants.jarEnabled " + AntiAddictionConfig.jarEnabled);
                Logger.info("MiAntiSDK", "MiAntiConstants.sSupportVisitorMode " + AntiAddictionConfig.supportVisitorMode);
            } else {
                Logger.error(TAG, "init request failed " + retCode);
                // Logs the appId and appKey in full to help match them against the developer-site
                // settings.
                Logger.error(TAG, String.format("请检查AppId：%s, AppKey：%s, PackageName：与开发者站配置是否一致",
                  config.getAppId(), config.getAppKey()));
            }
        }
    }

    /**
     * Parses the result of the initialization request and updates the application configuration.
     *
     * @param data   The byte array containing the JSON response data.
     * @param config The application configuration to be updated.
     */
    private static void parseInitResult(byte[] data, AppConfig config) {
        Object[] objArr = {data, config};
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1700,
          new Class[]{byte[].class, AppConfig.class}, void.class);
        if (!new_invoke.handled) {
            try {
                // If the body is not valid JSON, the JSONException is caught and printed, and
                // nothing below is applied.
                String dataStr = new String(data, "UTF-8");
                Logger.info(TAG, "parseInitResult: " + dataStr);
                JSONObject jsonObject = new JSONObject(dataStr);
                JSONObject realNameParamConfigObj = jsonObject.optJSONObject("realNameParamConfigDTO");
                if (realNameParamConfigObj != null) {
                    // Only reportSwitch == 1 enables reporting. A missing or any other value
                    // disables it.
                    RealNameReportConfig.reportEnabled = (realNameParamConfigObj.optInt("reportSwitch") == 1);
                    // The server sends seconds. Example: 60 becomes 60000 ms. Values above 2147483
                    // seconds overflow the int.
                    RealNameReportConfig.reportInterval = realNameParamConfigObj.optInt("reportInterval");
                    //Convert to milliseconds
                    RealNameReportConfig.reportInterval *= 1000;
                }

                // Only value 2 changes anything. Other values never switch crash upload back on.
                int uploadCrashConfig = jsonObject.optInt("uploadCrashConfig");
                if (uploadCrashConfig == 2) {
                    CrashReportConfig.uploadCrashEnabled = false;
                }
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request body for the initialization request.
     * Includes application-specific information such as IMEI, OAID, SDK version, and app ID.
     *
     * @param config The application configuration containing necessary parameters.
     * @return The JSON string representing the request body.
     */
    private static String buildInitBody(AppConfig config) {
        Object[] objArr = {config};
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1699,
          new Class[]{AppConfig.class}, String.class);
        if (new_invoke.handled) {
            return (String) new_invoke.result;
        }

        JSONObject body = new JSONObject();
        // A JSONException is swallowed, and any keys already put stay in the body.
        try {
            body.put("imei", DeviceInfo.imei);
            body.put("oaid", DeviceInfo.getOaid());
            body.put("sdkVersion", config.getSdkVersion());
            body.put("devAppId", config.getAppId());
        } catch (JSONException e) {
        }
        return body.toString();
    }
}
