package app.game.sdk.login.verify;

import android.content.Context;

import app.game.sdk.login.request.ServiceRequest;

/**
 * Asks the SDK's servers whether a player is an adult (anti-addiction): the answer carries
 * errorCode, isAdult and pi.
 */
public class VerifyRequest {
    public static final String PATH = "/sdkservice/api/antiaddiction/adult/check";
    private final String scene;
    private final String appId;
    private final String fuid;
    private final String sessionKey;
    private final String token;

    public VerifyRequest(Context context, String scene, String appId, String fuid, String sessionKey, String token) {
        this.scene = scene;
        this.appId = appId;
        this.fuid = fuid;
        this.sessionKey = sessionKey;
        this.token = token;
    }

    /** Blocks for the answer's body; null when the servers give none. */
    public String execute() {
        return ServiceRequest.post(PATH, "scene", scene, "appId", appId, "fuid", fuid, "session", sessionKey,
                "token", token);
    }
}
