/*
 * ForegroundService posts this sticky, so subscribers that register later still get the latest
 * playback state and its surah number.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class PlaybackStateChangedEvent {
    /**
     * type,
     * 0 - stopped,
     * 1-paused,
     * 2-playing
     */
    public int type;
    public String surahNumber;

    public PlaybackStateChangedEvent(int type, String surahNumber) {
        this.type = type;
        this.surahNumber = surahNumber;
    }
}
