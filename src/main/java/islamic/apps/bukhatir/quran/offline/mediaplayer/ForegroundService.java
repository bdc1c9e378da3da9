/*
 * Runs Quran audio playback as a foreground service with a custom notification whose buttons send
 * intents back to this same service. onStartCommand reads the surah number, name and position from
 * each intent. Then, by action, it toggles pause and resume, loads and plays a file on the network
 * executor, steps to the previous or next surah, or stops. Each playback change rebuilds the
 * notification through showForeground and posts a sticky PlaybackStateChangedEvent on EventBus.
 * EventBus subscriptions keep the notification's progress bar in step with loading, and stop the
 * service when playback completes or a stop event arrives while nothing plays.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.QuranActivity;
import islamic.apps.bukhatir.quran.offline.adapter.ColorUtils;
import islamic.apps.bukhatir.quran.offline.adapter.ThemeRegistry;
import islamic.apps.bukhatir.quran.offline.model.Sura;
import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForegroundService extends Service {

  private QuranMediaPlayer player;
  private String surahNumber;
  private String surahName;
  private int playbackPosition;
  /**
   * Uses the default locale, so the surah counter may show locale-specific digits.
   */
  private NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Both views are built once in onCreate and then changed in place. Each rebuild of the
   * notification sends their current state.
   */
  private RemoteViews smallNotificationView;
  private RemoteViews expandedNotificationView;
  /**
   * The last notification built. It is reused by the startForeground calls in onLoadingEvent and
   * for REFRESH_COLOR, and stays null until showForeground first runs.
   */
  private Notification notification;
  private NotificationManager notificationManager;
  private PendingIntent contentIntent;
  /**
   * Filled on the disk executor in onCreate or lazily on the main thread. The index is the surah
   * number minus one.
   */
  private List<Sura> surahList;
  private Bitmap iconBitmap;

  /**
   * Created on the first call and then returned as is, so its extras hold the surah values that
   * were current at that first call.
   */
  private PendingIntent buildContentIntent() {
    if (contentIntent == null) {
      Intent intent = new Intent(this, QuranActivity.class);
      intent.putExtra("SURAH_KEY", surahNumber);
      intent.putExtra("DISPLAY_KEY", surahName);
      intent.putExtra("PLAYBACK_KEY", playbackPosition);
      intent.putExtra("START_PLAYBACK", false);
      intent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.main");
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    return contentIntent;
  }

  /**
   * Posts a sticky stopped event and shuts the service down when there is no player or it is not
   * playing. If the check throws, the service is still stopped, but without the event.
   */
  private void stopIfIdle() {
    try {
      if (player == null || !player.isPlaying()) {
        EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(0, surahNumber));
        stopForeground(true);
        stopSelf();
      }
    } catch (Exception e) {
      stopForeground(true);
      stopSelf();
    }
  }

  /**
   * The exit, next, play and prev intents share request code 0 but differ in action, so each stays
   * a separate PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras with the current surah
   * every time the notification is built.
   */
  private PendingIntent buildExitIntent() {
    Intent exitIntent = new Intent(this, ForegroundService.class);
    exitIntent.putExtra("SURAH_KEY", surahNumber);
    exitIntent.putExtra("DISPLAY_KEY", surahName);
    exitIntent.putExtra("PLAYBACK_KEY", playbackPosition);
    exitIntent.putExtra("START_PLAYBACK", false);
    exitIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.exit");
    return PendingIntent.getService(this, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent buildNextIntent() {
    Intent nextIntent = new Intent(this, ForegroundService.class);
    nextIntent.putExtra("SURAH_KEY", surahNumber);
    nextIntent.putExtra("DISPLAY_KEY", surahName);
    nextIntent.putExtra("PLAYBACK_KEY", playbackPosition);
    nextIntent.putExtra("START_PLAYBACK", false);
    nextIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.next");
    return PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private int getNotificationIcon() {
    return R.drawable.ic_stat_quran_book;
  }

  /**
   * Sends the startforeground action, which onStartCommand treats as a pause/resume toggle driven
   * by the current player state.
   */
  private PendingIntent buildPlayIntent() {
    Intent playIntent = new Intent(this, ForegroundService.class);
    playIntent.putExtra("SURAH_KEY", surahNumber);
    playIntent.putExtra("DISPLAY_KEY", surahName);
    playIntent.putExtra("PLAYBACK_KEY", playbackPosition);
    playIntent.putExtra("START_PLAYBACK", false);
    playIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.startforeground");
    return PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent buildPrevIntent() {
    Intent prevIntent = new Intent(this, ForegroundService.class);
    prevIntent.putExtra("SURAH_KEY", surahNumber);
    prevIntent.putExtra("DISPLAY_KEY", surahName);
    prevIntent.putExtra("PLAYBACK_KEY", playbackPosition);
    prevIntent.putExtra("START_PLAYBACK", false);
    prevIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.prev");
    return PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Returns null at 114, the last surah, so next stops there; for example "7" gives "8". Throws
   * NumberFormatException if surahNumber is null or not numeric.
   */
  private String getNextSurahNumber() {
    int currentSurah = Integer.parseInt(surahNumber);
    if (currentSurah == 114) {
      return null;
    } else {
      return String.valueOf(++currentSurah);
    }
  }

  /**
   * Returns null at surah 1, so prev stops there; for example "2" gives "1".
   */
  private String getPreviousSurahNumber() {
    int currentSurah = Integer.parseInt(surahNumber);
    if (currentSurah == 1) {
      return null;
    } else {
      return String.valueOf(--currentSurah);
    }
  }

  /**
   * Looks up the chosen theme's base color, passes it through ColorUtils.adjustBrightness with
   * 0.07, and sets the result as the background of both views. Any failure, such as an index
   * outside ThemeRegistry.themes, leaves the colors as they were.
   */
  private void updateColors() {
    try {
      int index = AppPreferences.getLineColor();
      int color = ThemeRegistry.themes.get(index).baseColor;
      int appColor = ColorUtils.adjustBrightness(color, 0.07F);
      expandedNotificationView.setInt(R.id.main, "setBackgroundColor", appColor);
      smallNotificationView.setInt(R.id.main, "setBackgroundColor", appColor);
    } catch (Exception e) {

    }
  }

  /**
   * Runs on the main thread. It loads the surah list if the disk task has not yet filled it, then
   * takes the name at index surahNumber - 1 (surah 3 reads index 2). It then starts playback,
   * shows the playing notification, and posts a started event plus a sticky playing event.
   */
  private void loadSurahInfoAndPlay() {
      AppExecutors.runOnMainThread(
            new Runnable() {
                @Override
                public void run() {
                    if (surahList == null) {
                        surahList = new SuraNameLoader(ForegroundService.this).load();
                    }
                    surahName = surahList.get(Integer.parseInt(surahNumber) - 1).getName();
                    player.playSurah(surahNumber);
                    showForeground(true);
                    EventBus.getDefault().post(new PlaybackStartedEvent());
                    EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(2, surahNumber));
                }
            });
    }

  /**
   * Stores the surah and sends a startforeground intent to this service, so the real work happens
   * in onStartCommand, which acts according to the player state.
   */
  public void startPlayback(String surahNumber, String surahName) {
    this.surahNumber = surahNumber;
    this.surahName = surahName;
    Intent intent = new Intent(this, ForegroundService.class);
      intent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.startforeground");
      intent.putExtra("SURAH_KEY", surahNumber);
      intent.putExtra("DISPLAY_KEY", surahName);
      intent.putExtra("PLAYBACK_KEY", playbackPosition);
      startService(intent);
  }

  /**
   * Uses id 121 here, as every other startForeground call does, so the one notification is
   * replaced in place rather than added.
   */
  public void showForeground(boolean playing) {
    notification = buildNotification(playing);
    startForeground(121, notification);
  }


    /**
     * Wires the four buttons, then sets the play/pause icon, colors, counter and titles on both
     * views. It saves the surah as the last one in AppPreferences, makes sure the channel exists,
     * and builds an ongoing notification.
     */
    public Notification buildNotification(boolean playing) {
        PendingIntent playIntent = buildPlayIntent();
        smallNotificationView.setOnClickPendingIntent(R.id.play, playIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.play, playIntent);
        PendingIntent nextIntent = buildNextIntent();
        smallNotificationView.setOnClickPendingIntent(R.id.next, nextIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.next, nextIntent);
        PendingIntent prevIntent = buildPrevIntent();
        smallNotificationView.setOnClickPendingIntent(R.id.prev, prevIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.prev, prevIntent);
        PendingIntent exitIntent = buildExitIntent();
        smallNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, exitIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, exitIntent);
        // While playing, the pause icon shows, because the button then acts as pause.
        int btnIcon = playing ? R.drawable.pause_notif : R.drawable.play_notif;
        updateColors();
        expandedNotificationView.setImageViewResource(R.id.play, btnIcon);
        smallNotificationView.setImageViewResource(R.id.play, btnIcon);
        // The counter reads current over total; for example, surah 36 gives "36 / 114" with
        // locale-formatted digits. It is skipped when no surah is set, which leaves the previous
        // text in place.
        if (surahNumber != null) {
            String totalSurahs = numberFormat.format(114);
            String currentSurah = numberFormat.format(Integer.parseInt(surahNumber));
            String surahCounter = currentSurah + " / " + totalSurahs;
            smallNotificationView.setTextViewText(R.id.status_bar_reciter_name, surahCounter);
            expandedNotificationView.setTextViewText(R.id.status_bar_reciter_name, surahCounter);
        }
        smallNotificationView.setTextViewText(R.id.status_bar_surah_name, surahName);
        expandedNotificationView.setTextViewText(R.id.status_bar_surah_name, surahName);
        // Uses the system locale's language, not the app's. For Arabic, the expanded view's name
        // and app-name texts get pixel sizes from the _20 and _22 dimensions.
        String currentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        if (currentLanguage.equals("ar") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int dimen = getResources().getDimensionPixelSize(R.dimen._20);
            expandedNotificationView.setTextViewTextSize(R.id.status_bar_surah_name, TypedValue.COMPLEX_UNIT_PX, dimen);
            dimen = getResources().getDimensionPixelSize(R.dimen._22);
            expandedNotificationView.setTextViewTextSize(R.id.status_bar_app_name, TypedValue.COMPLEX_UNIT_PX, dimen);
        }
        AppPreferences.setLastSurahNumber(surahNumber);
        AppPreferences.setLastSurahName(surahName);
        // One channel for every build; on Android O and later creating an existing channel again
        // changes nothing, so the user's settings for it stay.
        String channelId = "example.apps.player.offline.mediaplayer";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        int notificationIconResource = getNotificationIcon();
        // Decoded once and reused on every rebuild.
        if (iconBitmap == null) {
            iconBitmap = BitmapFactory.decodeResource(getResources(), notificationIconResource);
        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(surahName)
                .setTicker(surahName)
                .setContentText(surahName)
                .setCustomContentView(smallNotificationView)
                .setCustomBigContentView(expandedNotificationView)
                .setSmallIcon(notificationIconResource)
                .setLargeIcon(iconBitmap)
                .setContentIntent(buildContentIntent())
                .setOngoing(true);

        return builder.build();
    }


  /**
   * Binding is not offered, so clients drive the service only through intents and EventBus events.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Registers on EventBus first so the subscriptions work from the start. The views are created
   * here because buildNotification and the event handlers change them and expect them to be
   * non-null.
   */
  @Override public void onCreate() {
    EventBus.getDefault().register(this);
    player = new QuranMediaPlayer(this);
    smallNotificationView = new RemoteViews(getPackageName(), R.layout.notif_small);
    expandedNotificationView = new RemoteViews(getPackageName(), R.layout.notif_expanded);
    Intent intent = new Intent(this, ForegroundService.class);
    intent.setAction(
        "islamic.apps.salah.bukhatir.quran.offline.service.perform.exit");
    // Uses flags 0 here. buildExitIntent later makes an intent with the same action and request
    // code, and its FLAG_UPDATE_CURRENT replaces these extras.
    PendingIntent exitIntent = PendingIntent.getService(this, 0, intent, 0);
    smallNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse,
        exitIntent);

    expandedNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse,
        exitIntent);

    // Preloads the surah names off the main thread, so loadSurahInfoAndPlay usually finds the list
    // ready.
    AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
      @Override public void run() {
        if (surahList == null) {
          surahList = new SuraNameLoader(ForegroundService.this).load();
        }
      }
    });

    super.onCreate();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
      player.stop();
  }

  /**
   * Runs on the main thread. While loading, the expanded view hides play but keeps its space
   * (INVISIBLE), while the small view collapses it (GONE). The last notification is then reposted
   * under id 121.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoadingEvent(LoadingEvent event) {
    try {
      if (event.loading) {
        expandedNotificationView.setViewVisibility(R.id.play, View.INVISIBLE);
        expandedNotificationView.setViewVisibility(R.id.progressBar, View.VISIBLE);
        smallNotificationView.setViewVisibility(R.id.play, View.GONE);
        smallNotificationView.setViewVisibility(R.id.progressBar, View.VISIBLE);
        startForeground(121, notification);
      } else {
        expandedNotificationView.setViewVisibility(R.id.play, View.VISIBLE);
        expandedNotificationView.setViewVisibility(R.id.progressBar, View.GONE);
        smallNotificationView.setViewVisibility(R.id.play, View.VISIBLE);
        smallNotificationView.setViewVisibility(R.id.progressBar, View.GONE);
        // Reposts only once a notification has been built.
        if (notification != null) {
          startForeground(121, notification);
        }
      }
    }catch (Exception exception){
      exception.printStackTrace();
    }
  }

  /**
   * Runs on a background thread and stops the service only if nothing is playing.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onMessageEvent(StopServiceEvent event) {
    stopIfIdle();
  }

  /**
   * Other states are ignored, so only COMPLETED can end the service from here.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onMessageEvent(PlayerStateEvent event) {
      if (event.state == QuranMediaPlayer.PlaybackState.COMPLETED) {
          stopIfIdle();
          return;
      }
  }

  /**
   * Returns START_NOT_STICKY on every path, so the system does not recreate the service after
   * killing it.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
      // A null intent or a null action does nothing.
      if(intent != null && intent.getAction() != null){
          // REFRESH_COLOR only recolors and reposts the current notification, leaving the surah
          // state untouched.
          if (intent.getAction().equals("islamic.apps.salah.bukhatir.quran.offline.service.perform.REFRESH_COLOR")) {
              updateColors();
              startForeground(121, notification);
              return START_NOT_STICKY;
          }

          // Every other action first overwrites the surah fields from the extras, so prev and next
          // step from the surah that the sending intent carried.
          surahNumber = intent.getStringExtra("SURAH_KEY");
          surahName = intent.getStringExtra("DISPLAY_KEY");
          playbackPosition = intent.getIntExtra("PLAYBACK_KEY", 0);
          player.setSurahNumber(surahNumber);
          switch (intent.getAction()) {
              case "islamic.apps.salah.bukhatir.quran.offline.service.perform.startforeground":
                  // PAUSED resumes (sticky 2) and PLAYING pauses (sticky 1). INITIALIZED shows the
                  // playing notification at once and loads the file on the network executor. Any
                  // other state does nothing.
                  switch (player.getState()) {
                      case PAUSED:
                          player.resume();
                          showForeground(true);
                          EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(2, surahNumber));
                          break;
                      case PLAYING:
                          player.pause();
                          showForeground(false);
                          EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(1, surahNumber));
                          break;
                      case INITIALIZED:
                          showForeground(true);
                          AppExecutors.runOnNetwork(
                        new Runnable() {
                            @Override
                            public void run() {
                                String path =
                                      "mp3/" + PlayerUtils.padTrackNumber(surahNumber) + ".mp3";
                                // Loading and both posts happen on the network thread, and the
                                // events follow only after loadAndPlay returns.
                                player.loadAndPlay(path);
                                EventBus.getDefault().post(new PlaybackStartedEvent());
                                EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(2, surahNumber));
                            }
                        });
                          break;
                      default:
                          break;
                  }
                  break;
              case "islamic.apps.salah.bukhatir.quran.offline.service.perform.startforegroundNew":
                  // Starts the surah through loadSurahInfoAndPlay whatever the player state,
                  // unlike the toggle above.
                  loadSurahInfoAndPlay();
                  break;
              case "islamic.apps.salah.bukhatir.quran.offline.service.perform.prev":
                  // At the first surah the intent is dropped and nothing changes; otherwise the
                  // previous surah plays.
                  String previousSurah = getPreviousSurahNumber();
                  if (previousSurah == null) return START_NOT_STICKY;
                  surahNumber = previousSurah;
                  loadSurahInfoAndPlay();
                  break;
              case "islamic.apps.salah.bukhatir.quran.offline.service.perform.next":
                  // At surah 114 the intent is dropped; otherwise the next surah plays.
                  String nextSurah = getNextSurahNumber();
                  if (nextSurah == null) return START_NOT_STICKY;
                  surahNumber = nextSurah;
                  loadSurahInfoAndPlay();
                  break;
              case "islamic.apps.salah.bukhatir.quran.offline.service.perform.exit":
                  // Posts the sticky stopped event and stops the service whatever the player
                  // state. The player itself is stopped in onDestroy.
                  EventBus.getDefault().postSticky(new PlaybackStateChangedEvent(0, surahNumber));
                  stopForeground(true);
                  stopSelf();
                  break;
              default:
                  break;
          }
      }

    return START_NOT_STICKY;
  }

}
