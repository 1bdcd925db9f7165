package app.patch;

/**
 * The answer of {@link ChangeDispatcher}: whether a patch took the call over and what it returned.
 * The flag and the value are read under the names the calling classes use.
 */
public class DispatchResult {
    public final boolean handled;
    public final boolean supported;
    public final boolean isSupported;
    public final Object value;
    public final Object result;

    DispatchResult(boolean handled, Object value) {
        this.handled = handled;
        this.supported = handled;
        this.isSupported = handled;
        this.value = value;
        this.result = value;
    }
}
