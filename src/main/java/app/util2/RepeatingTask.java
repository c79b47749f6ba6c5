package app.util2;

import android.os.Handler;

/**
 * Runs a task on the Handler of the thread that built it; the thread needs a Looper.
 */
public class RepeatingTask {

    Handler handler;

    Runnable task;

    int intervalMillis;

    boolean running = false;

    Runnable tick = null;

    /**
     * Run a task repeatedly after a particular interval of time.
     * Can be stopped and started easily.
     */
    public RepeatingTask(final Runnable task, int intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Bound to the constructing thread's Looper, so the task always runs on that thread.
        handler = new Handler();
        this.task = task;

        tick = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }

                // The first run comes one interval after start, not immediately.
                task.run();

                // Schedule next execution only if still running
                if (running) {
                    handler.postDelayed(tick, intervalMillis);
                }
            }
        };
    }

    private void  reschedule(){

        // Removing first stops repeated start() calls from stacking duplicate ticks.
        handler.removeCallbacks(tick);

        // A zero or negative interval never schedules, so the task would not run.
        if (running && intervalMillis > 0) {
            handler.postDelayed(tick, intervalMillis);
        }
    }

    public boolean isRunning() {

        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        reschedule();
    }

    /**
     * start running the task
     */
    public void start() {

        setRunning(true);
    }

    /** stop running the task */
    public void stop() {

        setRunning(false);
    }
}
