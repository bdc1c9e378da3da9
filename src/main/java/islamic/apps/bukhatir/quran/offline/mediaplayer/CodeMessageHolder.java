/*
 * Immutable pair of an integer code and a message string.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class CodeMessageHolder {
  public final int code;
  public final String message;
  public CodeMessageHolder(int c, String m) {
    code = c;
    message = m;
  }
}
