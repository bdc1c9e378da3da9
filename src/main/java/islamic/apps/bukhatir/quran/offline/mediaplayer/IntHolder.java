/*
 * Immutable wrapper holding one int value, set once by the constructor.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class IntHolder {
  public final int value;
  public IntHolder(int i) {
    value = i;
  }
}
