package islamic.apps.bukhatir.quran.offline.mediaplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import islamic.apps.bukhatir.quran.offline.QuranActivity;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

/** Starts the app as its host would, and records every event on the bus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The prefix of every service action; a command such as "startforeground" is appended to it.
     */
    static final String ACTION = "islamic.apps.salah.bukhatir.quran.offline.service.perform.";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because events from the service's own threads are added while the test thread
     * streams over the list.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    QuranActivity activity;
    ServiceController<ForegroundService> service;

    @Before
    public void resetBus() throws Exception {
        // Clears the static default bus so each test starts without subscribers left behind by
        // earlier tests' activities and services.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().register(this);
    }

    /** Ends the service, so that its player's threads post no more. */
    @After
    public void stopService() {
        // service stays null in tests that never delivered an intent.
        if (service != null) service.destroy();
    }

    /**
     * An Object parameter receives every event type. The default posting mode runs this on the
     * poster's thread, so events from other threads arrive without idling.
     */
    @Subscribe
    public void record(Object event) {
        events.add(event);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE on the same file AppPreferences opens, so writes here are what
        // the app reads.
        return app.getSharedPreferences("quran_preferences", 0);
    }

    QuranActivity startActivity() {
        activity = Robolectric.setupActivity(QuranActivity.class);
        idle();
        return activity;
    }

    /** Runs what is due on the main looper and lets a layout pass run, with no time passing. */
    void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(getMainLooper()).idle();
    }

    void advance(long millis) {
        // Moves the clock forward and runs delayed tasks that fall due within millis.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles, checks, then sleeps 10 ms so other threads can post. It fails after
        // 1000 rounds.
        for (int i = 0; idleAndCheck(condition); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
        }
    }

    private boolean idleAndCheck(BooleanSupplier condition) {
        idle();
        // True while the condition does not hold, which keeps the loop going.
        return !condition.getAsBoolean();
    }

    View row(int position) {
        return ((ViewGroup) activity.recyclerView.getChildAt(0)).getChildAt(position);
    }

    static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }

    /** The text of one of the player bar's labels. */
    String barText(int id) {
        return text(activity.getWindow().getDecorView(), id).toString();
    }

    /** Taps the row at position, as a person would. */
    void tap(int position) {
        // Clicks the row's layout, which is also the view whose background the tests read.
        row(position).findViewById(R.id.eelativeLayout).performClick();
    }

    /** The next service intent that the app started, waiting for it. */
    Intent nextStarted() throws InterruptedException {
        // The peek leaves the intent queued, and getNextStartedService then removes it, so the
        // next call sees the following start.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    static Intent command(String action, String surahNumber, String surahName) {
        return new Intent(RuntimeEnvironment.getApplication(), ForegroundService.class).setAction(ACTION + action)
                .putExtra("SURAH_KEY", surahNumber).putExtra("DISPLAY_KEY", surahName);
    }

    /**
     * The host's part: creates the service for the first intent and hands it each intent, leaving
     * the main looper to the test (ServiceController.startCommand would idle it).
     */
    ForegroundService deliver(Intent intent) {
        if (service == null) {
            // Created only for the first intent; later intents reach the same instance, as with a
            // running service.
            service = Robolectric.buildService(ForegroundService.class, intent).create();
        }
        // Every intent is delivered with flags 0 and start id 1.
        service.get().onStartCommand(intent, 0, 1);
        return service.get();
    }

    /**
     * Hands the service a start that it loads on its network thread, and lets that thread finish
     * (its last act reports the surah as playing) before the main looper runs on, as on a device,
     * where the player gets ready later than that.
     */
    void load(Intent intent) throws InterruptedException {
        String surahNumber = intent.getStringExtra("SURAH_KEY");
        // Counted before delivering, so only a new report ends the wait below.
        long reports = playingReports(surahNumber);
        deliver(intent);
        // Spins without idling the main looper; the report is recorded on the network thread
        // itself.
        for (int i = 0; playingReports(surahNumber) == reports; i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
        }
        waitFor(() -> isPlaying(surahNumber));
    }

    private long playingReports(String surahNumber) {
        // Type 2 is playing, 1 paused and 0 stopped, as the tests assert.
        return events.stream().filter(e -> e instanceof PlaybackStateChangedEvent && ((PlaybackStateChangedEvent) e).type == 2
                && surahNumber.equals(((PlaybackStateChangedEvent) e).surahNumber)).count();
    }

    void play(String surahNumber, String surahName) throws InterruptedException {
        load(command("startforeground", surahNumber, surahName));
    }

    /** Waits until the service plays the surah and has reported so. */
    void waitUntilPlaying(String surahNumber) throws InterruptedException {
        waitFor(() -> isPlaying(surahNumber) && playingReports(surahNumber) > 0);
    }

    boolean isPlaying(String surahNumber) {
        // Reads private fields by name. Renaming "player" or "surahNumber" in the app breaks these
        // helpers at run time.
        QuranMediaPlayer player = field(service.get(), "player");
        return player.isPlaying() && surahNumber.equals(field(player, "surahNumber"));
    }

    SimpleExoPlayer exoPlayer() {
        // The service's player is a QuranMediaPlayer, whose own "player" field holds the
        // SimpleExoPlayer.
        return field(field(service.get(), "player"), "player");
    }

    long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    <T> T last(Class<T> type) {
        // Searches from the end, so this returns the most recent matching event.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    boolean hasState(QuranMediaPlayer.PlaybackState state, String surahNumber) {
        return events.stream().anyMatch(e -> e instanceof PlayerStateEvent
                && ((PlayerStateEvent) e).state == state && surahNumber.equals(((PlayerStateEvent) e).surahNumber));
    }

    /** The notification's small view as the system would show it. */
    View notificationView() {
        // Inflates the notification's RemoteViews afresh on every call. Clicks on the result fire
        // its pending intents.
        return shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // Looks only at the runtime class, so a field declared in a superclass is not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Rethrown as an AssertionError, so a missing field fails the test instead of
            // erroring.
            throw new AssertionError(e);
        }
    }
}
