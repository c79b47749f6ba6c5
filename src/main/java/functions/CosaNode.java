package functions;

import algebra.Expression2;

public class CosaNode extends ExpressionNode {
    public CosaNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.cosaPrefix;
    }

    @Override
    protected double apply(double value) {
        // Math.acos returns radians in [0, π], and NaN for values outside [-1, 1]. The result is
        // turned into degrees when that unit is set.
        return fromRadians(Math.acos(value));
    }

    @Override
    protected String derivativeOf(String u) {
        // For example, u "(x)" gives "-1/sqr(1-(x)^(2))".
        return "-1/sqr(1-" + u + "^(2))";
    }
}
