/*
 * Scores a feature vector with a logistic model read from JSON. It does this by applying the
 * sigmoid to the dot product of the weights and the features, so each score lies in the range 0 to
 * 1.
 */
package app.classify;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogisticLearner extends Learner {

    Double[] weights;
    double threshold;
    boolean preprocess;
    String preprocessMethod = "";

    public LogisticLearner(String json) { loadFromJson(json); }

    @Override
    public double score(double[] features) {
        // When there is exactly one more weight than features, 1 is prepended so weights[0] acts
        // as the intercept; for example, features [x1, x2] become [1, x1, x2].
        if (weights.length - features.length == 1) {

            // A bias input should be added.
            double[] biased = new double[features.length + 1];
            biased[0] = 1;
            for(int i = 1; i < biased.length; i++) { biased[i] = features[i - 1]; }

            features = biased;
        }

        return weightedSum(features);
    }

    public void loadFromJson(String json) {
        Gson gson = new Gson();
        Map<String, String> model = gson.fromJson(json, new HashMap<String, String>().getClass());
        threshold = Double.valueOf(model.get("threshold"));
        List<Double> weights = gson.fromJson(model.get("weights"), new ArrayList<Double>().getClass());
        this.weights = weights.toArray(new Double[weights.size()]);

        preprocessMethod = model.get("preprocess_method");
        preprocess = Boolean.valueOf(model.get("preprocess"));
    }

    public double weightedSum(double[] features) {
        double sum = 0;
        // Loops over the feature count, so there must be at least as many weights as features or
        // indexing fails; a sum of 0 yields 0.5.
        for(int i = 0; i < features.length; i++) {
            sum += weights[i] * features[i];
        }
        return sigmoid(sum);
    }

}
