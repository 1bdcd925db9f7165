package app.image.cache;

/**
 * What a game gives the SDK at its start: its app id and key, its package and the SDK version.
 */
public class AppConfig {
    private final String appId;
    private final String appKey;
    private final String packageName;
    private final String sdkVersion;

    public AppConfig(String appId, String appKey, String packageName, String sdkVersion) {
        this.appId = appId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
