package app.login;

import app.image.cache.AppConfig;

/**
 * The SDK's context: the game's config.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    public static AppConfig config;

    public static AppContext getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }
}
