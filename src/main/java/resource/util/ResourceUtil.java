/*
 * Resolves resource ids by name for eleven resource types: layout, string, drawable, style, id,
 * color, bool, dimen, raw, attr and array. Every lookup first hands its arguments to
 * ChangeDispatcher.proxy, together with the shared sHook and a number unique to that method. When
 * the returned DispatchResult reports isSupported, its result is returned. Otherwise the name is
 * resolved through Resources.getIdentifier in the context's own package.
 */
package resource.util;

import android.content.Context;

import app.patch.ChangeHolder;
import app.patch.ChangeDispatcher;
import app.patch.DispatchResult;

public class ResourceUtil {
    private final static String TAG = "ResourceUtil";
    /**
     * Shared by every lookup below and read on each call, so a value assigned here affects all
     * eleven methods at once; this class never assigns it itself.
     */
    public static ChangeHolder sHook;

    /**
     * The Object array and Class array list the arguments and their types in parameter order
     * (Context, String), and int.class matches the return type; the number 1640 sets this method
     * apart from its ten siblings.
     */
    public static int getLayoutId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1640, new Class[] {Context
                .class, String.class}, int.class);
        // A supported result is cast to Integer and unboxed, so it must be a non-null Integer; a
        // null would throw NullPointerException and any other type ClassCastException.
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        // getIdentifier returns 0 when no resource of this type and name exists in the context's
        // package, so a misspelled layout name yields 0 rather than an exception.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Same dispatch-then-fallback flow as getLayoutId, differing only in the number 1641 and the
     * type string.
     */
    public static int getStringId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1641, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1642, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1643, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Looks up names declared as id resources, such as view ids, under the type id.
     */
    public static int getIdId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1644, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1645, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getBoolId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1646, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1647, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1648, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1649, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getArrayId(Context context, String name) {
        DispatchResult dispatchResult = ChangeDispatcher.proxy(new Object[] {
                context, name
        }, null, sHook, true, 1650, new Class[] {Context
                .class, String.class}, int.class);
        if (dispatchResult.isSupported) {
            return ((Integer) dispatchResult.result);
        }
        // Last of the eleven lookups, number 1650; like the others it returns 0 from getIdentifier
        // when the array name is unknown.
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
