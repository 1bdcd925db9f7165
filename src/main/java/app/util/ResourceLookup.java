/*
 * Resolves resource names to ids in the calling Context's package through Resources.getIdentifier,
 * with one method per resource type, and getStringResource turns a string name into its text. Each
 * method first offers its call to ChangeDispatcher.dispatch and returns the handled result instead
 * of doing the lookup. getIdentifier returns 0 for a name that does not exist, so the id methods
 * give 0 rather than throwing.
 */
package app.util;

import android.content.Context;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class ResourceLookup {
    // Set by the hot-patch loader; when present, calls may be redirected to a patch.
    public static ChangeHolder changeHolder;

    public static String getStringResource(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1898,
                new Class[]{Context.class, String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // Resolves the id through getStringId, including that method's own dispatch check; an
        // unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, str));
    }

    public static int getAnimId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1906,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // Looks only in the context's own package: "fade_in" finds that package's anim resource of
        // that name, or 0 if it has none.
        return context.getResources().getIdentifier(str, "anim", context.getPackageName());
    }

    public static int getColorId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1905,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(str, "color", context.getPackageName());
    }

    public static int getDimenId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1904,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(str, "dimen", context.getPackageName());
    }

    public static int getDrawableId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1900,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // The id methods differ only in the type string given to getIdentifier and in the value
        // passed to dispatch.
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }

    public static int getIdId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1901,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // The type is "id", so this finds view ids such as those declared with android:id, not
        // resources of other types.
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1903,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(str, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1899,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // Used by getStringResource; returns 0 for an unknown name.
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1902,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // getStyleId and getStyleResourceId run the same "style" lookup and differ only in what
        // they pass to dispatch, so a handled dispatch can make them return different values.
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }

    public static int getStyleResourceId(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1907,
                new Class[]{Context.class, String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        // Same lookup as getStyleId; a handled dispatch for one of the two does not affect the
        // other.
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }
}
