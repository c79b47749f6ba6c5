/*
 * Represents an equation or inequality as two Expression2 sides joined by an operator, and
 * produces step-by-step workings (lists of display lines) for rearranging, solving, substituting
 * and finding turning points. Most operations replace or change left and right in place and return
 * the lines they produced, so each step sees the sides left by the step before it. solveFor runs
 * cross-multiplication, term collection and power removal, then finishes by completing the square
 * or by dividing out a coefficient. substituteAndSimplify, makeSubject and the rearranging,
 * changed and equationNumber fields support a chain of numbered equations, where each rewritten
 * equation gets the next number. clone rebuilds from text, so status fields are not carried to the
 * copy.
 */
package algebra;

import app.util2.ListUtils;
import app.util2.PathUtils;
import surds.SquareRootCalculator;
import surds.Surd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds the two sides as mutable public fields plus status flags, and returns working lines from
 * almost every operation so callers can show each step.
 */
public class Equation {

    /**
     * Set once by the constructor: EQUATION when the operator found is "=", INEQUALITY for any
     * other operator.
     */
    public enum Kind {
        EQUATION,
        INEQUALITY
    }

    /**
     * Chooses which side normaliseSide, shiftTerms and countMatchingIn act on; BOTH is handled
     * only by countMatchingIn, which treats left and right as one run of terms.
     */
    public enum Side {
        LEFT,
        RIGHT,
        BOTH
    }

    /**
     * Selects how collectTerms splits terms between the sides; solveFor always passes ONE_UNKNOWN.
     */
    public enum TermMode {
        ALL_TERMS,
        ALL_UNKNOWNS,
        ONE_UNKNOWN
    }

    /**
     * Both sides are reassigned by most solving methods, so a reference taken before a call may no
     * longer be the equation's current side afterwards.
     */
    public Expression2 left;
    public Expression2 right;
    public Equation.Kind kind;
    /**
     * Stays "" only until the constructor runs, which always stores a non-empty operator.
     */
    public String operator = "";
    public boolean checked = false;
    /**
     * Cached result of isSolved; once it is true, isSolved returns at once without checking the
     * sides again.
     */
    public boolean solved = false;
    /**
     * Set by makeSubject after its first run; while true, makeSubject does nothing and
     * substituteAndSimplify simplifies through solveFor instead of calling makeSubject.
     */
    public boolean rearranging = false;
    /**
     * Reports whether the last setEquationNumber call gave a new number; substituteAndSimplify
     * clears it at the start of each run.
     */
    public boolean changed = false;
    /**
     * Zero means the equation has no number yet; setEquationNumber ignores zero and negative
     * values, so the number can't be reset to zero through the setter.
     */
    private int equationNumber = 0;

    /**
     * Splits the notation at its operator into two sides; the sides are parsed by Expression2 with
     * true as the second argument.
     */
    public Equation(String equationNotation) {
        operator = Equation.findOperator(equationNotation);
        // With no operator in the text, the notation is treated as an expression set equal to
        // zero: "x+1" becomes "x+1=0", giving left "x+1" and right "0".
        if (operator.equals("")) {
            operator = "=";
            equationNotation = equationNotation + operator + "0";
        }
        // Pattern.quote() makes String.split() treat the operator as literal text
        String[] sides = equationNotation.split(Pattern.quote(operator));
        // Only the first two pieces of the split are used, so text after a second copy of the
        // operator is dropped; with nothing after the operator, sides has a single element and
        // sides[1] throws ArrayIndexOutOfBoundsException.
        left = new Expression2(sides[0], true);
        right = new Expression2(sides[1], true);
        // The literal "=" decides the kind, so any other operator returned by findOperator makes
        // this an inequality.
        kind = operator.equals("=") ? Kind.EQUATION : Kind.INEQUALITY;
    }

    /**
     * Fills the text template: {0} gets the dependent variable, {1} the independent variable, {4}
     * the point type, {5} the x value, and {2} a comparison sign taken from the second-derivative
     * value.
     */
    private static String describeTurningPoint(double x, double second, String independentVar, String dependentVar, String pointType) {
        String text = "{:[Since | d^(2)({0}) <hr/> d{1}^(2)|{2}|0, we've got a {4} at {1} = {5}]:}".replace("{0}", dependentVar);
        text = text.replace("{1}", independentVar);
        text = text.replace("{4}", pointType);
        text = text.replace("{5}", "" + x);
        // The sign mirrors pointType: second = 0 gives "=", second = 3 gives ">", second = -4
        // gives "<".
        text = text.replace("{2}", second == 0 ? "=" : second > 0 ? ">" : "<");
        return text;
    }

    /**
     * Builds the heading for a substitution step from each unknown's equation number, for example
     * unknowns [x, y, z] numbered 1, 2, 3 in equation 4 give "Substituting Eqn.1, Eqn.2 and Eqn.3
     * in Eqn.4 ...".
     */
    private String substitutionNote(List<String> unknowns, Map<String, Integer> equationMap) {
        int M = unknowns.size();
        String stepTitle = "";
        int N1 = getEquationNumber();
        String r1 = "Eqn." + N1;
        for (int i = 0; i < M; i++) {
            // Every unknown must be a key of equationMap; a missing key makes the unboxing cast
            // throw NullPointerException.
            int N2 = (int) equationMap.get(unknowns.get(i));
            String r2 = "Eqn." + N2;
            // A single unknown gives the whole sentence at once, for example "Substituting Eqn.2
            // in Eqn.5 ..."; an empty list leaves the title as "".
            if (i == 0 && M == 1) {
                stepTitle = "Substituting " + r2 + " in " + r1 + " ...";
            } else if (i == 0) {
                stepTitle = "Substituting " + r2;
            } else if (i == M - 1) {
                stepTitle += " and " + r2 + " in " + r1 + " ...";
            } else {
                stepTitle += ", " + r2;
            }
        }
        return stepTitle;
    }

    /**
     * Returns the first operator from a fixed order (greater-or-equal, less-or-equal, greater,
     * less, equals) that occurs anywhere in the text, or "" when none occurs; the constructor and
     * any caller depend on "" as the no-operator signal.
     */
    public static String findOperator(String text) {
        if (text.contains(WorkingsFormatter.greaterEqualOp)) {
            return WorkingsFormatter.greaterEqualOp;
        } else if (text.contains(WorkingsFormatter.lessEqualOp)) {
            return WorkingsFormatter.lessEqualOp;
        } else if (text.contains(WorkingsFormatter.greaterOp)) {
            return WorkingsFormatter.greaterOp;
        } else if (text.contains(WorkingsFormatter.lessOp)) {
            return WorkingsFormatter.lessOp;
        } else if (text.contains(WorkingsFormatter.equalsOp)) {
            return WorkingsFormatter.equalsOp;
        }
        return "";
    }

    /**
     * Classifies by the sign of a second-derivative value: 0 gives point of inflexion, positive
     * gives minimum, negative gives maximum.
     */
    private static String pointType(double x) {
        if (x == 0) {
            return "Point of Inflexion";
        } else if (x > 0) {
            return "Minimum point";
        } else {
            return "Maximum Point";
        }
    }

    /**
     * Expects left to be the dependent variable and right a function of exactly one variable; it
     * sets the first derivative to zero, solves for x, evaluates y at each root and uses the sign
     * of the second derivative to label each point. Solution.result holds [x, y] for one point or
     * [x1, y1, x2, y2] for two.
     */
    public Solution findTurningPoints() {
        // expects the equation in the form y = f(x) and finds the turning points of f
        Solution solution = new Solution();
        List<String> workings = new ArrayList<String>();
        Expression2 right = this.right.clone();
        List<String> independentVariables = this.right.getVariables();
        // Any other number of variables on the right returns an empty Solution with no workings,
        // answer or result.
        if (independentVariables.size() != 1) return solution;
        String independentVariable = independentVariables.get(0);
        String dependentVariable = this.left.toString();
        workings.add(this.toString());
        workings.add(MathFormat.buildFraction(dependentVariable, independentVariable));
        // expandFor is applied to the clone, so this.right keeps the original function, which is
        // later parsed again to evaluate y at each root.
        List<String> rightList = right.expandFor(independentVariable);
        workings.addAll(ExpressionFormatter.wrapAll("= ", rightList, ""));
        workings.add(MathFormat.fillPlaceholder("At turning point (minimum or maximum point), ...", MathFormat.colorBlueAlt));
        workings.add(MathFormat.buildFractionWithLabel(dependentVariable, independentVariable, "0"));
        // The gradient is parsed from the clone's text after expandFor, and its own expandFor
        // lines are headed by the second-derivative notation built next.
        Expression2 gradient = new Expression2(right.toString(), true);
        List<String> gradientWorkings = ExpressionFormatter.wrapAll("= ", gradient.expandFor(independentVariable), "");
        String derivativeNotation = MathFormat.buildFraction(MathFormat.fillPlaceholder("2", MathFormat.superscriptParen) + dependentVariable, independentVariable + MathFormat.fillPlaceholder("2", MathFormat.superscriptParen));
        // The d²y/dx² notation goes first so the second-derivative lines read as its expansion.
        gradientWorkings.add(0, derivativeNotation);
        // The gradient set to zero is solved as its own Equation so this equation's sides stay
        // untouched.
        Equation thisEq = new Equation(right.toString() + "=0");
        Map<String, Double> R = new LinkedHashMap<>();
        List<Double> result = new ArrayList<Double>();
        // Highest order 2 means the equation is a quadratic in x with up to two roots; any other
        // order goes to the single-root branch below.
        if (ListUtils.maxValue(thisEq.left.getOrders(independentVariable)).intValue() == 2) {
            Map<String, Object> group = EquationSolver.solveByFactorization(thisEq.toString());
            // A flag of 0 from factorisation is taken as failure and completing the square is
            // tried instead; both results are read through the same keys "workings", "value1" and
            // "value2".
            if (ListUtils.toDouble(group.get("flag")) == 0) {
                group = EquationSolver.solveByCompletingSquare(thisEq.toString());
            }
            // get the workings
            List<String> w = (List<String>) group.get("workings");
            workings.addAll(w);
            // The map R is reused for every evaluation; each put replaces the x value, so it must
            // be set just before each evaluateAndLog call.
            double turningPoint1 = ListUtils.toDouble(group.get("value1"));
            double turningPoint2 = ListUtils.toDouble(group.get("value2"));
            R.put(independentVariable, turningPoint1);
            // Each point gets its own Expression2 so its logged evaluation steps stay separate and
            // can be shown later under that point.
            Expression2 graph1 = new Expression2(this.right.toString(), true);
            double turningPoint1_y = graph1.evaluateAndLog(R);
            R.put(independentVariable, turningPoint2);
            Expression2 graph2 = new Expression2(this.right.toString(), true);
            double turningPoint2_y = graph2.evaluateAndLog(R);
            String type1 = pointType(turningPoint1);
            String type2 = pointType(turningPoint2);
            // Equal roots, as for a perfect square such as 0 = (x-2)², give one turning point and
            // one set of checks.
            if (turningPoint1 == turningPoint2) {
                // there is only turningPoint1
                workings.add(MathFormat.fillPlaceholder("Checking if the point at " + independentVariable + " = " + turningPoint1 + " is minimum or maximum ...", MathFormat.colorBlueAlt));
                workings.addAll(gradientWorkings);
                // sign of the second derivative at the point
                R.put(independentVariable, turningPoint1);
                gradient.settings.prefixes.add("= ");
                double result1 = gradient.evaluateAndLog(R);
                // insert the second derivative notation
                gradient.settings.steps.add(1, derivativeNotation);
                // connectors1 refers to the gradient's own step list, not a copy; addAll copies
                // its entries into workings at this moment.
                final List<String> connectors1 = gradient.settings.steps;
                workings.addAll(connectors1);
                type1 = pointType(result1);
                workings.add(describeTurningPoint(turningPoint1, result1, independentVariable, dependentVariable, type1));
                workings.add(MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint1 + ", ...", MathFormat.colorBlueAlt));
                // The first logged step of the y evaluation is dropped before the remaining steps
                // are shown with "= ".
                graph1.settings.steps.remove(0);
                workings.addAll(ExpressionFormatter.wrapAll("= ", graph1.settings.steps, ""));
                workings.add(MathFormat.fillPlaceholder("So the " + type1 + " is ...", MathFormat.colorBlueAlt));
                workings.add(ListUtils.format("= ({0}, {1}) {2}", turningPoint1, turningPoint1_y, type1));

                result.add(turningPoint1);
                result.add(turningPoint1_y);
            } else {
                // we've got 2 turning points
                Expression2 gradient2 = new Expression2(gradient.toString(), true);
                workings.add(MathFormat.fillPlaceholder("Checking if the point at " + independentVariable + " = " + turningPoint1 + " is minimum or maximum ...", MathFormat.colorBlueAlt));
                workings.addAll(gradientWorkings);
                gradient.settings.prefixes.add("= ");
                R.put(independentVariable, turningPoint1);
                double result1 = gradient.evaluateAndLog(R);
                // The first logged step is replaced by an "At x = ..." heading, and the derivative
                // notation follows it at index 1.
                gradient.settings.steps.remove(0);
                gradient.settings.steps.add(0, MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint1 + " ...", MathFormat.colorBlueAlt));
                gradient.settings.steps.add(1, derivativeNotation);
                final List<String> connectors1 = gradient.settings.steps;
                workings.addAll(connectors1);
                type1 = pointType(result1);
                workings.add(describeTurningPoint(turningPoint1, result1, independentVariable, dependentVariable, type1));
                workings.add(MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint1 + ", ...", MathFormat.colorBlueAlt));
                graph1.settings.steps.remove(0);
                workings.addAll(ExpressionFormatter.wrapAll(dependentVariable + " = ", graph1.settings.steps, ""));
                workings.add(MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint2, MathFormat.colorBlueAlt));
                gradient2.settings.prefixes.add("= ");
                R.put(independentVariable, turningPoint2);
                // R now maps x to the second root, which was put on the line before.
                double result2 = gradient2.evaluateAndLog(R);
                gradient2.settings.steps.remove(0);
                gradient2.settings.steps.add(0, derivativeNotation);
                final List<String> connectors2 = gradient2.settings.steps;
                workings.addAll(connectors2);
                type2 = pointType(result2);
                workings.add(describeTurningPoint(turningPoint2, result2, independentVariable, dependentVariable, type2));
                workings.add(MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint2 + ", ...", MathFormat.colorBlueAlt));
                graph2.settings.steps.remove(0);
                workings.addAll(ExpressionFormatter.wrapAll("= ", graph2.settings.steps, ""));
                workings.add(MathFormat.fillPlaceholder("So the turning points are ...", MathFormat.colorBlueAlt));
                workings.add(ListUtils.format("= ({0}, {1}) {2}, ({3}, {4}) {5}", turningPoint1, turningPoint1_y, type1, turningPoint2, turningPoint2_y, type2));
                result.add(turningPoint1);
                result.add(turningPoint1_y);
                result.add(turningPoint2);
                result.add(turningPoint2_y);
            }
        } else {
            // otherwise the gradient is solved directly for a single turning point
            List<String> w2 = thisEq.solveFor(independentVariable);
            workings.addAll(w2);
            double turningPoint = Double.valueOf(thisEq.right.toString());
            R.put(independentVariable, turningPoint);
            Expression2 graph = new Expression2(this.right.toString(), true);
            double y = graph.evaluateAndLog(R);
            workings.add(MathFormat.fillPlaceholder("Checking if the point at " + independentVariable + " = " + turningPoint + " is minimum, maximum or point of inflexion ...", MathFormat.colorBlueAlt));
            workings.addAll(gradientWorkings);
            gradient.settings.prefixes.add("= ");
            double result1 = gradient.evaluateAndLog(R);
            // insert the second derivative notation
            gradient.settings.steps.add(1, derivativeNotation);
            final List<String> connectors1 = gradient.settings.steps;
            workings.addAll(connectors1);
            String type1 = pointType(result1);
            workings.add(describeTurningPoint(turningPoint, result1, independentVariable, dependentVariable, type1));
            workings.add(MathFormat.fillPlaceholder("At " + independentVariable + " = " + turningPoint + ", ...", MathFormat.colorBlueAlt));
            graph.settings.steps.remove(0);
            workings.addAll(ExpressionFormatter.wrapAll(dependentVariable + " = ", graph.settings.steps, ""));
            workings.add(MathFormat.fillPlaceholder("So the " + type1 + " is ...", MathFormat.colorBlueAlt));
            workings.add(ListUtils.format("= ({0}, {1}) {2}", turningPoint, y, type1));
            result.add(turningPoint);
            result.add(y);
        }
        // The answer is the last line added, which is the formatted "(x, y) type" line in every
        // branch.
        solution.workings = workings;
        solution.answer = workings.get(workings.size() - 1);
        solution.result = result;
        return solution;
    }

    /**
     * Substitutes the expressions of already-solved unknowns into this equation, then rearranges
     * or simplifies it, numbers it equationMapLength + 1 and appends that label to the last
     * working line. Nothing happens when every variable of this equation is in unknowns.
     */
    public List<String> substituteAndSimplify(List<String> unknowns, Map<String, Expression2> equationMap, Map<String, Integer> equationsInMap, int equationMapLength) {
        this.changed = false;
        List<String> workings = new ArrayList<String>();
        List<String> vars = getUnknowns();
        // vars2 holds this equation's variables that also appear in unknowns, that is, those with
        // an expression available for substitution.
        List<String> vars2 = ListUtils.intersection(vars, unknowns);
        // Sizes differ only when at least one variable of this equation is not in unknowns, so the
        // makeSubject calls below always find one to make the subject.
        if (vars2.size() != vars.size()) {
            if (vars2.size() > 0) {
                String stepTitle = substitutionNote(vars2, equationsInMap);
                workings.add(MathFormat.fillPlaceholder(stepTitle, MathFormat.colorBlueAlt));
                // Substitution follows the order of unknowns, not vars2, and one line of the
                // equation is recorded after each substitution.
                for (int i = 0; i < unknowns.size(); i++) {
                    String u = unknowns.get(i);
                    if (vars2.contains(u)) {
                        left.substituteExpressions(equationMap, u);
                        right.substituteExpressions(equationMap, u);
                        workings.add(this.toString());
                    }
                }
                List<String> extras;
                // An equation already rearranged once is simplified for its left-side text;
                // otherwise a remaining unknown is made the subject.
                if (this.rearranging) {
                    workings.add(MathFormat.fillPlaceholder("Simplifying ...", MathFormat.colorBlueAlt));
                    extras = solveFor(left.toString());
                } else {
                    extras = makeSubject(unknowns);
                }
                workings.addAll(extras);
                // The new number also sets changed when it differs from the current one.
                setEquationNumber(equationMapLength + 1);
                String last = workings.get(workings.size() - 1);
                last += MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(getEquationNumber(), MathFormat.equationLabel), MathFormat.colorBlueAlt);
                workings.set(workings.size() - 1, last);
            } else if (!this.rearranging) {
                workings.addAll(makeSubject(unknowns));
                setEquationNumber(equationMapLength + 1);
                String last = workings.get(workings.size() - 1);
                last += MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(getEquationNumber(), MathFormat.equationLabel), MathFormat.colorBlueAlt);
                workings.set(workings.size() - 1, last);
            }
        }
        // Called for its side effect of caching solved; its return value is not needed here.
        isSolved();
        return workings;
    }

    /**
     * The order follows ListUtils.union of the left variables then the right variables;
     * makeSubject takes the first one that remains after removing known unknowns.
     */
    public List<String> getUnknowns() {
        return ListUtils.union(left.getVariables(), right.getVariables());
    }

    /**
     * Rebuilds from the text "left op right", so solved, rearranging, changed, checked and
     * equationNumber start at their defaults in the copy.
     */
    @Override
    public Equation clone() {
        Equation clone = new Equation(left.toString() + " " + operator + " " + right.toString());
        return clone;
    }

    // Rounds the numbers on both sides of a copy to decimalPlaces and returns the copy as text
    public String toRoundedString(int decimalPlaces) {
        Equation result = this.clone();
        result.left.roundNumbers(decimalPlaces);
        result.right.roundNumbers(decimalPlaces);
        return result.toString();
    }

    /**
     * Rearranges the equation for the unknown in stages and returns every working line; left and
     * right hold the final form afterwards. Stages: cross-multiply and collect terms, remove
     * square and cube terms, cancel a common factor of the unknown, then complete the square for a
     * quadratic or divide out a coefficient.
     */
    public List<String> solveFor(String unknown) {
        List<String> workings = new ArrayList<String>();
        // workingsFor cross-multiplies only when a fraction's denominator holds the unknown, then
        // lists both sides.
        workings.addAll(workingsFor(unknown));
        TermMode mode = TermMode.ONE_UNKNOWN;
        workings.addAll(collectTerms(mode, unknown));
        int lengthBeforePowers = workings.size();
        // Square terms are handled before cube terms, and each call changes the sides only when it
        // removes every matching term.
        workings.addAll(raiseToPower(unknown, Expression.TermKind.SQR));
        workings.addAll(raiseToPower(unknown, Expression.TermKind.SQR3));
        // A growing list means a power was removed, so terms are collected again on the new sides.
        if (workings.size() > lengthBeforePowers) workings.addAll(collectTerms(mode, unknown));
        // Stops once the left side is exactly the unknown or no longer contains it, for example
        // after collection left "x = 4".
        if (left.toString().equals(unknown) || !left.containsVariable(unknown)) return workings;
        List<Expression2> coefficients = left.getCoefficientsOf(unknown);
        Expression2 factorizedLeft = left.groupByFactor(unknown);
        List<Integer> orders = factorizedLeft.getOrders(unknown);
        Collections.sort(orders);
        // Orders 1, 2 and 3 with a single-term right side, such as x³ + 2x² + x = 0, are reduced
        // by dividing both sides by the unknown, turning them into orders 0, 1 and 2.
        if (orders.size() == 3 && orders.get(0) == 1 && orders.get(2) == 3 && right.isSingleTermOfType()) {
            // orders 1 to 3: divide both sides by the unknown
            Expression2 compressed = factorizedLeft.divideTerms(new Expression(unknown));
            Expression2 compressdRight = right.divideTerms(new Expression(unknown));
            EquationSolver.addPairedLines(workings, compressed.listForms(), compressdRight.listForms(), operator);
            left = compressed;
            right = compressdRight;
            List<String> simplerSteps = collectTerms(mode, unknown);
            workings.addAll(simplerSteps);
            // update factors
            factorizedLeft = left.groupByFactor(unknown);
            orders = factorizedLeft.getOrders(unknown);
            Collections.sort(orders);
        }
        // Orders exactly 1 and 2 mean a quadratic, solved by completing the square: x² + 6x = 7
        // gains (6/2)² = 9 on both sides, becomes (x+3)² = 16, then x+3 = √16 and x = √16 - 3.
        if (orders.size() == 2 && orders.get(0) == 1 && orders.get(1) == 2) {
            // It is a quadratic expression in {unknown}
            left = factorizedLeft;
            String step = MathFormat.fillPlaceholder("Factorising the left side by ", MathFormat.colorBlueAlt) + MathFormat.fillPlaceholder("Completing the Square Method ", MathFormat.colorPurple) + MathFormat.fillPlaceholder("...", MathFormat.colorBlueAlt);
            workings.add(step);
            // The first entry from getTermsByVariable is taken as the factor to divide by and the
            // second as the linear coefficient.
            List<Expression> terms = left.getTermsByVariable(unknown);
            Expression constant = terms.get(0);
            Expression coefficient = terms.get(1);
            // A leading factor other than one is divided out first so the square term has
            // coefficient 1, for example 2x² + 8x = 10 becomes x² + 4x = 5.
            if (!constant.isOne()) {
                // divide by constant
                left = left.divideTerms(constant);
                right = right.divideTerms(constant);
                if (constant.isConstant() && coefficient.isConstant()) {
                    // both are constants, so the divided sides are shown directly
                    EquationSolver.addPairedLines(workings, left.listForms(), right.listForms(), operator);
                } else {
                    // add the divided expression on the left hand side
                    List<String> leftLines = new ArrayList<String>();
                    leftLines.add(left.toString());
                    // rebuild the left side as the squared unknown plus the divided linear term
                    left = new Expression2(unknown + MathFormat.fillPlaceholder("2", MathFormat.superscriptParen));
                    Expression coefficient2 = coefficient.divide(constant);
                    coefficient2.describeSteps();
                    Expression halfCoefficient = coefficient2.multipliedBy(Expression.parse(unknown));
                    left.addTerm(halfCoefficient);
                    leftLines.add(left.toString());
                    EquationSolver.addPairedLines(workings, leftLines, right.listForms(), operator);
                }
                // After division the linear coefficient is read again from the new left side.
                coefficient = left.getTermsByVariable(unknown).get(1);
            }
            coefficient.getSign();
            // addedConstant keeps the coefficient's original sign for the bracket, while the copy
            // forced positive gives the square added to both sides: x² - 6x = 7 adds +9 and
            // becomes (x-3)² = 16.
            Expression addedConstant = coefficient.clone();
            coefficient.setSign(WorkingsFormatter.plusSign);
            Expression2 added = Expression2.fromTerm(coefficient.clone().divide(new Expression("2")));
            added.listForms();
            added = added.powerOfDouble(2.0);
            left = left.append(added);
            right = right.append(added);
            EquationSolver.addPrefixedLines(workings, left.toString(), right.listForms(), operator);
            Expression squared = addedConstant.divide(new Expression("2"));
            squared.describeSteps();
            // The bracket is the unknown followed by half the signed coefficient, relying on
            // squared's text carrying its own sign.
            left = new Expression2("(" + unknown + squared.toString() + ")^(2)");
            EquationSolver.addStep(workings, left.toString(), right.toString(), operator);
            left = new Expression2(unknown + squared.toString());
            // A right side that is a single power goes to SquareRootCalculator for a surd result;
            // any other right side is only wrapped in root notation.
            if (right.isSinglePower()) {
                SquareRootCalculator rootCalculator = new SquareRootCalculator(right);
                Surd answer = rootCalculator.calculate();
                right = new Expression2(answer.toString());
            } else {
                right = new Expression2(MathFormat.fillPlaceholder(right.toString(), MathFormat.squareRoot));
            }
            EquationSolver.addStep(workings, left.toString(), right.toString(), operator);
            // Moving half the coefficient to the right leaves the unknown alone on the left.
            right = right.subtractTerm(squared);
            left = Expression2.parseExact(unknown);
            EquationSolver.addPrefixedLines(workings, left.toString(), right.listForms(), operator);
            return ExpressionFormatter.simplifySigns(workings);
        }
        // With a single coefficient, first and last are the same entry, so this branch is always
        // taken in that case.
        int lastIndex = coefficients.size() - 1;
        if (coefficients.get(0).equals(coefficients.get(lastIndex))) {
            // it needs to be factorized
            Expression2 factor = coefficients.get(0);
            Expression2 outerFactor = new Expression2(unknown, true).raisedTo(factor);
            // The terms without the unknown move right, and the coefficient of the unknown's
            // term divides the right side: -2y+3 = 1 gives y = (1-3)/-2, and a*t = v gives a = v/t.
            List<Expression2> parts = left.splitVariableAndConstant();
            // The coefficient is kept only when the variable part is a single term; with several
            // terms it is null and the right side is not divided.
            Expression coefficient = parts.get(0).getTermCount() == 1 ? parts.get(0).getTerms().get(0).substituteTerm(unknown) : null;
            Expression2 remainingLeft = parts.get(1);
            if (remainingLeft != null) {
                remainingLeft.listForms();
                left = outerFactor.append(remainingLeft);
                workings.add(this.toString());
                right = right.subtractExpression(remainingLeft);
            }
            left = outerFactor;
            // A coefficient of one is not divided out, which avoids a needless "/1" step.
            if (coefficient != null && !coefficient.isOne()) right = right.divideTerms(coefficient);
            EquationSolver.addPrefixedLines(workings, left.toString(), right.listForms(), operator);
            // A factor that is not a single constant is applied to the right side through
            // asProduct so the unknown stands alone.
            if (!factor.isSingleConstant()) {
                Expression2 constantPart = factor.asProduct();
                constantPart.listForms();
                left = new Expression2(unknown, true);
                right = right.raisedTo(constantPart);
                EquationSolver.addPrefixedLines(workings, left.toString(), right.listForms(), operator);
            }
            // A right side with no variables left is evaluated to a number and shown as a final
            // line.
            if (right.getVariables().size() == 0) {
                right.evaluateWith(null);
                workings.add(this.toString());
            }
            return ExpressionFormatter.simplifySigns(workings);
        }
        return ExpressionFormatter.simplifySigns(workings);
    }

    /**
     * Drops zero terms from both sides; raiseToPower calls it after each term move.
     */
    public void simplify() {
        left.removeZeroTerms();
        right.removeZeroTerms();
    }

    /**
     * Removes square (power 2) or cube (power 3) terms in the unknown by moving one such term to
     * the left and raising both sides to the power, for up to three passes on a clone. The result
     * is kept only if at least one pass ran and no matching term remains; otherwise the lines are
     * discarded and the sides left as they were.
     */
    public List<String> raiseToPower(String unknown, Expression.TermKind kind) {
        List<String> workings = new ArrayList<String>();
        double power;
        if (kind == Expression.TermKind.SQR) {
            power = 2;
        } else if (kind == Expression.TermKind.SQR3) {
            power = 3;
        } else {
            return workings;
        }
        // A negative index means no matching term on either side, so there is nothing to remove.
        int mainIndex = countMatching(kind, Side.BOTH, unknown);
        if (mainIndex < 0) return workings;
        // All passes work on a clone so a failed attempt leaves this equation unchanged.
        Equation workingsEq = this.clone();
        boolean hasSqrTerm = true;
        int passes = 0;
        // The three-pass cap bounds the loop when raising to a power keeps producing matching
        // terms.
        while (hasSqrTerm && passes < 3 && workingsEq.countMatching(kind, Side.BOTH, unknown) >= 0) {
            // Moving everything to the right first, unless the left is a single term of the type,
            // lets the matching term be found on the right.
            workingsEq.normaliseSide(Side.RIGHT);
            workingsEq.right.listForms();
            int index = workingsEq.countMatching(kind, Side.RIGHT, unknown);
            if (index >= 0) {
                // move the matching term to the left side
                passes++;
                // Moving one term leaves it alone on the left, for example √x - 3 = 0 ends as -√x
                // = -3 before both sides are raised.
                workingsEq.shiftTerms(index, 1, Side.RIGHT, Side.LEFT);
                workingsEq.left.listForms();
                workingsEq.simplify();
                workings.add(workingsEq.toString());
                workings.add(MathFormat.fillPlaceholder("Raising both sides to power " + power + " ...", MathFormat.colorBlueAlt));
                // multiplyBy applies raisedTo with the power on both sides, which is the raising
                // announced on the line before.
                workingsEq.multiplyBy(power);
                workings.add(workingsEq.toString());
                workings.addAll(workingsEq.collectWorkings());
            } else {
                hasSqrTerm = false;
            }
        }
        // Commits the clone's sides only when every matching term is gone.
        if (passes > 0 && workingsEq.countMatching(kind, Side.BOTH, unknown) < 0) {
            left = workingsEq.left;
            right = workingsEq.right;
        } else {
            // A failed or partial attempt returns no lines, so solveFor sees no change and skips
            // its second collection.
            workings.clear();
        }
        return workings;
    }

    /**
     * Rebuilds both sides term by term according to mode and returns the collection lines; the
     * sides are replaced only if at least one term ends on the left. In ONE_UNKNOWN mode, 2x + 3 =
     * x + 5 becomes 2x - x = -3 + 5.
     */
    public List<String> collectTerms(TermMode mode, String unknown) {
        List<String> workings = new ArrayList<String>();
        // The lines start with cross-multiplication and listed forms of the current sides, and
        // these lines are returned even when no collection happens.
        workings = this.collectWorkings();
        // matching terms are gathered on the left side, the rest on the right side
        Expression2 leftNew = new Expression2("0", true);
        leftNew.getTerms().remove(0);
        Expression2 rightNew = new Expression2("0", true);
        rightNew.getTerms().remove(0);
        int leftLength = left.getTermCount();
        int rightLength = right.getTermCount();
        int maxLength = Math.max(leftLength, rightLength);
        for (int i = 0; i < maxLength; i++) {
            Expression newRightTerm = null;
            Expression leftTerm = i < leftLength ? left.getTerms().get(i) : null;
            Expression rightTerm = i < rightLength ? right.getTerms().get(i) : null;
            // ALL_TERMS keeps every left term and subtracts every right term onto the left, so the
            // right side ends up "0".
            if (mode == TermMode.ALL_TERMS) {
                if (leftTerm != null) {
                    leftNew.addTerm(leftTerm);
                }
                newRightTerm = rightTerm;
            } else if (mode == TermMode.ALL_UNKNOWNS) {
                if (leftTerm != null && leftTerm.hasUnknown()) {
                    leftNew.addTerm(leftTerm);
                } else if (leftTerm != null) {
                    rightNew.addTerm(leftTerm);
                }
                if (rightTerm != null && rightTerm.hasUnknown()) {
                    newRightTerm = rightTerm;
                } else if (rightTerm != null) {
                    rightNew.addTerm(rightTerm);
                }
            } else {
                // ONE_UNKNOWN decides by the named unknown: left terms without it are subtracted
                // onto the right, and right terms without it stay there.
                if (leftTerm != null && leftTerm.containsItem(unknown)) {
                    leftNew.addTerm(leftTerm);
                } else if (leftTerm != null) {
                    rightNew.subtractTerm(leftTerm.clone());
                }
                if (rightTerm != null && rightTerm.containsItem(unknown)) {
                    newRightTerm = rightTerm.clone();
                } else if (rightTerm != null) {
                    rightNew.addTerm(rightTerm);
                }
            }
            // A right term chosen for the left changes sign as it crosses, which keeps the
            // equation balanced.
            if (newRightTerm != null) {
                leftNew.subtractTerm(newRightTerm);
            }
        }
        // No term on the left, for example when no term contains the unknown, leaves the sides
        // unchanged.
        if (leftNew.getTermCount() == 0) return workings;
        // A side with no terms becomes "0" so the equation still prints both sides.
        if (rightNew.getTermCount() == 0) {
            rightNew = new Expression2("0", true);
        }
        left = leftNew;
        right = rightNew;
        workings.add(this.toString());
        workings.addAll(this.buildSimpleWorkings(false));
        return workings;
    }

    /*=============*\
     (   WORKINGS   )
    \*=============*/
    public List<String> crossMultiply(String unknown) {
        // Clears fractions by cross-multiplication, using factorCommonTerm's two entries as
        // numerator (index 0) and denominator (index 1). a/b = c/d becomes a·d = c·b, L = c/d
        // becomes L·d = c, and a/b = R becomes a = R·b. A non-empty unknown means the step runs
        // only when a denominator contains it; an empty list means no change.
        List<String> workings = new ArrayList<String>();
        List commonFactors;
        // Both sides being factorised is the case treated as a fraction on each side.
        if (left.isFactorised() && right.isFactorised()) {
            // both sides are fractions
            commonFactors = left.factorCommonTerm();
            List rightFactors = right.factorCommonTerm();
            // With an unknown given and neither denominator containing it, the fractions are left
            // as they are.
            if (unknown.length() > 0 && !Expression.wrap(commonFactors.get(1)).containsItem(unknown) && !((Expression) rightFactors.get(1)).containsItem(unknown)) return workings;
            String currentLeft = ExpressionFormatter.joinSigned(commonFactors.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", commonFactors.get(1).toString(), false, true);
            String currentRight = ExpressionFormatter.joinSigned(rightFactors.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", rightFactors.get(1).toString(), false, true);
            EquationSolver.addStep(workings, currentLeft, currentRight, operator);
            String crossProductStatement = MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt);
            workings.add(crossProductStatement);
            left = ((Expression2) commonFactors.get(0)).multiplyByTerm((Expression) rightFactors.get(1));
            right = ((Expression2) rightFactors.get(0)).multiplyByTerm((Expression) commonFactors.get(1));
            EquationSolver.addStep(workings, left.toString(), right.toString(), operator);
        } else if (!left.isFactorised()) {
            if (!right.isFactorised()) return workings;
            commonFactors = right.factorCommonTerm();
            if (unknown.length() > 0 && !((Expression) commonFactors.get(1)).containsItem(unknown)) return workings;
            String currentRight = ExpressionFormatter.joinSigned(commonFactors.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", commonFactors.get(1).toString(), false, true);
            EquationSolver.addStep(workings, left.toString(), currentRight, this.operator);
            String crossProductStatement = MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt);
            workings.add(crossProductStatement);
            left = left.multiplyByTerm((Expression) commonFactors.get(1));
            right = (Expression2) commonFactors.get(0);
            EquationSolver.addStep(workings, left.toString(), right.toString(), this.operator);
        } else {
            commonFactors = left.factorCommonTerm();
            if (unknown.length() > 0 && !((Expression) commonFactors.get(1)).containsItem(unknown)) return workings;
            String currentLeft = ExpressionFormatter.joinSigned(commonFactors.get(0).toString(), "", true, false) + "/" + ExpressionFormatter.joinSigned("", commonFactors.get(1).toString(), false, true);
            EquationSolver.addStep(workings, currentLeft, right.toString(), this.operator);
            String crossProductStatement = MathFormat.fillPlaceholder("Cross multiplying ...", MathFormat.colorBlueAlt);
            workings.add(crossProductStatement);
            left = (Expression2) commonFactors.get(0);
            right = right.multiplyByTerm((Expression) commonFactors.get(1));
            EquationSolver.addStep(workings, left.toString(), right.toString(), this.operator);
        }
        return workings;
    }

    /**
     * Returns the larger of the two sides' getModeOrder values.
     */
    public int maxDegree() {
        return Math.max(left.getModeOrder(), right.getModeOrder());
    }

    /**
     * Returns a map with keys "workings", "answer", "independent_variable" and
     * "dependent_variable". The answer is the right side's text after expandFor, or after
     * substitution and evaluation when substitutions are given.
     */
    public Map<String, Object> evaluate(String independentVariable, Map<String, Expression2> substitutions) {
        // Workings for the right side with respect to the independent variable,
        // optionally evaluated at the given substitutions
        String dependentVariable = left.toString();
        List<String> workings = new ArrayList<String>();
        Map<String, Object> results_set = new LinkedHashMap<String, Object>();
        results_set.put("workings", workings);
        results_set.put("answer", "");
        results_set.put("independent_variable", independentVariable);
        results_set.put("dependent_variable", dependentVariable);
        Expression2 function = right.clone();
        // An empty variable name picks the first variable of the right side; a right side with no
        // variables returns "0" at once.
        if (independentVariable.equals("")) {
            List<String> vars = function.getVariables();
            if (vars.size() == 0) {
                workings.add("0");
                results_set.put("answer", "0");
                return results_set;
            }
            independentVariable = vars.get(0);
        }
        // Stored again because the variable may have just been picked; on the early return the map
        // keeps the empty name given by the caller.
        results_set.put("independent_variable", independentVariable);
        results_set.put("dependent_variable", dependentVariable);
        workings.add(this.toString());
        workings.add(MathFormat.buildFraction(dependentVariable, independentVariable));
        List<String> rightExpanded = function.expandFor(independentVariable);
        workings.addAll(ExpressionFormatter.wrapAll("= ", rightExpanded, ""));
        if (substitutions != null && substitutions.size() > 0) {
            // Parsing the text again gives a fresh expression whose step log holds only the
            // substitution and evaluation steps.
            function = new Expression2(function.toString(), true);
            StringBuilder build = new StringBuilder();
            build.append("At ");
            build.append(MathFormat.joinMapEntries(substitutions));
            String explanation = build.toString();
            workings.add(MathFormat.fillPlaceholder(explanation, MathFormat.colorBlueAlt));
            function.substituteExpressions(substitutions, "");
            List<String> steps = new ArrayList<String>();
            // Fully numeric results show the logged evaluation steps; otherwise the simplified
            // forms of the remaining expression are shown.
            if (function.getVariables().size() == 0) {
                function.evaluateWith(null);
                steps = function.settings.steps;
            } else {
                steps = function.listForms();
            }
            workings.addAll(ExpressionFormatter.wrapAll("= ", steps, ""));
        }
        results_set.put("answer", function.toString());
        results_set.put("workings", workings);
        return results_set;
    }

    public int getEquationNumber() {
        return equationNumber;
    }

    /**
     * Only a positive number that differs from the current one is stored and sets changed; zero,
     * negatives and the same number leave it and clear changed.
     */
    public void setEquationNumber(int equationNumber) {
        if (equationNumber > 0 && equationNumber != this.equationNumber) {
            this.equationNumber = equationNumber;
            this.changed = true;
        } else {
            this.changed = false;
        }
    }

    /**
     * Evaluates the right side at each value, using the right side's single variable as the key;
     * the result array matches values in length and order.
     */
    public Double[] evaluateAt(Double[] values) {
        List<String> dependentVars = this.right.getVariables();
        // More than one variable on the right returns null instead of an array.
        if (dependentVars.size() > 1) return null;
        // A right side with no variables evaluates under the key "", giving the same value at
        // every point.
        String dependentVar = dependentVars.size() == 0 ? "" : dependentVars.get(0);
        int size = values.length;
        Double[] results = new Double[size];
        Map<String, Double> R = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            R.put(dependentVar, values[i]);
            // A fresh expression is parsed for each value, so no evaluation works on an object
            // another evaluation has already used.
            Expression2 replacedRight = new Expression2(right.toString(), true);
            results[i] = replacedRight.evaluateWith(R);
        }
        return results;
    }

    /**
     * Despite its name, returns the index of the first matching term, with a negative value
     * meaning none, as callers test with < 0 and >= 0.
     */
    public int countMatching(Expression.TermKind mode, Equation.Side side, String unknown) {
        return countMatchingIn(mode, side, unknown, 0);
    }

    /**
     * Returns the index of match number termNumber, counted from 0, in the chosen side's term
     * flags.
     */
    public int countMatchingIn(Expression.TermKind mode, Equation.Side side, String unknown, int termNumber) {
        if (side == Side.RIGHT) return PathUtils.indexOfNth(right.termFlags(mode, unknown), true, termNumber);
        if (side == Side.LEFT) return PathUtils.indexOfNth(left.termFlags(mode, unknown), true, termNumber);
        // BOTH indexes the left terms first and then the right: a two-term left side whose first
        // match is the right side's first term gives 2.
        List<Boolean> hasSqr = left.termFlags(mode, unknown);
        hasSqr.addAll(right.termFlags(mode, unknown));
        return PathUtils.indexOfNth(hasSqr, true, termNumber);
    }

    /**
     * Solved means at most one unknown and a left side of exactly one term, flagged as an unknown,
     * with constantProduct equal to 1.
     */
    public boolean isSolved() {
        // Once true, the result stays true here even if the sides change later.
        if (solved) return solved;
        List<String> unknowns = getUnknowns();
        int N = unknowns.size();
        // Checking the term count first means x.get(0) always has a first flag to read.
        if (N <= 1 && left.getTermCount() == 1) {
            List<Boolean> x = left.termFlags(Expression.TermKind.UNKNOWN);
            if (x.get(0) && left.getTerms().get(0).constantProduct() == 1) {
                solved = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the first of this equation's unknowns not listed in h the subject by solving for it,
     * prefixed by a heading, and marks the equation as rearranging. A second call returns no
     * lines.
     */
    public List<String> makeSubject(List<String> h) {
        List<String> step = new ArrayList<String>();
        if (rearranging) return step;
        List<String> others = getUnknowns();
        // N is counted before known unknowns are removed, so the heading "Solving for" is used
        // only when the equation had a single unknown.
        int N = others.size();
        others.removeAll(h);
        // h must leave at least one unknown; otherwise get(0) throws IndexOutOfBoundsException.
        String s = others.get(0);
        if (N == 1) {
            step.add(MathFormat.fillPlaceholder(ListUtils.format("Solving for {0} ...", s), MathFormat.colorBlueAlt));
        } else {
            step.add(MathFormat.fillPlaceholder(ListUtils.format("Making {0} in {1}{2} the subject ...", s, "Eqn.", "" + this.getEquationNumber()), MathFormat.colorBlueAlt));
        }
        step.addAll(solveFor(s));
        // Set after solving, so solveFor itself runs with rearranging still false.
        this.rearranging = true;
        this.toString();
        return step;
    }

    /**
     * Moves every term to the chosen side by subtraction, leaving the other side empty: x = 3
     * normalised to the right gives 0 terms = 3 - x. Nothing changes when the side being emptied
     * is a single term of the type.
     */
    public void normaliseSide(Side side) {
        if (side == Side.RIGHT) {
            if (left.isSingleTermOfType()) return;
            right = right.subtract(left);
            left.removeRange(0, left.getTermCount());
        } else if (side == Side.LEFT) {
            if (right.isSingleTermOfType()) return;
            left = left.subtract(right);
            right.removeRange(0, right.getTermCount());
        }
    }

    public void shiftTerms(int mainIndex, int The, Side rHs, Side r1) {
        // this method is used to transfer an expression from {left} to {right} or reverse
        if (rHs == Side.LEFT) {
            // rHs picks the source side: LEFT takes The terms from index mainIndex on the left,
            // any other value takes them from the right; the other side gains them by subtraction,
            // so L + t = R becomes L = R - t.
            Expression2 addedLeft = left.subExpression(mainIndex, The);
            right = right.subtract(addedLeft);
            left.removeRange(mainIndex, The);
        } else {
            Expression2 addedRight = right.subExpression(mainIndex, The);
            left = left.subtract(addedRight);
            right.removeRange(mainIndex, The);
        }
    }

    @Override
    public String toString() {
        return "" + this.left.toString() + " " + this.operator + " " + this.right.toString();
    }

    /**
     * Wraps the number as an expression and hands it to multiplyByExpression.
     */
    public List<String> multiplyBy(double v) {
        Expression2 expr2 = Expression2.fromDouble(v);
        return multiplyByExpression(expr2);
    }

    /**
     * Applies raisedTo with v on both sides and returns a single line with the resulting equation.
     */
    public List<String> multiplyByExpression(Expression2 v) {
        List<String> w = new ArrayList<String>();
        left = left.raisedTo(v);
        right = right.raisedTo(v);
        w.add(this.toString());
        return w;
    }

    /**
     * Cross-multiplies without an unknown check, then lists both sides.
     */
    public List<String> collectWorkings() {
        return buildWorkings(true, "");
    }

    public List<String> workingsFor(String unknown) {
        return buildWorkings(true, unknown);
    }

    public List<String> buildSimpleWorkings(boolean crossMultiply) {
        return buildWorkings(crossMultiply, "");
    }

    /**
     * When crossMultiply is true, the cross-multiplication lines come first and can replace the
     * sides; the listed forms below are taken from whatever sides remain.
     */
    public List<String> buildWorkings(boolean crossMultiply, String unknown) {
        List<String> workings = new ArrayList<>();
        if (crossMultiply) {
            workings = crossMultiply(unknown);
        }
        // These locals shadow the fields; this.left and this.right are the sides used.
        List<String> left = this.left.listForms();
        List<String> right = this.right.listForms();
        EquationSolver.addPairedLines(workings, left, right, operator);
        return workings;
    }
}
