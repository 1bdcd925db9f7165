package app.login.config;

import app.login.report.ReportSender;

/**
 * The reports' session: the id that ReportManager starts is the session every report event
 * carries.
 */
public final class SessionTimer {

    private SessionTimer() {
    }

    public static void setSessionId(long sessionId) {
        ReportSender.updateSession(String.valueOf(sessionId));
    }
}
