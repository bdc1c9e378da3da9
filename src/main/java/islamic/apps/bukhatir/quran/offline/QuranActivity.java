/*
 * Builds the surah list screen. It opens the settings store, loads the surah names into a
 * filterable adapter tied to a fast scroller, and creates a playback controller for the player
 * bar, seeded with the last stored surah. Typing in the search field refilters the adapter.
 * Submitting a search looks the name up; on a match it closes the field, restores the full list
 * and scrolls to that surah. The only menu item reveals the search field, and onDestroy releases
 * the controller created in onCreate.
 */
package islamic.apps.bukhatir.quran.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.futuremind.recyclerviewfastscroll.FastScroller;

import islamic.apps.bukhatir.quran.offline.adapter.SurahAdapter;
import islamic.apps.bukhatir.quran.offline.mediaplayer.PlaybackController;
import islamic.apps.bukhatir.quran.offline.search.SearchSuggestions;
import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

/**
 * The start: the surah list with its search field and fast scroller, and the player bar.
 */
public class QuranActivity extends Activity {

    /**
     * Takes the number and name of a surah to play; the activity's own implementation passes them
     * straight to the controller's startPlayback.
     */
    public interface SurahListener {
        void onSurahChanged(String surahNumber, String surahName);
    }

    public PlaybackController player;
    public SurahAdapter surahAdapter;
    public RecyclerView recyclerView;
    public FloatingSearchView floatingSearchView;
    public TextView tvNoResult;
    public SurahListener surahListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any static AppPreferences getter runs, including the two passed to the
        // controller below, because those getters read the store this constructor sets.
        new AppPreferences(this);
        setContentView(R.layout.activity_quran);

        tvNoResult = findViewById(R.id.tv_no_result);
        floatingSearchView = findViewById(R.id.floating_search_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        surahAdapter = new SurahAdapter(this, new SuraNameLoader(this).load());
        recyclerView.setAdapter(surahAdapter);
        ((FastScroller) findViewById(R.id.fast_scroller)).setRecyclerView(recyclerView);
        new SearchSuggestions(this);

        // Set before the controller, whose sticky handlers may refresh the list's rows.
        surahListener = (surahNumber, surahName) -> player.startPlayback(surahNumber, surahName);
        // With nothing stored, the number falls back to "1" and the name to an empty string, per
        // AppPreferences.
        player = new PlaybackController(this, findViewById(android.R.id.content),
                AppPreferences.getLastSurahNumber(), AppPreferences.getLastSurahName());

        // Every change of text reruns the adapter's filter, so the visible rows follow what is
        // typed.
        floatingSearchView.setOnQueryChangeListener(
                (oldQuery, newQuery) -> surahAdapter.getFilter().filter(newQuery));
        floatingSearchView.setOnSearchListener(query ->
                SearchSuggestions.filterSuggestions(this, query, index -> {
                    // The index is one-based; 0 means the name was not found.
                    if (index > 0) {
                        closeSearch();
                        // The filter may have left only matching rows; putting allItems back lets
                        // the zero-based position index - 1 point at the right row, e.g. index 18
                        // scrolls to position 17.
                        surahAdapter.setItems(SurahAdapter.allItems);
                        scrollToSurah(index - 1);
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search is the only item added, so onOptionsItemSelected does not check which item was
        // chosen.
        menu.add(R.string.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        floatingSearchView.setVisibility(View.VISIBLE);
        floatingSearchView.requestFocus();
        return true;
    }

    /**
     * Empties and hides the search field; resetting the list's items is left to the caller.
     */
    public void closeSearch() {
        floatingSearchView.clearQuery();
        floatingSearchView.setVisibility(View.GONE);
    }

    /**
     * Position is zero-based into the adapter's current items, so call it after the full list is
     * back.
     */
    public void scrollToSurah(int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller before the activity's own teardown.
        player.release();
        super.onDestroy();
    }
}
