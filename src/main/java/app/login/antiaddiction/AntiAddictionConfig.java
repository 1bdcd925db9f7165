package app.login.antiaddiction;

import app.login.antiaddiction.remind.RemindType;

/**
 * The anti-addiction settings: those the SDK's config init answers with
 * (AsyncInitUtils.handleInitResponse), and those the login code reads.
 */
public class AntiAddictionConfig {
    public static boolean addiction;
    public static boolean supportVisitorMode;
    public static long noGamesAfterMillisOfDay;
    public static long noGamesBeforeMillisOfDay;
    public static long workdayDuration;
    public static long freeDayDuration;
    public static boolean jarEnabled;
    public static String redirectButtonName;
    public static String redirectUrl;
    public static RemindType noGamesRemind;
    public static RemindType gameCountdownRemind;
    /** Read by LoginView: the package name passed on with an anti-addiction report. */
    public static String tag;
}
