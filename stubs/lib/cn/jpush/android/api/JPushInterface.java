// Stand-in for the JPush client's JPushInterface, which no registry serves: only the members the app calls.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
	/** the broadcast the push client sends when the user opens one of its notifications */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** the notification's text */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	/** removes all the app's notifications from the status bar */
	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
