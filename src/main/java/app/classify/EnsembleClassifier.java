/*
 * Loads a one-vs-rest classifier from JSON and scores feature vectors with it. The JSON object
 * holds a score, a feature-name list and one learner per class name, and its nested parts are
 * themselves JSON strings that are parsed again. Each class's learner scores the same vector, and
 * the class names are ranked by those scores. Callers build the vector in the order of
 * getFeatures().
 */
package app.classify;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;

public class EnsembleClassifier {

    Map<String, Learner> learners;
    double score;
    String[] features;
    String[] classes;
    Map<String, Object> metadata = new HashMap<>();

    public EnsembleClassifier(String json) { load(json); }

    public void load(String json) {
        Gson gson = new Gson();
        // Top-level entries are treated as strings: "features", "learners", "extra" and "data" are
        // each passed back into Gson as JSON text.
        Map<String, String> data = gson.fromJson(json, new HashMap<String, String>().getClass());
        score = Double.valueOf(data.get("score"));

        ArrayList<String> featuresList = new ArrayList<>();
        featuresList = gson.fromJson(data.get("features"), featuresList.getClass());
        features = ListUtils.toStringArray(featuresList);

        if (data.containsKey("extra")) {
            metadata = gson.fromJson(data.get("extra"), metadata.getClass());
        }

        Map<String, String> learnersData = gson.fromJson(data.get("learners"), new HashMap<String, String>().getClass());
        classes = new String[learnersData.size()];
        learners = new HashMap<>();

        classes = ListUtils.toList(learnersData.keySet()).toArray(new String[learnersData.size()]);

        for(int i = 0; i < classes.length; i++) {
            String key = classes[i];
            String learner = learnersData.get(key);
            learners.put(key, new LogisticLearner(learner));
        }

        // Runs after "extra", so when both keys exist "data" replaces the metadata read from
        // "extra".
        if (data.containsKey("data")) {
            metadata = gson.fromJson(data.get("data"), metadata.getClass());
        }
    }

    public Map<String, Object> getMetadata() { return metadata; }
    public String[] getFeatures() { return features; }

    /** Returns the name of the class that was guessed for the given features and its confidence score (always between 0 and 1). */
    public Pair<String, Double> predict(double[] features) {
        // Starting at 0 with an empty name means that with no learners, or no score above 0, the
        // result is ("", 0.0).
        double highest = 0;
        String clazz = "";

        for(String key : learners.keySet()) {
            // x = [features...]
            // y = weight * x + b
            Learner learner = learners.get(key);
            double value = learner.score(features);

            // Strict comparison keeps the first of tied scores, and which one is first follows
            // HashMap order, which is unspecified.
            if (value > highest) {
                highest = value;
                clazz = key;
            }
        }

        return new Pair<>(clazz, highest);
    }

    /** Returns up to the given amount of class-names with their scores (between 0 and 1) for the given features, highest first. */
    public List<Pair<String, Double>> predictTop(double[] features, int amount) {
        List<Pair<String, Double>> pairs = new ArrayList<>();

        for(String key : learners.keySet()) {
            Learner learner = learners.get(key);
            double value = learner.score(features);
            pairs.add(new Pair<>(key, value));
        }

        // Negating compareTo sorts descending; for example, scores a=0.2, b=0.9, c=0.5 give b, c,
        // a.
        Collections.sort(pairs, new Comparator<Pair<String, Double>>() {
            @Override
            public int compare(Pair<String, Double> a, Pair<String, Double> b) { return -a.second.compareTo(b.second); }
        });

        // Returns a view of the sorted list. A negative amount makes subList throw, and an amount
        // of 2 with the example above gives b and c.
        return pairs.subList(0, Math.min(amount, pairs.size()));
    }

}
