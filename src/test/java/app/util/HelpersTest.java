/*
 * Checks ClickDebouncer.isRapidCall against Robolectric's controlled clock and the get and set of
 * ValueHolder. A call is accepted when more than one second has passed since the last accepted
 * call. Rejected calls do not move the window.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** ClickDebouncer's one-second window and ValueHolder. */
@RunWith(RobolectricTestRunner.class)
// instrumented, so System.currentTimeMillis() in app.util follows Robolectric's SystemClock
@Config(instrumentedPackages = "app.util")
public class HelpersTest {

    @Test
    public void rapidCallsWithinOneSecondOfTheAcceptedCall() {
        // Advancing five seconds first puts the clock over a second past any call accepted earlier
        // in the run, so the next call is accepted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(ClickDebouncer.isRapidCall()); // accepted at T
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(ClickDebouncer.isRapidCall());  // T+500
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertTrue(ClickDebouncer.isRapidCall());  // T+999: window stays at T
        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        assertFalse(ClickDebouncer.isRapidCall()); // T+1001 accepted, new window
        assertFalse(ClickDebouncer.isRapidCall()); // zero difference counts as accepted
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // One millisecond after the acceptance at T+1001 is inside the new window again.
        assertTrue(ClickDebouncer.isRapidCall());
    }

    @Test
    public void valueHolderKeepsTheLastValue() {
        ValueHolder<String> holder = new ValueHolder<>("a");
        assertEquals("a", holder.getValue());
        // Null is stored like any other value.
        holder.setValue(null);
        assertNull(holder.getValue());
    }
}
