package app.ui;

/**
 * Types of the actions ActionLoader starts. A type registered in MiActivity.layouts is a screen of
 * this SDK; the others are done by the game center app.
 */
public class ActionTypes {
    public static final String accountEntry = "accountEntry";
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_AUTO_LOGIN = "ACTION_AUTO_LOGIN";
}
