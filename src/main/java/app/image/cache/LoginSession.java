package app.image.cache;

/**
 * A game's sign-in session with the SDK, made from its AppConfig.
 */
public class LoginSession {
    private final AppConfig config;

    public LoginSession(AppConfig config) {
        this.config = config;
    }
}
