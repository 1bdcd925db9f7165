package app.patch;

/**
 * Routes a method call to the patch set on its class's hook field, if that patch takes it.
 */
public class ChangeDispatcher {
    private static final DispatchResult NOT_HANDLED = new DispatchResult(false, null);

    public static DispatchResult dispatch(Object[] args, Object target, ChangeHolder holder, boolean isStatic,
                                          int methodId, Class[] paramTypes, Class returnType) {
        if (holder == null || !holder.isSupported(methodId, target, args)) {
            return NOT_HANDLED;
        }
        return new DispatchResult(true, holder.dispatch(methodId, target, args));
    }

    public static DispatchResult proxy(Object[] args, Object target, ChangeHolder holder, boolean isStatic,
                                       int methodId, Class[] paramTypes, Class returnType) {
        return dispatch(args, target, holder, isStatic, methodId, paramTypes, returnType);
    }
}
