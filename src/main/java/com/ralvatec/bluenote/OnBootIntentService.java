/*
 * Walks every note returned for the alarm URI and sets an AlarmManager wakeup for each alarm time
 * not yet passed; each wakeup delivers the note's _id to ReminderReceiver. When done, it closes
 * the cursor and passes the intent to OnBootReceiver.completeWakefulIntent to release any wake
 * lock held for it.
 */
package com.ralvatec.bluenote;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

public class OnBootIntentService extends IntentService {

    public OnBootIntentService() {
        super("OnBootIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long noteId = 0L;
        long alarm = 0L;
        Log.d("onHandleIntent", "OnBootIntentService!");
        Cursor cursor = getContentResolver().query(NoteProvider.ALARM_URI,
                Note.PROJECTION,
                null,
                null,
                null);
        while (cursor.moveToNext()) {
            noteId = cursor.getLong(cursor.getColumnIndex(Note.COLUMN_ID));
            alarm = cursor.getLong(cursor.getColumnIndex(Note.COLUMN_ALARM));
            Long currentTime = Calendar.getInstance().getTimeInMillis();
            // An alarm at exactly the current millisecond is still set. Earlier ones, including
            // rows read as 0, are skipped.
            if (alarm >= currentTime)
                scheduleAlarm(noteId, alarm);
        }
        cursor.close();
        OnBootReceiver.completeWakefulIntent(intent);
    }

    private void scheduleAlarm(long noteid, Long alarm) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(this, ReminderReceiver.class);
        myIntent.putExtra("note_id", noteid);
        // The request code is the note _id cast to int, so each note has its own PendingIntent.
        // Rescheduling a note replaces its alarm, and FLAG_UPDATE_CURRENT refreshes the extra.
        PendingIntent pending = PendingIntent.getBroadcast(this, (int) noteid, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pending);
    }
}
