/*
 * Pairs an overlay color with its base color, both as packed ARGB ints.
 */
package islamic.apps.bukhatir.quran.offline.adapter;

public class ColorPair {
    public int overlayColor;
    public int baseColor;


    public ColorPair( int thumbnail, int overlay, int base) {

        this.overlayColor = overlay;
        this.baseColor = base;
    }

}
