package app.game.sdk.login.milink;

/**
 * The game center's account of a player signed in through its service: uid and service token.
 */
public class MiLinkAccountProps {
    private final long fuid;
    private final String serviceToken;

    public MiLinkAccountProps(long fuid, String serviceToken) {
        this.fuid = fuid;
        this.serviceToken = serviceToken;
    }

    public long getFuid() {
        return fuid;
    }

    public String getServiceToken() {
        return serviceToken;
    }
}
