/*
 * Sends analytics events through the Analytics library. The constructor keeps the application
 * context, calls ali.a(), turns off library updates and takes the shared Analytics instance.
 * trackAction then hands each action to the tracker for the given package name, with GUID as the
 * id type, unless ChangeDispatcher reports the call as handled.
 */
package app.analytics;

import android.content.Context;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;

import com.xiaomi.ad.mediation.sdk.ali;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

public class EventTracker {
	public static ChangeHolder changeQuickRedirect;

	public Context mContext;
	public Analytics mAnalytics;

	public EventTracker(Context context) {
		mContext = context.getApplicationContext();
		ali.a();
		Analytics.setUpdateEnable(false);
		mAnalytics = Analytics.getInstance(this.mContext);
	}

	public void trackAction(Action action, String packageName,
			String classification) {
		if (ChangeDispatcher.dispatch(new Object[] { action, packageName,
				classification }, this, changeQuickRedirect, false, 132,
				new Class[] { Action.class, String.class, String.class },
				Void.TYPE).handled) {
			return;
		} else {
			this.mAnalytics.getTracker(packageName).track(classification,
					action, LogEvent.IdType.TYPE_GUID);
			return;
		}
	}

}
