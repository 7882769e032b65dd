/*
 * Counts down on a main-thread Handler: runFor stores an absolute end time on the
 * elapsed-real-time clock and posts tick, which reports the time left and reposts itself until
 * none remains. pause turns the end time back into millisRemaining, resume hands that amount to
 * runFor, and cancel or finishing resets it to the full duration.
 */
package utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count-down timer like android.os.CountDownTimer that can also be paused and resumed: pause()
 * keeps the time left, resume() runs it out (a timer not started yet, or cancelled, runs its full
 * time). Callbacks arrive on the main thread.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long stopTimeInFuture;
    private long millisRemaining;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Recomputed from the clock each time, so a late tick reports the real time left.
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                millisRemaining = millisInFuture;
                onFinish();
            } else {
                onTick(millisLeft);
                // Waits one interval or the smaller remainder: with 1000 ms steps, a tick that
                // sees 400 ms left waits 400 ms, so onFinish lands near the end time.
                handler.postDelayed(this, Math.min(millisLeft, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts (or restarts) a full count-down.
     */
    public final synchronized CountDownTimer start() {
        return runFor(millisInFuture);
    }

    public final synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        millisRemaining = millisInFuture;
    }

    public final synchronized void pause() {
        if (running) {
            // Clamped at 0, so resuming a timer paused past its end time posts a tick that
            // finishes at once.
            millisRemaining = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
            handler.removeCallbacks(tick);
            running = false;
        }
    }

    public final synchronized void resume() {
        if (!running) {
            runFor(millisRemaining);
        }
    }

    public final boolean isRunning() {
        return running;
    }

    private CountDownTimer runFor(long millis) {
        // Drops any pending tick first, so calling start while running restarts the count rather
        // than running two loops.
        handler.removeCallbacks(tick);
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
        return this;
    }
}
