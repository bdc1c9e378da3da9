/*
 * Loads the sura names once into static lists shared by every instance, then maps a search query
 * to the name's 1-based position through an Android Filter that reports it to a callback; an
 * instance must be built before filtering.
 */
package islamic.apps.bukhatir.quran.offline.search;

import android.app.Activity;
import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;

public class SearchSuggestions {
    private static List<String> suggestionNames;
    // One suggestion per sura
    private static List<SearchSuggestion> suggestions = new ArrayList<>(114);

    private SuraNameLoader storage;

    public interface IndexCallback {
        void onIndexFound(int index);
    }

    public SearchSuggestions(Activity activity) {
        storage = new SuraNameLoader(activity);
        suggestionNames = storage.getNames(storage.load());
        // The list is static, so clearing it first makes each new instance replace the earlier
        // entries instead of appending to them.
        suggestions.clear();
        for (String name : suggestionNames) {
            suggestions.add(new SearchSuggestion(name));
        }
    }

    /**
     * Looks up the query among the loaded names and reports its 1-based
     * position (0 if not found) to the callback.
     */
    public static void filterSuggestions(Context context, String query, IndexCallback callback) {
        // Filter.filter works asynchronously, so the callback fires after this method returns.
        new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (callback != null) {
                    // indexOf needs an exact, case-sensitive match; the first name yields 1, an
                    // absent query yields -1 + 1 = 0.
                    int index = suggestionNames.indexOf(query) + 1;
                    callback.onIndexFound(index);
                }
            }
        }.filter(query);
    }
}
