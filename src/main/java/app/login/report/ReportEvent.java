/*
 * Collects the fields of a report event in a JSONObject through chained builder setters. build
 * wraps that same object rather than a copy, so a setter called on the builder afterwards still
 * changes the built event. ReportSender reads the fields through toJson and copies them before
 * adding its own.
 */
package app.login.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report event for the SDK's report endpoint, made with {@link ReportBuilder}.
 */
public class ReportEvent {
    private final JSONObject fields;

    private ReportEvent(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * Package-private, and it hands out the live object itself, so a reader that writes into it
     * changes the event.
     */
    JSONObject toJson() {
        return fields;
    }

    public static class ReportBuilder {
        private final JSONObject fields = new JSONObject();

        /**
         * The checked JSONException is rethrown unchecked so that each setter can still return
         * this for chaining.
         */
        private ReportBuilder put(String key, Object value) {
            try {
                fields.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public ReportBuilder setEventId(int eventId) {
            return put("eventId", eventId);
        }

        public ReportBuilder setEventName(String eventName) {
            return put("eventName", eventName);
        }

        public ReportBuilder setAction(int action) {
            return put("action", action);
        }

        public ReportBuilder setUid(String uid) {
            return put("uid", uid);
        }

        public ReportBuilder setExtra(String extra) {
            return put("extra", extra);
        }

        public ReportBuilder setErrorMessage(String errorMessage) {
            return put("errorMessage", errorMessage);
        }

        public ReportEvent build() {
            return new ReportEvent(fields);
        }
    }
}
