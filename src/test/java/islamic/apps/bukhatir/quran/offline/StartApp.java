/*
 * Renders the first screen headlessly, in a fixed order. It sets up the activity through its
 * lifecycle, advances the main looper so posted work and layout settle, then draws the laid-out
 * decor view into a PNG. Last, it prints each visible row as tab-separated reference, English
 * name, Arabic name and duration.
 */
package islamic.apps.bukhatir.quran.offline;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

/**
 * The start: the host's part. Starts QuranActivity under Robolectric, lets the main looper run,
 * writes the window to target/screen.png and prints the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        QuranActivity activity = Robolectric.setupActivity(QuranActivity.class);
        // Advancing the clock also runs posts delayed up to half a second, which a plain idle
        // would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View window = activity.getWindow().getDecorView();
        // Relies on the decor view's laid-out size, so it must follow the idle above; createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Child 0 of the recycler is taken as the group holding the rows, as AppTestBase.row does;
        // only rows that were laid out are printed.
        ViewGroup rows = (ViewGroup) activity.recyclerView.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(text(row, R.id.txtReference) + "\t" + text(row, R.id.surah_name) + "\t"
                    + text(row, R.id.surah_name_arabic) + "\t" + text(row, R.id.time));
        }
    }

    /**
     * Throws if the row has no TextView with that id.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
