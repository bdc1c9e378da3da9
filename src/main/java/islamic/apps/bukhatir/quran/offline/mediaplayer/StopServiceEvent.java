/*
 * On receiving this, ForegroundService stops itself unless the player is playing.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class StopServiceEvent {
    public StopServiceEvent() {
    }
}
