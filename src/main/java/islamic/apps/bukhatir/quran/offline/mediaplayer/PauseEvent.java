/*
 * Empty marker class with no fields, so only its type can carry meaning.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class PauseEvent {
}
