package app.classify;

public abstract class Learner {

    /** Calculates the score for the given features. */
    public abstract double score(double[] features);

    /**
     * Maps any real score into 0..1; 0 gives 0.5.
     */
    public double sigmoid(double x) { return 1 / (1 + Math.exp(-x)); }

}
