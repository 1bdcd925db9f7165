package game.webview.client;

/**
 * The page's bridge object (window.JsBridge, set up by assets/js/jsBridge-mix.js) as the
 * native side calls it.
 */
public class JsBridge {
    /** Makes the page hand over its queued calls through a SCENE_FETCHQUEUE result URL. */
    static final String FETCH_QUEUE = "window.JsBridge._fetchQueue();";
    /** Takes one native message: a callback or an event. */
    static final String HANDLE_MESSAGE = "window.JsBridge._handleMessageFromNative";
}
