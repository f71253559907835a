/*
 * Does the same rescheduling as OnBootIntentService, but directly inside onReceive. Every note
 * from the alarm URI whose alarm is now or later gets an RTC_WAKEUP alarm that sends its _id to
 * ReminderReceiver. The context is kept in a field so scheduleAlarm can reach the alarm service.
 */
package com.ralvatec.bluenote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class OnBootReceiver extends WakefulBroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        long noteId = 0L;
        Long alarm = 0L;
        this.context = context;
        Cursor cursor = this.context.getContentResolver().query(NoteProvider.ALARM_URI,
                Note.PROJECTION,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            noteId = cursor.getLong(cursor.getColumnIndex(Note.COLUMN_ID));
            alarm = cursor.getLong(cursor.getColumnIndex(Note.COLUMN_ALARM));
            Long currentTime = Calendar.getInstance().getTimeInMillis();
            if (alarm != null && alarm >= currentTime)
                scheduleAlarm(noteId, alarm);
            }
        cursor.close();
    }

    private void scheduleAlarm(long id, Long time) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(this.context, ReminderReceiver.class);
        myIntent.putExtra("note_id",id);
        // Same request code and target as OnBootIntentService, so both schedule into the same
        // PendingIntent per note, and a second call replaces the alarm instead of adding one.
        PendingIntent pending = PendingIntent.getBroadcast(this.context,(int)id,myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time,pending);
    }
}
