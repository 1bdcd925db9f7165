package app.game.sdk.login.model;

/**
 * A player's level on the game center, as UserLevelFetcher reads it.
 */
public class UserLevelInfo {
    private final int level;

    public UserLevelInfo(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "UserLevelInfo{level=" + level + "}";
    }
}
