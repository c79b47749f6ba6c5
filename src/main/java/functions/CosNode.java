package functions;

import algebra.Expression2;

public class CosNode extends ExpressionNode {
    public CosNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.cosPrefix;
    }

    @Override
    protected double apply(double value) {
        // The argument is read in the current angleUnit; degrees are turned into radians for
        // Math.cos.
        return Math.cos(toRadians(value));
    }

    @Override
    protected String derivativeOf(String u) {
        // u arrives in parentheses, so "(x+1)" gives "-sin(x+1)".
        return "-sin" + u;
    }
}
