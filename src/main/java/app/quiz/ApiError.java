package app.quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.util2.AssetUtils;

/**
 * The dictionary's word store, read once from the asset app/gcont.txt: one entry a line, the word, a tab, then its
 * meaning. Words are kept upper-cased, as the callers look them up.
 */
public class ApiError {
    /**
     * A TreeMap, so getWords returns the words in sorted order.
     */
    final Map<String, String> meanings = new TreeMap<>();

    public ApiError() {
        String text = AssetUtils.readAssetTextDefault("app/gcont.txt");
        if (text == null) return;
        // Lines without a tab or starting with one are skipped; a repeated word keeps its last
        // meaning.
        for (String line : text.split("\r?\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) meanings.put(line.substring(0, tab).trim().toUpperCase(), line.substring(tab + 1).trim());
        }
    }

    public List<String> getWords() {
        return new ArrayList<>(meanings.keySet());
    }

    /** The words, as the dictionary screen suggests them. */
    public List<String> getSubjectNames() {
        return getWords();
    }

    /** The meaning of a word, or "" when the store has none. */
    public String getMeaning(String word) {
        // Trim and upper-case match the stored keys, so " cat" finds "CAT"; word must not be null.
        String meaning = meanings.get(word.trim().toUpperCase());
        return meaning == null ? "" : meaning;
    }

    /** Puts the word looked up into title and returns its meaning; notFound gives the message for a missing word. */
    public String lookupTerm(String term, boolean notFound, StringBuilder title) {
        String meaning = getMeaning(term);
        // title gets the term as typed, not normalized.
        title.append(term);
        return meaning.isEmpty() && notFound ? notFoundMessage(term) : meaning;
    }

    public static String notFoundMessage(String word) {
        return "Sorry, \"" + word + "\" is not in the dictionary.";
    }
}
