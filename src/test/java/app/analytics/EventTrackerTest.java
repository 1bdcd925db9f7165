/*
 * Checks that EventTracker.trackAction records, on the Analytics tracker of the given package, an
 * event array holding the event name, the same Action instance and the GUID id type. It also
 * checks that nothing reaches the tracker of another package.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics events reach the tracker of their package with the GUID id type. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void trackActionReachesTrackerOfPackage() {
        EventTracker tracker = new EventTracker(RuntimeEnvironment.getApplication());
        // A precondition checked before tracking.
        assertFalse(Analytics.updateEnabled);
        Action action = new Action().addParam("step", "login");

        tracker.trackAction(action, "com.game.one", "login_click");

        Analytics analytics = Analytics.getInstance(RuntimeEnvironment.getApplication());
        // The first event recorded on that package's tracker.
        Object[] event = analytics.getTracker("com.game.one").events.get(0);
        assertEquals("login_click", event[0]);
        assertSame(action, event[1]);
        assertEquals(LogEvent.IdType.TYPE_GUID, event[2]);
        assertTrue(analytics.getTracker("com.game.two").events.isEmpty());
    }
}
