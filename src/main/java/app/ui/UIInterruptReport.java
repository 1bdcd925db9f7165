package app.ui;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.report.ReportEvent;
import app.login.report.ReportSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-tag interrupt flags. All access is synchronized on the class, which guards the plain
 * HashMap.
 */
public class UIInterruptReport {
    public static ChangeHolder sRedirector;
    private static final String TAG = "UIInterruptReport";
    private static Map<String, Boolean> interruptFlags = new HashMap<>();
    private static boolean sInterrupted = false;

    private UIInterruptReport() {
    }

    public static synchronized void resetInterrupt(String tag) {
        if (!ChangeDispatcher.dispatch(new Object[]{tag}, null, sRedirector, true, 1255, new Class[]{String.class}, Void.TYPE).handled) {
            // Stores false rather than removing the tag; isInterrupted treats a stored false and
            // an absent tag alike.
            interruptFlags.put(tag, Boolean.valueOf(false));
        }
    }

    public static synchronized boolean isInterrupted(boolean aApply, String aTag) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{Byte.valueOf(aApply ? (byte) 1 : (byte) 0), aTag}, null, sRedirector, true, 1254, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        // A report event is sent on every call, before the lookup: id 2094 with a name when aApply
        // is true, otherwise id 2092.
        if (aApply) {
            ReportSender.send(new ReportEvent.ReportBuilder().setEventId(2094).setEventName("EVENT_PAY").build());
        } else {
            ReportSender.send(new ReportEvent.ReportBuilder().setEventId(2092).build());
        }
        Boolean aRetVal = interruptFlags.get(aTag);
        // An unknown tag counts as not interrupted. A null tag is a legal HashMap key.
        if (aRetVal == null) {
            return false;
        }
        return aRetVal.booleanValue();
    }

    public static synchronized void setInterrupt(String aTag) {
        if (!ChangeDispatcher.dispatch(new Object[]{aTag}, null, sRedirector, true, 1256, new Class[]{String.class}, Void.TYPE).handled) {
            interruptFlags.put(aTag, Boolean.valueOf(true));
        }
    }

    /**
     * The SDK's screen for tag opens over the game: the tag counts as interrupted until finish.
     */
    public static synchronized void start(String tag) {
        setInterrupt(tag);
    }

    public static synchronized void finish(String tag) {
        resetInterrupt(tag);
    }
}
