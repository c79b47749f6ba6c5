package app.util2;

import algebra.WorkingsBlock;

/**
 * Receives the workings of a background solve (SolverDispatcher.SolveTask); null when it could not be solved.
 */
public interface SolverCallback {
    void onSolved(WorkingsBlock workings);
}
