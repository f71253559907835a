package com.ralvatec.bluenote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** What the tests share: notes and tags put through the provider, reading them back, waiting for loaders. */
final class TestNotes {

    /**
     * Each test starts on a fresh database, opened at once so that no load of the test before opens
     * it on that test's files, and ends once its loads have, so that none reaches the next test.
     */
    static TestRule freshNotes() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // Dropping the cached helper makes getInstance build a new one for this test's
                // application.
                ReflectionHelpers.setStaticField(NoteDbHelper.class, "instance", null);
                NoteDbHelper.getInstance(RuntimeEnvironment.getApplication());
            }

            @Override
            protected void after() {
                // The support loaders run their loads on this static pool. It is read by
                // reflection because the field is not public.
                ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                        TestNotes.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
                // a delivered load may start another, so the loads must stay quiet for two rounds
                for (int quiet = 0; quiet < 2; ) {
                    settle();
                    // A round counts as quiet only with nothing running and nothing queued. Any
                    // activity resets the count to zero.
                    quiet = loads.getActiveCount() == 0 && loads.getQueue().isEmpty() ? quiet + 1 : 0;
                }
            }
        };
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Pairs of column and value. */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // The pairs must alternate a String column with its value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2)
            values.putObject((String) pairs[i], pairs[i + 1]);
        return values;
    }

    /** Inserts the note (a random note_id unless given), linked to each positive tag id; returns its row id. */
    static long note(ContentValues values, long... tagIds) {
        // The caller's values gain the note_id, so the caller can read it afterwards.
        if (!values.containsKey("note_id"))
            values.put("note_id", UUID.randomUUID().toString());
        long rowId = id(resolver().insert(NoteProvider.NOTE_URI, values));
        for (long tagId : tagIds)
            if (tagId > 0)
                resolver().insert(NoteProvider.NOTE_TAGS_URI, values("note_id", values.get("note_id"), "tag_id", tagId, "_id", rowId));
        return rowId;
    }

    static long tag(String title) {
        return id(resolver().insert(NoteProvider.TAGS_URI, values("title", title)));
    }

    static long id(Uri uri) {
        // The URI's last segment must be a number, or this throws NumberFormatException.
        return Long.parseLong(uri.getLastPathSegment());
    }

    static void trash(long rowId) {
        // Trashing only sets deleted to 1, so the row stays in the table.
        resolver().update(Uri.withAppendedPath(NoteProvider.NOTE_URI, String.valueOf(rowId)), values("deleted", 1), null, null);
    }

    /** The note with this note_id, or null. */
    static Cursor stored(String noteId) {
        Cursor c = resolver().query(NoteProvider.NOTE_URI, null, "note_id=?", new String[]{noteId}, null);
        // On a hit, the cursor is returned open and the caller closes it.
        return c.moveToFirst() ? c : null;
    }

    static long column(long rowId, String name) {
        Cursor c = resolver().query(NoteProvider.NOTE_URI, null, "_id=?", new String[]{String.valueOf(rowId)}, null);
        // An unknown row id leaves the cursor before the first row, so getLong throws.
        c.moveToFirst();
        long value = c.getLong(c.getColumnIndex(name));
        c.close();
        return value;
    }

    static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row's tag chips, as "[a, b]". */
    static String chips(View row) {
        List<String> titles = new ArrayList<String>();
        ViewGroup chips = (ViewGroup) row.findViewById(R.id.tag_container);
        for (int i = 0; chips != null && i < chips.getChildCount(); i++)
            titles.add(((TextView) chips.getChildAt(i)).getText().toString());
        // List.toString gives "[a, b]", or "[]" when there are no chips.
        return titles.toString();
    }

    /** Runs the main looper while loaders finish on their own threads. */
    static void settle() {
        // Five rounds give 250 ms of looper time and about 100 ms of real time, in which the
        // loader threads can run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void await(BooleanSupplier condition) {
        // Waits up to 50 settles, about 5 s of real time. The final check repeats the condition so
        // a timeout fails the test.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            settle();
        assertTrue(condition.getAsBoolean());
    }
}
