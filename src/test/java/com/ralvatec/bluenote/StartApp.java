/*
 * Builds MainActivity from a launcher intent under Robolectric, with native graphics and a fixed
 * 360x640 dp xhdpi screen. It lets the main looper run, closes the drawer, and prints the drawer
 * titles, the action bar title and each note row's text and tags. It then draws the decor view
 * into one bitmap and writes it as a PNG.
 */
package com.ralvatec.bluenote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher would, prints the main screen and saves it to target/main-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the tasks posted to the main looper during setup before any view is read.
        ShadowLooper.idleMainLooper();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            // Any item that is not a DrawerItem is skipped.
            if (item instanceof DrawerItem) System.out.println("Drawer: " + ((DrawerItem) item).getTitle());
        }
        // The drawer opens on a first run; close it as a user would, letting its animation run.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty rounds of drawing and advancing the main looper 50 ms give the close animation
        // about one second of simulated time.
        for (int frame = 0; frame < 20; frame++) {
            screen.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());

        // getChildCount counts only the rows laid out on screen, not every item in the adapter.
        ListView notes = (ListView) activity.findViewById(R.id.container).findViewById(android.R.id.list);
        for (int i = 0; i < notes.getChildCount(); i++) {
            View row = notes.getChildAt(i);
            StringBuilder tags = new StringBuilder();
            ViewGroup chips = (ViewGroup) row.findViewById(R.id.tag_container);
            // A row without a tag container is printed with no tags.
            for (int c = 0; chips != null && c < chips.getChildCount(); c++)
                tags.append(" [").append(((TextView) chips.getChildAt(c)).getText()).append(']');
            System.out.println("Note: " + ((TextView) row.findViewById(R.id.title)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.content)).getText() + tags);
        }

        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect, and the target folder must
            // already exist or the stream fails to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
