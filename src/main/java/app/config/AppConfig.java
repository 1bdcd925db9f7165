package app.config;

/**
 * Network settings of the SDK.
 */
public final class AppConfig {
    /** The unit of HttpClient's timeouts, in milliseconds. */
    public static final int TIMEOUT_UNIT = 1000;

    private AppConfig() {
    }
}
