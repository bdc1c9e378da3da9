package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class CountNameHolder {
  public final int count;
  public final String name;
  /**
   * The duration argument is accepted but not stored by this constructor.
   */
  public CountNameHolder(long duration, int c, String m) {
    count = c;
    name = m;
  }
}
