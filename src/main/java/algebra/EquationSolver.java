/*
 * Builds step-by-step written solutions, as lists of text lines, for linear equations and
 * inequalities, two-sign compound inequalities, quadratics (by factorization, completing the
 * square or the formula) and systems of equations by substitution. Every method is static and the
 * class holds no fields, so the only shared state is the workings list a caller passes to the
 * line-building helpers (addStep, addPairedLines and the prefixed/suffixed variants). Each solver
 * returns a LinkedHashMap with keys such as "workings", "answer", "flag" (1 when a result was
 * produced), "value1"/"value2" or "leftside"/"rightside"/"equality". Quadratic solvers rewrite the
 * input as expression sign 0 and solve it as an equation; for an inequality they pass both roots
 * to describeRangeWorkings, which tests a point and appends a number line built by
 * formatSolutionLines. solveLinearEquation is reused to solve each factor in
 * solveByFactorizationWith and each half in solveCompoundEquation.
 */
package algebra;

import android.util.Pair;

import app.util2.ListUtils;
import app.util2.PathUtils;

import surds.SquareRootCalculator;
import surds.Surd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EquationSolver {

    /**
     * Turns the two roots of a quadratic inequality into the interval that satisfies it, testing
     * the inequality at the variable = 0 (or midway between the roots when one root is 0) to
     * choose between inside and outside the roots. It
     * appends its lines to workings and returns the last line written before the number-line
     * summary.
     */
    private static String describeRangeWorkings(Expression2 ex, double reading1, double solution, String equality0, String var, List<String> workings) {
        // equality stays as the caller's sign and is used for the true/false test; equality1 and
        // equality2 become the signs drawn at the lesser and greater root.
        String equality = equality0;
        List<String> steps0 = new ArrayList<>();
        // The two seed lines start the displayed evaluation; ex1 is built from ex's text, so
        // evaluating it at the test point never alters ex.
        steps0.add(ex.toString() + " = ");
        steps0.add("= ");
        Expression2 ex1 = new Expression2(ex.toString(), true, steps0); // a new one

        // A recorder must exist and be enabled, because ex1.settings.steps is read later to show
        // how the test value was computed; a null settings would fail there.
        if (ex1.settings == null) {
            ex1.settings = new StepRecorder(ex1, true, null, null, false, false, false, "*");
        } else {
            ex1.settings.enabled = true;
        }
        // Strict signs by default; any sign containing "=" switches both bounds to their inclusive
        // forms.
        String equality1 = WorkingsFormatter.lessOp;
        String equality2 = WorkingsFormatter.greaterOp;
        String answer, answer2;
        if (equality.contains("=")) {
            equality1 = WorkingsFormatter.lessEqualOp;
            equality2 = WorkingsFormatter.greaterEqualOp;
        }
        WorkingsFormatter.invertComparison(equality2);
        WorkingsFormatter.invertComparison(equality1);

        // {0} is filled with the lesser root and {1} with the greater, so templ1 describes the
        // values between the roots and templ2 uses the greater-than signs.
        String templ1 = " {0} " + equality1 + " " + var + " " + equality1 + " {1}";  // <=, <
        String templ2 = " {0} " + equality2 + " " + var + " " + equality2 + " {1}"; // >=, >

        // Equal roots, for example from describing x^2 sign 0 with both roots 0: a strict
        // less-than sign gives no feasible solution, any other sign writes both one-sided
        // statements.
        if (reading1 == solution) { // what if equal: lets look at the equality sign
            if (equality.contains(WorkingsFormatter.lessOp) && !equality.contains("=")) {
                answer = "No feasible solution";
                // Emptying both signs makes formatSolutionLines at the end add no arrows, so only
                // the two values appear on the number line.
                equality1 = "";
                equality2 = "";
                workings.add(answer);
            } else{
                // The root is written once with each sign, followed by the template form with the
                // root in both places.
                answer = var + equality1 + reading1 + " and "  + var + equality2 + reading1;
                answer2 = ListUtils.formatPattern(templ2, reading1, reading1);
                workings.add(answer);
                workings.add(answer2);
            }
        } else { // reading1 != solution, double solution
            double lesser, greater;
            // Roots are ordered so lesser <= greater whatever order the caller gave them in; 3 and
            // -2 give lesser -2 and greater 3.
            if (reading1 > solution) {
                lesser = solution;
                greater = reading1;
            } else {
                lesser = reading1;
                greater = solution;
            }
            // answer is the between-the-roots candidate and answer2 the other one; both are
            // written before the test decides which to keep.
            answer = ListUtils.formatPattern(templ1, lesser, greater);
            answer2 = ListUtils.formatPattern(templ2, lesser, greater);

            workings.add(MathFormat.fillPlaceholder("There are two possible solutions, namely ...", MathFormat.colorBlueAlt));
            workings.add(answer);
            workings.add(MathFormat.fillPlaceholder("Or ...", MathFormat.colorBlueAlt));
            workings.add(answer2);

            // testing at 0, or midway between the roots when one of them is 0:
            double testAt = (lesser == 0 || greater == 0) ? (lesser + greater) / 2 : 0.0;
            // The map binds the single variable to the test value; roots -2 and 3 give testAt 0,
            // while roots 0 and 4 give testAt 2, which lies strictly between them.
            Map<String, Double> p = new LinkedHashMap<>();
            p.put(var, testAt);
            // testSol is the left side of the inequality evaluated at the test point; the lines
            // describing that evaluation are the ones read from ex1.settings.steps below.
            double testSol = ex1.evaluateAndLog(p);

            // lessEquality keeps the original lesser-side sign so the two signs can be swapped.
            // Unswapped, formatSolutionLines draws a left arrow before the lesser root and a right
            // arrow after the greater; swapped, the arrows point inward, shading the region
            // between the roots.
            String lessEquality = equality1;
            String finaleq, finaleq2;
            // Only checks whether the lesser and greater roots straddle the test point; the branch
            // just picks the wording and which answer is kept when the test holds.
            if (lesser < testAt && greater > testAt) { // test if test point in solution
                workings.add(MathFormat.fillPlaceholder("Since " + testAt + " exists within the range of the first possible answer lets test it by evaluating the inequality at " + var + " = " + testAt, MathFormat.colorBlueAlt));
                workings.addAll(ex1.settings.steps);

                // check which region is valid depending on answer
                if (WorkingsFormatter.compareNumbers(testSol, 0.0, equality)) {
                    // The test point lies between the roots and satisfies the inequality, so the
                    // between-roots answer is kept and the signs are swapped to draw the inner
                    // region.
                    finaleq = "Since it is true that " + testSol + " " + equality + " 0,";
                    finaleq2 = answer;
                    equality1 = equality2;
                    equality2 = lessEquality;
                } else
                {
                    // The test point lies between the roots but fails, so the outer region
                    // (answer2) is kept and the signs stay unswapped.
                    finaleq = "Since it is false that " + testSol + " " + equality + " 0, the first possible solution is eliminated and the answer becomes ...";
                    finaleq2 = answer2;
                }
            } else {
                workings.add(MathFormat.fillPlaceholder("Since 0 exists within the range of the second possible answer let's test it by evaluating the inequality at " + var + " = 0", MathFormat.colorBlueAlt));
                workings.addAll(ex1.settings.steps);

                // check which region is valid depending on answer
                if (WorkingsFormatter.compareNumbers(testSol, 0.0, equality)) {
                    // The test point lies outside the roots and satisfies the inequality, so the
                    // outer region is kept with unswapped signs.
                    finaleq = "Since it is true that " + testSol + " " + equality + " 0,";
                    finaleq2 = answer2;
                } else
                {
                    finaleq = "Since it is false that " + testSol + " " + equality + " 0, the second possible solution is eliminated and the answer becomes ...";
                    // The test point lies outside and fails, so the between-roots answer is kept
                    // and the signs are swapped as in the first branch.
                    finaleq2 = answer;
                    equality1 = equality2;
                    equality2 = lessEquality;
                }
            }
            // The verdict line is followed by the chosen region, which becomes the method's return
            // value below.
            workings.add(MathFormat.fillPlaceholder(finaleq, MathFormat.colorBlueAlt));
            workings.add(finaleq2);
            // Reassigning puts the lesser root in reading1 and the greater in solution, so the
            // number line below lists them in ascending order.
            solution = greater;
            reading1 = lesser;
        }
        // The value returned is the last line added so far: the chosen region, the template line
        // for equal roots, or "No feasible solution".
        answer = workings.get(workings.size()-1);
        workings.add(formatSolutionLines("" + reading1, equality1, "" + solution, equality2));
        return answer;
    }

    /**
     * Splits the text on the first character of equalsOp, quoted so it is not read as a regex, and
     * solves the two pieces as an equation. The text must contain that character with something
     * after it, or lhs_rhs[1] throws; any pieces after the second are ignored.
     */
    public static Map<String, Object> solveSplit(String parts) {
        String[] lhs_rhs;

        lhs_rhs = parts.split(Pattern.quote("" + WorkingsFormatter.equalsOp.charAt(0)));
        return solveLinearEquation(lhs_rhs[0], lhs_rhs[1], WorkingsFormatter.equalsOp);
    }

    /**
     * Solves a linear equation or inequality by cross multiplying fractions, moving variable terms
     * left and constants right, then dividing by the variable's coefficient. Each stage appends
     * lines to workings. The map holds the deduplicated workings, the last line as "answer", both
     * final sides as strings and the final sign, which flips if the coefficient led flipComparison
     * to change it. Callers parse "rightside" as the numeric solution.
     */
    public static Map<String, Object> solveLinearEquation(String leftHS, String rightHS, String equality) {
        Expression2 left;
        Expression2 right;

        List<String> workings = new ArrayList<>();
        List<?> v1;
        List<String> v, vr;

        left = new Expression2(leftHS, true);
        right = new Expression2(rightHS, true);

        // line 1
        addStep(workings, left.toString(), right.toString(), equality);

        // factorCommonTerm yields a pair shown as element 0 over element 1. With a/b on the left
        // and c/d on the right, cross multiplying gives a*d on the left and c*b on the right.
        if (left.isFactorised() && right.isFactorised()) {
            v1 = left.factorCommonTerm();
            List<?> v2 = right.factorCommonTerm();
            // line 2
            addStep(workings, ExpressionFormatter.joinSigned(v1.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", v1.get(1).toString(), false, true),
                    ExpressionFormatter.joinSigned(v2.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", v2.get(1).toString(), false, true)
                    , equality);

            workings.add(MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt));
            left = ((Expression2) v1.get(0)).multiplyByTerm((Expression) v2.get(1));
            right = (Expression2) v2.get(0);
            right = right.multiplyByTerm((Expression) v1.get(1));
            // line 3
            addStep(workings, left.toString(), right.toString(), equality);
        } else
            if (!left.isFactorised()) {
                // Only the right side is a fraction, so only the left side is multiplied by its
                // denominator; when neither side is factorised nothing is cross multiplied.
                if (right.isFactorised()) {
                    v1 = right.factorCommonTerm();
                    // line 2
                    addStep(workings, left.toString(), ExpressionFormatter.joinSigned(v1.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", v1.get(1).toString(), false, true), equality);

                    workings.add(MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt));
                    left = left.multiplyByTerm((Expression) v1.get(1));
                    right = (Expression2) v1.get(0); // already multplied
                    // line 3
                    addStep(workings, left.toString(), right.toString(), equality);
                }
            } else {
                // Only the left side is a fraction: its numerator stays on the left and the right
                // side is multiplied by its denominator.
                v1 = left.factorCommonTerm();
                addStep(workings, ExpressionFormatter.joinSigned(v1.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", v1.get(1).toString(), false, true), right.toString(), equality);

                workings.add(MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt));
                left = (Expression2) v1.get(0); // already multiplied
                right = right.multiplyByTerm((Expression) v1.get(1));
                addStep(workings, left.toString(), right.toString(), equality);
            }

        // Shows both sides' successive forms side by side; addPairedLines repeats the last form of
        // the shorter list so every line has two sides.
        addPairedLines(workings, left.listForms(), right.listForms(), equality);


        // collecting like terms: variable terms to the left, constants to the right
        List<Expression2> leftParts = left.splitVariableAndConstant();
        // Element 0 of each split is the variable part and element 1 the constant part; either may
        // be null when that side has no such terms.
        List<Expression2> rhsParts = right.splitVariableAndConstant();
        Expression2 leftVariable = leftParts.get(0);
        Expression2 leftConstant = leftParts.get(1);
        Expression2 rightVariable = rhsParts.get(0);
        Expression2 rightConstant = rhsParts.get(1);

        boolean headerSet = false;
        // Variable parts end up on the left and constants on the right; a missing part is made up
        // by negating the part moved from the other side. For 3x+2 = x+8 this gives 2x = 6.
        if (leftVariable != null && rightVariable != null) {
            // headerSet records that the "Collecting like terms" line has been written, so the
            // constant step below does not write it a second time.
            workings.add(MathFormat.fillPlaceholder("Collecting like terms ...", MathFormat.colorBlueAlt));
            headerSet = true;
            left = leftVariable.combineWith(rightVariable);
        } else if (leftVariable == null) {
            // With no variable on the left, the right side's variable terms are brought over with
            // their signs reversed.
            left = rightVariable.negateTerms(); // going from right to left
        } else {
            left = leftVariable;
        }
        if (rightConstant != null && leftConstant != null) {
            if (!headerSet) {
                workings.add(MathFormat.fillPlaceholder("Collecting like terms ...", MathFormat.colorBlueAlt));
            }
            right = rightConstant.combineWith(leftConstant);
        } else if (rightConstant == null && leftConstant == null) {
            // Neither side has a constant, so the right side becomes the literal 0, as in 2x = 0.
            right = new Expression2("0", true);
        } else if (rightConstant == null) {
            right = leftConstant.negateTerms(); // going from left to right
        } else {
            right = rightConstant;
        }
        addStep(workings, left.toString(), right.toString(), equality);
        addPairedLines(workings, left.listForms(), right.listForms(), equality);

        // getting the coefficient of variable to 1
        Expression first = left.getTerms().get(0);
        first.nonConstantPart();
        // coef is the numeric factor of the first left-hand term; for 2x = 6 it is 2 and both
        // sides are divided by it, giving 3 on the right. A coefficient of 1 skips the division
        // and the sign stays as it was.
        double coef = first.constantProduct();
        if (coef != 1) {
            String newEquality = WorkingsFormatter.flipComparison(equality, coef);
            left = left.divideTerms(new Expression("" + coef));
            right = right.divideTerms(new Expression("" + coef));

            v = left.listForms();
            vr = right.listForms();

            if (!equality.equals(newEquality)) {
                // The sign note is written only when flipComparison returned a sign different from
                // the current one, which is what dividing by a negative coefficient calls for.
                workings.add(MathFormat.fillPlaceholder(ListUtils.formatPattern("Since {0} is a negative number and will divide both sides, {1} changes to {2}", "" + coef, equality, newEquality), MathFormat.colorBlueAlt));
            }
            addPairedLines(workings, v, vr, newEquality);
            equality = newEquality;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // Only the stored workings are deduplicated; "answer" is read from the undeduplicated
        // list, whose last line is the last one written by addStep or addPairedLines.
        answer.put("workings", removeAdjacentDuplicates(workings));
        answer.put("answer", workings.get(workings.size() - 1));
        answer.put("leftside", left.toString());
        answer.put("rightside", right.toString());
        answer.put("equality", equality);
        return answer;
    }

    /**
     * Solves a text with one or two comparison signs. With one sign it is a single linear solve
     * plus a number line. With two, as in a < expr < b, the left pair and the right pair are
     * solved separately and their two bounds are combined into one range and one number line.
     */
    public static Map<String, Object> solveCompoundEquation(String text) {
        List<String> sides, equalities;
        double v1, v2;
        List<String> workings;

        Map<String, List<String>> m = splitSides(text);
        sides = m.get("sides");
        equalities = m.get("equality");
        int numParts = sides.size();
        if (numParts == 2) { // linear
            Map<String, Object> m1 = solveLinearEquation(sides.get(0), sides.get(1), equalities.get(0));
            // The number line is appended to the deduplicated list stored in m1, so m1 is returned
            // with that line as its last working.
            List<String> wks = (List<String>) m1.get("workings");
            wks.add(formatSingleSolution((String) m1.get("rightside"), (String) m1.get("equality")));
            return m1;
        }
        // assuming we have 3 only
        workings = new ArrayList<>();
        // The first working line restates the whole compound text, sides and signs in their
        // original order.
        workings.add(sides.get(0) + " " + equalities.get(0) + " " + sides.get(1) + " " + equalities.get(1) + " " + sides.get(2));
        workings.add(MathFormat.fillPlaceholder("Solving the left part ...", MathFormat.colorBlueAlt));
        Map<String, Object> m1 = solveLinearEquation(sides.get(0), sides.get(1), equalities.get(0));
        workings.addAll((List<String>) m1.get("workings"));
        workings.add(MathFormat.fillPlaceholder("Solving the right part ...", MathFormat.colorBlueAlt));
        Map<String, Object> m2 = solveLinearEquation(sides.get(1), sides.get(2), equalities.get(1));
        workings.addAll((List<String>) m2.get("workings"));

        String eq1, eq2;
        // Each half's "rightside" is parsed as a number, so both halves must reduce to a numeric
        // bound.
        v1 = ListUtils.toDouble(m1.get("rightside"));
        v2 = ListUtils.toDouble(m2.get("rightside"));

        String e1 = (String) m1.get("equality");
        String e2 = (String) m2.get("equality");

        // The bounds are put in ascending order and their signs travel with them; for v1 = 5 and
        // v2 = 1, eq1 becomes "1", eq2 "5" and e1/e2 are exchanged.
        if (v1 > v2) {
            eq1 = "" + v2;
            eq2 = "" + v1;
            String e = e2;
            e2 = e1;
            e1 = e;
        } else {
            eq1 = "" + v1;
            eq2 = "" + v2;
        }
        // e1 is inverted for display because eq1 is written before the variable, while e1 was
        // produced with the variable on its left; the variable text comes from m1's "leftside".
        String answer = eq1 + " " + WorkingsFormatter.invertComparison(e1) + " " + (String) m1.get("leftside") + " " + e2 + " " + eq2;
        workings.add(answer);
        workings.add(formatSolutionLines(eq1, e1, eq2, e2));

        // m2 is reused as the result, so "leftside", "rightside" and "equality" in it still
        // describe only the right-hand half.
        m2.put("workings", workings);
        m2.put("answer", answer);
        return m2;
    }

    /**
     * Passing empty strings for the second value and sign leaves the second half of the number
     * line blank.
     */
    public static String formatSingleSolution(String solution, String equality) {
        return formatSolutionLines(solution, equality, "", "");
    }

    /**
     * Builds one number-line string from up to two bounds. A value whose sign contains equalsOp is
     * coloured, bolded and wrapped; any other non-empty sign only wraps it; an empty sign leaves
     * it unchanged and adds no segment. A greater sign draws dashes, the value and a highlighted
     * right arrow; a less sign draws a highlighted left arrow, the value and dashes. The second
     * bound's segment is appended to the first's.
     */
    public static String formatSolutionLines(String solution1, String equality1, String solution2, String equality2) {
        String answer = "";

        if (equality1.contains(WorkingsFormatter.equalsOp)) {
            solution1 = MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(solution1, MathFormat.colorBlack), MathFormat.boldBlueAlt);
            solution1 = MathFormat.fillPlaceholder(solution1, MathFormat.backtickWrap);
        } else
            if (!equality1.equals("")) {
                solution1 = MathFormat.fillPlaceholder(solution1, MathFormat.backtickWrap);
            }
        if (equality2.contains(WorkingsFormatter.equalsOp)) {
            solution2 = MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(solution2, MathFormat.colorBlack), MathFormat.boldBlueAlt);
            solution2 = MathFormat.fillPlaceholder(solution2, MathFormat.backtickWrap);
        } else
            if (!equality2.equals("")) {
                solution2 = MathFormat.fillPlaceholder(solution2, MathFormat.backtickWrap);
            }
        // The dash run from PathUtils.repeat is reused for the plain side of every segment; the
        // arrow variants form the highlighted side.
        String dashTemplate = PathUtils.repeat("", "-", 10, true);
        String dashTemplate1 = dashTemplate + MathFormat.rightArrow; // right
        String dashTemplate0 = MathFormat.leftArrow + dashTemplate; // left

        // Greater is checked before less, so a sign containing both characters is drawn as
        // pointing right.
        if (equality1.contains(WorkingsFormatter.greaterOp)) {
            answer = dashTemplate + solution1 + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(dashTemplate1, MathFormat.starWrap), MathFormat.colorBlueAlt);
        } else
            if (equality1.contains(WorkingsFormatter.lessOp)) {
                answer = MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(dashTemplate0, MathFormat.starWrap), MathFormat.colorBlueAlt) + solution1 + dashTemplate;
            }
        if (equality2.contains(WorkingsFormatter.greaterOp)) {
            answer += solution2 + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(dashTemplate1, MathFormat.starWrap), MathFormat.colorBlueAlt);
        } else
            if (equality2.contains(WorkingsFormatter.lessOp)) {
                answer += MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(dashTemplate0, MathFormat.starWrap), MathFormat.colorBlueAlt) + solution2 + dashTemplate;
            }
        return answer;
    }

    public static Map<String, Object> solveByCompletingSquare(String text) {
        return solveByCompletingSquareWith(text, "=");
    }

    /**
     * Solves a quadratic in one variable by completing the square and returns the map described by
     * the keys set below. Both sides are moved left, the leading coefficient is made positive and
     * then 1, the constant goes right, half the linear coefficient squared is added to both sides,
     * and a square root of both sides gives the two roots. Non-equal signs are solved as equations
     * first and then turned into a range.
     */
    public static Map<String, Object> solveByCompletingSquareWith(String text, String equality) {
        // equality1 tracks the sign after a possible multiplication by -1, while equality stays as
        // given for the display lines written before that step.
        String equality1 = equality;
        String eq1;
        double solU1;
        double solution;

        Expression2 left;
        Expression2 right;

        List<String> workings = new ArrayList<>();
        List<Double> v2;
        Map<String, Object> answer = new LinkedHashMap<>();
        double minusOne = -1d;
        List<Integer> degrees;


        // 0) setting the data structures up
        answer.put("flag", 0);
        answer.put("workings", workings);
        answer.put("answer", "");
        answer.put("value1", 0);
        answer.put("value2", 0);

        // 1) put in standard form, moving everything to the left side
        String[] parts = text.split(Pattern.quote("="));
        // A text with no "=" is read as the expression alone, equal to 0.
        Expression2 ex;
        int len = parts.length;

        if (len == 1) {
            ex = new Expression2(parts[0], true);
            addStep(workings, ex.toString(), "0", equality);
        } else {
            // When the right side is a single value of 0 the left side is used as is; otherwise
            // both sides are combined into one expression.
            left = new Expression2(parts[0], true);
            right = new Expression2(parts[1], true);
            // displaying the original equation
            addStep(workings, left.toString(), right.toString(), equality);

            // collecting l/s & r/s
            if (right.isSinglePower() && right.getSingleValue() == 0d) {
                ex = left;
            } else {
                ex = left.combineWith(right);
            }
        }
        // The header is inserted at index 0, above the restated equation already added.
        workings.add(0, MathFormat.fillPlaceholder("Solving " + ex.toString() + " " + equality + " 0 by ", MathFormat.colorBlueAlt) +
                MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Completing the Square Method", MathFormat.starWrap), MathFormat.colorPurple));

        // The first listed variable is treated as the unknown; after the descending sort index 0
        // of the values is the highest power and the last index the lowest.
        String var = ex.getVariables().get(0);
        List<String> stepsDesc = ex.listForms();
        ex.sortDescending(var);
        // 2nd line within headline, displaying the equation in standared form
        addSuffixedLines(workings, stepsDesc, "0", equality);

        // degrees is read once here and used later to spot a constant term; multiplying or
        // dividing every term does not change the powers.
        v2 = ex.getValues();
        degrees = ex.getDegrees();

        // if the coefficient of higher power is minus, multiply with -1
        if (v2.get(0).doubleValue() < 0) {
            // A negative leading coefficient is cleared by multiplying by -1, which also inverts
            // the working sign; the values are re-read so the later division uses the new
            // coefficient.
            ex = ex.multiplyByTerm(new Expression("-1"));
            addStep(workings, MathFormat.fillPlaceholder("Multiplying both sides by -1 ...", MathFormat.colorBlueAlt), "", "");
            addStep(workings, ex.toString(), "" + -1 + "*" + "0", equality);
            addSuffixedLines(workings, ex.listForms(), "0", equality);
            v2 = ex.getValues();
            equality1 = WorkingsFormatter.invertComparison(equality);
        }
        // Any sign other than "=" is noted and the roots are found as for an equation;
        // describeRangeWorkings turns them into a range at the end.
        if (!equality1.equals("=")) {
            workings.add(MathFormat.fillPlaceholder("Temporarily replacing the " + equality1 + " by = ...", MathFormat.colorBlueAlt));
        }
        // copy is the expression passed to describeRangeWorkings, which evaluates it at a test
        // point.
        Expression2 copy = ex.clone(); // need to keep this for later reference

        // the special case where the quadratic is x^2=0
        int recs = v2.size();
        // A single term after normalisation means a*x^2 = 0, whose only root is 0 twice; for
        // inequalities both roots 0 go to the equal-roots branch of describeRangeWorkings.
        if (recs == 1) {
            addStep(workings, var + MathFormat.fillPlaceholder("2", MathFormat.superscriptParen), "0", "=");
            addStep(workings, var, "sqr(0)", "=");
            addStep(workings, var, "0", "=");
            if (!equality1.equals(WorkingsFormatter.equalsOp)) {
                eq1 = describeRangeWorkings(copy, 0, 0, equality1, var, workings);
            } else {
                eq1 = "" + 0 + " twice";
            }
            answer.put("flag", 1);
            answer.put("answer", eq1);
            answer.put("value1", 0);
            answer.put("value2", 0);
            return answer;
        }

        // 2) is the coefficient of higher power 1, if not
        if (v2.get(0).doubleValue() != 1) {
            // 2a) dividing by coefficient
            workings.add(MathFormat.fillPlaceholder("Dividing all through by " + v2.get(0) + " (the coefficient of " + var + "^(2)) ...", MathFormat.colorBlueAlt));
            // Every term is divided by the leading coefficient, as 2x^2+8x+6 becoming x^2+4x+3;
            // copy is refreshed to the divided form, which has the same roots.
            ex = ex.divideTerms(Expression.wrap(v2.get(0)));

            addStep(workings, ex.toString(), "0/" + v2.get(0), "=");
            addSuffixedEqualLines(workings, ex.listForms(), "0");
            v2 = ex.getValues();
            copy = ex.clone(); // need to keep this for later reference
        }
        // 3) does quadratic have a constant term, if so move it to the right
        int n = recs;
        // n is the term count before any removal, so index n - 1 is the lowest-power term; when
        // its degree is 0 it is a constant, moved right by subtracting it from 0 and deleting it
        // from ex, so x^2+4x+3 becomes x^2+4x with -3 on the right.
        Expression2 rhs = new Expression2("0", true);
        if (degrees.get(n - 1).intValue() == 0) {
            workings.add(MathFormat.fillPlaceholder("Moving constant " + v2.get(n - 1) + " to the right ...", MathFormat.colorBlueAlt));
            rhs.subtractTerm(ex.getTerms().get(n - 1));
            ex.getTerms().remove(n - 1);
            rhs.listForms();
            addPrefixedEqualLines(workings, ex.toString(), rhs.listForms());
        }
        // Only the squared term is left, so the root is ± the square root of the right side: x^2-9
        // = 0 gives ±3, stored as the surd and its "-" prefixed text. For an inequality the
        // negative and positive roots are passed to describeRangeWorkings.
        if (ex.getTermCount() == 1) {
            // no linear term: take the square root directly
            SquareRootCalculator sr = new SquareRootCalculator(rhs);
            Surd surd = sr.simplify();
            addStep(workings, var, MathFormat.plusMinus + sr.toString(), "=");
            addStep(workings, var, MathFormat.plusMinus + surd, "=");
            eq1 = var + " = " + MathFormat.plusMinus + surd;

            if (!equality1.equals(WorkingsFormatter.equalsOp)) {
                solU1 = surd.value;
                eq1 = describeRangeWorkings(copy, minusOne * solU1, solU1, equality1, var, workings);
            }
            answer.put("flag", 1);
            answer.put("answer", eq1);
            answer.put("value1", surd.toString());
            answer.put("value2", "-" + surd.toString());
            return answer;
        }

        // The values are re-read after the constant was removed, so index 1 is now the linear
        // coefficient.
        v2 = ex.getValues();
        workings.add(MathFormat.fillPlaceholder("Make the left side a perfect square by adding the square of half of the coefficient of " + var
                + " to both sides ...", MathFormat.colorBlueAlt));
        workings.add(MathFormat.fillPlaceholder("Let kk represents the number to be added to both sides to make the left side a perfect square", MathFormat.colorBlueAlt));
        // generate the number to add (kk)
        String sexp = "(" + Math.abs(v2.get(1)) + "/2)^(2)";
        // kk is the square of half the absolute linear coefficient; for x^2+4x it is (4.0/2)^(2),
        // which is 4. The absolute value does not change the square.
        Expression2 kk = Expression2.parseExact(sexp);

        kk.flatten(); // (5/2)^(2)
        workings.add("kk = " + sexp);
        workings.add(MathFormat.fillPlaceholder("Adding " + sexp + " to both sides ...", MathFormat.colorBlueAlt));

        // kk is added to both sides; rhs is evaluated so its recorded steps can be shown, each
        // prefixed with the left side.
        rhs.append(kk);
        rhs.evaluateWith(null);
        ex.append(kk);
        addPrefixedEqualLines(workings, ex.toString(), rhs.settings.steps);
        // 4) completing the square
        Expression ev1 = Expression.fromDouble(v2.get(1) / 2.0);
        // ev1 is half the signed linear coefficient, so x^2+4x+4 is written as the square of x
        // with 2.0; this relies on the left side now being a perfect square.
        eq1 = "(" + var + ev1.toString() + ")^(2)";

        addStep(workings, eq1, rhs.toString(), "=");
        ev1.describeSteps();
        // 5) find the square root of both sides
        SquareRootCalculator sr1 = new SquareRootCalculator(rhs);
        // The square root of the right side is simplified to a surd; for x^2+4x+3 the right side
        // is -3+4 = 1 and the surd is 1.
        Surd s1 = sr1.simplify();
        workings.add(MathFormat.fillPlaceholder("Taking square root of both sides ...", MathFormat.colorBlueAlt));
        addStep(workings, var + ev1.toString(), MathFormat.plusMinus + sr1.toString(), "=");
        addStep(workings, var + ev1.toString(), MathFormat.plusMinus + s1.toString(), "=");
        // Negating ev1 moves half the coefficient to the right side, giving x = -2 ± 1 in the
        // running example.
        ev1.flipSign();
        addStep(workings, var, ev1 + MathFormat.plusMinus + s1.toString(), "=");

        // 6) get solutions
        Surd surd1 = s1.plus(ev1.signedValue());
        Surd surd2 = (s1.negate()).plus(ev1.signedValue());
        // The roots are the surd plus and minus the moved value: 1 + (-2) = -1 and -1 + (-2) = -3.
        addStep(workings, var, surd1 + " and " + surd2, "=");

        // desc defaults to the line naming both roots; for inequalities it is replaced by the
        // range chosen in describeRangeWorkings.
        String desc = workings.get(workings.size() - 1);

        if (!equality1.equals(WorkingsFormatter.equalsOp)) {
            solU1 = surd1.value;
            solution = surd2.value;
            desc = describeRangeWorkings(copy, solU1, solution, equality1, var, workings);
        }

        answer.put("flag", 1);
        answer.put("value1", surd1.toString());
        answer.put("value2", surd2.toString());
        answer.put("answer", desc);
        return answer;
    }

    // solve a quadratic, showing the workings of the first method that succeeds
    public static Map<String, Object> solveQuadratic(String textEquation) {
        Map<String, Object> answer0;
        Map<String, Object> answer1;
        Map<String, Object> answer2;
        Map<String, Object> answer;
        List<String> workings1, workings2, workings3, workings;
        List<Integer> indices;

        workings = new ArrayList<>();
        answer = new LinkedHashMap<>();
        answer.put("flag", 0);
        answer.put("workings", workings);
        answer.put("answer", "");
        answer.put("value1", 0);
        answer.put("value2", 0);

        indices = new ArrayList<>();
        // All three solvers always run; their results are then checked in the order factorization,
        // formula, completing the square, and only the first with flag 1 has its workings and
        // values copied.
        answer0 = solveByFactorization(textEquation); // if can be factorised
        answer1 = solveByCompletingSquare(textEquation);
        answer2 = solveByFormula(textEquation);

        if (ListUtils.toDouble(answer0.get("flag")) == 1.0) {
            workings1 = (List<String>) answer0.get("workings");
            indices.add(workings1.size());
            workings.addAll(workings1);
            answer.put("flag", 1);
            answer.put("answer", answer0.get("answer"));
            answer.put("value1", answer0.get("value1"));
            answer.put("value2", answer0.get("value2"));
        } else
            if (ListUtils.toDouble(answer2.get("flag")) == 1.0) {
                workings2 = (List<String>) answer2.get("workings");
                indices.add(workings2.size());
                workings.addAll(workings2);
                answer.put("flag", 1);
                answer.put("answer", answer2.get("answer"));
                answer.put("value1", answer2.get("value1"));
                answer.put("value2", answer2.get("value2"));
            } else
                if (ListUtils.toDouble(answer1.get("flag")) == 1.0) {
                    workings3 = (List<String>) answer1.get("workings");
                    indices.add(workings3.size());
                    workings.addAll(workings3);
                    answer.put("flag", 1);
                    answer.put("answer", answer1.get("answer"));
                    answer.put("value1", answer1.get("value1"));
                    answer.put("value2", answer1.get("value2"));
                }
        return answer;
    }

    public static Map<String, Object> solveByFactorization(String textEquation) {
        return solveByFactorizationWith(textEquation, "=");
    }

    /**
     * Solves a quadratic by factorization: it normalises to expression sign 0 with a positive
     * leading coefficient and no common factor, splits the middle term by product and sum, groups,
     * then solves each factor as a linear equation. If factorise yields a single factor the method
     * returns early with flag 0 so a caller can try another method.
     */
    public static Map<String, Object> solveByFactorizationWith(String text, String equality) {
        Expression2 left;
        Expression2 right;

        List<String> workings = new ArrayList<>();
        List<Double> v2;
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Expression2> factors;
        String eq1;


        // 0) setting the data structures up
        answer.put("flag", 0);
        // The defaults double as the failure result returned from the early exits below.
        answer.put("workings", workings);
        answer.put("answer", "");
        answer.put("value1", 0);
        answer.put("value2", 0);

        // 1) put in standard form, moving everything to the left side
        String[] parts = text.split(Pattern.quote("="));
        // A text with no "=" is read as the expression alone, equal to 0; otherwise a right side
        // equal to 0 is dropped and any other is combined into the left.
        Expression2 ex;
        int len = parts.length;

        if (len == 1) {
            ex = new Expression2(parts[0], true);
            addStep(workings, ex.toString(), "0", equality);

        } else {
            left = new Expression2(parts[0], true);
            right = new Expression2(parts[1], true);
            // displaying the original equation
            addStep(workings, left.toString(), right.toString(), equality);

            // collecting l/s & r/s
            if (right.isSinglePower() && right.getSingleValue() == 0d) {
                ex = left;
            } else {
                ex = left.combineWith(right);
            }
        }
        workings.add(0, MathFormat.fillPlaceholder("Solving " + ex.toString() + " " + equality + " 0 by ", MathFormat.colorBlueAlt) +
                MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Factorization Method", MathFormat.starWrap), MathFormat.colorPurple));

        String var = ex.getVariables().get(0);
        List<String> stepsDesc = ex.listForms();
        ex.sortDescending(var);
        // 2nd line within headline, displaying the equation in standared form
        addSuffixedLines(workings, stepsDesc, "0", equality);

        v2 = ex.getValues();

        // if the coefficient of higher power is minus, multiply with -1
        if (v2.get(0) < 0) {
            // Here the sign itself is inverted, so all later lines and the range step use the
            // inverted sign.
            equality = WorkingsFormatter.invertComparison(equality);
            ex = ex.multiplyByTerm(new Expression("-1"));
            addStep(workings, MathFormat.fillPlaceholder("Multiplying both sides by -1 ...", MathFormat.colorBlueAlt), "", "");
            addStep(workings, ex.toString(), "" + -1 + "*" + "0", equality);
            addSuffixedLines(workings, ex.listForms(), "0", equality);
            v2 = ex.getValues();
        }
        // A common factor above 1 is divided out, as 2x^2+10x+12 becoming x^2+5x+6 with a factor
        // of 2.
        int gcd = WorkingsFormatter.highestCommonFactor(v2);
        if (gcd > 1) {
            ex = ex.divideTerms(new Expression(gcd + ""));
            workings.add(MathFormat.fillPlaceholder("Dividing all through by the higest common factor " + gcd + " ...", MathFormat.colorBlueAlt));
            addStep(workings, ex.toString(), "0/" + gcd, equality);
            ex.listForms();
            addStep(workings, ex.toString(), "0", equality);
        }
        // the special case where the quadratic is x^2=0
        if (ex.getTermCount() == 1) {
            // A single remaining term means a*x^2 sign 0; the answer is given as 0 twice without a
            // range step.
            ex.getTerms().get(0).constantProduct();
            workings.add(var + MathFormat.fillPlaceholder("2", MathFormat.superscriptParen) + " = 0");
            workings.add(var + " = 0");
            answer.put("flag", 1);
            answer.put("answer", "0");
            answer.put("value1", 0);
            answer.put("value2", 0);
            return answer;
        }
        // With two terms the factor form is shown directly from the join term, without the
        // product-and-sum table.
        if (ex.getTermCount() == 2) {
            Map<String, Object> m1 = ex.factorise();
            factors = (List<Expression2>) (m1.get("factors"));
            Expression jointerm = (Expression) (m1.get("jointerm"));
            // no factorisation found
            if (factors.size() == 1) {
                return answer;
            }
            addStep(workings, Expression2.fromTerm(jointerm).toString(), "0", equality);
        } else {
            Map<String, Object> m1 = ex.factorise();
            factors = (List<Expression2>) (m1.get("factors"));
            Expression jointerm = (Expression) (m1.get("jointerm"));
            // no factorisation found
            if (factors.size() == 1) {
                return answer;
            }
            v2 = ex.getValues();
            // Arguments go in as coefficient of x^2, coefficient of x, constant, matching
            // parameters a, c, b, so the pairs are checked against the linear coefficient. For
            // x^2+5x+6 the product is 6 and the sum 5.
            Map<String, Object> m2 = findFactorPairs(ListUtils.toInt(v2.get(0)), ListUtils.toInt(v2.get(1)), ListUtils.toInt(v2.get(2)));
            double product = v2.get(0) * v2.get(2);
            double sum = v2.get(1);

            // show product & sum
            workings.add(MathFormat.fillPlaceholder("Extract 2 numbers from the equation as follows ...", MathFormat.colorBlueAlt));
            workings.add("product = " + MathFormat.fillPlaceholder(" (coefficient of " + var + "^(2))", MathFormat.colorBlueAlt) + " * " + MathFormat.fillPlaceholder(" (constant)", MathFormat.colorBlueAlt) + " = " + v2.get(0) + "*" + v2.get(2) + " = " + product);
            workings.add("sum = " + MathFormat.fillPlaceholder(" (coefficient of " + var + ")", MathFormat.colorBlueAlt) + " = " + sum);
            workings.add(MathFormat.fillPlaceholder("Now we look for two numbers whose product = " + product + " and sum = " + sum + " ...", MathFormat.colorBlueAlt));
            // The table is shown as text, and values holds the matching numbers found; the first
            // two are used, 2 and 3 in the running example.
            String cs0 = m2.get("steps").toString();
            List<Integer> values = (List<Integer>) m2.get("numbers");
            // table of factor pairs
            workings.add(cs0);

            // split the middle term
            workings.add(MathFormat.fillPlaceholder("Substituting " + v2.get(1) + var + " by " + Expression.parse(values.get(0) + "*" + var) + " and " + Expression.parse(values.get(1) + "*" + var), MathFormat.colorBlueAlt));
            // The middle term is split: the first group is a x^2 plus the first number times x,
            // the second is the other number times x plus the constant, giving x^2+2x+3x+6. Zero
            // terms are removed so a split number of 0 leaves no 0 x term.
            Expression2 first = new Expression2(v2.get(0) + "*" + var + "^(2)");
            first.addTerm(new Expression(values.get(0) + "*" + var));
            Expression2 second = new Expression2(values.get(1) + "*" + var);
            second.addTerm(new Expression(v2.get(2).toString()));
            Expression2 firstCopy = first.clone();
            Expression2 secondCopy = second.clone();
            first = firstCopy.append(secondCopy); // quadratic in matched pairs
            first.flatten();
            first.removeZeroTerms();
            addStep(workings, first.toString(), "0", equality);

            // factorise by grouping
            workings.add(MathFormat.fillPlaceholder("Factorising ...", MathFormat.colorBlueAlt));
            // factor is the product of the second term of the first factor and the first term of
            // the second. If it matches the second term of the split quadratic, the groups are
            // written around the first factor; otherwise the roles of the two factors are
            // exchanged for the grouped line.
            Expression factor = factors.get(0).getTerms().get(1).clone();
            factor = factor.multipliedBy(factors.get(1).getTerms().get(0).clone());
            factor.describeSteps();
            eq1 = Expression2.fromTerm(factors.get(1).getTerms().get(0)).toString() + "(" + factors.get(0).toString() + ")" + factors.get(1).getTerms().get(1).toString()
                    + "(" + factors.get(0).toString() + ")";
            if (!factor.equals(first.getTerms().get(1))) {
                eq1 = Expression2.fromTerm(factors.get(0).getTerms().get(0)).toString() + "(" + factors.get(1).toString() + ")" + factors.get(0).getTerms().get(1).toString()
                        + "(" + factors.get(1).toString() + ")";
            }

            addStep(workings, eq1, "0", equality);
            addStep(workings, Expression2.fromTerm(jointerm).toString(), "0", equality);
        }

        if (!equality.equals("=")) {
            workings.add(MathFormat.fillPlaceholder("Temporarily replacing the " + equality + " by = ...", MathFormat.colorBlueAlt));
        }
        // Each factor is solved as factor = 0 by solveLinearEquation, whose "rightside" text is
        // the root; x+2 = 0 gives -2.
        Map<String, Object> a1 = solveLinearEquation(factors.get(0).toString(), "0", "=");
        Map<String, Object> a2 = solveLinearEquation(factors.get(1).toString(), "0", "=");
        workings.add(MathFormat.fillPlaceholder("Equating " + factors.get(0).toString() + " to 0 ...", MathFormat.colorBlueAlt));
        workings.addAll((List<String>) a1.get("workings"));
        workings.add(MathFormat.fillPlaceholder("Equating " + factors.get(1).toString() + " to 0 ...", MathFormat.colorBlueAlt));
        workings.addAll((List<String>) a2.get("workings"));

        // Both roots are parsed from text; equal roots are reported once with "twice".
        double leftSoln = ListUtils.toDouble(a1.get("rightside"));
        double rightSoln = ListUtils.toDouble(a2.get("rightside"));
        if (leftSoln == rightSoln) { // check for 2 equal roots
            workings.add(var + " = " + leftSoln + " twice ");
        } else {
            workings.add(var + " = " + leftSoln + " and " + rightSoln);
        }
        String desc;
        if (!equality.equals(WorkingsFormatter.equalsOp)) {
            // For an inequality the reduced quadratic and both roots go to describeRangeWorkings;
            // for an equation the answer joins the two linear answers.
            desc = describeRangeWorkings(ex, leftSoln, rightSoln, equality, var, workings);
        } else {
            desc = a1.get("answer").toString() + " and " + a2.get("answer").toString();
        }
        answer.put("flag", 1);
        answer.put("answer", desc);
        answer.put("value1", leftSoln);
        answer.put("value2", rightSoln);

        return answer;
    }

    public static Map<String, Object> solveByFormula(String text) {
        return solveByFormulaWith(text, "=");
    }

    /**
     * Solves a quadratic with the formula. Missing linear or constant terms are added with
     * coefficient 0 so a, b and c can be read by position; the discriminant is evaluated with
     * recorded steps. A non-negative discriminant gives two numeric roots; a negative one gives
     * two unevaluated complex expressions with i. Every path that reaches the end sets flag to 1.
     */
    public static Map<String, Object> solveByFormulaWith(String text, String equality) {
        List<String> lines1;
        List<String> workings = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        String eq1, eq3, desc;

        // 0) setting the data structures up
        answer.put("flag", 0);
        answer.put("workings", workings);
        answer.put("answer", "");
        answer.put("value1", 0);
        answer.put("value2", 0);

        // 1) put in standard form, moving everything to the left side
        String[] parts = text.split(Pattern.quote("="));
        Expression2 ex;
        int len = parts.length;

        // Without "=" the expression is shown equal to 0, using "=" rather than the given sign on
        // that line.
        if (len == 1) {
            ex = new Expression2(parts[0], true);
            addStep(workings, ex.toString(), "0", "=");
        } else {
            Expression2 left = new Expression2(parts[0], true);
            Expression2 right = new Expression2(parts[1], true);
            // displaying the original equation
            addStep(workings, left.toString(), right.toString(), equality);

            // collecting l/s & r/s
            if (right.isSinglePower() && right.getSingleValue() == 0d) {
                ex = left;
            } else {
                ex = left.combineWith(right);
            }
        }
        workings.add(0, MathFormat.fillPlaceholder("Solving " + ex.toString() + " = 0 by ", MathFormat.colorBlueAlt)
                + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Formula Method", MathFormat.starWrap), MathFormat.colorPurple));

        // The first listed variable is the unknown and the descending sort puts the squared term
        // at index 0.
        String var = ex.getVariables().get(0);

        List<String> stepsDesc = ex.listForms();
        ex.sortDescending(var);
        // 2nd line within headline, displaying the equation in standared form
        addSuffixedLines(workings, stepsDesc, "0", equality);
        List<Double> v2 = ex.getValues();
        List<Integer> degrees = ex.getDegrees();

        int termCount = v2.size();
        workings.add(MathFormat.fillPlaceholder("Given a quadratic equation:", MathFormat.colorBlueAlt));
        workings.add("ax^(2) + bx" + " + c = " + 0);
        workings.add("x = (-b" + MathFormat.plusMinus + "sqr(b^(2)" + "-4*a*c))/(2*a)");
        workings.add(MathFormat.fillPlaceholder("So ...", MathFormat.colorBlueAlt));
        // With x^2-4 the missing x term is added as 0*x, giving a = 1, b = 0, c = -4 after
        // sorting; the degrees list was read before the additions.
        if (termCount < 3) {
            // add missing linear and constant terms with coefficient 0
            if (!degrees.contains(1)) {
                ex.addTerm(Expression.parse("0*" + var));
            }
            if (!degrees.contains(0)) {
                ex.addTerm(Expression.parse("0"));
            }
            ex.sortTerms();
            workings.add(MathFormat.fillPlaceholder("Fine-tuning the question ...", MathFormat.colorBlueAlt));
            addStep(workings, ex.toString(), "0", equality);
        }
        v2 = ex.getValues();

        // Positions 0, 1 and 2 are taken as a, b and c, so the expression must have exactly these
        // three terms in descending order at this point.
        double a = v2.get(0), b = v2.get(1), c = v2.get(2);
        double iTwoA = 2 * a;

        // In the pattern {0} is a, {1} is b and {2} is c, so the line shows the formula with the
        // coefficients substituted.
        eq1 = ListUtils.formatPattern(var + " = (-({1})" + MathFormat.plusMinus + "sqr(({1})^(2)-4*({0})*({2})))/(2*{0})", a, b, c);
        workings.add(eq1);

        String eq2 = ListUtils.formatPattern("({1})^(2)-4*({0})*({2})", a, b, c);
        Expression2 ex2 = new Expression2(eq2, true);
        // The discriminant b^2-4ac is evaluated through an Expression2 so its recorded steps can
        // be shown inside the formula text on the next lines.
        double FbsqrMinus4ac = ex2.evaluateWith(null);

        eq3 = "(-" + b + MathFormat.plusMinus + "sqr(";
        desc = "))/" + iTwoA;
        addPrefixedEqualLines(workings, var, ExpressionFormatter.wrapAll(eq3, ex2.settings.steps, desc));

        String eqSoln1, eqSoln2;
        // For x^2-5x+6 the discriminant is 25-24 = 1, its root is 1 and the roots are (5+1)/2 = 3
        // and (5-1)/2 = 2.
        if (FbsqrMinus4ac >= 0) { // real roots
            double sqrFuncSqrt4ac = Math.sqrt(Math.abs(FbsqrMinus4ac));

            eq1 = ListUtils.formatPattern("(-({0})+{1})/({2})", b, sqrFuncSqrt4ac, iTwoA);
            eq2 = ListUtils.formatPattern("(-({0})-{1})/({2})", b, sqrFuncSqrt4ac, iTwoA);
            Expression2 ex3 = new Expression2(eq1, true);
            Expression2 ex4 = new Expression2(eq2, true);
            eqSoln1 = ex3.evaluateWith(null) + "";
            eqSoln2 = ex4.evaluateWith(null) + "";

            lines1 = new ArrayList<>();
            addPairedLines(lines1, ex3.settings.steps, ex4.settings.steps, " and ");
            addPrefixedEqualLines(workings, var, lines1);
            desc = var + " = " + eqSoln1 + " and " + eqSoln2;
            workings.add(desc);

        } else { // complex roots
            // For a negative discriminant its absolute value is rooted and tagged with i; for
            // x^2+2x+5 it is 4-20 = -16, giving 4i in both roots.
            double sqrFuncSqrt4ac = Math.sqrt(Math.abs(FbsqrMinus4ac));

            List<String> tokens1, tokens2;

            eq1 = ListUtils.formatPattern("(-({0})+{1}i)/({2})", b, sqrFuncSqrt4ac, iTwoA);
            eq2 = ListUtils.formatPattern("(-({0})-{1}i)/({2})", b, sqrFuncSqrt4ac, iTwoA);
            Expression2 ex3 = new Expression2(eq1, true);
            Expression2 ex4 = new Expression2(eq2, true);

            tokens1 = ex3.listForms();
            tokens2 = ex4.listForms();

            lines1 = new ArrayList<>();
            addPairedLines(lines1, tokens1, tokens2, " and ");
            addPrefixedEqualLines(workings, var, lines1);

            // The complex roots are not evaluated; value1, value2 and the answer hold their
            // expression text.
            eqSoln1 = ex3.toString();
            eqSoln2 = ex4.toString();
            desc = var + " = " + eqSoln1 + " and " + eqSoln2;
            workings.add(desc);
        }
        answer.put("flag", 1);
        answer.put("answer", desc);
        answer.put("value1", eqSoln1);
        answer.put("value2", eqSoln2);
        return answer;
    }

    // tries factorization first and falls back to completing the square
    public static Map<String, Object> solveQuadraticOrSquare(String text) {
        Map<String, Object> answer0, answer1;

        Map<String, List<String>> m = splitSides(text);
        List<String> sides = m.get("sides");
        List<String> equalities = m.get("equality");

        sides.size();

        // Only the first two sides and the first sign are used; the sides are rejoined with "=" so
        // the solvers' split yields two parts, and the real sign is passed separately.
        String lhs = sides.get(0);
        String rhs = sides.get(1);
        String equality = equalities.get(0);
        answer0 = solveByFactorizationWith(lhs + "=" + rhs, equality);
        int satisfy = ListUtils.toInt(answer0.get("flag"));
        // Factorization returns flag 0 when no factors were found, and only then is completing the
        // square tried.
        if (satisfy == 0) {
            answer1 = solveByCompletingSquareWith(lhs + "=" + rhs, equality);
            return answer1;
        } else {
            return answer0;
        }
    }

    /**
     * Drops each line that equals the one just before it, so a, a, b, a becomes a, b, a. Because
     * the comparison starts from an empty string, leading empty lines are dropped too.
     */
    public static List<String> removeAdjacentDuplicates(List<String> lines) {
        List<String> output = new ArrayList<>();
        String last = "";
        for (String l : lines) {
            if (!l.equals(last)) {
                output.add(l);
            }
            last = l;
        }
        return output;
    }

    /**
     * Solves a system given one equation string per entry and returns the workings, an answer line
     * joining every equation's rounded form, and the Equation objects under "values". It returns
     * early with an empty answer when an equation has no unknowns or the number of distinct
     * unknowns differs from the number of equations.
     */
    public static Map<String, Object> solveSystemBySubstitution(String[] coefs) {
        /*
        Equations are ordered by how many unknowns they contain, then each pass
        substitutes the unknowns found so far into the next equation, alternating
        the direction of the passes until every equation is solved.
         */
        Map<String, Object> answer = new LinkedHashMap<>();
        List<String> workings = new ArrayList<>();
        Map<String, Equation> outSet = new LinkedHashMap<>();
        answer.put("answer", "");
        answer.put("workings", workings);
        answer.put("values", outSet);
        List<Pair<Integer, Integer>> varPairs;
        Pair<Integer, Integer> vp;
        String varPart;
        List<String> subdVar;
        Map<String, Expression2> substitutes;
        Map<String, Integer> substSources;
        Map<Integer, Integer> indexMap;

        List<String> allVars = new ArrayList<>();
        List<Equation> equations = new ArrayList<>();
        List<Integer> solvableCounts = new ArrayList<>();
        indexMap = new LinkedHashMap<>();

        // Empty entries are removed first, so the equation count and numbering ignore them.
        List<String> stringList = ListUtils.asList(coefs);
        stringList.removeAll(ListUtils.asList(new String[]{""}));
        coefs = ListUtils.toArray(stringList);

        // Step 1: Analyze each equation and store variables
        int transformations = 0;
        int numEquations = coefs.length;
        int i, j, k;

        String str = ListUtils.formatPattern("Solving a system of {0} equation{1} by", numEquations, (numEquations < 2 ? "" : "s"));
        workings.add(MathFormat.fillPlaceholder(str, MathFormat.colorBlueAlt) + MathFormat.fillPlaceholder(" Substitution Method", MathFormat.colorPurple));

        Equation eq;
        List<String> vars1;
        String lastStep;
        // Equations are numbered from 1 in input order, and that number is appended as a label to
        // the last line of each equation's own workings.
        for (i = 0; i < numEquations; i++) {
            transformations++;
            eq = new Equation(coefs[i]);
            eq.setEquationNumber(transformations);
            workings.addAll(eq.collectWorkings());
            lastStep = workings.get(workings.size() - 1);
            lastStep += MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(transformations, MathFormat.equationLabel), MathFormat.colorBlueAlt);
            workings.set(workings.size() - 1, lastStep);
            equations.add(eq);

            vars1 = eq.getUnknowns();
            // k ranks an equation by its unknown count plus (degree - 1) times the equation count,
            // so with three equations a linear one in two unknowns scores 2 and a quadratic in one
            // unknown scores 4, placing nonlinear equations later. A score of 0 means no unknowns
            // and ends the method.
            k = vars1.size() + (eq.maxDegree() - 1) * numEquations;
            solvableCounts.add(k);
            allVars.addAll(vars1);
            indexMap.put(i, k);
            if (k == 0) {
                return answer;
            }
        }
        // The system is attempted only when the count of distinct unknowns equals the count of
        // equations.
        if (ListUtils.distinct(allVars).size() != numEquations) { // need as many distinct unknowns as equations
            return answer;
        }

        // Each pair is (equation index, score); sorting by score puts the simplest equations
        // first, and because Collections.sort is stable, equal scores keep the order toPairs gave
        // them.
        varPairs = ListUtils.toPairs(indexMap);
        // sort varPairs
        Collections.sort(varPairs, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> a, Pair<Integer, Integer> b) {
                return a.second.compareTo(b.second);
            }
        });

        int index, leftToRight = 0, rightToLeft = numEquations-1;
        int startPoints[] = {leftToRight, rightToLeft};
        int dirs[] = {1, -1}; // 1 left to right, -1 right to left
        // try at most twice the square of the number of equations
        int tried = 0, maxTry = ListUtils.toInt(Math.pow(numEquations,2)) * 2;
        // Passes alternate direction, even passes walking the sorted list from its first entry and
        // odd passes from its last, for at most 2n^2 passes (18 with three equations).
        boolean someUnsolved = true;
        while (someUnsolved && (tried < maxTry)) {
            // The substitution maps are rebuilt each pass, so an equation sees only results of
            // equations earlier in the same pass: each left side's text maps to a clone of its
            // right side and to the number of the equation it came from.
            substitutes = new LinkedHashMap<>();
            substSources = new LinkedHashMap<>();
            subdVar = new ArrayList<>();
            index = startPoints[tried % 2];
            int dir = dirs[tried % 2];
            someUnsolved = false;
            for (i = 0; i < numEquations; i++) {
                vp = varPairs.get(index + dir * i);
                j = vp.first;
                eq = equations.get(j);
                eq.getUnknowns().size();
                // transformations is the latest equation number and goes into each substitution;
                // it advances whenever an equation reports a change, so the next changed form gets
                // a new number.
                workings.addAll(eq.substituteAndSimplify(subdVar, substitutes, substSources, transformations));
                varPart = eq.left.toString();
                subdVar.add(varPart);
                substitutes.put(varPart, eq.right.clone());
                substSources.put(varPart, eq.getEquationNumber());
                if (eq.changed) {
                    transformations++;
                }
                // One unsolved equation keeps the loop going; when the pass limit is reached the
                // answer is still built from whatever state the equations are in.
                if (!eq.solved) {
                    someUnsolved = true;
                }
            }
            tried++;
        }
        str = "";
        // The answer lists equations in input order, not the sorted order, each rounded to
        // WorkingsFormatter.precision and separated by ", ".
        for (int num = 0; num < numEquations; num++) {
            eq = equations.get(num);
            if (num==0) {
                str = eq.toRoundedString(WorkingsFormatter.precision);
            } else {

                str += (", " + eq.toRoundedString(WorkingsFormatter.precision));
            }
        }
        // The sign-simplified copy of the workings is what is returned, with the answer line as
        // its last entry.
        List<String> workings1 = ExpressionFormatter.simplifySigns(workings);
        workings1.add(str);
        answer.put("answer", str);
        answer.put("values", equations);
        answer.put("workings", workings1);
        return answer;
    }

    /**
     * Splits a text into sides and comparison signs. Greater and less characters are collected
     * into a pending sign; an equals character closes the sign together with any pending part and
     * ends the current side; the first other character after a pending sign closes that sign on
     * its own. If lessOp is < and equalsOp is =, then 1<2x<=5 gives sides 1, 2x, 5 and signs <,
     * <=.
     */
    public static Map<String, List<String>> splitSides(String text) {

        String cs1;
        Map<String, List<String>> m;
        List<String> sides;
        List<String> equalities;

        m = new LinkedHashMap<>();
        sides = new ArrayList<>();
        equalities = new ArrayList<>();

        int i = 0, len = text.length();
        String equality = "";
        String cs = "";

        while (i < len) {
            cs1 = "" + text.charAt(i);
            if (cs1.equals(WorkingsFormatter.greaterOp) || cs1.equals(WorkingsFormatter.lessOp)) {
                equality += cs1;
            } else
                if (cs1.equals(WorkingsFormatter.equalsOp)) {
                    equalities.add(equality + cs1);
                    equality = "";
                    sides.add(cs);
                    cs = "";
                } else {
                    // a pending comparison sign ends the current side
                    if (!equality.equals("")) {
                        equalities.add(equality);
                        equality = "";
                        sides.add(cs);
                        cs = "";
                    }
                    cs += cs1;
                }
            i++;
        }
        // store the last side
        sides.add(cs);
        // sides normally holds one more entry than equality, and callers index both lists by that
        // layout.
        m.put("sides", sides);
        m.put("equality", equalities);
        return m;
    }

    /**
     * Writes one line as the two texts joined by the sign with single spaces; called with empty
     * second text and sign it leaves trailing spaces.
     */
    public static void addStep(List<String> list, String s1, String s2, String op) {
        list.add(s1 + " " + op + " " + s2);
    }

    public static void addPrefixedEqualLines(List<String> workings, String eq1, List<String> lines) {
        addPrefixedLines(workings, eq1, lines, "=");
    }

    /**
     * Each line becomes eq1, the sign and the line, so one left side is shown against every
     * successive form of the right.
     */
    public static void addPrefixedLines(List<String> workings, String eq1, List<String> lines, String eq2) {
        int len = lines.size();
        for (int i = 0; i < len; i++) {
            workings.add(eq1 + " " + eq2 + " " + lines.get(i));
        }
    }

    public static void addSuffixedEqualLines(List<String> workings, List<String> lines, String eq2) {
        addSuffixedLines(workings, lines, eq2, "=");
    }

    /**
     * Each line becomes the line, the sign and eq2, so every successive form of the left side is
     * shown against one fixed right side.
     */
    public static void addSuffixedLines(List<String> workings, List<String> lines, String eq2, String equality) {
        int len = lines.size();
        for (int i = 0; i < len; i++) {
            workings.add(lines.get(i) + " " + equality + " " + eq2);
        }
    }

    // add lines to workings, taking into consideration that the sources may not be of the same size
    public static void addPairedLines(List<String> workings, List<String> lines1, List<String> lines2, String equality) {
        String eq1 = "";
        String eq2 = "";
        // An empty list is given one empty string so indexing below has an entry; this adds to the
        // caller's list.
        if (lines1.size() == 0) {
            lines1.add(eq1);
        }
        if (lines2.size() == 0) {
            lines2.add(eq2);
        }

        // The shorter list repeats its last entry: left forms A, B, C against the right form D
        // give A = D, B = D and C = D.
        int len1 = lines1.size(), len2 = lines2.size();
        int len = Math.max(len1, len2);
        for (int i = 0; i < len; i++) {
            eq1 = lines1.get(Math.min(i, len1 - 1));
            eq2 = lines2.get(Math.min(i, len2 - 1));
            workings.add(eq1 + " " + equality + " " + eq2);
        }
    }

    /**
     * Delegates to the substitution solver with the same input and returns its map unchanged.
     */
    public static Map<String, Object> solveSystem(String[] coefs) {
        return solveSystemBySubstitution(coefs);
    }

    /**
     * Looks for two numbers whose product is a*b and whose sum is c, building a table of every
     * signed factor pair with its sum and a right or wrong image. "numbers" holds each matching
     * pair in the order found, and a caller reads its first two entries.
     */
    public static Map<String, Object> findFactorPairs(int a, int c, int b) {
        // factors of a*b
        // sum of factors

        Map<String, Object> out = new LinkedHashMap<>();
        List<Integer> restNumbers = new ArrayList<>();
        int p1, k1, p2, k2, s1, s2;
        // prod keeps its sign; the cofactor below is taken from its absolute value and the sign is
        // handled by swapping.
        int recs, prod = a * b;
        List<String> pairs = new ArrayList<>();
        List<String> sums = new ArrayList<>();
        List<String> comparisons = new ArrayList<>();

        Map<String, List<String>> steps = new LinkedHashMap<>();

        List<Integer> factors = WorkingsFormatter.factorsOf(prod);

        recs = factors.size();
        List<Integer> fact = new ArrayList<>();
        int prodA = Math.abs(prod);
        String wrong, v1, v2;
        for (int i = 0; i < recs; i++) {
            p1 = factors.get(i);
            // fact holds every factor already used and its cofactor, so a factor met as an earlier
            // cofactor is skipped and each pair appears once.
            if (fact.contains(p1)) {
                continue;
            }
            fact.add(p1);
            // k1 is the cofactor of p1 in |prod|, and the second pair is both numbers negated.
            k1 = prodA / p1;
            fact.add(k1);
            p2 = p1 * -1;
            k2 = k1 * -1;
            // for a negative product the two numbers have different signs
            if (prod < 0) {
                // For a negative product the signs of the two first numbers are exchanged; with
                // prod = -6 and p1 = 2, k1 = 3, so the pairs become -2 and 3 (sum 1) and 2 and -3
                // (sum -1).
                int swap = p2;
                p2 = p1;
                p1 = swap;
            }
            s1 = p1 + k1;
            s2 = p2 + k2;
            wrong = MathFormat.imageTag(MathFormat.wrongImage);
            // Only one pair per factor can be marked right; when the positive-first pair's sum
            // matches, the other is never checked. With prod = 6, p1 = 2 and c = 5 the sums are 5
            // and -5, so 2 and 3 are kept.
            if (s1 == c) {
                restNumbers.add(p1);
                restNumbers.add(k1);
                v1 = MathFormat.imageTag(MathFormat.correctImage);
                v2 = wrong;
            } else if (s2 == c) {
                restNumbers.add(p2);
                restNumbers.add(k2);
                v2 = MathFormat.imageTag(MathFormat.correctImage);
                v1 = wrong;
            } else {
                v1 = wrong;
                v2 = v1;
            }

            // first pair
            pairs.add(p1 + " and " + k1);
            // Pairs, sums and verdicts are added in parallel, two rows per factor, so the three
            // columns stay aligned.
            sums.add("" + s1);
            comparisons.add(v1);

            // second pair
            pairs.add(p2 + " and " + k2);
            sums.add("" + s2);
            comparisons.add(v2);
        }
        // The insertion order of the LinkedHashMap fixes the table's column order: pairs, sums,
        // then the comparison with c.
        steps.put("Factors of " + prod, pairs);
        steps.put("Sum of factors", sums);
        steps.put("Is sum equal to " + c + "?", comparisons);

        out.put("numbers", restNumbers);
        out.put("steps", MathFormat.buildCenteredTable(steps));

        return out;
    }

}
