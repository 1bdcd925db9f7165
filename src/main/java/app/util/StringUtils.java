/*
 * Compares strings with null handling: two nulls are equal, exactly one null is unequal, and
 * otherwise String.equals decides, unless ChangeDispatcher supplies the answer first.
 */
package app.util;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class StringUtils {
    public static ChangeHolder hookCache;

    public static boolean equalStrings(String firstStr, String secondStr)
    {

        DispatchResult _dr = ChangeDispatcher.dispatch(
                new Object[] { firstStr, secondStr }, null, hookCache, true, 1938,
                new Class[] { String.class, String.class }, Boolean.TYPE);
        if (_dr.handled)
            return ((boolean) _dr.value);
        boolean equal;
        // The nested if and else pair up by nearest if. Tracing it: (null, null) gives true, ("a",
        // null) and (null, "a") give false, and ("a", "a") goes to equals.
        if ((firstStr == null) || (secondStr == null))
            if (firstStr != null)
                equal = false;
            else
        if (secondStr == null)
            equal = true;
        else
            equal = false;
        else
            equal = firstStr.equals(secondStr);
        return equal;
    }
}
