/*
 * Listens for the close-system-dialogs broadcast and reads its reason extra. For the home,
 * recent-apps, lock and assist reasons it logs the reason, then sends the receiving activity's
 * task to the back. Every action and reason is logged; other reasons lead to no further action.
 * Each branch casts the context to Activity, so the receiver only works when it is handed an
 * Activity context.
 */
package com.valvivo.loveread.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
        String action = intent.getAction();
        Log.i("HomeReceiver", "onReceive: action: " + action);
        
        // Calling equals on the action requires the intent to carry one; an intent without an
        // action would throw here.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.i("HomeReceiver", "reason: " + reason);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                // 短按Home键
                Log.i("HomeReceiver", "homekey");
                // A context that is not an Activity would fail this cast with ClassCastException,
                // because only null is checked.
                if(context!=null){
                	((Activity)context).moveTaskToBack(true);
                }
            }
            else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                // 长按Home键 或者 activity切换键
            	 Log.i("HomeReceiver", "long press home key or activity switch");
            	if(context!=null){
                	((Activity)context).moveTaskToBack(true);
                }
            }
            else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                // 锁屏
            	Log.i("HomeReceiver", "lock");
            	if(context!=null){
                	((Activity)context).moveTaskToBack(true);
                }
            }
            else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                // 助手（assist）
            	Log.i("HomeReceiver", "assist");
            	if(context!=null){
                	((Activity)context).moveTaskToBack(true);
                }
            }

        }
	}

    /**
     * The extra key, and the reason values the receiver compares against it on the
     * close-system-dialogs broadcast.
     */
    final static String SYSTEM_DIALOG_REASON_KEY = "reason";
    final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    final static String SYSTEM_DIALOG_REASON_LOCK = "lock";
    final static String SYSTEM_DIALOG_REASON_ASSIST = "assist";
}
