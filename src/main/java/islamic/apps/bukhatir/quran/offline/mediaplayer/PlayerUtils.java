/*
 * Static helpers for the player: turn a millisecond count into a clock string, left-pad a track
 * number to three digits, and ask the system whether ForegroundService is among the running
 * services.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class PlayerUtils {

    /**
     * Uses integer division, so 3,725,000 ms gives 3725 s, 62 min and 1 h, leaving 2 min and 5 s,
     * and prints " 1:02:05" with the hour space-padded to width 2. Under an hour, 65,000 ms gives
     * "01:05".
     */
    @SuppressLint("DefaultLocale")
    public static String formatTime(long millis) {
        String output;
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long mins = minutes % 60;
        long secs = seconds % 60;

        if (hours != 0) {
            output = String.format("%2d:%02d:%02d", hours, mins, secs);
        } else {
            output = String.format("%02d:%02d", mins, secs);
        }

        return output;
    }

    /**
     * Zero-pads one- or two-character strings to three, so "7" becomes "007" and "45" becomes
     * "045". Empty or longer strings come back unchanged, and null throws on length().
     */
    public static String padTrackNumber(String ns) {
        if (ns.length() == 1) {
            ns = "00" + ns;
        } else if (ns.length() == 2) {
            ns = "0" + ns;
        }
        return ns;
    }

    /**
     * Matches each running service against ForegroundService's fully qualified class name.
     * Integer.MAX_VALUE puts no cap on the list, and a null manager gives false.
     */
    public static boolean isServiceRunning(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
