package app.ui;

/**
 * Logging sink with code, debug, info and warning variants.
 */
public interface StatReporter {
    void logCode(int code, String message);

    void logDebug(String message);

    void logInfo(String message);

    void logInfoWithCode(String message, int code);

    void logWarning(String message);

    void logWarningWithCode(String message, int code);
}
