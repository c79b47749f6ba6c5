package algebra;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The algebra the solvers rest on: division, differentiation, rearranging and completing the
 * square.
 */
public class AlgebraRulesTest {

    @Test
    public void longDivisionTakesEachQuotientTermFromTheRemainder() {
        // (x²-5x+6) ÷ (x-2) = x-3 with remainder 0; constants print with ".0".
        Map<String, Object> result = Factorizer.divide(new Expression2("x^(2)-5x+6", true), new Expression2("x-2", true));
        assertEquals("x-3.0", result.get("quotient").toString());
        assertEquals("0", result.get("remainder").toString());
    }

    @Test
    public void powerRuleLowersThePower() {
        Expression2 derivative = new Expression2("x^(3)+2x", true);
        List<String> steps = derivative.expandFor("x");
        // The last step holds the derivative: d/dx(x³+2x) = 3x²+2.
        assertEquals("3.0*x^(2.0)+2.0", steps.get(steps.size() - 1));
    }

    @Test
    public void makingASubjectDividesByItsCoefficient() {
        Equation equation = new Equation("v=u+at");
        List<String> steps = equation.solveFor("a");
        // v=u+at gives a = (v-u)/t, shown split into two fractions.
        assertEquals("a = v/t-u/t", steps.get(steps.size() - 1));
    }

    @Test
    public void completingTheSquareMovesTheConstantWithItsSignChanged() {
        Map<String, Object> result = EquationSolver.solveByCompletingSquare("x^(2)-5x+6=0");
        // Roots of (x-3)(x-2) = 0, with the larger one first.
        assertEquals("3", result.get("value1"));
        assertEquals("2", result.get("value2"));
    }
}
