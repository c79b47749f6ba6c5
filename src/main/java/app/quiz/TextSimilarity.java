/*
 * Scores how alike two texts are. similarity tokenizes both, weights each word by its term
 * frequency times an inverse document frequency computed over just those two texts, and returns
 * the cosine of the two weight vectors. equalsIgnoreSpaces is a separate exact comparison that
 * ignores case and whitespace.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.util2.PathUtils;

public class TextSimilarity {

    // words ignored when tokenizing a document
    private static String STOP_WORDS = "all,just,being,over,both,through,yourselves," +
            "its,before,herself,had,should,to,only,under,ours," +
            "has,do,them,his,very,they,not,during,now,him,nor," +
            "did,this,she,each,further,where,few,because,doing," +
            "some,are,our,ourselves,out,what,for,while,does," +
            "above,between,t,be,we,who,were,here,hers,by,on," +
            "about,of,against,s,or,own,into,yourself,down,your," +
            "from,her,their,there,been,whom,too,themselves,was," +
            "until,more,himself,that,but,don,with,than,those," +
            "he,me,myself,these,up,will,below,can,theirs,my," +
            "and,then,is,am,it,an,as,itself,at,have,in,any," +
            "if,again,no,when,same,how,other,which,you,after," +
            "most,such,why,a,off,i,yours,so,the,having,once";

    /**
     * Splits on runs of characters other than letters, digits and underscore, so "don't" yields
     * "don" and "t", both of them stop words.
     */
    private static String WORD_SPLIT_REGEX = "\\W+";

    public static double cosineSimilarity(HashMap<String, Double> docVector1,
                                          HashMap<String, Double> docVector2) {
        // An empty vector has norm 0, giving 0/0, which is NaN in double arithmetic.
        return (dotProduct(docVector1, docVector2) / (norm(docVector1) * norm(docVector2)));
    }

    public static double dotProduct(HashMap<String, Double> v1, HashMap<String, Double> v2) {
        double sum = 0.0;
        for (String key : v1.keySet())
            if (v2.containsKey(key))
                sum += v1.get(key) * v2.get(key);
        return sum;
    }

    /**
     * The idf here is a plain ratio with no logarithm. Across two documents, a word in both gets
     * 1.0 and a word in only one gets 2.0; the set makes each document count a word once.
     */
    public static HashMap<String, Double> computeIdf(ArrayList<ArrayList<String>> documents) {
        HashMap<String, Double> wordsCount = new HashMap<String, Double>();
        double N = documents.size();

        for (ArrayList<String> document : documents) {
            Set<String> uniqueWords = new HashSet<String>(document);
            for (String word : uniqueWords) {
                wordsCount.put(word, wordsCount.containsKey(word) ? wordsCount.get(word) + 1 : 1.0);
            }
        }

        Set<String> keys = wordsCount.keySet();
        HashMap<String, Double> idf = new HashMap<String, Double>();
        for (String word : keys) {
            idf.put(word, N / wordsCount.get(word));
        }
        return idf;
    }

    public static double norm(HashMap<String, Double> docVector) {
        return Math.sqrt(dotProduct(docVector, docVector));
    }

    /**
     * For example, "Hello World" and "helloworld" compare equal.
     */
    public static boolean equalsIgnoreSpaces(String doc1, String doc2) {
        return doc1.toLowerCase().replaceAll("\\s+", "")
                .equals(doc2.toLowerCase().replaceAll("\\s+", ""));
    }

    /**
     * For "cat dog" against "cat", the idf gives cat 1 and dog 2, so the vectors are {cat 0.5, dog
     * 1} and {cat 1}. The dot product is 0.5 and the norms are about 1.118 and 1, so the result is
     * about 0.447. Identical texts give 1.
     */
    public static double similarity(String doc1, String doc2) {
        ArrayList<String> firstSplit = tokenize(doc1);
        ArrayList<String> secondSplit = tokenize(doc2);
        ArrayList<ArrayList<String>> al = new ArrayList<ArrayList<String>>();
        al.add(firstSplit);
        al.add(secondSplit);
        HashMap<String, Double> idf = computeIdf(al);
        HashMap<String, Double> doc1Vector = tfIdfVector(firstSplit, idf);
        HashMap<String, Double> doc2Vector = tfIdfVector(secondSplit, idf);
        double cosSimilarity = cosineSimilarity(doc1Vector, doc2Vector);

        return cosSimilarity;
    }

    /**
     * Each occurrence adds 1/n, so "cat dog cat" gives cat 2/3 and dog 1/3; an empty list gives an
     * empty map.
     */
    public static HashMap<String, Double> termFrequency(ArrayList<String> aList)
    {
        HashMap<String, Double> termFrequencyVector = new HashMap<String, Double>();
        double n = aList.size();
        for (String w : aList) {
            if (termFrequencyVector.containsKey(w)) {
                termFrequencyVector.put(w, termFrequencyVector.get(w) + 1 / n);
            }
            else {
                termFrequencyVector.put(w, 1 / n);
            }
        }
        return termFrequencyVector;
    }

    public static HashMap<String, Double> tfIdfVector(ArrayList<String> document,
                                                      HashMap<String, Double> idf) {
        HashMap<String, Double> docTfIdfVector = new HashMap<String, Double>();
        HashMap<String, Double> docTfVector = termFrequency(document);
        Set<String> keys = docTfVector.keySet();

        for (String word : keys) {
            // When called from similarity, every word here comes from a document that was part of
            // the idf input, so idf.get finds it.
            docTfIdfVector.put(word, docTfVector.get(word) * idf.get(word));
        }
        return docTfIdfVector;
    }

    public static ArrayList<String> tokenize(String document)
    {
        ArrayList<String> result = new ArrayList<String>();
        // A leading separator yields an empty first token, which the length check below drops.
        String[] tokens = document.split(WORD_SPLIT_REGEX);
        String[] stopWords = STOP_WORDS.split(",");

        if (tokens != null && tokens.length > 0) {
            for (String t : tokens) {
                // Tokens are not lowercased before this check, so a capitalised "The" is not
                // matched against the lowercase list.
                if (t.length() > 0 && !PathUtils.contains(stopWords, t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }
}
