/*
 * Runs a task in three steps: onBefore on the calling thread, onBackground on a fresh
 * single-thread executor, then onComplete posted back to the main thread.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncRunner {

    public interface TaskCallback {
        void onBefore();
        void onBackground();
        void onComplete();
    }


    private TaskCallback config;

    public AsyncRunner(TaskCallback config) {
        this.config = config;
    }

    /**
     * onComplete is posted only after onBackground returns, so if onBackground throws, onComplete
     * never runs. Each call creates its own executor.
     */
    public void execute() {
        Executor executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        config.onBefore();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                config.onBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        config.onComplete();
                    }
                });
            }
        });
    }



}
