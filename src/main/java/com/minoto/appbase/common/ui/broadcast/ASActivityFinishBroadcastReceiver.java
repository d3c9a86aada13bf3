/*
 * Finishes the one activity it was built for when, while registered, it receives its own action
 * with an extra naming that activity's exact class. register must come before unregister, and each
 * instance only ever finishes its own activity.
 */
package com.minoto.appbase.common.ui.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class ASActivityFinishBroadcastReceiver extends BroadcastReceiver {

    /**
     * The action and the extra key are both the class name, so a sender has to use that string for
     * both.
     */
    private static final String finishAction = ASActivityFinishBroadcastReceiver.class.getName();
    private static final String activityNameExtra = ASActivityFinishBroadcastReceiver.class.getName();

    private Activity activity;

    public ASActivityFinishBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    public void register(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(finishAction);
        activity.registerReceiver(this, filter);
    }

    public void unregister(){
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(finishAction, intent.getAction())){
            String activityName = intent.getStringExtra(activityNameExtra);
            // Compares the full class name, so a receiver belonging to a different activity
            // ignores the broadcast.
            if(TextUtils.equals(activityName, activity.getClass().getName())){
                activity.finish();
                // Requests a garbage collection once the activity has been asked to finish.
                System.gc();
            }
        }
    }
}
