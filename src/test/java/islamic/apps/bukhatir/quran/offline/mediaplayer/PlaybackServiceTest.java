/*
 * Drives ForegroundService as the system would, by handing it intents and posting bus events, then
 * checks the notification's views, the player bar, the ExoPlayer inside and the events recorded by
 * AppTestBase. Most steps hand work to the service and then wait on the main looper until a
 * condition holds, because the player reports from its own threads. Preferences are written with
 * commit before the step that reads them, so the service sees the new values.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import static islamic.apps.bukhatir.quran.offline.mediaplayer.QuranMediaPlayer.PlaybackState.COMPLETED;
import static islamic.apps.bukhatir.quran.offline.mediaplayer.QuranMediaPlayer.PlaybackState.INITIALIZED;
import static islamic.apps.bukhatir.quran.offline.mediaplayer.QuranMediaPlayer.PlaybackState.NEXT;
import static islamic.apps.bukhatir.quran.offline.mediaplayer.QuranMediaPlayer.PlaybackState.PAUSED;
import static islamic.apps.bukhatir.quran.offline.mediaplayer.QuranMediaPlayer.PlaybackState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.adapter.ColorUtils;
import islamic.apps.bukhatir.quran.offline.adapter.SurahAdapter;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

public class PlaybackServiceTest extends AppTestBase {

    /**
     * Reads a label from the notification's small view, inflated afresh from the latest foreground
     * notification.
     */
    private String notificationText(int id) {
        return text(notificationView(), id).toString();
    }

    /** Taps one of the notification's buttons and hands the service what the tap started. */
    private void tapNotification(int id) throws InterruptedException {
        notificationView().findViewById(id).performClick();
        // The click started an intent on the shadow application; deliver gives it to the same
        // service instance, which the first deliver created.
        deliver(nextStarted());
        // Lets the service's main-thread posts run so the notification is rebuilt before the test
        // reads it.
        idle();
    }

    /**
     * In these tests the playback state types are 2 while playing, 1 after a pause and 0 once
     * stopped, so stopped needs both stopSelf and a final report of 0.
     */
    private boolean stopped() {
        return shadowOf(service.get()).isStoppedBySelf() && last(PlaybackStateChangedEvent.class).type == 0;
    }

    @Test
    public void theServicePlaysTheTappedSurah() throws Exception {
        startActivity();
        // Row 1 is zero-based, so this is surah 2; the notification shows it as "2 / 114".
        tap(1);
        load(nextStarted());

        assertEquals("Al-Baqarah", notificationText(R.id.status_bar_surah_name));
        assertEquals("2 / 114", notificationText(R.id.status_bar_reciter_name));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals((int) SurahAdapter.surahDurations.get(1), seekBar.getMax());
        assertEquals(" 1:27:02", barText(R.id.end_time));
        // Half a second of clock must move the seek bar by at least 500, so its progress counts
        // milliseconds.
        advance(500);
        waitFor(() -> seekBar.getProgress() >= 500);

        // Each check follows the post with no idle, so the bar and the notification must change
        // while the event is being posted.
        EventBus.getDefault().post(new LoadingEvent(true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.progressBar).getVisibility());
        EventBus.getDefault().post(new LoadingEvent(false));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, notificationView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void theNotificationPlayButtonPausesAndResumes() throws Exception {
        play("3", "Al-'Imran");
        tapNotification(R.id.play);
        waitFor(() -> !isPlaying("3"));
        assertEquals(1, last(PlaybackStateChangedEvent.class).type);
        assertTrue(hasState(PAUSED, "3"));
        // Three hundred milliseconds of clock must leave the position unchanged, which shows the
        // pause froze the player.
        long position = exoPlayer().getCurrentPosition();
        advance(300);
        assertEquals(position, exoPlayer().getCurrentPosition());

        tapNotification(R.id.play);
        waitFor(() -> isPlaying("3"));
        assertEquals(2, last(PlaybackStateChangedEvent.class).type);
        // Two rebuilds of the notification must still leave a single channel.
        assertEquals(1, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
    }

    @Test
    public void theNotificationStepsBetweenSurahsAndExits() throws Exception {
        play("2", "Al-Baqarah");
        tapNotification(R.id.prev);
        waitUntilPlaying("1");
        assertEquals("Al-Fatihah", notificationText(R.id.status_bar_surah_name));
        assertEquals("1 / 114", notificationText(R.id.status_bar_reciter_name));
        // Prev at surah 1 keeps "1 / 114" rather than wrapping round to 114.
        tapNotification(R.id.prev);
        assertEquals("1 / 114", notificationText(R.id.status_bar_reciter_name));

        // The null name still ends as An-Nas on the notification, so for this action the name
        // comes from the number.
        deliver(command("startforegroundNew", "114", null));
        waitUntilPlaying("114");
        assertEquals("An-Nas", notificationText(R.id.status_bar_surah_name));
        tapNotification(R.id.next);
        // Next at surah 114 keeps "114 / 114", so it does not wrap to surah 1.
        assertEquals("114 / 114", notificationText(R.id.status_bar_reciter_name));

        tapNotification(R.id.status_bar_collapse);
        assertTrue(stopped());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void theNotificationNextStartsTheFollowingSurahAndTheBarPlaysIt() throws Exception {
        startActivity();
        play("7", "Al-A'raf");
        tapNotification(R.id.next);
        waitUntilPlaying("8");
        // A surah reached by next is reported with the NEXT state.
        assertTrue(hasState(NEXT, "8"));
        assertEquals("Al-Anfal", notificationText(R.id.status_bar_surah_name));
        activity.findViewById(R.id.play).performClick();
        // The bar's play button must send the surah the notification moved to, not the one the bar
        // started with.
        assertEquals("Al-Anfal", nextStarted().getStringExtra("DISPLAY_KEY"));
    }

    @Test
    public void theEndOfATrackRepeatsShufflesOrStopsAfterTheLastSurah() throws Exception {
        prefs().edit().putBoolean(AppPreferences.REPEAT, true).commit();
        play("9", "At-Taubah");
        advance(1000);
        // Repeat shows as a second PLAYING report for surah 9 with no new service intent, so the
        // service replays the surah itself.
        waitFor(() -> events.stream().filter(e -> e instanceof PlayerStateEvent
                && ((PlayerStateEvent) e).state == PLAYING).count() == 2 && isPlaying("9"));
        assertNull(shadowOf(app).peekNextStartedService());

        prefs().edit().putBoolean(AppPreferences.REPEAT, false).putBoolean(AppPreferences.SHUFFLE, true).commit();
        advance(1000);
        // With shuffle on, the service starts a random surah by intent; its number must lie in
        // 1..114 and be the last TextHolder text.
        String shuffled = nextStarted().getStringExtra("SURAH_KEY");
        int number = Integer.parseInt(shuffled);
        assertTrue(number >= 1 && number <= 114);
        assertEquals(shuffled, last(TextHolder.class).text);

        prefs().edit().putBoolean(AppPreferences.SHUFFLE, false).commit();
        play("114", "An-Nas");
        advance(1000);
        // After surah 114 ends, with shuffle off, the service stops itself and reports a progress
        // count of 0.
        waitFor(this::stopped);
        assertTrue(hasState(COMPLETED, "114"));
        assertEquals(0, last(CountNameHolder.class).count);
    }

    @Test
    public void busEventsPauseRestartAndReportThePlayer() throws Exception {
        play("20", "Ta-Ha");
        EventBus.getDefault().post(new PauseEvent());
        waitFor(() -> hasState(PAUSED, "20") && !isPlaying("20"));

        EventBus.getDefault().post(new RestartEvent());
        // RestartEvent reports INITIALIZED, plays again and resets the progress count to 0.
        waitFor(() -> hasState(INITIALIZED, "20") && isPlaying("20"));
        assertEquals(0, last(CountNameHolder.class).count);

        events.clear();
        EventBus.getDefault().post(new ProgressUpdateRequestEvent());
        waitFor(() -> last(CountNameHolder.class) != null);
        EventBus.getDefault().post(new ClearProgressEvent());
        // Posted after ClearProgressEvent; its reply, still type 2 for surah 20, shows the player
        // kept playing.
        EventBus.getDefault().post(new PlayerStateRequestEvent());
        waitFor(() -> last(PlaybackStateChangedEvent.class) != null);
        assertEquals(2, last(PlaybackStateChangedEvent.class).type);
        assertEquals("20", last(PlaybackStateChangedEvent.class).surahNumber);
        long progressUpdates = count(CountNameHolder.class);
        // Sleeps in real time and then idles, so any update posted from another thread meanwhile
        // is counted; after the clear, the count must not grow.
        Thread.sleep(1200);
        idle();
        assertEquals(progressUpdates, count(CountNameHolder.class));
    }

    @Test
    public void aSpeedOrColourRefreshReachesThePlayerAndTheNotification() throws Exception {
        play("4", "An-Nisa'");
        // Speed and colour are stored before the event that makes the service read them again.
        prefs().edit().putFloat(AppPreferences.SPEED, 2f).putInt(AppPreferences.LINE_COLOR, 0xFF732A2A).commit();
        EventBus.getDefault().post(new RefreshColorEvent());
        // The loop ends once 10 ms of clock moves the position by exactly 20 ms, the effect of
        // speed 2.
        waitFor(() -> {
            long position = exoPlayer().getCurrentPosition();
            advance(10);
            return exoPlayer().getCurrentPosition() - position == 20;
        });

        deliver(new Intent(app, ForegroundService.class).setAction(ACTION + "REFRESH_COLOR"));
        ColorDrawable background = (ColorDrawable) notificationView().findViewById(R.id.main).getBackground();
        // The notification background is the stored colour brightened by 0.07 in HSV value.
        assertEquals(ColorUtils.adjustBrightness(0xFF732A2A, 0.07f), background.getColor());
    }

    @Test
    public void aStopRequestStopsTheServiceOnlyWhenIdle() throws Exception {
        play("5", "Al-Ma'idah");
        EventBus.getDefault().post(new StopServiceEvent());
        EventBus.getDefault().post(new PlayerStateRequestEvent());
        // Two reports: one from play and the reply to the request posted after the stop. The stop
        // is checked only once that reply arrives.
        waitFor(() -> count(PlaybackStateChangedEvent.class) == 2);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        EventBus.getDefault().post(new PauseEvent());
        waitFor(() -> !isPlaying("5"));
        EventBus.getDefault().post(new StopServiceEvent());
        // Once paused, the same stop request ends the service.
        waitFor(this::stopped);
    }

    @Test
    public void audioFocusDucksPausesResumesAndStops() throws Exception {
        play("6", "Al-An'am");
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the service gave with its focus request; calling it directly plays the
        // system's part.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Checked before any idle, so ducking lowers the volume to 0.1 inside the callback while
        // playback goes on.
        assertEquals(0.1f, exoPlayer().getVolume(), 0f);
        idle();
        assertTrue(isPlaying("6"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> !isPlaying("6"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> isPlaying("6"));
        // Regaining focus resumes playback at full volume.
        assertEquals(1f, exoPlayer().getVolume(), 0f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss stops the service outright.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
