package app.game.sdk.login.antiaddiction.check;

/**
 * What the adult check learnt of a player (uid, session key, token): adult, minor or unverified, and
 * the servers' pi for the player.
 */
public class AdultCheckRecord {
    private final String fuid;
    private final String sessionKey;
    private final String token;
    private boolean adult;
    private boolean unverified;
    private String pi;

    public AdultCheckRecord(String fuid, String sessionKey, String token) {
        this.fuid = fuid;
        this.sessionKey = sessionKey;
        this.token = token;
    }

    public String getFuid() {
        return fuid;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isUnverified() {
        return unverified;
    }

    public void setUnverified(boolean unverified) {
        this.unverified = unverified;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }
}
