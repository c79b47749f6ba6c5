package functions;

import algebra.Expression2;

public class SinNode extends ExpressionNode {
    public SinNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.sinPrefix;
    }

    @Override
    protected double apply(double value) {
        // The argument goes through toRadians first, since Math.sin takes radians.
        return Math.sin(toRadians(value));
    }

    @Override
    protected String derivativeOf(String u) {
        return "cos" + u;
    }
}
