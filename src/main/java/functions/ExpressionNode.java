package functions;

import algebra.Expression2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A function factor inside an Expression term, such as sin(x): a name applied to one argument,
 * the base. It prints back as its input text, so a term can be reparsed from its string.
 */
public abstract class ExpressionNode {
    public enum AngleUnit {DEGREE, RADIAN}

    /**
     * The unit is static, so one setting applies to every trigonometric node at once. It starts in
     * radians.
     */
    public static AngleUnit defaultAngleUnit = AngleUnit.RADIAN;
    public static AngleUnit angleUnit = defaultAngleUnit;

    public static void setAngleUnit(AngleUnit unit) {
        angleUnit = unit;
    }

    public Expression2 base;

    public ExpressionNode(Expression2 base) {
        this.base = base;
    }

    /** The function prefix as typed, e.g. "sin(". */
    protected abstract String prefix();

    /** The function applied to the value of the argument. */
    protected abstract double apply(double value);

    /** The derivative of the function at the argument u, as text in u (without the chain factor). */
    protected abstract String derivativeOf(String u);

    /** A copy of the argument that leaves the shared token tables as they are. */
    protected Expression2 copyOf(Expression2 e) {
        return new Expression2(e.toString());
    }

    public double evaluate(Map<String, Double> values) {
        // Null values are treated as an empty map, with no variable values supplied.
        return apply(copyOf(base).evaluateWith(values == null ? new LinkedHashMap<String, Double>() : values));
    }

    public double getValue() {
        return evaluate(null);
    }

    /** d/dvar of this node: the function's derivative at the argument times the argument's derivative. */
    public Expression2 termFor(String var, List<String> steps) {
        // expandFor works on a copy because the outer derivative below is built from the unchanged
        // text of base.
        Expression2 inner = copyOf(base);
        inner.expandFor(var);
        String outer = derivativeOf("(" + base + ")");
        Expression2 result = Expression2.parseExact(inner.isSingleConstant() ? outer : outer + "*(" + inner + ")");
        // The caller's list gets the final form and must not be null.
        steps.add(result.toString());
        return result;
    }

    public void roundNumbers(int decimalPlaces) {
        base.roundNumbers(decimalPlaces);
    }

    /** Only roots can be rewritten in a simpler form; other functions give null. */
    public algebra.Expression expandRoot() {
        return null;
    }

    public void normalizeNode() {
        // Only the argument is cleaned; the function itself stays.
        base.removeZeroTerms();
    }

    public boolean containsVariable(String var) {
        return base.containsVariable(var);
    }

    public List<String> getVariables() {
        return base.getVariables();
    }

    public void substitute(Map<String, Double> values) {
        base.substituteValues(values);
    }

    public void substituteExpressions(Map<String, Expression2> lookup, String excludeVar) {
        base.substituteExpressions(lookup, excludeVar);
    }

    public boolean isEmptyNode() {
        // A missing base and a base with no terms both count as empty.
        return base == null || base.getTermCount() == 0;
    }

    /**
     * groupBy is not read. The single form returned is this node's own text.
     */
    public List<String> listSteps(Object groupBy) {
        List<String> forms = new ArrayList<String>();
        forms.add(toString());
        return forms;
    }

    protected static double toRadians(double angle) {
        // Radians pass through unchanged; only DEGREE converts.
        return angleUnit == AngleUnit.DEGREE ? Math.toRadians(angle) : angle;
    }

    protected static double fromRadians(double angle) {
        return angleUnit == AngleUnit.DEGREE ? Math.toDegrees(angle) : angle;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the class and the printed text match, however the nodes were built. hashCode
        // uses the same text, so the two agree.
        return o != null && o.getClass() == getClass() && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // prefix() already ends in "(", so this closes it: "sin(" + "x" + ")".
        return prefix() + base + ")";
    }
}
