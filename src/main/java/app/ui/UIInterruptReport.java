/*
 * Keeps an interrupted flag per tag in a static map shared by all callers, guarded by class-level
 * synchronization. start and setInterrupt set a tag to true, while finish and resetInterrupt set
 * it to false. isInterrupted reads the flag and sends a report event on each call. Each public
 * method first hands its call to ChangeDispatcher.dispatch with sRedirector and skips its own body
 * when the result is handled; start and finish reach it through setInterrupt and resetInterrupt.
 */
package app.ui;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.report.ReportEvent;
import app.login.report.ReportSender;

import java.util.HashMap;
import java.util.Map;

public class UIInterruptReport {
    public static ChangeHolder sRedirector;
    private static final String TAG = "UIInterruptReport";
    /**
     * Entries are never removed; a reset stores false, so the map grows with each distinct tag.
     */
    private static Map<String, Boolean> interruptFlags = new HashMap<>();
    private static boolean sInterrupted = false;

    private UIInterruptReport() {
    }

    public static synchronized void resetInterrupt(String tag) {
        if (!ChangeDispatcher.dispatch(new Object[]{tag}, null, sRedirector, true, 1255, new Class[]{String.class}, Void.TYPE).handled) {
            interruptFlags.put(tag, Boolean.valueOf(false));
        }
    }

    public static synchronized boolean isInterrupted(boolean isPay, String tag) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{Byte.valueOf(isPay ? (byte) 1 : (byte) 0), tag}, null, sRedirector, true, 1254, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        // A report event is sent on every call, before the lookup: id 2094 with a name when isPay
        // is true, otherwise id 2092.
        if (isPay) {
            ReportSender.send(new ReportEvent.ReportBuilder().setEventId(2094).setEventName("EVENT_PAY").build());
        } else {
            ReportSender.send(new ReportEvent.ReportBuilder().setEventId(2092).build());
        }
        // A tag that was never set has no entry and reads as not interrupted.
        Boolean interrupted = interruptFlags.get(tag);
        if (interrupted == null) {
            return false;
        }
        return interrupted.booleanValue();
    }

    public static synchronized void setInterrupt(String tag) {
        if (!ChangeDispatcher.dispatch(new Object[]{tag}, null, sRedirector, true, 1256, new Class[]{String.class}, Void.TYPE).handled) {
            interruptFlags.put(tag, Boolean.valueOf(true));
        }
    }

    /**
     * The SDK's screen for tag opens over the game: the tag counts as interrupted until finish.
     */
    public static synchronized void start(String tag) {
        setInterrupt(tag);
    }

    public static synchronized void finish(String tag) {
        // This stores false rather than removing the entry, so afterwards the tag reads the same
        // as one never started.
        resetInterrupt(tag);
    }
}
