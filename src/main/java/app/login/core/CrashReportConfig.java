package app.login.core;

/**
 * Whether crashes are uploaded; on until the SDK's config init turns it off.
 */
public class CrashReportConfig {
    public static boolean uploadCrashEnabled = true;
}
