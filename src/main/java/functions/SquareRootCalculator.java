package functions;

import algebra.Expression;
import algebra.Expression2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import surds.Surd;

/**
 * The sqr( ) node. A whole-number radicand with a square factor is taken apart: sqr(12) is
 * 2·sqr(3) and sqr(9) is 3.
 */
public class SquareRootCalculator extends ExpressionNode {
    public SquareRootCalculator(Expression2 base) {
        super(base);
    }

    @Override
    protected String prefix() {
        return Expression2.sqrPrefix;
    }

    @Override
    protected double apply(double value) {
        return Math.sqrt(value);
    }

    @Override
    protected String derivativeOf(String u) {
        return "1/(2*sqr" + u + ")";
    }

    @Override
    public Expression expandRoot() {
        // Only constant radicands are expanded; any variable gives null.
        if (base.getVariables().size() > 0) return null;
        double value = copyOf(base).evaluateWith(new LinkedHashMap<String, Double>());
        // Only whole numbers from 1 to Integer.MAX_VALUE pass, so the int casts below cannot
        // overflow.
        if (value < 1 || value != Math.floor(value) || value > Integer.MAX_VALUE) return null;
        Surd surd = new surds.SquareRootCalculator(base).simplify();
        int n = (int) surd.radicand, outside = (int) surd.coefficient;
        // With no square factor (for example sqr(7)) there is nothing to take out, so null is
        // returned.
        if (outside == 1 && n != 1) return null;
        List<Object> items = new ArrayList<Object>();
        List<Expression.TermKind> types = new ArrayList<Expression.TermKind>();
        List<Expression2> powers = new ArrayList<Expression2>();
        List<Expression2> bases = new ArrayList<Expression2>();
        List<Expression.Connector> connectors = new ArrayList<Expression.Connector>();
        items.add(outside);
        types.add(Expression.TermKind.INTEGER);
        connectors.add(Expression.Connector.NONE);
        // sqr(12) gives 2 TIMES sqr(3); sqr(9) gives the integer 3 alone, since n is 1.
        if (n != 1) {
            items.add(new SquareRootCalculator(new Expression2("" + n)));
            types.add(Expression.TermKind.SQR);
            connectors.add(Expression.Connector.TIMES);
        }
        // Powers and bases get one null per item, so all five lists stay the same length.
        for (int i = 0; i < items.size(); i++) {
            powers.add(null);
            bases.add(null);
        }
        return new Expression(items, types, powers, bases, connectors);
    }
}
