/*
 * Fieldless event that ForegroundService posts after it starts a surah playing.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class PlaybackStartedEvent {
    public PlaybackStartedEvent() {
    }
}
