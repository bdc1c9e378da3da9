package islamic.apps.bukhatir.quran.offline.search;

/**
 * One search suggestion: a surah name.
 */
public class SearchSuggestion {

    /**
     * Final, so a suggestion's name is fixed once constructed.
     */
    private final String name;

    public SearchSuggestion(String name) {
        this.name = name;
    }
}
