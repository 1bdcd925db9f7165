package app.stat;

import android.content.Context;

import app.login.config.EnvConfig;

/**
 * The stats part of the SDK: keeps the provider of the device params and, at start(), fixes the
 * stats endpoint for the environment set before it.
 */
public final class SdkInitializer {
    public static final String STAT_PATH = "/sdkservice/api/stat";
    private static volatile SdkInitializer instance;

    private final boolean enabled;
    private final ParamProvider paramProvider;
    private Object environment;
    private volatile String statUrl;

    private SdkInitializer(boolean enabled, ParamProvider paramProvider) {
        this.enabled = enabled;
        this.paramProvider = paramProvider;
    }

    /** enabled false keeps every stats request from being sent. */
    public static void init(Context context, boolean enabled, ParamProvider paramProvider) {
        instance = new SdkInitializer(enabled, paramProvider);
    }

    public static SdkInitializer getInstance() {
        return instance;
    }

    /** One of EnvConfig's environments; anything but staging counts as production. */
    public void setEnvironment(Object environment) {
        this.environment = environment;
    }

    public void start() {
        statUrl = EnvConfig.getServerUrl(environment) + STAT_PATH;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatUrl() {
        return statUrl;
    }

    public String getParam(String key) {
        return paramProvider.getParam(key);
    }
}
