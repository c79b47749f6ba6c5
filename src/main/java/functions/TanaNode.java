package functions;

import algebra.Expression2;

public class TanaNode extends ExpressionNode {
    public TanaNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.tanaPrefix;
    }

    @Override
    protected double apply(double value) {
        // Math.atan takes any input and gives radians in (-π/2, π/2), converted back afterwards.
        return fromRadians(Math.atan(value));
    }

    @Override
    protected String derivativeOf(String u) {
        return "1/(1+" + u + "^(2))";
    }
}
