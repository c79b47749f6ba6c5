/*
 * Dispatches a solve request by type code. The code selects a SolveType, and the raw parameters
 * are stored under that type, cleaned, and passed to the long-division or remainder-theorem
 * routine. Each routine reads Factorizer's 'workings' and 'answer' entries into a WorkingsBlock.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MathSolver {
    public enum SolveType {
        NONE,
        LONG_DIVISION,
        REMAINDER
    }

    /**
     * Keeps the last raw parameters for each type; a later call of the same type replaces them.
     */
    public static Map<SolveType, String[]> inputsByType = new LinkedHashMap<SolveType, String[]>();
    public static SolveType currentType = SolveType.NONE;

    /**
     * Upper-casing with Locale.ROOT makes 'remainder' select REMAINDER; an unknown code throws
     * IllegalArgumentException and leaves currentType unchanged.
     */
    public static void setSolveType(String typeCode) {
        currentType = SolveType.valueOf(typeCode.toUpperCase(Locale.ROOT));
    }

    public static WorkingsBlock solveLongDivision(String[] parameters) {
        WorkingsBlock workingsBlock = null;
        Map<String, Object> outcome = Factorizer.divide(new Expression2(parameters[0], false), new Expression2(parameters[1], false));
        List<String> workings = (List<String>) outcome.get("workings");
        String answer = (String) outcome.get("answer");
        workingsBlock = new WorkingsBlock(workings, answer, false);
        workingsBlock.alignment = "right";
        return workingsBlock;
    }

    public static WorkingsBlock solveRemainder(String[] parameters) {
        // The polynomial is the text after the last '='. With a left side such as 'f(t)', the
        // label is its first character and the variable lies between the second and the last
        // character, giving f and t. Without '=', the label is P and the variable is the divisor's
        // first variable.
        String[] polynomial = parameters[0].split(Pattern.quote("="));
        int length = polynomial.length;
        Expression2 expression = new Expression2(polynomial[length - 1], true);
        Expression2 divisor = new Expression2(parameters[1], true);
        // a left side like P(x) gives the function label and the variable
        String variable = divisor.getVariables().get(0), functionLabel;
        if (length > 1) {
            String leftTerm = polynomial[0];
            functionLabel = leftTerm.substring(0, 1);
            variable = leftTerm.substring(2, leftTerm.length() - 1);
        } else
            functionLabel = "P";
        Map<String, Object> outcome = Factorizer.remainderTheorem(expression, divisor, variable, functionLabel);
        List<String> workings = (List<String>) outcome.get("workings");
        String answer = (String) outcome.get("answer");
        return new WorkingsBlock(workings, answer, true);
    }


    public static WorkingsBlock solveProblem(String keyCode, String[] parameters) {
        WorkingsBlock workingsBlock = null;
        setSolveType(keyCode);
        inputsByType.put(currentType, parameters);
        String[] polynomial = WorkingsFormatter.cleanArray(parameters);
        int length = polynomial.length;

        // For NONE the result stays null.
        if (currentType == SolveType.LONG_DIVISION)
            workingsBlock = solveLongDivision(polynomial);
        else if (currentType == SolveType.REMAINDER)
            workingsBlock = solveRemainder(polynomial);

        return workingsBlock;
    }

}
