package app.login.antiaddiction.remind;

/**
 * How the player is reminded: a short toast or a dialog.
 */
public enum RemindType {
    TOAST, DIALOG;

    /** The type named by str in any case, or null for a name that is not known. */
    public static RemindType parse(String str) {
        for (RemindType type : values()) {
            if (type.name().equalsIgnoreCase(str)) {
                return type;
            }
        }
        return null;
    }
}
