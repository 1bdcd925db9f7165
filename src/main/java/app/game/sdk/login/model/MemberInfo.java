package app.game.sdk.login.model;

/**
 * A player's membership (VIP level, 0 for none), as MemberFetcher reads it.
 */
public class MemberInfo {
    private final int vipLevel;

    public MemberInfo(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    @Override
    public String toString() {
        return "MemberInfo{vipLevel=" + vipLevel + "}";
    }
}
