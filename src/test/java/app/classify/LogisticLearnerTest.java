package app.classify;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogisticLearnerTest {

    @Test
    public void scoresWithLeadingBiasWhenModelHasOneMoreWeight() {
        // Two weights for one feature: the first is taken as the bias.
        LogisticLearner learner = new LogisticLearner(
                "{\"threshold\":\"0.5\",\"weights\":\"[-1.0, 2.0]\",\"preprocess\":\"false\"}");
        // bias -1 plus 2 * 0.5 = 0, the sigmoid's midpoint
        assertEquals(0.5, learner.score(new double[] {0.5}), 1e-9);
        // -1 + 2 × 1 = 1, so the score is sigmoid(1), about 0.731.
        assertEquals(1 / (1 + Math.exp(-1)), learner.score(new double[] {1.0}), 1e-9);
    }
}
