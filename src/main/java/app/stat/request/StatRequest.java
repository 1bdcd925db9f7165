/*
 * Builds a stats report in a JSONObject through put-based setters. send then makes the body from a
 * copy of those fields, the public id fields, the three device params from SdkInitializer's
 * provider, and the StatResponse fields. It posts the body as UTF-8 JSON to the URL that
 * SdkInitializer.start fixed, so it relies on init and start having run first. When stats are
 * disabled it sends nothing.
 */
package app.stat.request;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.reportsdk.ReportType;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import app.login.log.Logger;
import app.network.HttpClient;
import app.network.HttpResponse;
import app.stat.SdkInitializer;
import app.util.HmacUtils;

/**
 * One stats request: the fields its setters and public fields take, the device params of the
 * stats SDK and its {@link StatResponse} part, posted as JSON by send() to the stats endpoint of
 * the environment the SDK started with. With an app secret, the header "X-Sign" carries the
 * HMAC-SHA1 of the body under it.
 */
public class StatRequest {
    private static final String TAG = "StatRequest";
    /**
     * The keys asked of the ParamProvider, each one sent under the same key.
     */
    private static final String[] PARAMS = {"ua", "ver", "imei"};

    public String appSecret;
    public String defaultId;
    public String deviceId;
    public String sdkVersion;
    private final JSONObject fields = new JSONObject();
    private final StatResponse response = new StatResponse();

    /**
     * The context is not kept; subclasses such as LaunchRequest add their own fields after calling
     * super.
     */
    public StatRequest(Context context) {
    }

    protected void put(String key, String value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public void setAppKey(String appKey) {
        put("appKey", appKey);
    }

    public void setSessionId(String sessionId) {
        put("sessionId", sessionId);
    }

    public void setResultCode(String resultCode) {
        put("resultCode", resultCode);
    }

    public void setResultMessage(String resultMessage) {
        put("resultMessage", resultMessage);
    }

    public void setClientInfo(String clientInfo) {
        put("clientInfo", clientInfo);
    }

    public void setClientInfoAlt(String clientInfo) {
        put("clientInfoAlt", clientInfo);
    }

    public void setClientTag(String clientTag) {
        put("clientTag", clientTag);
    }

    public void setAccountInfo(String accountInfo) {
        put("accountInfo", accountInfo);
    }

    /**
     * Sent as the enum constant's name, so a null reportType throws a NullPointerException.
     */
    public void setReportType(ReportType reportType) {
        put("reportType", reportType.name());
    }

    public StatResponse getResponse() {
        return response;
    }

    /** Sends on the caller's thread; a failure is only logged. */
    public void send() {
        SdkInitializer sdk = SdkInitializer.getInstance();
        if (!sdk.isEnabled()) {
            return;
        }
        try {
            // The body is a fresh copy, so the keys added below never enter fields, and a second
            // send starts from the same base.
            JSONObject body = new JSONObject(fields.toString());
            body.put("deviceId", deviceId);
            body.put("defaultId", defaultId);
            body.put("sdkVersion", sdkVersion);
            for (String key : PARAMS) {
                body.put(key, sdk.getParam(key));
            }
            // StatResponse's fields are written last, so they replace any key of the same name put
            // earlier, such as "extra".
            response.writeTo(body);
            String text = body.toString();
            QHttpRequest request = QHttpRequest.create(sdk.getStatUrl(), QHttpRequest.RequestMethod.POST,
                    text.getBytes(StandardCharsets.UTF_8), "application/json", false);
            // The signature covers exactly the text that is sent. With a null or empty appSecret,
            // no X-Sign header is added.
            if (!TextUtils.isEmpty(appSecret)) {
                request.addHeader("X-Sign", HmacUtils.hmacSha1Hex(text, appSecret));
            }
            HttpResponse answer = new HttpClient().execute(request);
            // No response or any status other than 200 is logged with the body. On 200 the body is
            // read only to drain and close the stream.
            if (answer == null || answer.getStatusCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "stats not sent: " + text);
            } else {
                answer.getBody();
            }
        } catch (Exception e) {
            // JSON, signing and network exceptions from the body and the request end here and are
            // only logged.
            Logger.error(TAG, "stats not sent: " + e);
        }
    }
}
