package functions;

import algebra.Expression2;

public class TanNode extends ExpressionNode {
    public TanNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.tanPrefix;
    }

    @Override
    protected double apply(double value) {
        // The argument goes through toRadians first, since Math.tan takes radians.
        return Math.tan(toRadians(value));
    }

    @Override
    protected String derivativeOf(String u) {
        // Derivative as a string: 1/cos(u)^2, with u already carrying its brackets.
        return "1/cos" + u + "^(2)";
    }
}
