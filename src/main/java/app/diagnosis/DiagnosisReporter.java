package app.diagnosis;

import app.login.log.Logger;

/**
 * Reports the diagnosis of a failed request to the SDK's log, under the request's name.
 */
public final class DiagnosisReporter {
    private static final String TAG = "DiagnosisReporter";

    private DiagnosisReporter() {
    }

    public static void report(String requestName, DiagnosisInfo info) {
        Logger.error(TAG, requestName + " " + info);
    }
}
