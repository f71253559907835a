package com.ralvatec.bluenote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarShot {
    @Test
    public void shot() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IsPro", true).putString("calendar", "created").putBoolean("navigation_drawer_learned", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((android.widget.ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(a.getWindow().getDecorView(), "target/cal.png");
        for (int p : new int[]{1, 3, 4}) {
            ((android.widget.ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, p, p);
            for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30); }
            shot(a.getWindow().getDecorView(), "target/sec" + p + ".png");
        }
        android.content.Intent md = new android.content.Intent(a, MarkdownActivity.class).putExtra("title", "Doc").putExtra("content", "# Head\n\n*soft* **bold**\n\n1. one\n   - inner\n   - inner2\n2. two\n\n- a\n  - b\n");
        MarkdownActivity m = Robolectric.buildActivity(MarkdownActivity.class, md).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shot(m.getWindow().getDecorView(), "target/md.png");
    }
    static void shot(View v, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
