package app.classify;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class KeywordExtractor {

    /** Extracts features from the given text with the given classifier and then returns a map of keywords that exist in the given text. */
    public static Map<String, String> extractKeywords(EnsembleClassifier classifier, String text) {
        return matchKeywords(classifier, text, false, null);
    }

    /** Classifies each phrase (or each of its words if acceptSingleWords is set) of the given text and maps the matched class names and any lookup keys listing the word to that word. */
    public static Map<String, String> matchKeywords(EnsembleClassifier classifier, String text, boolean acceptSingleWords, Map<String, String[]> lookupWords) {
        // Lower-casing first keeps phrases consistent with the lower-case features the window
        // expects.
        List<String> texts = TextUtils.splitSentences(text.toLowerCase());
        Map<String, String> values = new HashMap<>();

        for (String t : texts) {
            List<String> phrases = TextUtils.getPhrases(t);

            for (String phrase : phrases) {
                // Splitting on non-word runs turns each phrase into its words; otherwise the whole
                // phrase is scored as one token.
                String[] words = acceptSingleWords ? phrase.split("[^\\w]+") : new String[]{phrase};

                for(String word : words) {
                    List<String> features = ListUtils.asList(classifier.getFeatures());
                    Map<String, Object> model = classifier.getMetadata();
                    // The metadata must hold a numeric "radius"; Gson parses JSON numbers as
                    // Double, hence the cast.
                    int radius = ((Double) model.get("radius")).intValue();
                    // Features are taken from the window around the word in its sentence, not the
                    // whole text.
                    Pair<String, Double> result = classifier.predict(ListUtils.toDoubleArray(TextUtils.windowFeatures(t, word, features, radius)));

                    if (result.second >= .5) {
                        // Only add matched words that pass the classification threshold.
                        values.put(result.first, word);
                    }

                    if (lookupWords != null) {
                        // Add the first lookup key that lists the word too.
                        for(String key : lookupWords.keySet()) {
                            // Key order follows the map's iteration order, so with several keys
                            // listing a word the chosen one depends on that map.
                            if (PathUtils.contains(lookupWords.get(key), word)) {
                                values.put(key, word);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return values;
    }

    public static List<Pair<String, Double>> topKeywords(EnsembleClassifier classifier, String text, int maxResults) {
        // Unlike matchKeywords this counts candidate occurrences over the whole text.
        double[] features = ListUtils.toDoubleArray(TextUtils.countFeatures(text, ListUtils.asList(classifier.getFeatures())));
        return classifier.predictTop(features, maxResults);
    }

}
