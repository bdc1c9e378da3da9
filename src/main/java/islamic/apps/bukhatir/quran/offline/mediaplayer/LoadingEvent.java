/*
 * The flag makes ForegroundService show its progress bar (true) or the play button (false).
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class LoadingEvent {

    public boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }
}
