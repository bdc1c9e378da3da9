/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (no reachable registry serves ExoPlayer 2). It has no
 * audio output (the device is not rebuilt); the rest is real: prepare reads the whole source and
 * takes its duration, and a position clock on SystemClock.elapsedRealtime, scaled by the speed,
 * runs while playWhenReady is set and the player is ready, up to STATE_ENDED at the duration.
 * Listeners are called on the looper of the thread that built the player, or on the main looper
 * where that thread has none, never inline in the caller.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    // The position at clockStartMs, an elapsedRealtime reading
    private long positionMs;
    private long clockStartMs;
    private float speed = 1f;
    private float volume = 1f;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Source bytes with no MPEG audio frame header, or that can't be read, leave it IDLE. */
    public synchronized void prepare(ExtractorMediaSource source) {
        long duration;
        try {
            duration = source.readDurationMs();
        } catch (IOException e) {
            duration = -1;
        }
        // A source with no frame header stays IDLE with no report, where ExoPlayer would report an
        // error.
        if (duration < 0) return;
        durationMs = duration;
        positionMs = 0;
        clockStartMs = SystemClock.elapsedRealtime();
        // This goes from IDLE straight to READY within the call, unlike ExoPlayer, which prepares
        // on its own thread and reports BUFFERING first.
        setState(STATE_READY);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        holdPosition();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
        scheduleEnd();
    }

    public synchronized long getCurrentPosition() {
        if (!isRunning()) return positionMs;
        long elapsed = SystemClock.elapsedRealtime() - clockStartMs;
        return Math.min(durationMs, positionMs + (long) (elapsed * speed));
    }

    /** A seek after the end makes the player ready again, as in ExoPlayer. */
    public synchronized void seekTo(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, durationMs));
        clockStartMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public synchronized void setPlaybackParameters(PlaybackParameters parameters) {
        holdPosition();
        speed = parameters.speed;
        scheduleEnd();
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized void stop() {
        holdPosition();
        setState(STATE_IDLE);
    }

    /** No listener is called after this. */
    public synchronized void release() {
        handler.removeCallbacks(endCheck);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        playbackState = state;
        notifyListeners();
        scheduleEnd();
    }

    private void notifyListeners() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (isRunning()) {
            handler.postDelayed(endCheck, (long) Math.ceil((durationMs - getCurrentPosition()) / speed));
        }
    }

    private synchronized void checkEnded() {
        if (isRunning() && getCurrentPosition() >= durationMs) {
            positionMs = durationMs;
            setState(STATE_ENDED);
        } else {
            scheduleEnd();
        }
    }
}
