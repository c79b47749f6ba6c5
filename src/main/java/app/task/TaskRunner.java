/*
 * Contract for running a Task and returning the value it produces.
 */
package app.task;

public interface TaskRunner {
    public interface Task<T> {
        public T execute();
    }
    <T> T runTask(Task<T> task);

}
