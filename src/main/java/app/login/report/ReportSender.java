/*
 * Sends report events as JSON POSTs. Each event is stamped at send time with the session, the fuid
 * and the game's app id set from outside. The URL is worked out on the first send if prepare has
 * not run. The request runs on the shared executor, so send returns before any network work, and a
 * failure only reaches the log.
 */
package app.login.report;

import app.login.AppContext;
import app.login.config.EnvConfig;
import app.login.log.Logger;
import app.network.HttpClient;
import app.util.AppUtils;

import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts report events to the SDK's report endpoint off the main thread, with the session and the
 * user id (fuid) it holds and the game's app id.
 */
public final class ReportSender {
    private static final String TAG = "ReportSender";
    public static final String REPORT_PATH = "/sdkservice/api/report";

    /**
     * Volatile because setters may write these on one thread while send reads them on another.
     */
    private static volatile String session;
    private static volatile String fuid;
    private static volatile String baseUrl;

    private ReportSender() {
    }

    /** Fixes the endpoint for the environment in force. */
    public static void prepare() {
        baseUrl = EnvConfig.getServerUrl(EnvConfig.getEnvironment()) + REPORT_PATH;
    }

    public static void updateSession(String sessionId) {
        session = sessionId;
    }

    public static void setFuid(String uid) {
        fuid = uid;
    }

    public static void send(ReportEvent event) {
        // A null URL means prepare has not run yet, so the environment in force now is used.
        if (baseUrl == null) {
            prepare();
        }
        final String url = baseUrl;
        final JSONObject body;
        try {
            // The event's fields are copied so that session, fuid and appId never enter the event
            // itself. A null value leaves its key out of the body.
            body = new JSONObject(event.toJson().toString());
            body.put("session", session);
            body.put("fuid", fuid);
            body.put("appId", AppContext.config == null ? null : AppContext.config.getAppId());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                QHttpRequest request = QHttpRequest.create(url, QHttpRequest.RequestMethod.POST,
                        body.toString().getBytes(StandardCharsets.UTF_8), "application/json", false);
                if (new HttpClient().execute(request) == null) {
                    Logger.error(TAG, "report not sent: " + body);
                }
            }
        });
    }
}
