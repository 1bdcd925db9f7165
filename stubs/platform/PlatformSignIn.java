// Stands in for the MI account and QQ platforms' sign-in (outside SDKs that show their own sign-in
// page): answers each platform with what a run set, an account, a failure or (by default) a cancel,
// and records which platforms were asked.
package platform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformSignIn {
    public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object> answers = new ConcurrentHashMap<>();

    /** The platform's account: openId, openSession, uid and token. */
    public static void answer(String platform, String... account) {
        answers.put(platform, account);
    }

    public static void fail(String platform, String error) {
        answers.put(platform, new Exception(error));
    }

    public static void reset() {
        answers.clear();
        asked.clear();
    }

    /** The signed-in account, or null when the player closed the page. */
    public static String[] signIn(Activity activity, String platform) throws Exception {
        asked.add(platform);
        Object answer = answers.get(platform);
        if (answer instanceof Exception) {
            throw (Exception) answer;
        }
        return (String[]) answer;
    }
}
