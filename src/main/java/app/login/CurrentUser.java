package app.login;

/**
 * The signed-in player as the login records it: its uid (0 when unknown) is AppContext.userManager's.
 */
class CurrentUser {
    static void setFuid(long fuid) {
        AppContext.userManager.setUid(String.valueOf(fuid));
    }
}
