package functions;

import algebra.Expression2;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * log( ) with an optional base written as a subscript, log(8)_(2); without one it is the
 * natural logarithm.
 */
public class LogNode extends ExpressionNode {
    public Expression2 logBase;

    public LogNode(Expression2 base) {
        this(base, null);
    }

    public LogNode(Expression2 base, Expression2 logBase) {
        super(base);
        this.logBase = logBase;
    }

    @Override
    protected String prefix() {
        return Expression2.logPrefix;
    }

    @Override
    public double evaluate(Map<String, Double> values) {
        // A null map is replaced by an empty one, so an expression with no variables still
        // evaluates.
        if (values == null) values = new LinkedHashMap<String, Double>();
        double value = Math.log(copyOf(base).evaluateWith(values));
        // Change of base: log_b(x) = ln x / ln b. For log(8)_(2): 2.079 / 0.693 = 3. With no base,
        // the natural log is returned.
        return logBase == null ? value : value / Math.log(copyOf(logBase).evaluateWith(values));
    }

    @Override
    protected double apply(double value) {
        return Math.log(value);
    }

    @Override
    protected String derivativeOf(String u) {
        // With a base, d/du of log_b(u) is 1/(u·ln b), written with the unsubscripted log.
        return logBase == null ? "1/" + u : "1/(" + u + "*log(" + logBase + "))";
    }

    @Override
    public boolean containsVariable(String var) {
        return super.containsVariable(var) || logBase != null && logBase.containsVariable(var);
    }

    @Override
    public List<String> getVariables() {
        List<String> vars = super.getVariables();
        if (logBase != null) {
            // The base's variables go after the argument's, each only once, into the list super
            // returns.
            for (String v : logBase.getVariables()) if (!vars.contains(v)) vars.add(v);
        }
        return vars;
    }

    @Override
    public String toString() {
        return super.toString() + (logBase == null ? "" : Expression2.underscorePrefix + logBase + ")");
    }
}
