/*
 * Binds the player bar views (play button, seek bar, time labels, surah name, prev/next) to a
 * ForegroundService that does the actual playback. Taps are turned into start or stop intents
 * carrying the surah number and display name. The service reports back through greenrobot EventBus
 * events keyed by surah number, and handlers ignore events for any surah other than surahNumber.
 * The chosen surah and the last known end time are persisted in AppPreferences so a later
 * construction can restore them. The adapter's highlighted row and scroll position follow every
 * surah change.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.QuranActivity;
import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;
import islamic.apps.bukhatir.quran.offline.model.Sura;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackController {

    private final QuranActivity activity;
    private final SeekBar seekBar;
    private final ImageView playButton;
    private final TextView startTimeView;
    private final TextView suraNameView;
    private final ProgressBar progressBar;
    private final View nextButton;
    private final View prevButton;
    private final TextView endTimeView;
    private View maskView;
    /**
     * True from a user drag on the seek bar until the finger lifts. While set, progress events
     * move neither the bar nor the elapsed-time label.
     */
    private boolean isSeeking;
    /**
     * Holds the surah number of the most recent playback event and is written before each
     * handler's surah filter. startPlaybackService compares it with surahNumber to decide whether
     * the running service must be stopped first.
     */
    private volatile String lastEventKey;
    private String surahNumber;
    private String displayName;
    private boolean isPlaying;
    /**
     * Surah n sits at index n-1. The list is filled lazily, by the background load in the
     * constructor or synchronously by selectSura or playSura if it is still null.
     */
    private List<Sura> suras;
    private int playbackMode;

    private static final Animation spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private static final Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);

    static {
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);

        // The fade runs 500 ms in each direction and reverses forever, so the paused elapsed-time
        // label blinks on a one-second cycle.
        fadeAnimation.setDuration(500);
        fadeAnimation.setStartOffset(20);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(Animation.INFINITE);

        Color.parseColor("#ffffff");
        Color.parseColor("#EE6630");
    }

    public PlaybackController(QuranActivity activity,
                              View rootView,
                              String surahNumber,
                              String displayName) {
        this.activity = activity;
        this.surahNumber = surahNumber;
        this.displayName = displayName;

        isPlaying = false;

        maskView = rootView.findViewById(R.id.mask);
        nextButton = rootView.findViewById(R.id.next);
        prevButton = rootView.findViewById(R.id.prev);
        seekBar = rootView.findViewById(R.id.seekbar);
        startTimeView = rootView.findViewById(R.id.start_time); startTimeView.setText(PlayerUtils.formatTime(0));
        endTimeView = rootView.findViewById(R.id.end_time);
        suraNameView = rootView.findViewById(R.id.sura_plaing_name);
        playButton = rootView.findViewById(R.id.play);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Preloads the names off the main thread so later prev/next taps usually find them ready.
        // The null check skips the load if a handler already filled the list.
        AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (suras == null) {
                    suras = new SuraNameLoader(activity).load();
                }
            }
        });

        setupListeners();

        // Before the first play tap (which calls setExtracted), the end time gets a fixed
        // formatted value. An empty display name is also replaced by the first surah's name,
        // loaded synchronously here and saved.
        if (!AppPreferences.isExtracted()) {
            endTimeView.setText(PlayerUtils.formatTime(52020L));

            if (displayName.isEmpty()) {
                displayName = new SuraNameLoader(activity).load().get(0).getName();
                AppPreferences.setLastSurahName(displayName);
            }
        }

        // Otherwise the end time restored is the value onDurationEvent last saved.
        if (TextUtils.isEmpty(endTimeView.getText()))
            endTimeView.setText(AppPreferences.getLastSurahNameEndTime());

        suraNameView.setText(displayName);

        // Registration comes last because sticky subscribers receive stored events immediately,
        // and those handlers use the views and fields set above.
        EventBus.getDefault().register(this);
    }

    /** Selects a surah by number, stores it, and updates UI navigation. */
    private void selectSura(int surahNum) {
        if (this.suras == null) {
            this.suras = new SuraNameLoader(activity).load();
        }

        // The field is updated before the UI so later events for this surah pass the surahNumber
        // filters. For example, surahNum 3 reads suras.get(2) and scrolls to position 2.
        surahNumber = String.valueOf(surahNum);

        Sura sura = suras.get(surahNum - 1);

        AppPreferences.setLastSurahNumber(surahNumber);
        AppPreferences.setLastSurahName(sura.getName());
        displayName = sura.getName();
        suraNameView.setText(sura.getName());

        activity.surahAdapter.playingSurahNumber = surahNumber;
        activity.surahAdapter.notifyDataSetChanged();
        activity.scrollToSurah(surahNum-1);
    }

    /** Switches to the next/previous surah and updates UI navigation. */
    private void playSura(int surahNum) {
        if (this.suras == null) {
            this.suras = new SuraNameLoader(activity).load();
        }

        // Saving and the listener call run on the network executor using the parameter. The
        // highlight below uses the surahNumber field, which the prev/next handlers set to the same
        // value before calling.
        AppExecutors.runOnNetwork(() -> {
            Sura sura = suras.get(surahNum - 1);

            // Uses the surahNum parameter, not the surahNumber field, which a later prev/next tap
            // may already have changed.
            AppPreferences.setLastSurahNumber(String.valueOf(surahNum));
            AppPreferences.setLastSurahName(sura.getName());
            activity.surahListener.onSurahChanged(String.valueOf(surahNum), sura.getName());
        });

        activity.surahAdapter.playingSurahNumber = surahNumber;
        activity.surahAdapter.notifyDataSetChanged();
        activity.scrollToSurah(surahNum - 1);
    }

    /** Starts the foreground service with proper intent extras */
    private void startPlaybackService() {
        // If a service is running for a different surah than the last event reported, it is
        // stopped so the start intent launches fresh. For example, lastEventKey "5" with
        // surahNumber "6" triggers the stop. For the same surah, the intent goes to the running
        // service.
        if (PlayerUtils.isServiceRunning(activity)) {
            if (!surahNumber.equals(lastEventKey)) {
                //Stop the service before restarting with the new Surah Number.
                var i = new Intent(activity, ForegroundService.class);
                activity.stopService(i);
            }
        }

        var startIntent = new Intent(activity, ForegroundService.class);
        startIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.startforeground");
        startIntent.putExtra("SURAH_KEY", surahNumber);
        startIntent.putExtra("DISPLAY_KEY", displayName);
        startIntent.putExtra("PLAYBACK_KEY", playbackMode);

        suraNameView.setText(displayName);
        activity.startService(startIntent);
    }

    private void setupListeners() {

        playButton.setOnClickListener(v -> {
            AppPreferences.setExtracted();

            startPlaybackService();

            // The local flag flips at once; playback events later overwrite it with the state the
            // service reports.
            isPlaying = !isPlaying;

            // Adapter rows are 0-based, so surah "7" refreshes row 6.
            activity.surahAdapter.notifyItemChanged(Integer.parseInt(surahNumber) - 1);
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last user-dragged position across gestures. Programmatic setProgress calls
            // arrive with fromUser false and leave it unchanged.
            int lastValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lastValue = progress;
                    isSeeking = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the flag before posting lets progress events move the bar again. The
                // IntHolder carries the released position to whatever handles seeks.
                isSeeking = false;
                EventBus.getDefault().post(new IntHolder(lastValue));
            }
        });

        prevButton.setOnClickListener(view -> {
            int previous = Integer.parseInt(surahNumber);
            // Surah 1 has no previous, so the tap does nothing there. Otherwise "3" becomes 2, is
            // stored and is played.
            if (previous == 1) return;

            previous--;
            surahNumber = String.valueOf(previous);

            playSura(previous);
        });

        nextButton.setOnClickListener(view -> {
            int next = Integer.parseInt(surahNumber);
            // Next stops at 114; for example "113" advances to 114 and 114 stays put.
            if (next == 114) return;

            next++;
            surahNumber = String.valueOf(next);

            playSura(next);
        });
    }

    public void release() {
        // Unregistering first means this controller receives none of the events the stop request
        // may cause.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new StopServiceEvent());
    }

    public void startPlayback(String surahNumber, String displayName) {
        this.surahNumber = surahNumber;
        this.displayName = displayName;

        Intent startIntent = new Intent(activity, ForegroundService.class);
        startIntent.setAction("islamic.apps.salah.bukhatir.quran.offline.service.perform.startforeground");
        startIntent.putExtra("SURAH_KEY", this.surahNumber);
        startIntent.putExtra("DISPLAY_KEY", this.displayName);
        startIntent.putExtra("PLAYBACK_KEY", playbackMode);


        // Stopping with the same intent before starting makes the requested surah begin anew even
        // when the service is already running.
        activity.stopService(startIntent);

        // The reset is queued on the main looper, so it may run after startService returns. The
        // sticky zero timestamp reaches onDurationEvent, which shows and saves a zero end time
        // until the service posts the real duration.
        new Handler(Looper.getMainLooper()).post(() -> {
            EventBus.getDefault().postSticky(new TimestampHolder(0L));

            seekBar.setProgress(0);
            startTimeView.setText(PlayerUtils.formatTime(0L));

            startTimeView.clearAnimation();

            suraNameView.setText(this.displayName);
        });

        activity.startService(startIntent);
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getIsPlayingResponse(PlaybackStateChangedEvent event) {
        // The key is recorded for every event, including those for another surah that are then
        // ignored.
        lastEventKey = event.surahNumber;

        if (!event.surahNumber.equals(surahNumber))
            return;

        // For type 2 with the service alive, the bar is resynced from the latest sticky maximum
        // and position, which may have arrived before this event. Any exception there is swallowed
        // and leaves the bar as it was.
        if (PlayerUtils.isServiceRunning(activity) && event.type == 2) {
            isPlaying = true;
            playButton.setImageResource(R.drawable.pause);

            try {
                var codeMessageHolder = EventBus.getDefault().getStickyEvent(CodeMessageHolder.class);
                if (codeMessageHolder != null)
                    seekBar.setMax(codeMessageHolder.code);

                var progress = EventBus.getDefault().getStickyEvent(CountNameHolder.class);
                if (progress != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        seekBar.setProgress(progress.count, true);
                    } else
                        seekBar.setProgress(progress.count);

                    var time = PlayerUtils.formatTime(progress.count);
                    startTimeView.setText(time);
                }
            } catch (Exception e) {
                // Intentionally left blank (no logging, no UI action on exception)
            }
        } else if (event.type == 0) {
            // For type 0 the icon, flag and adapter row change at once, while the bar and elapsed
            // time are zeroed 200 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(0);
                    startTimeView.setText(PlayerUtils.formatTime(0L));
                }
            }, 200);

            isPlaying = false;
            activity.surahAdapter.notifyItemChanged(Integer.parseInt(surahNumber) - 1);
            playButton.setImageResource(R.drawable.play);
        } else {
            // Any other type clears only the flag, leaving the icon and bar untouched.
            isPlaying = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDurationEvent(TimestampHolder event) {
        // Saving the formatted duration lets the constructor show it on a later launch before any
        // new duration arrives.
        var time = PlayerUtils.formatTime(event.timestamp);

        endTimeView.setText(time);

        AppPreferences.setLastSurahNameEndTime(time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        try {
            // While loading, the mask and spinner replace the play button. Otherwise both are
            // removed from layout with GONE and the button returns.
            if (loadingEvent.loading) {
                maskView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CodeMessageHolder event) {
        // Here message carries the surah number and code the seek bar maximum. Only an event for
        // the current surah sets the range.
        lastEventKey = event.message;

        if (!event.message.equals(surahNumber))
            return;

        seekBar.setMax(event.code);
    }

    /**
     * MAIN_ORDERED queues each delivery on the main thread in posting order instead of running it
     * inside the poster's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onMessageEvent(CountNameHolder event) {
        try {
            lastEventKey = event.name;

            if (!event.name.equals(surahNumber))
                return;

            // Skipped during a drag so playback progress does not pull the thumb from under the
            // finger. The label shows the same count formatted as time.
            if (!isSeeking) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    seekBar.setProgress(event.count, true);
                else
                    seekBar.setProgress(event.count);

                var time = PlayerUtils.formatTime(event.count);
                startTimeView.setText(time);
            }
        }
        catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerStateEvent event) {
        lastEventKey = event.surahNumber;

        // NEXT and PREV are handled before the surah filter because they announce a new surah that
        // does not yet match surahNumber. selectSura then adopts it.
        if (event.state.equals(QuranMediaPlayer.PlaybackState.NEXT) ||
                event.state.equals(QuranMediaPlayer.PlaybackState.PREV)) {

            playButton.setImageResource(R.drawable.pause);
            startTimeView.clearAnimation();
            selectSura(Integer.parseInt(event.surahNumber));
            isPlaying = true;
            return;
        }

        if (!event.surahNumber.equals(surahNumber))
            return;

        // PLAYING and PAUSED break out to the row refresh below. COMPLETED refreshes and resets
        // inside its own case, and any other state only stops the blinking, with no refresh.
        switch (event.state) {
            case PLAYING:
                playButton.setImageResource(R.drawable.pause);
                startTimeView.clearAnimation();
                isPlaying = true;
                break;
            case PAUSED:
                playButton.setImageResource(R.drawable.play);
                startTimeView.startAnimation(fadeAnimation);
                isPlaying = false;
                break;
            case COMPLETED:
                playButton.setImageResource(R.drawable.play);
                startTimeView.clearAnimation();
                startTimeView.setText(PlayerUtils.formatTime(0L));
                isPlaying = false;
                activity.surahAdapter.notifyItemChanged(Integer.parseInt(surahNumber) - 1);
                seekBar.setProgress(0);
                return;
            default:
                startTimeView.clearAnimation();
                return;
        }
        activity.surahAdapter.notifyItemChanged(Integer.parseInt(surahNumber) - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayShuffledEvent(TextHolder event) {
        // The text is a 1-based surah number, stored before lookup; for example "10" reads
        // playlist index 9. The playlist is rebuilt on the main thread for each event, and its
        // title, not the suras list, supplies the display name.
        this.surahNumber = event.text;

        AppPreferences.setLastSurahNumber(surahNumber);

        int index = Integer.parseInt(event.text);
        ArrayList<SurahItem> playlist = new SuraNameLoader(activity).buildPlaylist();

        SurahItem item = playlist.get(index-1);

        AppPreferences.setLastSurahName(item.getTitle());
        displayName = item.getTitle();

        activity.surahAdapter.playingSurahNumber = event.text;
        activity.surahAdapter.notifyDataSetChanged();
        activity.scrollToSurah(index-1);
        suraNameView.setText(item.getTitle());
    }

}
