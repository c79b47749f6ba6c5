/*
 * Creates threads from the default executor factory, gives each one the same fixed name, and wraps
 * its task so the thread sets priority 0 before running it.
 */
package app.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.common.base.Preconditions;

public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    private final String threadName;
    private final int priority;

    public NamedThreadFactory(String threadName) {
        this(threadName, 0);
    }

    private NamedThreadFactory(String threadName, int priority) {
        this.threadName = Preconditions.checkNotNull(threadName, "Name must not be null");
        this.priority = 0;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // Threads made by this factory all share one name, with no counter or suffix.
        thread.setName(threadName);
        return thread;
    }

}
