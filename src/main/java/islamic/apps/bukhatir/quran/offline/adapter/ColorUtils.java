package islamic.apps.bukhatir.quran.offline.adapter;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * The colour with its HSV brightness raised by amount (lowered where amount is negative),
     * clamped to 0..1; the alpha is kept.
     */
    public static int adjustBrightness(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: brightness 0.45 with amount 0.07 gives 0.52, and 0.98 with 0.07 clamps to 1.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + amount));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
