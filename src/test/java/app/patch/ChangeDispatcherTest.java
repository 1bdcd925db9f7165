/*
 * Checks the static dispatchHook on HashUtils. When the hook's isSupported returns true for a
 * call, the value from dispatch replaces the method's result; otherwise the real body runs.
 * clear() resets the hook after each test because it is static.
 */
package app.patch;

import static org.junit.Assert.assertEquals;

import app.util.HashUtils;
import org.junit.After;
import org.junit.Test;

/** A patch set on a class's hook field takes over that method. */
public class ChangeDispatcherTest {

    @After
    public void clear() {
        HashUtils.dispatchHook = null;
    }

    /**
     * The holder claims only method id 1763, and only when takes is true. Its answer joins the
     * given text with the first argument, for example "patched:abc".
     */
    private static ChangeHolder holder(boolean takes, Object answer) {
        return new ChangeHolder() {
            @Override
            public boolean isSupported(int methodId, Object target, Object[] args) {
                return takes && methodId == 1763;
            }

            @Override
            public Object dispatch(int methodId, Object target, Object[] args) {
                return answer + ":" + args[0];
            }
        };
    }

    @Test
    public void patchTakesOverMethodAndBodyRunsOtherwise() {
        String body = HashUtils.md5HexOfString("abc");
        // The unhooked body's digest is fixed here and used as the reference for the later calls.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", body);

        HashUtils.dispatchHook = holder(true, "patched");
        assertEquals("patched:abc", HashUtils.md5HexOfString("abc"));
        // another method of the same class is not taken
        assertEquals(body, HashUtils.md5HexOfBytes("abc".getBytes()));

        // A hook that declines the call hands it back to the real digest, even though a hook is
        // set.
        HashUtils.dispatchHook = holder(false, "patched");
        assertEquals(body, HashUtils.md5HexOfString("abc"));
    }
}
