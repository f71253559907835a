/*
 * Checks what a first launch of MainActivity shows, using the rule and helpers from TestNotes. It
 * starts the activity the way the launcher would, lets the main looper run, then reads the
 * drawer's section titles and the single row of the note list.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvatec.bluenote.TestNotes.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestRule notes = freshNotes();

    @Test
    public void firstRunShowsDrawerSectionsAndDemoNoteWithItsTag() {
        // Starting with the launcher intent and then idling the main looper lets work posted
        // during setup finish before any view is read.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> sections = new ArrayList<>();
        // Only DrawerItem entries are collected, so any other kind of drawer item is skipped and
        // the assertion compares just the section titles in drawer order.
        for (int i = 0; i < drawer.getCount(); i++)
            if (drawer.getItemAtPosition(i) instanceof DrawerItem)
                sections.add(((DrawerItem) drawer.getItemAtPosition(i)).getTitle());
        assertEquals(Arrays.asList("笔记", "收藏", "日历", "标签", "回收站"), sections);

        ListView notes = (ListView) activity.findViewById(R.id.container).findViewById(android.R.id.list);
        // On this first run exactly one row is expected: the demo note, with its title from
        // R.string.demo_title and a single tag chip.
        assertEquals(1, notes.getChildCount());
        View row = notes.getChildAt(0);
        assertEquals(activity.getString(R.string.demo_title), text(row, R.id.title));
        assertEquals("[工作]", chips(row));
    }
}
