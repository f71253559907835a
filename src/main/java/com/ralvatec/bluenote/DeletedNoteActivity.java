/*
 * Shows one note from the trash as read-only text. The intent's "id" extra selects a row under
 * DELETED_URI, whose title and content fill two text views, with list notes rendered by
 * ChecklistFormatter. The action bar and status bar take the note's color, or the theme's color
 * choice at index 10 when the note has none. The menu restores the note or deletes it for good;
 * either way the local provider changes first, then DropboxIntentService is started with the
 * note's uuid so the change syncs, and the screen closes.
 */
package com.ralvatec.bluenote;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvatec.bluenote.calendarstock.ThemeColors;

import java.util.ArrayList;

public class DeletedNoteActivity extends ActionBarActivity {
    private long noteRowId;
    private String noteUuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme must run before super.onCreate and setContentView to affect the inflated views;
        // a missing preference gives the light theme.
        setTheme(preferences.getBoolean("app_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight);
        super.onCreate(savedInstanceState);
        // Enter animation; onPause sets the reverse pair for leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_deleted_note);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);

        // A missing extra gives row id 0.
        noteRowId = getIntent().getLongExtra("id", 0);
        Uri uri = Uri.withAppendedPath(NoteProvider.DELETED_URI, String.valueOf(noteRowId));
        Cursor cursor = this.getContentResolver().query(uri, Note.PROJECTION, null, null, null);

        Note note = Note.fromCursor(cursor);
        noteUuid = note.getNoteId();
        title.setText(note.getTitle());
        // Checklist notes become spanned text; every other type is shown as plain content.
        if (note.getNoteType().equals("list")) {
            content.setText(ChecklistFormatter.toSpanned(note.getContent()));
        }
        else {
            content.setText(note.getContent());
        }

        int[] colors = ThemeColors.getColorChoices(this);

        // A color value of 0 marks a note without its own color, so the theme's choice at index 10
        // is used instead.
        if (note.getColor() == 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colors[10]));
            // setStatusBarColor exists only from Lollipop, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(darkenColor(colors[10]));
        }

        else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(note.getColor()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(darkenColor(note.getColor()));
        }

    }

    /**
     * Keeps hue and saturation and scales brightness to 80%; HSVToColor returns an opaque color.
     * Pure red (255, 0, 0) has brightness 1.0, which becomes 0.8, giving red 204.
     */
    static int darkenColor(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hsv[2] *= 0.8f;

        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deleted_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        else if (id == R.id.action_restore) {

            ContentValues values = new ContentValues();
            // Sets the deleted column of this row back to 0, addressed by row id through
            // DELETED_URI.
            values.put("deleted", 0);

            Uri uri = Uri.withAppendedPath(NoteProvider.DELETED_URI, String.valueOf(noteRowId));
            getContentResolver().update(uri, values, null, null);

            // Runs after the local update, so the service is told about a change already stored.
            syncRestore(noteUuid);

            finish();
            return true;

        }

        else if (id == R.id.delete_forever) {

            Uri uri = Uri.withAppendedPath(NoteProvider.DELETED_URI, String.valueOf(noteRowId));
            getContentResolver().delete(uri, null, null);
            // The row is removed locally first; the uuid, kept from onCreate, still identifies the
            // note for the sync.
            syncDelete(noteUuid);

            finish();
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit animation paired with the enter animation set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Sends a one-element uuid list under the action "sync_local_notes_restore", with deleted 0
     * and the current time as time_last_updated.
     */
    private void syncRestore(String uuid) {

        ArrayList<String> uuids = new ArrayList<String>();
        uuids.add(uuid);
        Intent serviceIntent = new Intent(this, DropboxIntentService.class);
        serviceIntent.putExtra("sync_local_notes", "sync_local_notes_restore");
        serviceIntent.putExtra("noteid_list", uuids);
        serviceIntent.putExtra("deleted", 0);

        serviceIntent.putExtra("time_last_updated", System.currentTimeMillis());

        startService(serviceIntent);

    }

    /**
     * Sends only the action "sync_local_delete_notes" and the uuid list; unlike a restore, no
     * timestamp is included.
     */
    private void syncDelete(String uuid) {

        ArrayList<String> uuids = new ArrayList<>();
        uuids.add(uuid);
        Intent serviceIntent = new Intent(this, DropboxIntentService.class);
        serviceIntent.putExtra("sync_local_notes", "sync_local_delete_notes");
        serviceIntent.putExtra("noteid_list", uuids);

        startService(serviceIntent);
    }

}
