package app.game.sdk.core.addiction.notice;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.login.log.Logger;

/**
 * The anti-addiction rest notice: shows a player who should take a break an icon and a tip.
 */
public class ActionAnalytics {
    private static final String TAG = "ActionAnalytics";
    private static final ActionAnalytics instance = new ActionAnalytics();
    private Context context;

    public static ActionAnalytics getInstance() {
        return instance;
    }

    /** Keeps the application context the notices are shown in. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        return context != null;
    }

    /**
     * Shows the notice (icon and tip) for the game packageName; the other values are logged with
     * it. Runs on the main thread.
     */
    public void report(String hostPackage, int iconId, String tip, String packageName, String tag, int type,
                       boolean cancelable, String level, long delay) {
        Logger.log(TAG, "rest notice " + packageName + " host " + hostPackage + " tag " + tag + " type " + type
                + " cancelable " + cancelable + " level " + level + " delay " + delay);
        LinearLayout notice = new LinearLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        notice.addView(icon);
        TextView text = new TextView(context);
        text.setText(tip);
        notice.addView(text);
        Toast toast = new Toast(context);
        toast.setView(notice);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
