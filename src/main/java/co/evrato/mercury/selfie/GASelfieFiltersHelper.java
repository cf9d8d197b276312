/*
 * Posts an in-process broadcast with the given action and label as extras, so a receiver
 * registered with LocalBroadcastManager for ACTION_GOOGLE_ANALYTICS can record the event; the log
 * line names the action "category".
 */
package co.evrato.mercury.selfie;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class GASelfieFiltersHelper {

	public static final String TAG = "GASelfieFiltersHelper";

	/**
	 * Intent action the broadcast is sent with; the next two constants are the extra keys for the
	 * action and the label.
	 */
	public static final String ACTION_GOOGLE_ANALYTICS = "ACTION_GOOGLE_ANALYTICS";
	public static final String GOOGLE_ANALYTICS_ACTION = "GOOGLE_ANALYTICS_ACTION";
	public static final String GOOGLE_ANALYTICS_LABEL = "GOOGLE_ANALYTICS_LABEL";

	public static void sendAnalytics(Context context, String action, String label){
		Log.d(TAG, "category: " + action);

		//Create intent with action
		Intent localIntent = new Intent(ACTION_GOOGLE_ANALYTICS);
		//Add extra data
		localIntent.putExtra(GOOGLE_ANALYTICS_ACTION, action);
		localIntent.putExtra(GOOGLE_ANALYTICS_LABEL, label);
		//Send local broadcast
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
	}

}
