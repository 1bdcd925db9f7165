package app.login.config;

/**
 * The SDK's environment. Production unless the system property {@code ds.staging} is "true";
 * the bridge script is injected into web pages unless {@code ds.injection.disabled} is "true".
 */
public final class EnvConfig {
    public static final String STAGING = "staging";
    public static final String PRODUCTION = "production";

    private EnvConfig() {
    }

    public static boolean isStaging() {
        return Boolean.getBoolean("ds.staging");
    }

    public static Object getEnvironment() {
        return isStaging() ? STAGING : PRODUCTION;
    }

    /** The SDK's servers in an environment: staging over plain http, anything else production over https. */
    public static String getServerUrl(Object environment) {
        return STAGING.equals(environment) ? "http://staging.sdk-manager.example" : "https://sdkservice.example";
    }

    public static boolean isInjectionDisabled() {
        return Boolean.getBoolean("ds.injection.disabled");
    }
}
