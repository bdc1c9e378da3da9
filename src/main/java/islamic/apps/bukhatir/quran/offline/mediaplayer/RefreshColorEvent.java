/*
 * Fieldless event class with only an empty constructor, so only its type can carry meaning.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class RefreshColorEvent {
    public RefreshColorEvent() {
    }
}
