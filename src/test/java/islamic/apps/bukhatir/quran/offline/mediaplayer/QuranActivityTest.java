/*
 * Checks the surah list screen through the same path the app takes, using AppTestBase to start the
 * activity, catch the service intents it starts and hand them to a real service. It covers the
 * rows and their marking, row taps, following the next surah at a track's end, the player bar's
 * buttons and seek bar, and search. Row positions are zero-based, while surah numbers and
 * references are one-based.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import org.junit.Test;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.adapter.ThemeRegistry;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

public class QuranActivityTest extends AppTestBase {

    /**
     * Background of a row that is not the playing surah.
     */
    private static final int UNMARKED = 0xFFFAFAFA;

    /**
     * Overlay colour of the theme keyed by the stored line colour; the default 0xFF3CB7B0 must be
     * a key of ThemeRegistry.themes, or get returns null.
     */
    private int marked() {
        return ThemeRegistry.themes.get(AppPreferences.getLineColor()).overlayColor;
    }

    private int background(int position) {
        return ((ColorDrawable) row(position).findViewById(R.id.eelativeLayout).getBackground()).getColor();
    }

    private int rowCount() {
        return ((ViewGroup) activity.recyclerView.getChildAt(0)).getChildCount();
    }

    private View bar(int id) {
        return activity.findViewById(id);
    }

    private void assertRow(int position, String reference, String name, String arabicName, String time) {
        assertEquals(reference, text(row(position), R.id.txtReference).toString());
        assertEquals(name, text(row(position), R.id.surah_name).toString());
        assertEquals(arabicName, text(row(position), R.id.surah_name_arabic).toString());
        assertEquals(time, text(row(position), R.id.time).toString());
    }

    @Test
    public void theListShowsEverySurahWithTheStoredOneMarked() {
        // Stored before the activity starts, so the list marks surah 3, at row 2, from the outset.
        prefs().edit().putString(AppPreferences.LAST_SURAH_NUMBER, "3").commit();
        startActivity();

        assertEquals(114, rowCount());
        assertRow(0, "1", "Al-Fatihah", "الفاتحة", "00:37");
        // Row 75 holds surah 76, whose duration is shown as minutes and seconds.
        assertRow(75, "76", "Al-Insan", "الإنسان", "03:40");
        assertRow(113, "114", "An-Nas", "الناس", "00:23");
        assertEquals(marked(), background(2));
        assertEquals(UNMARKED, background(0));
    }

    @Test
    public void aRowTapStoresAndMarksTheSurahAndStartsTheService() throws Exception {
        startActivity();
        // Row 4 is surah 5; the tap must store it, move the mark from row 0 and start the service
        // with the startforeground action.
        tap(4);
        Intent intent = nextStarted();

        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        assertEquals(ACTION + "startforeground", intent.getAction());
        assertEquals("5", intent.getStringExtra("SURAH_KEY"));
        assertEquals("Al-Ma'idah", intent.getStringExtra("DISPLAY_KEY"));
        assertEquals("5", AppPreferences.getLastSurahNumber());
        assertEquals(marked(), background(4));
        assertEquals(UNMARKED, background(0));
    }

    @Test
    public void theEndOfATrackStartsTheNextSurahAndTheListFollows() throws Exception {
        startActivity();
        tap(4);
        load(nextStarted());

        advance(1000);
        // After a second of clock, the app starts surah 6 with its name, and the list, the mark
        // and the bar's label follow once idle runs.
        Intent next = nextStarted();
        assertEquals("6", next.getStringExtra("SURAH_KEY"));
        assertEquals("Al-An'am", next.getStringExtra("DISPLAY_KEY"));
        idle();
        assertEquals("6", activity.surahAdapter.playingSurahNumber);
        assertEquals(marked(), background(5));
        assertEquals("Al-An'am", barText(R.id.sura_plaing_name));
        load(next);
        // The bar's play button must then send the new surah's name.
        bar(R.id.play).performClick();
        assertEquals("Al-An'am", nextStarted().getStringExtra("DISPLAY_KEY"));
    }

    @Test
    public void thePlayerBarPlaysStepsAndSeeks() throws Exception {
        startActivity();
        // With nothing loaded, next steps from stored surah 1 to 2 and starts it at once.
        bar(R.id.next).performClick();
        assertEquals("2", nextStarted().getStringExtra("SURAH_KEY"));
        assertEquals("2", activity.surahAdapter.playingSurahNumber);
        bar(R.id.prev).performClick();
        assertEquals("1", nextStarted().getStringExtra("SURAH_KEY"));
        // At surah 1, prev leaves the playing number at "1" instead of wrapping round.
        bar(R.id.prev).performClick();
        assertEquals("1", activity.surahAdapter.playingSurahNumber);

        bar(R.id.play).performClick();
        Intent intent = nextStarted();
        assertEquals("1", intent.getStringExtra("SURAH_KEY"));
        // The first play from the bar sets the extracted flag in the preferences.
        assertTrue(AppPreferences.isExtracted());
        load(intent);

        SeekBar seekBar = (SeekBar) bar(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The change is marked as made by the user and the touch then ends; the player's position
        // must reach 700 ms after that.
        listener.onProgressChanged(seekBar, 700, true);
        listener.onStopTrackingTouch(seekBar);
        waitFor(() -> exoPlayer().getCurrentPosition() >= 700);
    }

    @Test
    public void searchFiltersTheListAndFindsASurahByItsFullName() throws Exception {
        startActivity();
        // Menu item 0 is the search item added in onCreateOptionsMenu.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(View.VISIBLE, activity.floatingSearchView.getVisibility());

        // Upper case with an apostrophe still matches Al-Fatihah, so the filter disregards case
        // and this apostrophe.
        activity.floatingSearchView.setText("AL-FAT'IHAH");
        waitFor(() -> rowCount() == 1);
        assertEquals("Al-Fatihah", text(row(0), R.id.surah_name).toString());
        activity.floatingSearchView.setText("xyz");
        waitFor(() -> rowCount() == 0);
        // An empty result shows the no-result text.
        assertEquals(View.VISIBLE, activity.tvNoResult.getVisibility());

        activity.floatingSearchView.setText("Al-Kahf");
        waitFor(() -> rowCount() == 1);
        // Submitting runs the one-based lookup; Al-Kahf is 18, so the search field hides, all 114
        // rows return and the list scrolls to position 17.
        activity.floatingSearchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.floatingSearchView.getVisibility() == View.GONE && rowCount() == 114);
        assertEquals(View.GONE, activity.tvNoResult.getVisibility());
        assertEquals(row(17).getTop(), activity.recyclerView.getScrollY());
        // The fast scroller's bubble then shows the reference of the surah at the top.
        assertEquals("18", text(activity.getWindow().getDecorView(), R.id.fast_scroller).toString());
    }
}
