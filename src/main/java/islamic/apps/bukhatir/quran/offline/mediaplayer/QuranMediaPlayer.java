/*
 * Plays one surah at a time from an in-memory byte array through an ExoPlayer built for a
 * ForegroundService, and exchanges commands and progress with the app over the default EventBus.
 * loadAndPlay tears down any old player, builds a new one and a media source over the bytes, and
 * posts duration and loading events. playSurah loads directly, while playNext and playRandomSurah
 * pick a number, rebuild the player and hand off to service.startPlayback. A player listener keeps
 * the playing flag current and chooses repeat, shuffle or the next surah when a track ends. A
 * one-second scheduled ticker posts sticky positions, audio focus callbacks duck, pause, resume or
 * end the service, and stop unregisters the instance from the bus.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.adapter.SurahAdapter;
import islamic.apps.bukhatir.quran.offline.model.Sura;
import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;

public class QuranMediaPlayer implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Static, so one generator is created lazily and shared by every instance.
     */
    private static Random random;
    /**
     * Loaded on the first next or random pick and indexed by surah number minus one.
     */
    private List<Sura> surahs;

    private SimpleExoPlayer player;
    /**
     * Kept as text and parsed with Integer.parseInt wherever arithmetic or indexing is needed, so
     * it must hold a number from 1 to 114.
     */
    private String surahNumber;
    private ForegroundService service;
    private String sourceName;
    /**
     * Written only by the player listener: true when playWhenReady is set and the player is READY,
     * so it is false while buffering, paused or ended. Most guards read it.
     */
    private boolean playing;
    /**
     * Taken from SurahAdapter.surahDurations, not from the player.
     */
    private int currentTrackDuration;
    /**
     * Set when focus is lost briefly during playback, and gates the resume on focus gain.
     */
    private boolean hasTransientFocus;
    private ScheduledExecutorService progressExecutor;
    private Runnable progressTicker;
    /**
     * Changed by pause, resume, restart and resetPlayer. The listener never updates it.
     */
    private PlaybackState state;

    public QuranMediaPlayer(ForegroundService service) {
        this.service = service;
        // Registration comes first, so the @Subscribe handlers below are live as soon as the
        // instance exists.
        EventBus.getDefault().register(this);

        // The instance is discarded; the static AppPreferences reads in createPlayer and playNext
        // come after this construction.
        new AppPreferences(service);

        createPlayer();
        state = PlaybackState.INITIALIZED;

        // Focus is requested before any surah is loaded, so focus callbacks can arrive while
        // sourceName is still unset.
        requestAudioFocus();
    }


    /**
     * Shuts the timer down if one was started. Passing true posts a zero position so the progress
     * UI resets.
     */
    private void stopProgressTimer(boolean hidePB) {
        try {
            // Clearing progressTicker matters because startProgressUpdates only schedules when the
            // ticker is null. Leaving it set would stop later calls from scheduling again on the
            // new executor.
            if (progressExecutor != null) progressExecutor.shutdownNow();
            progressExecutor = null;
            progressTicker = null;
            if (hidePB) {
                // Sticky, so a screen that subscribes later still sees position 0 with the current
                // duration.
                EventBus.getDefault().postSticky(new CountNameHolder(currentTrackDuration, 0, surahNumber));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Passes the same listener used in requestAudioFocus, which is what ties the release
            // to that request.
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Each call replaces the player field without releasing it, so callers release or drop the old
     * instance first.
     */
    private void createPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(service);

        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Recomputed on every state change, so a STATE_ENDED report also clears playing
                // before playNext runs.
                playing = playWhenReady && playbackState == Player.STATE_READY;
                if (playbackState == Player.STATE_ENDED) {
                    // Because playing is already false here, the repeat branch's call to resume
                    // passes its guard and replays from the start.
                    playNext();
                }
            }
        });

        // Speed belongs to each player instance, so every new player reapplies the saved
        // multiplier.
        applyPlaybackSpeed();
    }

    private void playNext() {
        try {
            // Repeat wins over shuffle, and shuffle wins over playing in order.
            if (AppPreferences.isOnRepeat()) {
                resume();
            } else if (AppPreferences.isOnShuffle()) {
                playRandomSurah();
            } else {
                // 114 is the last number, so sequential play ends here: the progress UI resets and
                // COMPLETED is posted instead of advancing.
                if (Integer.parseInt(surahNumber) == 114) {
                    stopProgressTimer(true);
                    EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.COMPLETED, surahNumber));
                } else {
                    // For example "36" becomes "37".
                    surahNumber = String.valueOf(Integer.parseInt(surahNumber) + 1);
                    // Rebuilds a fresh, empty player before the service is asked to start the next
                    // surah.
                    resetPlayer();

                    if (surahs == null) {
                        surahs = new SuraNameLoader(service).load();
                    }
                    // Surah 37 reads list element 36.
                    String suraName = surahs.get(Integer.parseInt(surahNumber) - 1).getName();

                    service.startPlayback(surahNumber, suraName);
                    EventBus.getDefault().post(new TextHolder(surahNumber));
                }
            }
        } catch (Exception e) {
        }
    }

    private void resetPlayer() {
        try {
            // stop is only called while playing; release always follows, and the field is cleared
            // even if either call throws.
            if (playing) {
                player.stop();
            }
            player.release();
            player = null;
        } catch (Exception e) {
            player = null;
        }

        createPlayer();
        // The new player has no media until something loads it.
        state = PlaybackState.INITIALIZED;
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Requests long-term focus on the music stream, with this object receiving the
            // changes.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * The executor and ticker are created once and reused. The ticker is scheduled when it is
     * created, so a second call while running adds no second schedule.
     */
    private void startProgressUpdates() {
        if (progressExecutor == null)
            progressExecutor = Executors.newSingleThreadScheduledExecutor();
        if (progressTicker == null) {
            progressTicker = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Ticks keep firing while paused but post nothing until playing is true
                        // again.
                        if (player != null && playing) {
                            int currentPosition = (int) player.getCurrentPosition();
                            EventBus.getDefault().postSticky(new CountNameHolder(currentTrackDuration, currentPosition, surahNumber));
                        }
                    } catch (Exception e) {

                    }
                }
            };
            // Runs at once, then every 1000 ms on the executor's single thread.
            progressExecutor.scheduleAtFixedRate(progressTicker, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public PlaybackState getState() {
        return state;
    }

    /**
     * Releases any current player, then builds a new one from bytes held in memory. surahNumber
     * must already be set, because the track duration lookup indexes by it. sr is kept so restart
     * and focus regain can reload the same key.
     */
    public void loadAndPlay(String sr) {

        sourceName = sr;
        // Tells the UI a load has started before the old player is torn down.
        EventBus.getDefault().post(new LoadingEvent(true));

        try {
            // Same teardown as releasePlayer: stop only while playing, then release and clear.
            if (player != null) {
                if (playing) {
                    player.stop();
                }
                player.release();
                player = null;

            }
        } catch (Exception e) {
            try {
                player = null;
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

        }

        try {
            // The new player is built before the bytes are fetched, so a failure below leaves a
            // player with no media.
            createPlayer();

            // The whole track for key sr arrives as one byte array, built from the service
            // context, sr and FloatingSearchView.getSelectedColor().
            byte[] decryptedBytes = com.arlib.floatingsearchview.a.a.d_2.a(service, sr, FloatingSearchView.getSelectedColor());

            final ByteArrayDataSource dataSource = new ByteArrayDataSource(decryptedBytes);

            // The URI only labels the DataSpec and media source; every read goes to dataSource
            // through the factory below.
            Uri dummyUri = new ByteArrayUriBuilder().toUri(decryptedBytes);
            DataSpec dataSpec = new DataSpec(dummyUri);

            try {
                // The source is opened up front; an IOException is printed and preparation still
                // goes ahead.
                dataSource.open(dataSpec);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // feed the data source..
            DataSource.Factory dsFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return dataSource;
                }
            };

            // Constant-bitrate seeking lets the extractor seek in files without a seek table; the
            // handler and listener are null, so no media source events are reported.
            ExtractorMediaSource audioSource =
                    new ExtractorMediaSource(
                            dummyUri,
                            dsFactory,
                            new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true),
                            null,
                            null
                    );

            player.prepare(audioSource);
            // Playback starts as soon as the player is ready; the listener then sets playing.
            player.setPlayWhenReady(true);

            // Requires surahNumber to be set, so "2" reads element 1. A null or non-numeric value
            // throws here, after the player is already prepared, and the outer catch skips the
            // events that follow.
            currentTrackDuration = SurahAdapter.surahDurations.get(Integer.parseInt(surahNumber) - 1);
            EventBus.getDefault().postSticky(new TimestampHolder(currentTrackDuration));

            postProgress();


            // end the loading state now and once more after a second
            EventBus.getDefault().post(new LoadingEvent(false));
            // A second LoadingEvent(false) goes out on the main looper one second later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LoadingEvent(false));
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts only the duration and surah number as a sticky event, with no position, and does
     * nothing without a player.
     */
    public void postProgress() {
        if (player == null) return;
        try {
            EventBus.getDefault().postSticky(new CodeMessageHolder(currentTrackDuration, surahNumber));
        } catch (Exception e) {
        }
    }

    /**
     * For "7" this releases the current player, loads "mp3/007.mp3" and posts NEXT. state is left
     * as it was.
     */
    public void playSurah(String surahStr) {

        releasePlayer();

        // Must be set before loadAndPlay, whose duration lookup indexes by it.
        surahNumber = surahStr;

        String nsNumber = PlayerUtils.padTrackNumber(surahStr);
        String key = "mp3/" + nsNumber + ".mp3";
        loadAndPlay(key);

        EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.NEXT, surahStr));
    }

    public void setSurahNumber(String surahNumber) {
        this.surahNumber = surahNumber;
    }

    public boolean isPlaying() {
        try {
            return playing;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only acts while playing. Any failure falls through to stop(), which ends this instance's bus
     * subscription.
     */
    public void pause() {
        if (player == null) return;
        try {
            if (playing) {
                // Clearing playWhenReady makes the listener set playing to false.
                player.setPlayWhenReady(false);
                EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.PAUSED, surahNumber));

                state = PlaybackState.PAUSED;
            }
        } catch (Exception e) {
            stop();
        }

    }

    /**
     * Seeks to 0 before playing, so resuming restarts the current track from the beginning. It
     * also restarts the progress ticker.
     */
    public void resume() {
        if (player == null) return;
        try {
            if (!playing) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
                startProgressUpdates();
                EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.PLAYING, surahNumber));

                state = PlaybackState.PLAYING;
            }
        } catch (Exception e) {
        }
    }

    public void playRandomSurah() {
        if (random == null) {
            random = new Random();
        }

        // nextInt(114) gives 0 to 113, so surahs 1 to 114 can be picked, including the one just
        // played.
        int randomNo = random.nextInt(114) + 1;
        surahNumber = String.valueOf(randomNo);
        // The player is rebuilt empty, and the service starts the chosen surah.
        resetPlayer();

        if (surahs == null) {
            surahs = new SuraNameLoader(service).load();
        }
        String suraName = surahs.get(randomNo - 1).getName();

        service.startPlayback(surahNumber, suraName);
        EventBus.getDefault().post(new TextHolder(surahNumber));
    }

    /**
     * Terminal for this instance. It stops the progress timer, gives up audio focus and
     * unsubscribes from the bus, also when the player was already released.
     */
    public void stop() {
        try {
            if (player != null) player.release();
            player = null;
        } catch (Exception e) {
        }

        stopProgressTimer(false);
        abandonAudioFocus();

        // COMPLETED is posted before unregistering.
        EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.COMPLETED, surahNumber));

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getPlayerState(PlayerStateRequestEvent playerStateReq) {
        EventBus.getDefault().post(new PlaybackStateChangedEvent(2, surahNumber));
    }

    public void restart() {

        // Does nothing without a player.
        if (player == null) return;

        try {
            player.release();
        } catch (Exception e) {
        }

        // reload the last loaded file
        loadAndPlay(sourceName);

        // Runs after the reload, so the ticker is cancelled and the position shows 0. Ticks resume
        // only after a later resume or ProgressUpdateRequestEvent.
        stopProgressTimer(true);
        EventBus.getDefault().post(new PlayerStateEvent(PlaybackState.INITIALIZED, surahNumber));
        state = PlaybackState.INITIALIZED;
    }

    /**
     * Unlike resetPlayer, no new player is created and state is not changed. The field is null
     * afterwards even if stop or release throws.
     */
    public void releasePlayer() {
        if (player == null) return;
        try {
            if (playing) {
                player.stop();
            }
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    /**
     * Requires a non-null player; the multiplier is reread from AppPreferences on each call.
     */
    public void applyPlaybackSpeed() {
        PlaybackParameters playbackParameters = new PlaybackParameters(AppPreferences.getSpeedMultiplier());
        player.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Ducks to a tenth of full volume and marks the loss as transient only if audio was
            // playing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lower the volume, keep playing
                try {
                    if (playing) {
                        player.setVolume(0.1f);// reduce volume
                        hasTransientFocus = true;
                    } else {
                        hasTransientFocus = false;
                    }
                } catch (Exception e) {
                }
                break;
            // Pauses and marks the loss as transient only if audio was playing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback and set focus as transient
                try {
                    if (playing) {
                        pause();
                        hasTransientFocus = true;
                    } else {
                        hasTransientFocus = false;
                    }
                } catch (Exception e) {
                }
                break;
            // Acts only after a transient loss. If the player was released meanwhile, the last key
            // is reloaded, then playback resumes from 0 at full volume.
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback, restore volume
                try {
                    if (hasTransientFocus) {
                        if (player == null) {
                            loadAndPlay(sourceName);// restart
                        }
                        resume();
                        player.setVolume(1.0f);
                    }
                } catch (Exception e) {
                }
                break;
            // Releases the player, then takes the service out of the foreground and stops it.
            case AudioManager.AUDIOFOCUS_LOSS:
                //   Loss of audio focus for an unknown amount of time
                try {
                    if (playing) {
                        player.stop();
                    }
                    player.release();
                    player = null;
                } catch (Exception e) {
                }
                service.stopForeground(true);
                service.stopSelf();

                break;
            default:
                // Any other focus code clears the transient flag, so a later gain does nothing.
                hasTransientFocus = false;
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PauseEvent audioNoisyEvent) {
        pause();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RestartEvent event) {
        restart();
    }

    /**
     * Seeks to the posted value in milliseconds, but only while playing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(IntHolder intHolder) {
        try {
            if (player == null) return;
            if (playing) {
                player.seekTo(intHolder.value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlaybackStartedEvent playbackStartedEvent) {
        resume();
    }

    /**
     * Starts or keeps the ticker, which starts a new schedule only if the ticker was cleared.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ProgressUpdateRequestEvent progressUpdateRequestEvent) {
        startProgressUpdates();
    }

    /**
     * Cancels the ticker without posting a reset position.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ClearProgressEvent clearProgressEvent) {
        stopProgressTimer(false);
    }

    /**
     * Rereads the speed multiplier whenever a RefreshColorEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlaybackSpeedEvent(RefreshColorEvent rcEvent) {
        try {
            applyPlaybackSpeed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The values are posted in PlayerStateEvent and kept in the state field.
     */
    enum PlaybackState {PLAYING, PAUSED, COMPLETED, NEXT, PREV, INITIALIZED}


}
