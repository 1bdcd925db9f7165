package app.stat.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel, package, extras and feature flag of a stats request, which the caller fills
 * through getResponse() before send().
 */
public class StatResponse {
    public String channelId;
    public String extra;
    public String extraJson;
    public String packageName;
    public String featureFlag;

    void writeTo(JSONObject body) throws JSONException {
        body.put("channelId", channelId);
        body.put("extra", extra);
        body.put("extraJson", extraJson);
        body.put("packageName", packageName);
        body.put("featureFlag", featureFlag);
    }
}
