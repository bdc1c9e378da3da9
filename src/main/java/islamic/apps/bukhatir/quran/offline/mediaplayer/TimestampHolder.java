/*
 * Wrapper around one long timestamp whose public field stays writable after construction.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class TimestampHolder {
  public long timestamp;
  public TimestampHolder(long ts) {
    timestamp = ts;
  }
}
