/*
 * Turns each alarm broadcast into a start of ReminderIntentService carrying the same note_id,
 * through startWakefulService, so a wake lock is held until the service calls
 * completeWakefulIntent.
 */
package com.ralvatec.bluenote;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class ReminderReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long noteId = intent.getLongExtra("note_id", 0L);
        Intent serviceIntent = new Intent(context, ReminderIntentService.class);
        serviceIntent.putExtra("note_id", noteId);
        startWakefulService(context, serviceIntent);
    }
}
