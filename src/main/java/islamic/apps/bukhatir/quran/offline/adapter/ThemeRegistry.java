/*
 * Builds, once at class load, a fixed lookup of ten color themes for the surah list. SurahAdapter
 * reads it with the saved line color, so that preference must hold one of these keys.
 */
package islamic.apps.bukhatir.quran.offline.adapter;

import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

import java.util.HashMap;
import java.util.Map;

public final class ThemeRegistry {

    public static final Map<Integer, ColorPair> themes = new HashMap<>();

    static {
        // Keyed by base color
        themes.put(0xFF9B9EA5, new ColorPair(R.drawable.gradient, 0x739B9EA5, 0xFF9B9EA5));
        themes.put(0xFFF2AE72, new ColorPair(R.drawable.gradient, 0x73F2AE72, 0xFFF2AE72));
        // Not every overlay matches its base: this entry and four others share one overlay value,
        // while the rest use their base's RGB with lower alpha.
        themes.put(0xFF6FB0E2, new ColorPair(R.drawable.gradient, 0x73DEB651, 0xFF6FB0E2));
        themes.put(0xFF786177, new ColorPair(R.drawable.gradient, 0x73DEB651, 0xFF786177));
        themes.put(0xFF0F8799, new ColorPair(R.drawable.gradient, 0x73DEB651, 0xFF0F8799));
        themes.put(0xFF3CB7B0, new ColorPair(R.drawable.gradient, 0x733CB7B0, 0xFF3CB7B0));
        themes.put(0xFF74C4A3, new ColorPair(R.drawable.gradient, 0x7374C4A3, 0xFF74C4A3));
        themes.put(0xFF6F6C9B, new ColorPair(R.drawable.gradient, 0x73DEB651, 0xFF6F6C9B));
        themes.put(0xFFE5B3BB, new ColorPair(R.drawable.gradient, 0x73E5B3BB, 0xFFE5B3BB));
        themes.put(0xFF732A2A, new ColorPair(R.drawable.gradient, 0x73DEB651, 0xFF732A2A));

    }
}
