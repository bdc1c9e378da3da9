/*
 * Pairs a player state with a surah number. ForegroundService stops itself when the state is
 * COMPLETED.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class PlayerStateEvent {
    public final String surahNumber;
    public final QuranMediaPlayer.PlaybackState state;
    public PlayerStateEvent(QuranMediaPlayer.PlaybackState s, String surahNumber) {
        state = s;
        this.surahNumber = surahNumber;

    }
}
