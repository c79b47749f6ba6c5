package app.classify;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.RegexReplacer;

/**
 * <pre>
 *     Manipulates the given input texts with different text-manipulation techniques.
 * </pre>
 */
public class TextUtils {

    // Comma-separated list of stop words.
    private static String stopWords = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";

    public static List<String> getPhrases(String text) {
        List<String> sentences = splitSentences(text);
        // Builds one alternation: each stop word as a whole word with surrounding spaces, any run
        // of punctuation other than hyphen, apostrophe and comma, or a spaced dash.
        String splitPattern = "\\s*\\b"+ stopWords.replace(",", "\\b\\s*|\\s*\\b") +"\\b\\s*|\\s*[^\\w\\-'\\s\\,]+\\s*|\\s+\\-\\s+";
        List<String> phrases = new ArrayList<>();

        for(String sentence : sentences) {
            // Matching is case-insensitive, so capitalised stop words split too.
            String[] candidates = Pattern.compile(splitPattern, Pattern.CASE_INSENSITIVE).split(sentence);

            for(String c : candidates) {
                String candidate = c.trim();
                Matcher matcher = Pattern.compile("\\W+").matcher(candidate);

                // Skips empty pieces and pieces made only of non-word characters.
                if (candidate.length() == 0 || (matcher.matches() && matcher.group().equals(candidate))) {
                    continue;
                }

                if (candidate.endsWith(",")) { candidate = candidate.substring(0, candidate.length() - 1); }
                // Removes any split-pattern matches left inside the trimmed candidate.
                candidate = candidate.replaceAll(splitPattern, "");
                phrases.add(candidate);
            }
        }

        return phrases;
    }

    public static String normalize(String text) {
        // Keeps only word characters, whitespace, hyphens and colons.
        text = text.replaceAll("[^\\w\\s\\-:]", "");
        text = text.replaceAll("\\s+", " ").trim();
        return text;
    }

    /** Extracts the candidates of the text and counts the feature occurrences among them. */
    public static List<Double> countFeatures(String text, List<String> features) {
        LinkedHashMap<String, Integer> occurrences = countOccurrences(extractCandidates(text));

        List<Double> values = new ArrayList<>();
        for(String feature : features) {
            // Features absent from the text count as 0, so the result always has one value per
            // feature in the given order.
            values.add(occurrences.containsKey(feature) ? Double.valueOf(occurrences.get(feature)) : 0.0);
        }

        return values;
    }

    /**
     Scans the text and tokenizes it before using a window of words surrounding the probable keyword word in the tokenized text.
     @param text The full text to extract the features from.
     @param word The word in the text that is likely a keyword. Can be single word or phrase. Should be lower-case.
     @param features The feature set to extract from the surrounding window. Should be lower-case.
     @param radius The number of words to surround the keyword at each side.
     @return A list of values containing 1 (left of the word), 0.5 (right of the word) or 0 for every feature in the features-argument.
     */
    public static List<Double> windowFeatures(String text, String word, List<String> features, int radius) {
        List<String> tokens = tokenize(text, word);
        // If the word is not a token, indexOf gives -1 and both windows stay empty.
        int index = tokens.indexOf(word);
        int length = tokens.size();

        List<Double> featureList = new ArrayList<>();
        List<String> left = index < 0 ? new ArrayList<String>() : leftWindow(tokens, index, radius);
        List<String> right = index < 0 ? new ArrayList<String>() : rightWindow(tokens, index, radius);

        for(String feature : features) {
            boolean contained = left.contains(feature);
            // A feature in both windows scores 1, since the left window is checked first.
            featureList.add(contained ? 1.0 : (right.contains(feature) ? .5 : 0.0));
        }

        return featureList;
    }

    /** Cuts the given lower-cased text into words separated by non-word characters, keeping the given word (if any) as one token. */
    public static List<String> tokenize(String text, String word) {
        String formatted = text.toLowerCase().trim();
        String[] splits = new String[0];

        if (word.length() > 0) {
            // Search for word.
            RegexReplacer replacer = new RegexReplacer("(\\s*\\b"+ Pattern.quote(word) +"\\b\\s*|[^\\w]+)") {
                @Override
                public String replacement() {
                    // The word becomes its own comma-delimited token while every other non-word
                    // run becomes a comma, so multi-word phrases survive the later split.
                    return group(1).trim().equals(word) ? ","+ word +"," : ",";
                }
            };
            splits = replacer.replaceAll(formatted).split(",");
        } else {
            // Seek words.
            String splitPattern = "([^\\w]+)";
            splits = Pattern.compile(splitPattern, Pattern.CASE_INSENSITIVE).split(formatted);
        }

        List<String> results = new ArrayList<>();
        for(int i = 0; i < splits.length; i++) {
            String split = splits[i].trim();
            // The keyword token is kept verbatim; other tokens are stripped of punctuation.
            if (!split.equals(word)) { split = normalize(split); }
            if (split.length() > 0) { results.add(split); }
        }
        return results;
    }

    /**
     * Allow only words to pass that are likely human words by using the stop-words list.
     * This also stems the words to their base-forms.
     */
    public static List<String> extractCandidates(String text) {
        // The stop words are comma-separated.
        String[] stoplist = stopWords.split(Pattern.quote(","));
        List<String> candidates = filterWords(text, stopWords);
        // The text is stemmed first, so candidates are bigrams of stemmed words.
        List<String> words = tokenize(stemWords(text), "");
        List<String> cands = ngrams(words, 2);

        List<String> filtered = new ArrayList<>();
        String[] articles = new String[]{"a", "an", "the", "i", "and", "or"};

        // Discard numbers.
        for(String cand : cands) {
            if (Pattern.compile("\\d+").matcher(cand).matches()) { continue; }

            String[] split = cand.split("\\s+");
            for(String s : split) {
                // A bigram whose leading words up to an article are stop words is dropped at the
                // article.
                if (PathUtils.contains(articles, s)) { break; }
                // A bigram is kept once any word is not in the stoplist, and added only once.
                if (!PathUtils.contains(stoplist, s)) { filtered.add(cand); break; }
            }
        }

        // Filtered single words come first, followed by the kept bigrams.
        candidates.addAll(filtered);

        return candidates;
    }

    /** Returns n-grams of up to maxCount words before the word at the given index. */
    private static List<String> leftWindow(List<String> words, int index, int maxCount) {
        int length = words.size();
        // The window never starts before the first token.
        int start = Math.max(0, index - maxCount);
        // Returns n-grams of every size from the range over the window; an empty list or a word at
        // index 0 gives no left context.
        return length == 0 || index == 0 ? new ArrayList<String>() : ngramsOf(words.subList(start, index), ListUtils.asIntegerList(PathUtils.range(maxCount)));
    }

    // Returns the distance between two given string.
    public static int editDistance(String a, String b) {
        int[][] distance = new int[a.length() + 1][b.length() + 1];

        // The table is allocated before these early returns, but they avoid filling it.
        if (a.length() == 0) return b.length();
        if (b.length() == 0) return a.length();

        for (int i = 0; i <= a.length(); i++) distance[i][0] = i;
        for (int j = 0; j <= b.length(); j++) distance[0][j] = j;

        for (int i = 1; i <= a.length(); i++)
            for (int j = 1; j <= b.length(); j++) {
                // Each cell takes the cheapest of a deletion, an insertion or a substitution,
                // which costs 0 when the characters match.
                distance[i][j] = Math.min(
                        Math.min(distance[i - 1][j] + 1, distance[i][j - 1] + 1),
                        distance[i - 1][j - 1] + (b.charAt(j - 1) == a.charAt(i - 1) ? 0 : 1));
            }

        return distance[a.length()][b.length()];
    }

    /** Joins every run of the specified count of consecutive words to one item. */
    public static List<String> ngrams(List<String> words, int count) { return joinNgrams(words, count, " "); }

    public static List<String> joinNgrams(List<String> words, int count, String separator) {
        List<String> joins = new ArrayList<>();
        int length = words.size();

        // Fewer words than the n-gram size yields nothing.
        if (count > length) { return joins; }

        if (count == length) {
            joins.add(ListUtils.join(words, separator)); // join all the words
        } else {
            // Join words at the beginning.
            joins.add(ListUtils.join(words.subList(0, count), separator));
            // Join all next sublist elements.
            joins.addAll(joinNgrams(words.subList(1, length), count, separator));
        }

        return joins;
    }

    public static List<String> ngramsOf(List<String> words, List<Integer> counts) {
        return ngramsOfJoined(words, counts, " ");
    }

    public static List<String> ngramsOfJoined(List<String> words, List<Integer> ngrams, String separator) {
        List<String> joins = new ArrayList<>();
        for(Integer count : ngrams) {
            joins.addAll(joinNgrams(words, count, separator));
        }
        return joins;
    }

    /** Returns n-grams of the words after the word at the given index, limited by maxCount. */
    private static List<String> rightWindow(List<String> words, int index, int maxCount) {
        int length = words.size();
        int start = index + 1;
        // The end is capped by the token count; with index + maxCount as end, the window holds at
        // most maxCount - 1 words.
        int end = Math.min(length, index + maxCount);
        return length == 0 || index == length - 1 ? new ArrayList<String>() : ngramsOf(words.subList(start, end), ListUtils.asIntegerList(PathUtils.range(maxCount)));
    }

    /**
     * Splits on line breaks, periods and question marks; exclamation marks do not end a sentence.
     */
    public static List<String> splitSentences(String rawText) { return ListUtils.asList(rawText.split("(?s)[\r\n\\.\\?]+")); }

    /** Returns a stemmed version of the text. */
    public static String stemWords(String rawText) {
        final Stemmer stemmer = new Stemmer();
        String formatted = rawText.toLowerCase();
        // Only lower-case runs of two or more letters are stemmed; digits and single letters pass
        // through.
        RegexReplacer replacer = new RegexReplacer("[a-z]{2,}") {
            @Override
            public String replacement() { return stemmer.stem(group(0)); }
        };
        return replacer.replaceAll(formatted);
    }

    /** Returns an ordered map of the occurrences of the given tokens. */
    public static LinkedHashMap<String, Integer> countOccurrences(List<String> tokens) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        for(String t : tokens) {
            if (!counts.containsKey(t)) {
                counts.put(t, 1);
            } else {
                int count = counts.get(t);
                counts.put(t, count + 1);
            }
        }
        return counts;
    }

    /** Filter out stop-words, punctuations and other unnecessary characters from the given raw text. Returns a list of filtered and stemmed words. */
    public static List<String> filterWords(String rawText, String stopWords) {
        // An empty list falls back to the built-in stop words.
        if (stopWords.length() == 0) { stopWords = TextUtils.stopWords; }
        String formatted = rawText.toLowerCase();
        List<String> filtered = new ArrayList<>();
        // Splitting on non-letters drops digits and underscores as well as punctuation.
        String[] words = formatted.split("[^a-z]+");
        String[] stopper = stopWords.split(Pattern.quote(","));
        Stemmer stemmer = new Stemmer();

        if (words != null && words.length > 0) {
            for(String word : words) {
                // Stop words are checked before stemming, so a stemmed form is never compared
                // against the list.
                if (word.length() != 0 && !PathUtils.contains(stopper, word)) {
                    word = stemmer.stem(word);
                    filtered.add(word);
                }
            }
        }

        return filtered;
    }

}
