package functions;

import algebra.Expression2;

public class CubeRootCalculator extends ExpressionNode {
    public CubeRootCalculator(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.sqr3Prefix;
    }

    @Override
    protected double apply(double value) {
        // Math.cbrt accepts negatives: cbrt(-8) is -2.
        return Math.cbrt(value);
    }

    @Override
    protected String derivativeOf(String u) {
        // For example, u "(x)" gives "1/(3*sqr3(x)^(2))".
        return "1/(3*sqr3" + u + "^(2))";
    }
}
