/*
 * Searches the questions of the first subject loaded by ExamLoader for the words of a query and
 * keeps the matches in the public results list. search runs searchIn over the objective section
 * and then the theory section. Each pass scores questions by shared words, ranks them and caps
 * them at 50, and then both lists are merged and sorted again. SearchTask runs search off the main
 * thread and reports its boolean result to a SearchListener.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Pair;

import app.subscription.ExamLoader;
import app.subscription.ExamPaper;
import app.subscription.GameSession;
import app.subscription.Question;
import app.subscription.QuestionSet;
import app.subscription.SubjectDocument;

import app.classify.TextUtils;

import app.util2.ListUtils;
import app.util2.MathSpeechConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionSearcher {
    public List<Question> results = new ArrayList<Question>();
    /**
     * Taken once at construction, so later changes to the loader's first subject do not reach this
     * searcher.
     */
    GameSession settings = ExamLoader.getInstance().getFirstSubject();

    public QuestionSearcher() {
    }

    /**
     * Returns question-score pairs, best first, at most maxResults long. An unknown subject, or a
     * query with no usable words, gives an empty list.
     */
    private List<Pair<Question, Double>> searchIn(SubjectDocument source, String subjectFilter, String searchIn, String query, int maxResults, int constant) {
        ExamPaper exam = source.getSubject(subjectFilter);
        if (exam == null) {
            return new ArrayList<Pair<Question, Double>>();
        }
        // Sets the mode on the exam object itself before the question set is built from it.
        exam.setOverrideMode("ALL");

        QuestionSet questionSet = new QuestionSet(exam, false, false, true);

        List<Pair<Question, Double>> results = new ArrayList<>();

        List<String> queryTerms = TextUtils.filterWords(query, "");

        if (queryTerms.size() == 0) {
            // no search words entered, means "no results"
            return results;
        }

        for (Question question : questionSet.getQuestions()) {
            String text;
            // Scope names match getScopes. Anything else, including "Everywhere", searches
            // question, solution and topic together, and only the topic text skips HTML stripping.
            if (searchIn.equals("Question")) {
                text = question.questionText;
                text = MathSpeechConverter.stripHtml(text);
            } else if (searchIn.equals("Explanation")) {
                text = question.solution;
                text = MathSpeechConverter.stripHtml(text);
            } else if (searchIn.equals("Topic")) {
                text = question.topic;
            } else {
                text = question.questionText + " " + question.solution;
                text = MathSpeechConverter.stripHtml(text);
                text += " " + question.topic;
            }

            List<String> searchTerms = TextUtils.filterWords(text, "");

            if (searchTerms.size() == 0) {
                // no search word, go next
                continue;
            }

            List<String> exactResults = ListUtils.intersect(queryTerms, searchTerms);

            double queueLength = exactResults.size();

            double distinctMatch = ListUtils.distinct(exactResults).size();

            // The score is the size of the intersection times its distinct count: an intersection
            // of three entries with two distinct values scores 3 × 2 = 6, and a score of zero
            // drops the question.
            double queryScore = 1.0 * queueLength * distinctMatch;
            if (queryScore == 0.0) {
                continue;
            } else {
                // constant is 1 for the theory section, so on equal word scores theory questions
                // rank above objective ones after merging.
                results.add(new Pair<Question, Double>(question, queryScore + constant));
            }
        }

        Collections.sort(results, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                return -o1.second.compareTo(o2.second);
            }
        });

        if (results.size() > maxResults) {
            results = results.subList(0, maxResults);
        }

        return results;
    }

    public List<String> getScopes() {
        List<String> scopes = new ArrayList<>();
        scopes.add("Everywhere");

        scopes.add("Question");
        scopes.add("Explanation");
        scopes.add("Topic");

        return scopes;
    }

    public List<String> getFilterOptions() {
        return settings.getTopics();
    }

    public boolean search(String specificTopic, String searchIn, String query) {

        // Results are cleared before any early return, so a blank query or no match leaves the
        // list empty.
        results.clear();

        if (query.trim().length() == 0) {
            return false;
        }

        results.clear();
        List<Pair<Question, Double>> mcqResultQuestions = new ArrayList<>();

        // search MCQ section
        if (settings.hasObjective()) {
            mcqResultQuestions.addAll(searchIn(settings.objectiveSection, specificTopic, searchIn, query, 50, 0));
        }

        if (settings.hasTheory()) {
            mcqResultQuestions.addAll(searchIn(settings.theorySection, specificTopic, searchIn, query, 50, 1));
        }

        if (mcqResultQuestions.size() == 0) {
            return false;
        }

        // Each section was sorted on its own, so the merged list is sorted again by score, highest
        // first.
        Collections.sort(mcqResultQuestions, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                return -o1.second.compareTo(o2.second);
            }
        });

        for (Pair<Question, Double> result : mcqResultQuestions) {
            this.results.add(result.first);
        }

        return true;
    }

    public static class SearchTask extends AsyncTask<String, Void, Boolean> {
        SearchListener listener;
        QuestionSearcher searcher;

        public SearchTask(QuestionSearcher searcher, SearchListener listener) {
            super();
            this.searcher = searcher;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... data) {

            // Arguments must come in this order: topic filter, scope name, query.
            String type = data[0];
            String scopeOption = data[1];
            String query = data[2];

            return searcher.search(type, scopeOption, query);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after search finishes and tells the listener whether any
            // question matched.
            listener.onSearchFinished(aBoolean);
        }
    }

    public interface SearchListener {
        public void onSearchFinished(boolean done);
    }
}
