/*
 * Runs one quiz over several subjects, with one QuestionSet per subject in a map keyed by subject
 * name. A current subject and set are the target for navigation, answer, hint and speech-text
 * methods. The per-subject count arrays follow the order of subjectNames. The scored and total
 * figures stay zero until finish refreshes each set. When premium is false, advance and
 * selectQuestion refuse to move past min(usage, freeLimit).
 */
package app.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

import app.util2.AppConfig;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;

public class QuizSession {
    public boolean failed;
    public String errorMessage;
    public boolean finished;
    public boolean premium;
    public String[] subjectNames;
    public int usage = 0;
    public ContentConfig.ExamMode listener;
    /**
     * Largest question number reachable without premium. A usage below this lowers the cap
     * further.
     */
    private int freeLimit = 7;
    private String currentSubject;
    private QuestionSet currentSet;
    private int subjectCount;
    private Map<String, QuestionSet> sets = new LinkedHashMap<>();
    private static String[] EXPLANATION_PREFIXES = {
            " Here is an explanation.",
            " Here is the reason.",
            " Let me walk you through the explanation",
            " Please pay attention as I explain the answer."
    };

    /**
     * All arrays and the options list are indexed in parallel by subject position, so each needs
     * at least one entry per subject element.
     */
    public QuizSession(Element[] subjectElements, Integer[] subsetCounts, String[] imageFolders, boolean summaryDebug, boolean randomMode, ContentConfig.ExamMode listener, List<String[]> selectedOptions, Boolean[] randomFlags) {
        this.listener = listener;
        this.subjectCount = subjectElements.length;
        this.subjectNames = new String[this.subjectCount];
        int index = 0;
        for (Element element : subjectElements) {
            // Without random flags, every subject uses the non-random question order.
            boolean isRandom = randomFlags != null ? randomFlags[index].booleanValue() : false;
            QuestionSet qs = new QuestionSet(element, subsetCounts[index], imageFolders[index], summaryDebug, randomMode, this, selectedOptions.get(index), isRandom);
            // A set that found no questions sets failed on this session. Construction stops here,
            // so subjectNames may be only partly filled and no subject is selected.
            if (this.failed) return;
            // Two subjects with the same name would share one map entry, and the later set
            // replaces the earlier one.
            sets.put(qs.subjectName, qs);
            this.subjectNames[index] = qs.subjectName;
            index++;
        }
        // Throws if no subject elements were passed, since there is no subjectNames[0].
        selectSubject(this.subjectNames[0]);
    }

    /**
     * Names that are not in subjectNames are ignored, and the current subject stays as it was.
     */
    private void selectSubject(String subject) {
        if (PathUtils.containsValue(this.subjectNames, subject)) {
            this.currentSubject = subject;
            this.currentSet = sets.get(subject);
        }
    }

    public String getCurrentSubject() {
        return this.currentSubject;
    }

    public void selectSubjectAt(int index) {
        selectSubject(this.subjectNames[index]);
    }

    public QuestionSet getCurrentSet() {
        return this.currentSet;
    }

    /**
     * Must run before the scored-count, total-weight and total-score arrays are read, because
     * refresh is what fills those totals.
     */
    public void finish() {
        this.finished = true;
        for (String subject : this.subjectNames) {
            sets.get(subject).refresh();
        }
    }

    public String getAnswerText() {
        Question q = this.currentSet.getCurrentQuestion();
        String base = q.randomFeedback();
        String solution = MathSpeechConverter.convertMathToSpeech(q.solution);
        Random rand = new Random();
        // The explanation is added only if it is non-empty and its lowercased text differs from
        // the no-explanation string resource. One of the four lead-in phrases is picked at random.
        if (solution.length() > 0 && !solution.toLowerCase().equals(AppController.getInstance().getString(R.string.no_explanation))) {
            base = base + EXPLANATION_PREFIXES[rand.nextInt(EXPLANATION_PREFIXES.length)] + " \n" + solution;
        }
        return base;
    }

    public Double[] getAnsweredCounts() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = (double) sets.get(subject).getAnsweredCount();
        }
        return result;
    }

    public Double[] getScoredCounts() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = (double) sets.get(subject).getScoredCount();
        }
        return result;
    }

    public String getCurrentAnswer() {
        // Adding 64 maps a 1-based answer index to a letter: 1 gives 'A' and 2 gives 'B'.
        return Character.toString((char) (getCurrentSet().getCurrentQuestion().answerIndex + 64));
    }

    public Double[] getTotalWeights() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = sets.get(subject).getTotalWeight();
        }
        return result;
    }

    public Double[] getQuestionCounts() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = (double) sets.get(subject).getQuestionCount();
        }
        return result;
    }

    public Double[] getTotalScores() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = sets.get(subject).getTotalScore();
        }
        return result;
    }

    public QuestionSet getSet(String subject) {
        return sets.get(subject);
    }

    public Double[] getHintCounts() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = (double) sets.get(subject).getHintCount();
        }
        return result;
    }

    public Double[] getFirstAnswerCounts() {
        Double[] result = new Double[this.subjectNames.length];
        int i = 0;
        for (String subject : this.subjectNames) {
            result[i++] = (double) sets.get(subject).getFirstAnswerCount();
        }
        return result;
    }

    public boolean isFirstQuestion() {
        return this.currentSet.getCurrentIndex() == 1;
    }

    public boolean isLastQuestion() {
        return this.currentSet.getCurrentIndex() == this.currentSet.getQuestionCount();
    }

    public String getQuestionHtml() {
        Question q = this.currentSet.getCurrentQuestion();
        String activeOption = "Question " + this.currentSet.getCurrentIndex() + ". \n";
        String questionStr = q.questionText;
        String optionsStr = "";
        // The counter starts at 64, so the first ++ gives 65 ('A') and the options are labelled A,
        // B, C and so on.
        int optChar = 64;
        for (String option : q.options) {
            optionsStr = optionsStr + "<br> Option " + Character.toString((char) (++optChar)) + ". " + option;
        }
        return activeOption + MathSpeechConverter.convertMathToSpeech(questionStr + optionsStr);
    }

    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getOptionStats() {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> data = new LinkedHashMap<>();
        for (String subject : this.subjectNames) {
            QuestionSet qs = sets.get(subject);
            LinkedHashMap<String, Double[]> stats = qs.getOptionStats();
            data.put(subject, stats);
        }
        return data;
    }

    public QuestionSet selectQuestion(String subject, int num) {
        QuestionSet qs = sets.get(subject);
        // For example, without premium, with usage 10 and freeLimit 7 the cap is 7. Asking for
        // question 8 returns the set without moving it.
        if (!this.premium && Math.min(this.usage, this.freeLimit) < num) {
            return qs;
        }
        qs.setCurrentIndex(num);
        return qs;
    }

    public boolean advance(int delta, Context context) {
        QuestionSet qs = this.currentSet;
        int nextIndex = qs.getCurrentIndex() + delta;
        // Past the free limit, offer activation instead of moving on
        if (!this.premium && Math.min(this.usage, this.freeLimit) < nextIndex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.hmm));
            builder.setMessage(AppConfig.examNotActivatedText);
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, ProActActivity.class);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return false;
        }
        // Stays inside 1 to questionCount. Stepping past either end returns false and leaves the
        // position unchanged.
        if (nextIndex > 0 && nextIndex <= qs.getQuestionCount()) {
            qs.setCurrentIndex(nextIndex);
            return true;
        }
        return false;
    }

    /**
     * Passes the value as the option for the current question (index 0 means current).
     */
    public void recordAnswer(int marks) {
        this.currentSet.recordAnswer(0, marks);
    }

    public void recordHint() {
        this.currentSet.recordHint(0);
    }
}
