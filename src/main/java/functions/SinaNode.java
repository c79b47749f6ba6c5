package functions;

import algebra.Expression2;

public class SinaNode extends ExpressionNode {
    public SinaNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.sinaPrefix;
    }

    @Override
    protected double apply(double value) {
        // Math.asin gives radians in [-π/2, π/2], or NaN outside [-1, 1], then converted back.
        return fromRadians(Math.asin(value));
    }

    @Override
    protected String derivativeOf(String u) {
        return "1/sqr(1-" + u + "^(2))";
    }
}
