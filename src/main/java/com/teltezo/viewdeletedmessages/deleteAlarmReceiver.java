package com.teltezo.viewdeletedmessages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * Started by the alarm that mediafragment.startDeleteAlarm schedules: it deletes the copies in
 * "Whats Deleted/.cache" that are older than an hour, past the time in which WhatsApp lets a sender
 * delete for everyone. The files in "Whats Deleted" itself stay.
 */
public class deleteAlarmReceiver extends BroadcastReceiver {
    /**
     * One hour is 60 × 60 × 1000 = 3,600,000 ms.
     */
    static final long MAX_AGE = 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        File[] copies = new File(Environment.getExternalStorageDirectory(), "Whats Deleted/.cache").listFiles();
        if (copies == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File copy : copies) {
            // Only copies strictly older than this go. MediaTest checks that 61 minutes goes and
            // 59 stays. A failed delete is ignored until the next alarm.
            if (now - copy.lastModified() > MAX_AGE) {
                copy.delete();
            }
        }
    }
}
