package com.teltezo.viewdeletedmessages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Started by the alarm that mediafragment.startServiceAlarm schedules (action RestartService): it
 * starts the app's service again, which then watches WhatsApp's media folders anew.
 */
public class autostart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit intent reaches onStartCommand, which rebuilds the folder observers.
        context.startService(new Intent(context, NotificationService.class));
    }
}
