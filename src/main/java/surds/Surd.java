package surds;

/**
 * A number rational + coefficient·sqr(radicand), kept exact for display, e.g. -2+2*sqr(3). A negative
 * radicand has no real value (NaN) and shows as it is.
 */
public class Surd {
    public double rational;
    public double coefficient;
    public double radicand;
    public double value;

    public Surd(double rational, double coefficient, double radicand) {
        this.rational = rational;
        this.coefficient = coefficient;
        this.radicand = radicand;
        // Math.sqrt of a negative radicand makes value NaN.
        this.value = rational + coefficient * Math.sqrt(radicand);
    }

    public Surd plus(double number) {
        return new Surd(rational + number, coefficient, radicand);
    }

    public Surd negate() {
        return new Surd(-rational, -coefficient, radicand);
    }

    static String format(double number) {
        // Rounding to ten decimals makes float noise such as 2.9999999999999 print as 3.
        number = Math.round(number * 1e10) / 1e10;
        // Whole numbers print without ".0".
        return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
    }

    @Override
    public String toString() {
        // Radicand 1 or coefficient 0 leaves no root to show, so the plain value is printed.
        if (radicand == 1 || coefficient == 0) return format(value);
        String root = (coefficient == 1 ? "" : coefficient == -1 ? "-" : format(coefficient) + "*") + "sqr(" + format(radicand) + ")";
        if (rational == 0) return root;
        // "+" is added only before a positive coefficient; a negative one brings its own minus,
        // for example -2-sqr(3).
        return format(rational) + (coefficient > 0 ? "+" : "") + root;
    }
}
