package app.game.sdk.login.request;

import app.game.sdk.core.auth.LoginUrlBuilder;
import app.network.HttpClient;
import app.network.HttpResponse;

import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A JSON post to the SDK's servers of the environment in force, made as AsyncInitUtils makes it.
 */
public class ServiceRequest {

    /** Posts the fields (name, value, ...) to path; the answer's body, or null without a 200 answer. */
    public static String post(String path, Object... fields) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return postJson(LoginUrlBuilder.url(path), body);
    }

    /** Posts body as JSON to url; the answer's body, or null without a 200 answer. */
    public static String postJson(String url, JSONObject body) {
        QHttpRequest request = QHttpRequest.create(url, QHttpRequest.RequestMethod.POST,
                body.toString().getBytes(StandardCharsets.UTF_8), "application/json", true);
        HttpResponse response = new HttpClient().execute(request);
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        return new String(response.getBody(), StandardCharsets.UTF_8);
    }

    /** The answer as JSON when its retCode is 200, else null. */
    static JSONObject succeeded(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            return json.optInt("retCode") == 200 ? json : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
