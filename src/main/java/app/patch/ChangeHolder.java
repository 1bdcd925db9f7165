package app.patch;

/**
 * What a hot patch hands in through a class's {@code public static ChangeHolder} hook field.
 */
public interface ChangeHolder {

    /** Whether this patch takes over the method with this id, called on target with args. */
    boolean isSupported(int methodId, Object target, Object[] args);

    /** Runs the patched method and gives its return value. */
    Object dispatch(int methodId, Object target, Object[] args);
}
