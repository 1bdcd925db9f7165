package app.game.sdk.login.antiaddiction;

import app.game.sdk.login.request.ServiceRequest;
import app.login.AppContext;
import app.util.AsyncInitUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the game's anti-addiction config from the SDK's servers; AsyncInitUtils.handleInitResponse
 * applies it to AntiAddictionConfig.
 */
public class GameConfigLoader {
    public static final String PATH = "/sdkservice/api/game/config";
    private static final GameConfigLoader instance = new GameConfigLoader();

    public static GameConfigLoader getInstance() {
        return instance;
    }

    /** Blocks for the answer; without one the config stays as it was. */
    public void load() {
        String answer = ServiceRequest.post(PATH, "appId", AppContext.config.getAppId());
        if (answer != null) {
            try {
                AsyncInitUtils.handleInitResponse(new JSONObject(answer), AppContext.config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
