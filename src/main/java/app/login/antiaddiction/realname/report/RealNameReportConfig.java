package app.login.antiaddiction.realname.report;

/**
 * Whether the real-name state is reported, and how often (in milliseconds); set by the SDK's
 * config init.
 */
public class RealNameReportConfig {
    public static boolean reportEnabled;
    public static int reportInterval;
}
