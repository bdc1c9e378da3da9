/*
 * Immutable wrapper holding one string, set once by the constructor.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class TextHolder {
  public final String text;

  public TextHolder(String s) {
    text = s;
  }
}
