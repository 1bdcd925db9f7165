package app.diagnosis;

/**
 * What went wrong with a request: the step that failed and its details (the status code and
 * message, or the exception).
 */
public class DiagnosisInfo {
    private final String step;
    private final String details;

    private DiagnosisInfo(String step, String details) {
        this.step = step;
        this.details = details;
    }

    public static DiagnosisInfo fromException(String step, Exception e) {
        return new DiagnosisInfo(step, String.valueOf(e));
    }

    public static DiagnosisInfo withDetails(String step, String code, String message) {
        return new DiagnosisInfo(step, code + " " + message);
    }

    @Override
    public String toString() {
        return step + ": " + details;
    }
}
