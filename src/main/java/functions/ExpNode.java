package functions;

import algebra.Expression2;

public class ExpNode extends ExpressionNode {
    public ExpNode(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.expPrefix;
    }

    @Override
    protected double apply(double value) {
        // Math.exp overflows to Infinity once the value passes about 709.78.
        return Math.exp(value);
    }

    @Override
    protected String derivativeOf(String u) {
        // The derivative is the function itself, for example "exp(x)".
        return "exp" + u;
    }
}
