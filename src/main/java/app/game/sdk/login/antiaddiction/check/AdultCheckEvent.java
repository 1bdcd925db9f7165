package app.game.sdk.login.antiaddiction.check;

/**
 * An adult check of a game's player has answered: the game (app id, package), whether the player is
 * unverified (no real name), and whether the player plays as a visitor.
 */
public class AdultCheckEvent {
    private final String appId;
    private final String packageName;
    private final boolean unverified;
    private final boolean visitor;

    public AdultCheckEvent(String appId, String packageName, boolean unverified, boolean visitor) {
        this.appId = appId;
        this.packageName = packageName;
        this.unverified = unverified;
        this.visitor = visitor;
    }

    @Override
    public String toString() {
        return "AdultCheckEvent{appId=" + appId + ", package=" + packageName + ", unverified=" + unverified
                + ", visitor=" + visitor + "}";
    }
}
