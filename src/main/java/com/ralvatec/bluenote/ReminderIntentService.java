/*
 * Handles the service intent started by ReminderReceiver. It loads the note whose _id is in the
 * note_id extra through the note/<id> URI and posts a notification with the note's title and
 * content. Tapping the notification opens MainActivity, on top of its parent stack, with action
 * list_item_click and the id. The service then calls ReminderReceiver.completeWakefulIntent to
 * release the wake lock taken by startWakefulService and closes the cursor. When no row matches,
 * no notification is posted.
 */
package com.ralvatec.bluenote;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

public class ReminderIntentService extends IntentService {

    public ReminderIntentService() {
        super("ReminderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, so the lookup is for note/0.
        long noteId = intent.getLongExtra("note_id", 0L);
        int notificationId;
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri noteUri = Uri.withAppendedPath(NoteProvider.NOTE_URI, String.valueOf(noteId));
        // The null arguments work because NoteProvider's NOTE_ID case fills the ? with the path
        // segment, for example 42 for .../note/42.
        Cursor cursor = getContentResolver().query(
                noteUri,
                Note.PROJECTION,
                Note.COLUMN_ID + "=?",
                null, null);
        // Fields are copied by hand as in Note.fromCursor, but the deleted flag is not read.
        Note note = new Note();
        if (cursor.moveToNext()) {
            note.setTitle(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_TITLE)));
            note.setContent(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_CONTENT)));
            note.setColor(cursor.getInt(cursor.getColumnIndex
                    (Note.COLUMN_COLOR)));
            note.setAlarm(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_ALARM)));
            note.setNoteId(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_NOTE_ID)));
            note.setTimeCreated(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_TIME_CREATED)));
            note.setTimeLastUpdated(cursor.getLong(cursor.getColumnIndex
                    (Note.COLUMN_TIME_LAST_UPDATED)));
            note.setNoteType(cursor.getString(cursor.getColumnIndex
                    (Note.COLUMN_NOTE_TYPE)));
            note.setFavorite(cursor.getInt(cursor.getColumnIndex
                    (Note.COLUMN_FAVORITE)));

            Intent nintent = new Intent(this, MainActivity.class);
            nintent.setAction("list_item_click");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(nintent);
            nintent.putExtra("id", noteId);
            // The note id as request code gives each note its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the id extra of an existing one.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int)noteId,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(note.getTitle())
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setSound(soundUri);

            // A note of type list has its content rendered by ChecklistFormatter into styled text;
            // any other type shows the raw content.
            if (note.getNoteType().equals("list")) {
                mBuilder.setContentText(ChecklistFormatter.toSpanned(note.getContent()));
                mBuilder.setSmallIcon(R.drawable.ic_add_list);
            } else {
                mBuilder.setContentText(note.getContent());
                mBuilder.setSmallIcon(R.drawable.ic_drive_document);
            }
            // Using the note id as the notification id means a later reminder for the same note
            // replaces the earlier notification. The cast keeps only the low 32 bits of the id.
            notificationId = (int)noteId;
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(this);
            notificationManager.notify(notificationId, mBuilder.build());
        }
        ReminderReceiver.completeWakefulIntent(intent);
        cursor.close();
    }
}
