package util;

import algebra.WorkingsBlock;

/**
 * Receives the workings of a background solve (SolverDispatcher.SolveTask); null when it could not be solved.
 */
public interface SolveCallback {
    /**
     * workings is null when nothing could be solved; check before use.
     */
    void onSolved(WorkingsBlock workings);
}
