package surds;

import algebra.Expression2;
import java.util.LinkedHashMap;

/**
 * Simplifies the square root of a number: a whole number n = k²·m gives k·sqr(m), so sqr(12) is
 * 2*sqr(3); other numbers give their decimal root.
 */
public class SquareRootCalculator {
    private final double number;

    public SquareRootCalculator(Expression2 radicand) {
        // The radicand is rebuilt from its text and evaluated with no variables.
        number = new Expression2(radicand.toString()).evaluateWith(new LinkedHashMap<String, Double>());
    }

    public Surd calculate() {
        return simplify();
    }

    public Surd simplify() {
        // A negative number is kept under the root: it shows as sqr(-n) and its value is NaN.
        if (number < 0) return new Surd(0, 1, number);
        // Fractions, and wholes too large for int, become a decimal coefficient with radicand 1.
        if (number != Math.rint(number) || number > Integer.MAX_VALUE) return new Surd(0, Math.sqrt(number), 1);
        if (number == 0) return new Surd(0, 0, 1);
        int n = (int) number, outside = 1;
        // Each square k² is divided out while it still divides. For 72: k=2 leaves 18 with outside
        // 2, then k=3 leaves 2 with outside 6, giving 6*sqr(2).
        for (int k = 2; k * k <= n; k++) {
            while (n % (k * k) == 0) {
                n /= k * k;
                outside *= k;
            }
        }
        return new Surd(0, outside, n);
    }

    @Override
    public String toString() {
        return "sqr(" + Surd.format(number) + ")";
    }
}
