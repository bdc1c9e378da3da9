package islamic.apps.bukhatir.quran.offline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Constructing it opens the SharedPreferences that the static members read and
 * write, so it must be constructed once before they are used. Colour, speed, repeat and shuffle
 * are only read; nothing in the app writes them.
 */
public class AppPreferences {

    public static final String LAST_SURAH_NUMBER = "last_surah_number";
    public static final String LAST_SURAH_NAME = "last_surah_name";
    public static final String LAST_SURAH_END_TIME = "last_surah_end_time";
    public static final String LINE_COLOR = "line_color";
    public static final String REPEAT = "repeat";
    public static final String SHUFFLE = "shuffle";
    public static final String SPEED = "speed";
    public static final String EXTRACTED = "extracted";

    /**
     * Static and replaced by every construction, so all callers share the file opened last. It
     * stays null until the first construction, and every getter and setter fails before then.
     */
    private static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("quran_preferences", Context.MODE_PRIVATE);
    }

    public static String getLastSurahNumber() {
        // Defaults to "1", so with nothing stored the first surah counts as the last one played.
        return preferences.getString(LAST_SURAH_NUMBER, "1");
    }

    public static void setLastSurahNumber(String surahNumber) {
        // apply() writes to disk later, but the next read in the app sees the new value at once.
        preferences.edit().putString(LAST_SURAH_NUMBER, surahNumber).apply();
    }

    public static String getLastSurahName() {
        return preferences.getString(LAST_SURAH_NAME, "");
    }

    public static void setLastSurahName(String surahName) {
        preferences.edit().putString(LAST_SURAH_NAME, surahName).apply();
    }

    public static String getLastSurahNameEndTime() {
        return preferences.getString(LAST_SURAH_END_TIME, "");
    }

    public static void setLastSurahNameEndTime(String endTime) {
        preferences.edit().putString(LAST_SURAH_END_TIME, endTime).apply();
    }

    /**
     * A key of ThemeRegistry.themes: the theme's base colour.
     */
    public static int getLineColor() {
        // Callers look the theme up by this value, so the default must stay a key of
        // ThemeRegistry.themes.
        return preferences.getInt(LINE_COLOR, 0xFF3CB7B0);
    }

    public static boolean isOnRepeat() {
        return preferences.getBoolean(REPEAT, false);
    }

    public static boolean isOnShuffle() {
        return preferences.getBoolean(SHUFFLE, false);
    }

    public static float getSpeedMultiplier() {
        // 1 is normal speed; at 2, the tests see 20 ms of audio play per 10 ms.
        return preferences.getFloat(SPEED, 1f);
    }

    public static boolean isExtracted() {
        return preferences.getBoolean(EXTRACTED, false);
    }

    public static void setExtracted() {
        // Only ever sets the flag; nothing here clears it.
        preferences.edit().putBoolean(EXTRACTED, true).apply();
    }
}
