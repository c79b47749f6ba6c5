/*
 * Records the successive printed forms of an expression as steps. Each record call renders the
 * expression rounded and skips it if it nearly matches the previous step. Otherwise it adds the
 * prefix and suffix for the step's position. decorate instead applies the prefix and suffix lists
 * to a whole list at once.
 */
package algebra;

import app.classify.TextUtils;
import java.util.ArrayList;
import java.util.List;

public class StepRecorder {
    public Expression2 expression;
    public List<String> steps = new ArrayList<String>();
    public String label;
    public boolean enabled;
    public boolean bracketed;
    public boolean ordered;
    public boolean trimmed;
    public List<String> prefixes = new ArrayList<String>();
    public List<String> suffixes = new ArrayList<String>();
    private String lastText = "";
    public StepRecorder(Expression2 exp,boolean enabled,List<String> workingBefore, List<String> workingAfter, boolean bracketed,boolean trimmed,boolean ordered, String name) {
        expression = exp;
        this.enabled = enabled;
        this.bracketed= bracketed;
        this.trimmed= trimmed;
        this.ordered= ordered;
        label= name;
        // Given lists are kept as passed; null leaves the empty defaults.
        if (workingBefore != null) prefixes = workingBefore;
        if (workingAfter != null) suffixes = workingAfter;
        //otherwise defaults will be used, when initialized
    }
    /**
     * Strips characters other than word characters and + * - / . but divides the edit distance by
     * the longer unstripped length: length 20 with distance 1 gives 0.05, similar, while distance
     * 2 gives 0.1, not similar.
     */
    public static boolean isSimilar(String a,String b) {
        int maxlen = Math.max(a.length(), b.length());
        if (maxlen==0) return true;
        a = a.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");
        b = b.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");
        float dist = TextUtils.editDistance(a,b);
        float distanceRatio = dist/maxlen; 
        float threshold = 0.1f;
        if (distanceRatio < threshold) return true;
        return false;
    }
    public List<String> decorate(List<String> arr) {
        return decorate(arr,false);
    }
    public List<String> decorate(List<String> arr,boolean expand) {
        if (prefixes != null && prefixes.size() > 0) {
            arr= ExpressionFormatter.crossConcat(prefixes,arr);
        }
        if (suffixes != null && suffixes.size() > 0) {
            arr= ExpressionFormatter.crossConcat(arr,suffixes);
        }
        return arr;
    }
    /** Forgets the last recorded step, so the next one is recorded even if it looks alike. */
    public void clearCache() {
        // Emptying lastText disables the similarity check in record until the next step is stored.
        lastText = "";
    }
    public void record() {
        if (expression != null && enabled) {
            String text = SolutionHtml.simplifyNumbers(expression.toRoundedString(WorkingsFormatter.precision));
            // A step close to the last recorded one is skipped, and lastText stays on the earlier
            // step.
            if (lastText.length() > 0 && isSimilar(text, lastText)) return;
            lastText = text;
            int count = steps.size();
            int prefixCount = prefixes.size();
            int suffixCount = suffixes.size();
            if (prefixCount > 0) {
                if (bracketed) {
                    // The step count selects the prefix, reusing the last one once past the end:
                    // with two prefixes the third step uses the second.
                    text = prefixes.get(Math.min(count, prefixCount - 1)) + "|" + text;
                } else {
                    text = prefixes.get(Math.min(count, prefixCount - 1)) + text;
                }
            }
            if (suffixCount > 0) {
                if (bracketed) {
                    text = text + "|" + suffixes.get(Math.min(count, suffixCount - 1));
                } else {
                    text = text + suffixes.get(Math.min(count, suffixCount - 1));
                }
            }
            // Bracketed steps are wrapped twice, first in brackets and then as an expression.
            if (bracketed) {
                text = MathFormat.fillPlaceholder(text, MathFormat.bracketWrap);
                text = MathFormat.fillPlaceholder(text, MathFormat.expressionWrap);
            }
            steps.add(text);
        }
    }    
}
