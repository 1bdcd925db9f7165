package app.game.sdk.login.model;

/**
 * What the login learnt of a player after signing in: uid, whether through the game center, and
 * its level and membership (either may be null).
 */
public class AccountSnapshot {
    private final long fuid;
    private final boolean miGame;
    private final UserLevelInfo userLevelInfo;
    private final MemberInfo memberInfo;

    public AccountSnapshot(long fuid, boolean miGame, UserLevelInfo userLevelInfo, MemberInfo memberInfo) {
        this.fuid = fuid;
        this.miGame = miGame;
        this.userLevelInfo = userLevelInfo;
        this.memberInfo = memberInfo;
    }

    public long getFuid() {
        return fuid;
    }

    public UserLevelInfo getUserLevelInfo() {
        return userLevelInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }
}
