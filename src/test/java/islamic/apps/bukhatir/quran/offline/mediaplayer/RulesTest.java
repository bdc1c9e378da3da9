/*
 * Checks edge cases of the player screen, the playback service, AppExecutors and ColorUtils under
 * Robolectric. Each test drives the app through EventBus posts (sticky or plain), clicks or taps,
 * then asserts on views, on the next started service intent or on the player's position. The
 * helpers come from AppTestBase, and each check follows an advance, waitFor or idle call, so work
 * queued on the main looper has run by then.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.adapter.ColorUtils;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

/** The rules and edge cases that the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void thePlayerBarFollowsOnlyItsOwnSurahsReports() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        // ForegroundService is registered as running in the shadow ActivityManager before
        // startActivity, so the activity starts while the service already counts as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        startActivity();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        EventBus bus = EventBus.getDefault();

        bus.postSticky(new CodeMessageHolder(5000, "7"));
        bus.postSticky(new CountNameHolder(0, 4000, "7"));
        // The reports for surah 7 leave the max at 100 and the progress at 0, so reports for
        // another surah don't move this bar.
        assertEquals(100, seekBar.getMax());
        assertEquals(0, seekBar.getProgress());
        bus.postSticky(new CodeMessageHolder(90000, "1"));
        bus.postSticky(new CountNameHolder(0, 61000, "1"));
        bus.postSticky(new PlaybackStateChangedEvent(2, "1"));
        // Once surah 1 reports a 90000 ms duration and a position of 61000, the progress equals
        // the position in milliseconds and the label reads 01:01, which is 61 seconds.
        assertEquals(61000, seekBar.getProgress());
        assertEquals("01:01", barText(R.id.start_time));
        assertTrue(activity.player.isPlaying());

        bus.postSticky(new PlaybackStateChangedEvent(0, "7"));
        // State 0 from surah 7 leaves the player playing; only state 0 from surah 1 stops it.
        assertTrue(activity.player.isPlaying());
        bus.postSticky(new PlaybackStateChangedEvent(0, "1"));
        assertFalse(activity.player.isPlaying());
        advance(200);
        // The reset to 0 and 00:00 is asserted only after advance(200), not straight after the
        // post.
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", barText(R.id.start_time));
    }

    @Test
    public void aRestoredLastSurahKeepsItsEndTimeAndNextStopsThere() {
        // commit writes synchronously, so the restored surah is stored before the activity starts.
        prefs().edit().putString(AppPreferences.LAST_SURAH_NUMBER, "114").putString(AppPreferences.LAST_SURAH_NAME, "An-Nas")
                .putBoolean(AppPreferences.EXTRACTED, true).putString(AppPreferences.LAST_SURAH_END_TIME, "00:23").commit();
        startActivity();
        assertEquals("00:23", barText(R.id.end_time));
        assertEquals("An-Nas", barText(R.id.sura_plaing_name));

        activity.findViewById(R.id.next).performClick();
        // Next on surah 114 keeps 114 as the playing number and starts no service, so the last
        // surah has no successor.
        assertEquals("114", activity.surahAdapter.playingSurahNumber);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aSeekWhilePausedIsIgnored() throws Exception {
        play("10", "Yunus");
        EventBus.getDefault().post(new PauseEvent());
        // The pause must have taken effect before the position is read, so the seek to 600 reaches
        // a paused player.
        waitFor(() -> !isPlaying("10"));
        long position = exoPlayer().getCurrentPosition();
        EventBus.getDefault().post(new IntHolder(600));
        EventBus.getDefault().post(new PlayerStateRequestEvent());
        // The second PlaybackStateChangedEvent, awaited after the state request, marks the point
        // by which the earlier seek has been handled.
        waitFor(() -> count(PlaybackStateChangedEvent.class) == 2);
        // The stub player's position doesn't move while paused, so an equal position shows the
        // seek was dropped.
        assertEquals(position, exoPlayer().getCurrentPosition());
    }

    @Test
    public void theExecutorsCanFirstBeUsedFromAThreadWithoutALooper() throws Exception {
        Field instance = AppExecutors.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object shared = instance.get(null);
        List<String> ran = new CopyOnWriteArrayList<>();
        try {
            // Clearing the shared instance makes the first use happen on a worker thread with no
            // Looper; finally puts the old instance back for later tests.
            instance.set(null, null);
            Thread worker = new Thread(() -> AppExecutors.runOnMainThread(() -> ran.add("ran")));
            worker.start();
            worker.join();
            // The list is checked only after idle(), because the task is expected to run on the
            // main looper, not on the worker.
            idle();
            assertEquals(List.of("ran"), ran);
        } finally {
            instance.set(null, shared);
        }
    }

    @Test
    public void brightnessIsRaisedClampedAndKeepsAlpha() {
        float[] hsv = new float[3];
        Color.colorToHSV(ColorUtils.adjustBrightness(0x80404040, 0.07f), hsv);
        // 0x80404040 has alpha 0x80 and a value of 0x40/255, about 0.251; adding 0.07 gives about
        // 0.321, within 0.005.
        assertEquals(0x40 / 255f + 0.07f, hsv[2], 0.005f);
        assertEquals(0x80, Color.alpha(ColorUtils.adjustBrightness(0x80404040, 0.07f)));
        assertEquals(0xFFFFFFFF, ColorUtils.adjustBrightness(0xFFFFFFFF, 0.07f));
        // White stays white, and 0x10/255, about 0.063, minus 0.5 goes below 0 and is clamped to
        // black.
        assertEquals(0xFF000000, ColorUtils.adjustBrightness(0xFF101010, -0.5f));
    }

    @Test
    public void searchMatchesFullNamesExactlyAndARowTapLeavesThePlayedRowInView() throws Exception {
        startActivity();
        shadowOf(activity).clickMenuItem(0);
        activity.floatingSearchView.setText("al-kahf");
        ViewGroup rows = (ViewGroup) activity.recyclerView.getChildAt(0);
        waitFor(() -> rows.getChildCount() == 1);
        activity.floatingSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(100);
        assertEquals(View.VISIBLE, activity.floatingSearchView.getVisibility());
        // Pressing search keeps the field visible and the one matching row, so the search action
        // doesn't clear the filter.
        assertEquals(1, rows.getChildCount());

        tap(0);
        // Tapping the only row starts the service with SURAH_KEY 18, hides the search field and
        // brings back all 114 rows.
        assertEquals("18", nextStarted().getStringExtra("SURAH_KEY"));
        assertEquals(View.GONE, activity.floatingSearchView.getVisibility());
        waitFor(() -> rows.getChildCount() == 114);
        advance(700);
        // Row 17 is surah 18 counted from 0; after advance(700) the list must be scrolled so that
        // this row's top is at the top of the view.
        waitFor(() -> activity.recyclerView.getScrollY() == row(17).getTop());
    }
}
