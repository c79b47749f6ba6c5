/*
 * Models one product term: a signed run of factors joined by multiply or divide, kept in five
 * parallel lists (items, types, powers, bases, connectors) plus a sign string. A term is built by
 * parsing a placeholder-substituted string (initFromString, splitMarkers, parseTerm), by copying
 * lists or a map, or by wrapping a single Expression2. Almost every mutator ends in
 * normalizeConnectors, which leaves the first connector NONE, turns a leading DIVIDE into a
 * prepended 1 and makes later NONE entries TIMES. evaluate, differentiate, factorOut and the root
 * reductions rewrite the lists in place, while clone, multipliedBy, divide and divideByTerm work
 * on copies rebuilt from toString. When a listener is set, its record() is called after each
 * evaluation pass.
 */
package algebra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util2.ListUtils;
import app.util2.PathUtils;
import functions.CubeRootCalculator;
import functions.CosNode;
import functions.CosaNode;
import functions.ExpNode;
import functions.ExpressionNode;
import functions.LogNode;
import functions.SinNode;
import functions.SinaNode;
import functions.SquareRootCalculator;
import functions.TanNode;
import functions.TanaNode;

/**
 * Index i across the five lists describes one factor, and the whole term's value is sign times the
 * left-to-right fold of those factors by their connectors.
 */
public class Expression {

    /**
     * NONE belongs only to index 0; TIMES or DIVIDE says how factor i combines with the product of
     * the factors before it.
     */
    public enum Connector {
        NONE, TIMES, DIVIDE
    }

    /**
     * Tells which cast applies to items.get(i): the three constant kinds hold boxed numbers,
     * UNKNOWN holds a one-letter String, EXPRESSION holds an Expression2, and each remaining kind
     * holds the function node that parseTerm creates for it.
     */
    public enum TermKind {
        ZERO, INTEGER, DOUBLE, UNKNOWN, EXPRESSION, SIN, COS, TAN, EXP, SQR, SQR3, LOG, SINA, COSA, TANA
    }

    public static TermKind[] constantKinds = {TermKind.ZERO, TermKind.INTEGER, TermKind.DOUBLE};

    /**
     * The five lists must always have the same length; removeRange, insertTerms and addTerm change
     * all of them together to keep indices aligned.
     */
    private List<Object> items = new ArrayList<>();
    private List<Connector> connectors = new ArrayList<>();
    private List<TermKind> types = new ArrayList<>();
    /**
     * A null power means the factor is not raised to anything, and most reads check for null
     * before calling into the power.
     */
    private List<Expression2> powers = new ArrayList<>();
    /**
     * Carried alongside each factor through every copy and splice; only parseTerm reads it,
     * handing it to LogNode.
     */
    private List<Expression2> bases = new ArrayList<>();

    /**
     * Holds WorkingsFormatter.plusSign or minusSign; clearTerms sets it to the empty string, and
     * clearAll leaves it untouched.
     */
    private String sign = "";
    /**
     * Receives record() from notifyListener after evaluateTerms, resolvePowers and computeValue;
     * null turns reporting off.
     */
    public StepRecorder listener;

    public Expression(String s) {
        initFromString(s, null);
    }

    public Expression(String s, StepRecorder listener) {
        initFromString(s, listener);
    }

    /**
     * All five lists are expected to hold items.size() entries, because that size sets the arrays
     * they are copied through.
     */
    public Expression(List<Object> items, List<TermKind> types, List<Expression2> powers, List<Expression2> bases, List<Connector> connectors) {
        initFromLists(items, types, powers, bases, connectors, null, null);
    }

    public Expression(List<Object> items, List<TermKind> types, List<Expression2> powers, List<Expression2> bases, List<Connector> connectors, String sign, StepRecorder listener) {
        initFromLists(items, types, powers, bases, connectors, sign, listener);
    }

    /**
     * Reads the keys "items", "powers", "types", "connectors" and "bases"; a null sign is passed
     * on, so a term built here always starts with plusSign.
     */
    public Expression(Map<String, Object> map, StepRecorder listener) {
        initFromMap(map, null, listener);
    }

    /**
     * Stores a clone of expr as the only factor, so later changes to expr do not reach this term.
     */
    public Expression(Expression2 expr) {
        this.items.add(expr.clone());
        this.types.add(TermKind.EXPRESSION);
        this.powers.add(null);
        this.bases.add(null);
        this.connectors.add(Connector.NONE);
        this.sign = WorkingsFormatter.plusSign;
        this.listener = expr.settings;
        normalizeConnectors();
    }

    /**
     * Gives the connector that undoes op: NONE and TIMES both map to DIVIDE, and DIVIDE maps to
     * TIMES.
     */
    public static Connector oppositeOperator(Connector op) {
        return (op.equals(Connector.NONE) || op.equals(Connector.TIMES)) ? Connector.DIVIDE : Connector.TIMES;
    }

    /**
     * Once evaluateTerms has turned every factor into a number, folds them left to right; items 6,
     * 2, 3 with NONE, DIVIDE, TIMES give 6 / 2 * 3 = 9, and a minus sign makes it -9.
     */
    private void computeValue(Map<String, Double> values) {
        evaluateTerms(values);

        double result = 1.0;
        int count = size2();
        for (int i = 0; i < count; i++) {
            Connector op = connectors.get(i);
            if (op.equals(Connector.NONE) || op.equals(Connector.TIMES)) {
                result *= ListUtils.toDouble(items.get(i));
            } else {
                result /= ListUtils.toDouble(items.get(i));
            }
        }

        if (this.sign.equals(WorkingsFormatter.minusSign)) {
            result *= -1;
        }

        // addNumber then replaces every factor with this single value, moving its sign into
        // this.sign, so the term is consumed by evaluation.
        double value = result;
        addNumber(value);
        notifyListener();
    }

    /**
     * Replaces each factor in place by its number, with any power applied, and retags it, so
     * afterwards every item is numeric and has no power.
     */
    private void evaluateTerms(Map<String, Double> values) {
        resolvePowers(values);

        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            Object value = items.get(i);
            TermKind kind = types.get(i);
            double result = 1.0;

            if (PathUtils.contains(constantKinds, kind)) {
                // Constants are read back through toString, so an Integer 3 and a Double 3.0 both
                // give 3.0.
                result = Double.valueOf(value.toString());

            } else if (kind.equals(TermKind.EXPRESSION)) {
                result = ((Expression2) value).evaluateWith(values);

            } else if (kind.equals(TermKind.UNKNOWN)) {
                // An UNKNOWN name missing from the map makes values.get return null, and unboxing
                // it into the double throws NullPointerException.
                result = values.get(value.toString());

            } else if (kind.equals(TermKind.SIN)) {
                result = ((SinNode) value).evaluate(values);

            } else if (kind.equals(TermKind.SINA)) {
                result = ((SinaNode) value).evaluate(values);

            } else if (kind.equals(TermKind.COS)) {
                result = ((CosNode) value).evaluate(values);

            } else if (kind.equals(TermKind.COSA)) {
                result = ((CosaNode) value).evaluate(values);

            } else if (kind.equals(TermKind.TAN)) {
                result = ((TanNode) value).evaluate(values);

            } else if (kind.equals(TermKind.TANA)) {
                result = ((TanaNode) value).evaluate(values);

            } else if (kind.equals(TermKind.SQR)) {
                result = ((SquareRootCalculator) value).evaluate(values);

            } else if (kind.equals(TermKind.SQR3)) {
                result = ((CubeRootCalculator) value).evaluate(values);

            } else if (kind.equals(TermKind.EXP)) {
                result = ((ExpNode) value).evaluate(values);

            } else if (kind.equals(TermKind.LOG)) {
                result = ((LogNode) value).evaluate(values);
            }

            // resolvePowers has already run evaluateWith on this power with the same map before
            // evaluate() is called here.
            if (power != null) {
                double exp = power.evaluate();
                result = Math.pow(result, exp);
            }

            // Values within WorkingsFormatter.smallTolerance of zero are snapped to exactly 0 so
            // they are tagged ZERO below rather than DOUBLE.
            if (Math.abs(result) < WorkingsFormatter.smallTolerance) {
                result = 0;
            }

            // The power is cleared because it is already applied; the kind follows the value: 4.0
            // gives INTEGER since floor equals ceil, 2.5 stays DOUBLE, and 0 gives ZERO.
            TermKind newKind = TermKind.DOUBLE;
            items.set(i, result);
            powers.set(i, null);

            if (result == 0) {
                newKind = TermKind.ZERO;
            } else {
                if (Math.floor(result) == Math.ceil(result)) {
                    newKind = TermKind.INTEGER;
                }
            }
            types.set(i, newKind);
        }

        notifyListener();
    }

    /**
     * Shares its array-to-list steps with initFromMap; a null sign becomes plusSign and the lists
     * are normalized before use.
     */
    private void initFromLists(List<Object> items, List<TermKind> types, List<Expression2> powers, List<Expression2> bases, List<Connector> connectors, String sign, StepRecorder listener) {
        int size = items.size();
        Object[] objArray = new Object[size];
        TermKind[] typeArray = new TermKind[size];
        Expression2[] powerArray = new Expression2[size];
        Expression2[] baseArray = new Expression2[size];
        Connector[] connectorArray = new Connector[size];

        items.toArray(objArray);
        types.toArray(typeArray);
        powers.toArray(powerArray);
        bases.toArray(baseArray);
        connectors.toArray(connectorArray);

        this.items = ListUtils.toList(objArray);
        this.types = ListUtils.toList(typeArray);
        this.powers = ListUtils.toList(powerArray);
        this.bases = ListUtils.toList(baseArray);
        this.connectors = ListUtils.toList(connectorArray);
        this.sign = (sign == null) ? WorkingsFormatter.plusSign : sign;
        this.listener = listener;
        normalizeConnectors();
    }

    /**
     * Evaluates every non-null power against the map so that evaluateTerms can then ask each one
     * for its number.
     */
    private void resolvePowers(Map<String, Double> values) {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 leftExpr = powers.get(i);
            Expression2 rightExpr = powers.get(i);

            if (leftExpr != null) {
                leftExpr.evaluateWith(values);
            }

            if (rightExpr != null) {
                rightExpr.evaluateWith(values);
            }
        }

        notifyListener();
    }

    /**
     * The unchecked casts fail with ClassCastException only when an element is later used as the
     * wrong type, and a missing key throws NullPointerException at the first toArray or size call.
     */
    private void initFromMap(Map<String, Object> map, String signValue, StepRecorder listener) {
        List<Object> itemsList = (List<Object>) map.get("items");
        List<Expression2> powersList = (List<Expression2>) map.get("powers");
        List<TermKind> typesList = (List<TermKind>) map.get("types");
        List<Connector> connectorsList = (List<Connector>) map.get("connectors");
        List<Expression2> basesList = (List<Expression2>) map.get("bases");

        int size = itemsList.size();
        Object[] objArray = new Object[size];
        TermKind[] typeArray = new TermKind[size];
        Expression2[] powerArray = new Expression2[size];
        Expression2[] baseArray = new Expression2[size];
        Connector[] connectorArray = new Connector[size];

        itemsList.toArray(objArray);
        typesList.toArray(typeArray);
        powersList.toArray(powerArray);
        basesList.toArray(baseArray);
        connectorsList.toArray(connectorArray);

        this.items = ListUtils.toList(objArray);
        this.types = ListUtils.toList(typeArray);
        this.powers = ListUtils.toList(powerArray);
        this.bases = ListUtils.toList(baseArray);
        this.connectors = ListUtils.toList(connectorArray);
        this.sign = (signValue == null) ? WorkingsFormatter.plusSign : signValue;
        this.listener = listener;
        normalizeConnectors();
    }

    /**
     * Builds a copy in which a bracketed factor with no power, or a single power of exactly 1, is
     * replaced by the "jointerm" of its factorise() result, multiplied in, while other factors are
     * appended unchanged.
     */
    private Expression expandedCopy() {
        // The copy starts from the constant 1 so multiply and addTerm always have a first factor;
        // normalize at the end drops that 1 again.
        Expression result = new Expression("1", listener);
        int count = size2();
        for (int i = 0; i < count; i++) {
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);
            Connector connector = connectors.get(i);
            if (kind == TermKind.EXPRESSION && (power == null || (power.isSinglePower() && power.getSingleValue() == 1.0))) {
                Expression2 subExpr = (Expression2) item;
                // Expand nested braces
                Expression subExpanded = (Expression) subExpr.factorise().get("jointerm");
                result.multiply(subExpanded);
            } else {
                result.addTerm(item, kind, power, base, connector);
            }
        }
        result.normalize();
        return result;
    }

    /**
     * Only index 0 may keep NONE; any later NONE becomes TIMES, and DIVIDE is passed through so
     * that normalizeConnectors can deal with a leading divide.
     */
    public static Connector normalizeConnector(Connector connector, int index) {
        Connector result = connector;
        if (index > 0 && result == Connector.NONE) {
            result = Connector.TIMES;
        }
        return result;
    }

    /**
     * Looks for one factor equal to the given one: same kind, compatible connector, equal power
     * and base by Expression2.equalsNullSafe, and an equal value compared the way its kind
     * requires.
     */
    private boolean containsTerm(Object item, Expression2 powerItem, Expression2 base, TermKind kind, Connector targetConnector) {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Object currentItem = items.get(i);
            Expression2 currentPower = powers.get(i);
            Expression2 currentBase = bases.get(i);
            TermKind currentKind = types.get(i);
            Connector currentConnector = connectors.get(i);

            if (kind.equals(currentKind) && connectorsCompatible(targetConnector, currentConnector) && Expression2.equalsNullSafe(powerItem, currentPower) && Expression2.equalsNullSafe(base, currentBase)) {
                boolean match = false;
                if (PathUtils.contains(constantKinds, kind)) {
                    match = ListUtils.toDouble(item).equals(ListUtils.toDouble(currentItem));
                } else if (kind.equals(TermKind.UNKNOWN)) {
                    match = item.toString().equals(currentItem.toString());
                } else if (kind.equals(TermKind.EXPRESSION)) {
                    match = ((Expression2) item).equals((Expression2) currentItem);
                } else {
                    // Every kind not tested above is a function node, compared through
                    // ExpressionNode.equals.
                    match = ((ExpressionNode) item).equals((ExpressionNode) currentItem);
                }
                if (match) {
                    return match;
                }
            }
        }
        return false;
    }

    /**
     * Goes through the string form, so 2.0 becomes "2.0", which initFromString parses as a number
     * and stores as an INTEGER factor.
     */
    public static Expression fromDouble(double value) {
        return new Expression("" + value);
    }

    /**
     * An Expression is returned as the same instance, not copied; an Expression2 is wrapped as one
     * bracketed factor, and anything else is parsed from its toString.
     */
    public static Expression wrap(Object input) {
        if (Expression.class.isAssignableFrom(input.getClass())) {
            return (Expression) input;
        } else if (Expression2.class.isAssignableFrom(input.getClass())) {
            return new Expression((Expression2) input);
        }
        return new Expression(input.toString());
    }

    public static Expression parse(String s) {
        return new Expression(s);
    }

    public static Expression fromTerm(Expression2 expr) {
        return new Expression(expr);
    }

    /**
     * 0 gives ZERO, 3.0 gives INTEGER, 2.5 gives DOUBLE; an infinity also gives INTEGER because
     * floor and ceil agree, while NaN gives DOUBLE because NaN never equals itself.
     */
    public static TermKind kindOf(double num) {
        TermKind kind = TermKind.DOUBLE;
        if (num == 0) {
            kind = TermKind.ZERO;
        } else {
            double floored = Math.floor(num);
            double ceiled = Math.ceil(num);
            if (floored == ceiled) {
                kind = TermKind.INTEGER;
            }
        }
        return kind;
    }

    /**
     * Moves factor index across the fraction line without changing the term's value: "/x" becomes
     * "*x^(-1)" and "*x^2" becomes "/x" with its power negated through negateTerms.
     */
    private void invertTerm(int index) {
        Expression2 power = powers.get(index);
        if (powers.get(index) != null) {
            power = powers.get(index).negateTerms();
        } else {
            power = Expression2.fromDouble(ListUtils.toDouble(-1));
        }
        powers.set(index, power);

        Connector op = connectors.get(index);
        // A DIVIDE turns into NONE at index 0 and TIMES elsewhere; a TIMES or NONE turns into
        // DIVIDE, and at index 0 normalizeConnectors then inserts a leading 1, shifting every
        // later index by one.
        op = (op == Connector.DIVIDE) ? ((index == 0) ? Connector.NONE : Connector.TIMES) : Connector.DIVIDE;

        connectors.set(index, op);
        normalizeConnectors();
    }

    /**
     * Returns three strings: the token with its markers removed, the first tokenBoundary-wrapped
     * word (the power key) and the first bracketDelimiter-wrapped word (the base key), with empty
     * strings for markers that are absent.
     */
    private static List<String> splitMarkers(String input) {
        String freeStr = "";
        String powerStr = "";
        String baseStr = "";
        List<String> result = new ArrayList<>();

        if (input.contains(Expression2.tokenBoundary)) {
            Pattern pattern = Pattern.compile(Expression2.tokenBoundary + "\\w+" + Expression2.tokenBoundary);
            Matcher matcher = pattern.matcher(input);
            // If the delimiter appears without a full wrapped word, find() is false and
            // matcher.group throws IllegalStateException.
            matcher.find();
            input = input.replace(matcher.group(0), "");
            powerStr = matcher.group(0);
        }

        if (input.contains(Expression2.bracketDelimiter)) {
            Pattern pattern = Pattern.compile(Expression2.bracketDelimiter + "\\w+" + Expression2.bracketDelimiter);
            Matcher matcher = pattern.matcher(input);
            matcher.find();
            input = input.replace(matcher.group(0), "");
            baseStr = matcher.group(0);
        }

        freeStr = input;
        result.add(freeStr);
        result.add(powerStr);
        result.add(baseStr);
        return result;
    }

    /**
     * Renders item raised to power for the workings, e.g. an UNKNOWN x with power 2 renders as x^(
     * followed by the power's text and ); bracketed items use toSimpleDisplayString.
     */
    private String powerString(Object item, Expression2 power, TermKind kind) {
        String expString = item.toString();
        if (kind == TermKind.EXPRESSION) {
            expString = ((Expression2) item).toSimpleDisplayString();
        }

        return expString + "^(" + power.toString() + ")";
    }

    /**
     * True when neither connector is DIVIDE or both are the same, so NONE with TIMES matches but
     * TIMES with DIVIDE does not.
     */
    public static boolean connectorsCompatible(Connector opA, Connector opB) {
        if (!opA.equals(Connector.DIVIDE) && !opB.equals(Connector.DIVIDE)) {
            return true;
        }

        if (opA.equals(opB)) {
            return true;
        }

        return false;
    }

    /**
     * Replaces every factor with one number whose sign is kept in this.sign: -2.5 gives sign minus
     * and a DOUBLE 2.5; -0.0 fails num < 0 and is stored as a ZERO Integer 0.
     */
    private void addNumber(double num) {
        clearTerms();
        powers.add(null);
        bases.add(null);
        connectors.add(Connector.NONE);
        this.sign = WorkingsFormatter.plusSign;
        if (num < 0) {
            this.sign = WorkingsFormatter.minusSign;
        }
        num = Math.abs(num);
        TermKind kind = TermKind.DOUBLE;

        if (num == 0) {
            items.add(0);
            types.add(TermKind.ZERO);
        } else {
            double floorVal = Math.floor(num);
            double ceilVal = Math.ceil(num);
            items.add(num);
            if (floorVal == ceilVal) {
                kind = TermKind.INTEGER;
            }
            types.add(kind);
        }
    }

    /**
     * Splices a bracketed factor that holds exactly one product term into this term and returns
     * how many factors the list grew by, which expandPowers uses to keep its index on track.
     */
    private int expandPowerAt(int index) {
        Expression2 base = (Expression2) items.get(index);
        TermKind kind = types.get(index);
        Expression2 power = powers.get(index);
        Connector connector = connectors.get(index);

        if (base.getTermCount() != 1) {
            return 0;
        }
        // The inner term is cloned and its own powers are expanded first, so nested brackets are
        // flattened from the inside out.
        Expression nested = base.getTerms().get(0).clone();
        Expression previous = nested;
        int oldSize = previous.size2();
        previous.expandPowers();
        int newSize = previous.size2();
        // A negative inner term under a power is not spliced, since its sign cannot move outside
        // the power; the expanded copy is stored back as the bracket and 0 is returned.
        if (power != null && previous.getSign().equals(WorkingsFormatter.minusSign)) {
            items.set(index, Expression2.fromTerm(previous));
            return 0;
        }
        if (power != null) {
            // The outer power is pushed into every inner factor through absorbPowerOf before the
            // inner factors replace the bracket.
            previous.absorbPowerOf(power);
        }
        int outerSize = size2();
        removeTermAt(index);
        // insertWith keeps the bracket's connector, so a divided bracket has its inner connectors
        // inverted, and it merges the inner sign into this.sign.
        insertWith(index, previous, connector);
        return size2() - outerSize;
    }

    /**
     * Classifies one factor token and appends its item and type; the caller has already appended
     * the connector, power and base, and the first branch that matches wins, so the order of the
     * contains checks decides between codes.
     */
    private TermKind parseTerm(String token, Connector op, Expression2 power, Expression2 base, int position) {
        TermKind kind = TermKind.ZERO;
        Object value = token;

        if (PathUtils.isInteger(token)) {
            int num = Integer.valueOf(token);
            kind = TermKind.INTEGER;
            if (num == 0) {
                kind = TermKind.ZERO;
            }
            value = num;
            items.add(value);

        } else if (PathUtils.isDecimal(token)) {
            double num = Double.valueOf(token);
            kind = TermKind.DOUBLE;
            if (num == 0) {
                kind = TermKind.ZERO;
            }
            items.add(num);

        } else if (token.contains(Expression2.pipeDelimiter + Expression2.bracketMarker)) {
            kind = TermKind.EXPRESSION;
            value = Expression2.bracketArgsByToken.get(token);
            items.add(value);

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.sinCode))) {
            kind = TermKind.SIN;
            items.add(new SinNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.sinaCode))) {
            kind = TermKind.SINA;
            items.add(new SinaNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.cosCode))) {
            kind = TermKind.COS;
            items.add(new CosNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.cosaCode))) {
            kind = TermKind.COSA;
            items.add(new CosaNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.tanCode))) {
            kind = TermKind.TAN;
            items.add(new TanNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.tanaCode))) {
            kind = TermKind.TANA;
            items.add(new TanaNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.expCode))) {
            kind = TermKind.EXP;
            items.add(new ExpNode(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.sqrCode))) {
            kind = TermKind.SQR;
            items.add(new SquareRootCalculator(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.sqr3Code))) {
            kind = TermKind.SQR3;
            items.add(new CubeRootCalculator(Expression2.functionArgsByToken.get(token)));

        } else if (token.contains((Expression2.tokenDelimiter + Expression2.logCode))) {
            kind = TermKind.LOG;
            // Only logarithm nodes receive the parsed base.
            items.add(new LogNode(Expression2.functionArgsByToken.get(token), base));

        } else {
            // Anything left must be exactly one letter of either case, so a token like "xy" throws
            // IllegalArgumentException and leaves the lists one entry out of step.
            Pattern pattern = Pattern.compile("^[a-z]$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(token);
            boolean found = matcher.find();
            if (!found) {
                throw new IllegalArgumentException("Invalid Term");
            }

            kind = TermKind.UNKNOWN;
            items.add(value);
        }
        types.add(kind);
        return kind;
    }

    /**
     * Gives the chain-rule factor used by differentiate: 1 for the variable itself, the nested
     * expression expanded for var, 0 for a constant, or termFor on a function node, which may add
     * its own working lines to steps.
     */
    private Expression2 extractFactorExpression(TermKind kind, Object obj, String var, List<String> steps) {
        Expression2 result;
        // steps is cleared first, so any lines the caller had put in it are lost.
        steps.clear();
        if (kind == TermKind.UNKNOWN) {
            result = new Expression2("1");

        } else if (kind == TermKind.EXPRESSION) {
            Expression2 nested = ((Expression2) obj).clone();
            nested.expandFor(var);
            result = nested;

        } else if (PathUtils.contains(constantKinds, kind)) {
            steps.add("0");
            result = new Expression2("0");

        } else {
            ExpressionNode node = (ExpressionNode) obj;
            result = node.termFor(var, steps);
        }

        return result;
    }

    /**
     * Checks in one direction only: every factor of otherExpr must be found in this, while extra
     * factors in this are not looked at; equals checks both ways.
     */
    public boolean matches(Expression otherExpr) {
        boolean result = true;

        // Two constants are compared by signed value, so 2 and 2.0 match; -2 against 2 falls
        // through to the sign check and gives false.
        if (isConstant() && otherExpr.isConstant() && (leadingValue() == otherExpr.leadingValue())) {
            return true;
        } else if (!sign.equals(otherExpr.getSign())) {
            return false;
        }
        int otherCount = otherExpr.size2();
        for (int i = 0; i < otherCount; i++) {
            Object subObj = otherExpr.getItems().get(i);
            Expression2 subPower = otherExpr.getPowers().get(i);
            Expression2 subBase = otherExpr.getBases().get(i);
            boolean match = containsTerm(subObj, subPower, subBase, otherExpr.getTypes().get(i), otherExpr.getConnectors().get(i));
            if (!match) {
                return false;
            }
        }
        return result;
    }

    /**
     * Overwrites all five entries at index, adjusting the connector for that position.
     */
    public void setTermAt(int index, Object newItem, TermKind newKind, Expression2 newPower, Expression2 newBase, Connector newOp) {
        Connector op = normalizeConnector(newOp, index);
        items.set(index, newItem);
        powers.set(index, newPower);
        bases.set(index, newBase);
        types.set(index, newKind);
        connectors.set(index, op);
        normalizeConnectors();
    }

    /**
     * Destructive: computeValue collapses the term to a single number, which signedValue then
     * reads, so the term's structure is gone afterwards.
     */
    public double evaluate(Map<String, Double> values) {
        computeValue(values);
        return signedValue();
    }

    /**
     * Rounds the numbers through each power and nested node. DOUBLE items are rounded to
     * decimalPlaces decimal places.
     */
    public void roundNumbers(int decimalPlaces) {
        // The factor count is read once; the loop replaces items in place and never changes the
        // list size.
        int count = size2();
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            if (power != null) {
                power.roundNumbers(decimalPlaces);
            }

            // Only DOUBLE items are rounded; INTEGER and ZERO items and UNKNOWN names are left
            // alone, and the branch after the bracket case hands every function node its own
            // roundNumbers.
            if (kind == TermKind.DOUBLE) {
                items.set(i, ListUtils.round(ListUtils.toDouble(item), decimalPlaces));
            } else if (kind == TermKind.EXPRESSION) {
                ((Expression2) item).roundNumbers(decimalPlaces);
            } else if (!PathUtils.contains(constantKinds, kind) && !(kind == TermKind.EXPRESSION) && !(kind == TermKind.UNKNOWN)) {
                ExpressionNode node = (ExpressionNode) item;
                node.roundNumbers(decimalPlaces);
            }
        }
    }

    /**
     * Rewrites a cube-root factor raised to an integer power of size 3 or more as whole copies of
     * its radicand plus any leftover root: cbrt(a)^7 becomes a * a * cbrt(a).
     */
    public void reduceCubeRoots() {
        if (!hasType(TermKind.SQR3)) {
            return;
        }

        while (true) {
            // indexOf always returns the first SQR3 factor, so the loop stops at the first one
            // needing no rewrite; after a rewrite that leaves a root it stops on the next pass,
            // and with remainder 0 it goes on to the next SQR3.
            int index = types.indexOf(TermKind.SQR3);
            if (index < 0) {
                break;
            }

            Connector op = connectors.get(index);
            Expression2 power = powers.get(index);
            Expression2 base = bases.get(index);
            ExpressionNode node = (ExpressionNode) items.get(index);

            if (power == null || !power.isSinglePower() || kindOf(power.getSingleValue()) != TermKind.INTEGER) {
                break;
            }

            int exp = ListUtils.toInt(power.getSingleValue());

            if (Math.abs(exp) < 3) {
                break;
            }

            // A negative exponent moves the new factors across the fraction line: cbrt(a)^-5 under
            // TIMES becomes / a / cbrt(a)^2, and under DIVIDE becomes * a * cbrt(a)^2.
            if (exp < 0 && (op == Connector.DIVIDE)) {
                op = Connector.TIMES;
            } else if (exp < 0) {
                op = Connector.DIVIDE;
            }

            // For exponent 7, cubeRootCount is 2 and remainder is 1; for exponent 8 the leftover
            // root keeps a power of 2.
            int cubeRootCount = Math.abs(exp) / 3;
            int remainder = Math.abs(exp) % 3;

            List<Object> newItems = new ArrayList<>();
            List<Expression2> newPowers = new ArrayList<>();
            List<Expression2> newBases = new ArrayList<>();
            List<Connector> newOps = new ArrayList<>();
            List<TermKind> newKinds = new ArrayList<>();

            for (int j = 0; j < cubeRootCount; j++) {
                newItems.add(node.base.clone());
                newPowers.add(null);
                newBases.add(base);
                newOps.add(op);
                newKinds.add(TermKind.EXPRESSION);
            }

            if (remainder == 1) {
                newItems.add(node);
                newPowers.add(null);
                newBases.add(base);
                newOps.add(op);
                newKinds.add(TermKind.SQR3);
            } else if (remainder == 2) {
                newItems.add(node);
                newPowers.add(new Expression2("" + remainder, true));
                newBases.add(base);
                newOps.add(op);
                newKinds.add(TermKind.SQR3);
            }

            // The rewritten factors all share one connector and are spliced in where the root was,
            // with insertTerms adjusting the first one for its position.
            removeTermAt(index);
            insertTerms(index, newItems, newKinds, newPowers, newBases, newOps);
        }

    }

    /**
     * A string that parses as a double becomes one number; otherwise a leading plus or minus sign
     * is stored in this.sign and the rest is split into factors, each after the first starting
     * with its operator.
     */
    public void initFromString(String inputStr, StepRecorder listener) {
        this.listener = listener;
        try {
            double num = Double.parseDouble(inputStr);
            addNumber(num);
        } catch (Exception e) {
            // An empty string throws StringIndexOutOfBoundsException here, because the catch reads
            // its first character.
            String signStr = "" + inputStr.charAt(0);
            if (signStr.equals(WorkingsFormatter.plusSign) || signStr.equals(WorkingsFormatter.minusSign)) {
                this.sign = signStr;
                inputStr = inputStr.substring(1);
            } else {
                this.sign = WorkingsFormatter.plusSign;
            }

            // A space is put before every times and divide sign so splitting on whitespace gives
            // one part per factor, each still carrying its operator.
            inputStr = inputStr.replace(WorkingsFormatter.timesSign, " " + WorkingsFormatter.timesSign).
                    replace(WorkingsFormatter.divideSign, " " + WorkingsFormatter.divideSign);
            String[] parts = inputStr.split("\\s+");

            int count = parts.length;
            int index = 0;

            for (String part : parts) {
                // An empty part, such as the one split gives for leading whitespace, is skipped
                // without moving index, so the next part is still read as the first factor.
                if (part.length() == 0) {
                    continue;
                }

                Connector op = Connector.NONE;
                if (index > 0) {

                    // Any part after the first that does not start with timesSign is read as
                    // DIVIDE.
                    boolean isTimes = String.valueOf(part.charAt(0)).equals(WorkingsFormatter.timesSign);
                    part = part.substring(1);
                    op = isTimes ? Connector.TIMES : Connector.DIVIDE;
                }

                List<String> tokens = splitMarkers(part);
                String coeffStr = tokens.get(0);
                String expStr = tokens.get(1);
                String next = tokens.get(2);

                // A part that is only markers adds nothing, and its operator is dropped with it.
                if (coeffStr.length() == 0) {
                    continue;
                }

                // The connector, power and base are appended before parseTerm adds the item and
                // type, which keeps all five lists the same length once parseTerm returns.
                connectors.add(op);

                if (expStr.equals("")) {
                    powers.add(null);
                } else {
                    // Both the power and the base keys are looked up in
                    // Expression2.functionArgsByToken.
                    powers.add(Expression2.functionArgsByToken.get(expStr));
                }

                if (next.equals("")) {
                    bases.add(null);
                } else {
                    bases.add(Expression2.functionArgsByToken.get(next));
                }

                Expression2 expArg = powers.get(powers.size() - 1);
                Expression2 baseArg = bases.get(bases.size() - 1);

                parseTerm(coeffStr, op, expArg, baseArg, count);
                ++index;
            }

            normalizeConnectors();
        }
    }

    /**
     * Runs the square-root and then the cube-root rewrites, and returns the formatter's workings
     * only when the printed form changed; otherwise the list is empty.
     */
    public List<String> simplify() {
        String original = toString();
        List<String> steps = new ArrayList<>();

        reduceSquareRoots();
        reduceCubeRoots();

        String updated = toString();

        if (!original.equals(updated)) {
            steps.addAll(describeSteps());
        }
        return steps;
    }


    /**
     * Compares the parts left after removing plain numbers, so 2*x and 5*x give true; two
     * constants always give true.
     */
    public boolean sameConstantPart(Expression otherExpr) {
        if (isConstant() && otherExpr.isConstant()) {
            return true;
        } else if (!Expression2.equalsNullSafe(nonConstantPart(), otherExpr.nonConstantPart())) {
            return false;
        }

        return true;
    }


    /**
     * Rewrites a square-root factor with an integer power of size 2 or more as whole copies of the
     * radicand plus a leftover root: sqrt(a)^5 becomes a * a * sqrt(a).
     */
    public void reduceSquareRoots() {
        if (!hasType(TermKind.SQR)) {
            return;
        }

        while (true) {
            int index = types.indexOf(TermKind.SQR);
            if (index < 0) {
                break;
            }

            Connector op = connectors.get(index);
            Expression2 power = powers.get(index);
            Expression2 base = bases.get(index);
            ExpressionNode node = (ExpressionNode) items.get(index);

            // With no power, a non-integer power, or a power of 1 or -1, the node's expandRoot is
            // tried; a non-null result replaces the factor and the method returns at once, and
            // null stops the loop.
            if (power == null || !power.isSinglePower() || kindOf(power.getSingleValue()) != TermKind.INTEGER) {
                Expression expanded = node.expandRoot();
                if (expanded != null) {
                    removeTermAt(index);
                    insertExpression(index, expanded);
                    return;
                } else {
                    break;
                }
            }

            int exp = ListUtils.toInt(power.getSingleValue());

            if (Math.abs(exp) == 1) {
                Expression expanded = node.expandRoot();
                if (expanded != null) {
                    removeTermAt(index);
                    insertExpression(index, expanded);
                    return;
                } else {
                    break;
                }
            }

            if (exp < 0 && (op == Connector.DIVIDE)) {
                op = Connector.TIMES;
            } else if (exp < 0) {
                op = Connector.DIVIDE;
            }

            // A power of 0 leaves both rootCount and odd at 0, so the factor is removed and
            // insertTerms, given empty lists, inserts nothing.
            int rootCount = Math.abs(exp) / 2;
            int odd = Math.abs(exp) % 2;

            List<Object> newItems = new ArrayList<>();
            List<Expression2> newPowers = new ArrayList<>();
            List<Expression2> newBases = new ArrayList<>();
            List<Connector> newOps = new ArrayList<>();
            List<TermKind> newKinds = new ArrayList<>();

            for (int j = 0; j < rootCount; j++) {
                newItems.add(node.base.clone());
                newPowers.add(null);
                newBases.add(base);
                newOps.add(op);
                newKinds.add(TermKind.EXPRESSION);
            }

            if (odd == 1) {
                newItems.add(node);
                newPowers.add(null);
                newBases.add(base);
                newOps.add(op);
                newKinds.add(TermKind.SQR);
            }

            removeTermAt(index);
            insertTerms(index, newItems, newKinds, newPowers, newBases, newOps);
        }
    }


    /**
     * Uses ExpressionFormatter.workingsFor with a null config.
     */
    public List<String> describeSteps() {
        return describeWith(null, null);
    }

    /**
     * A null generator falls back to ExpressionFormatter.workingsFor; either way the generator
     * receives this term and args.
     */
    public List<String> describeWith(ExpressionFormatter.StepGenerator generator, Object args) {
        if (generator == null) {
            generator = new ExpressionFormatter.StepGenerator() {
                @Override
                public List<String> generate(Object context, Object config) {
                    return ExpressionFormatter.workingsFor(context, config);
                }
            };
        }
        return generator.generate(this, args);
    }

    /**
     * Replaces each UNKNOWN whose name is a key with its number and retags it by kindOf; a
     * negative value stays in the item rather than in sign, e.g. x with -3 becomes an INTEGER item
     * -3.0.
     */
    public void substitute(Map<String, Double> values) {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            if (power != null) {
                power.substituteValues(values);
            }

            if (base != null) {
                base.substituteValues(values);
            }

            TermKind kind = types.get(i);
            Object item = items.get(i);

            if (kind.equals(TermKind.UNKNOWN)) {
                // Names missing from the map stay as UNKNOWN, unlike evaluateTerms, which throws
                // for them.
                if (values.containsKey(item.toString())) {
                    double val = values.get(item.toString());
                    items.set(i, val);
                    types.set(i, kindOf(val));
                }
            } else if (kind.equals(TermKind.EXPRESSION)) {
                ((Expression2) items.get(i)).substituteValues(values);
            } else if (!PathUtils.contains(constantKinds, kind)) {
                ((ExpressionNode) items.get(i)).substitute(values);
            }
        }
    }

    /**
     * Keeps the connector rule: a leading TIMES becomes NONE, a leading DIVIDE gets a 1 put in
     * front so "/x" reads as "1/x", and any later NONE becomes TIMES.
     */
    public void normalizeConnectors() {
        if (connectors.size() > 0 && connectors.get(0).equals(Connector.TIMES)) {
            connectors.set(0, Connector.NONE);
        } else if (connectors.size() > 0 && connectors.get(0).equals(Connector.DIVIDE)) {
            // insertTerm calls this method again; that call ends at once because the new first
            // factor has NONE.
            insertTerm(0, 1, TermKind.INTEGER, null, null, Connector.NONE);
        }

        // The count is read after any insertion above so the loop covers the added 1 as well.
        int count = size2();
        for (int i = 0; i < count; i++) {
            if (i > 0 && connectors.get(i).equals(Connector.NONE)) {
                connectors.set(i, Connector.TIMES);
            }
        }
    }

    /**
     * Swaps an UNKNOWN factor for a clone of the mapped Expression2 and retags it EXPRESSION; an
     * empty excludeVar replaces every key found, and a non-empty one limits replacement to the
     * variable equal to it.
     */
    public void substituteExpressions(Map<String, Expression2> lookup, String excludeVar) {
        if (lookup == null) {
            return;
        }

        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);

            if (power != null) {
                power.substituteExpressions(lookup, excludeVar);
            }

            if (base != null) {
                base.substituteExpressions(lookup, excludeVar);
            }

            TermKind kind = types.get(i);

            if (kind.equals(TermKind.UNKNOWN)) {
                if (lookup.containsKey(items.get(i).toString()) && (excludeVar.equals("") || item.toString().equals(excludeVar))) {
                    Expression2 replacement = lookup.get(items.get(i).toString()).clone();
                    items.set(i, replacement);
                    types.set(i, TermKind.EXPRESSION);
                }
            } else if (kind.equals(TermKind.EXPRESSION)) {
                ((Expression2) items.get(i)).substituteExpressions(lookup, excludeVar);
            } else if (!PathUtils.contains(constantKinds, kind)) {
                ((ExpressionNode) items.get(i)).substituteExpressions(lookup, excludeVar);
            }
        }
    }

    /**
     * Empties every list and also sets the sign to the empty string, unlike clearAll, which keeps
     * the sign.
     */
    public void clearTerms() {
        this.items = new ArrayList<>();
        this.connectors = new ArrayList<>();
        this.powers = new ArrayList<>();
        this.types = new ArrayList<>();
        this.bases = new ArrayList<>();
        this.sign = "";
    }

    /**
     * Swaps TIMES and NONE to DIVIDE and DIVIDE to TIMES on every factor, the first included, so
     * an expression appended after a divide keeps its value: a*b/c becomes /a /b *c, and x
     * followed by that gives x*c/(a*b).
     */
    public void invertDivisions() {
        int count = connectors.size();
        for (int i = 0; i < count; i++) {
            Connector op = connectors.get(i);
            if (!op.equals(Connector.TIMES) && !op.equals(Connector.NONE)) {
                if (op.equals(Connector.DIVIDE)) {
                    op = Connector.TIMES;
                    connectors.set(i, op);
                } else {
                    continue;
                }
            } else {
                op = Connector.DIVIDE;
                connectors.set(i, op);
            }
        }
    }

    /**
     * Gives the signed number of a one-number term and 0.0 for any other term, so callers check
     * isConstant before trusting a zero; an empty term throws on types.get(0).
     */
    public double leadingValue() {
        TermKind firstKind = types.get(0);
        if (isConstant()) {
            double value = ExpressionFormatter.toNumber(items.get(0));
            if (this.sign.equals(WorkingsFormatter.minusSign)) {
                value *= -1;
            }
            return value;
        } else {
            return 0.0;
        }
    }

    /**
     * Any sign other than plusSign, including the empty one clearTerms leaves, becomes plusSign.
     */
    public void flipSign() {
        this.sign = this.sign.equals(WorkingsFormatter.plusSign) ? WorkingsFormatter.minusSign : WorkingsFormatter.plusSign;
    }

    public String getSign() {
        return sign;
    }

    public boolean hasNestedExpression() {
        if (types.contains(TermKind.EXPRESSION)) {
            return true;
        }

        return false;
    }

    /**
     * Values other than plusSign and minusSign are ignored and the current sign is kept.
     */
    public void setSign(String newSign) {
        if (newSign.equals(WorkingsFormatter.plusSign) || newSign.equals(WorkingsFormatter.minusSign)) {
            this.sign = newSign;
        }
    }

    public boolean hasType(TermKind kind) {
        return hasTypeMatching(kind, "");
    }

    /**
     * With an empty var, or a kind whose items cannot hold other variables, only the kind's
     * presence is checked; otherwise each factor of that kind is asked whether it contains var.
     */
    public boolean hasTypeMatching(TermKind targetKind, String var) {
        if (var.equals("") || targetKind.equals(TermKind.UNKNOWN) || PathUtils.contains(constantKinds, targetKind)) {
            return types.contains(targetKind);
        }

        if (!types.contains(targetKind)) {
            return false;
        }

        int count = size2();
        int searchIdx = 0;
        for (int i = 0; i < count; i++) {
            // Each search starts just past the previous hit: types INTEGER, SIN, SIN find index 1
            // first, then search from 2 and find index 2.
            int idx = types.subList(searchIdx, types.size()).indexOf(targetKind);
            if (idx < 0) {
                break;
            }

            searchIdx = searchIdx + idx;
            Object item = items.get(searchIdx);

            if (targetKind.equals(TermKind.EXPRESSION) && ((Expression2) item).containsVariable(var)) {
                return true;
            } else if (!targetKind.equals(TermKind.EXPRESSION) && ((ExpressionNode) item).containsVariable(var)) {
                return true;
            }
            searchIdx++;
        }
        return false;
    }

    /**
     * Goes through variables(), so names inside brackets, function nodes and powers also count,
     * not only top-level UNKNOWN factors.
     */
    public boolean containsItem(String variableName) {
        return variables().contains(variableName);
    }

    public boolean hasUnknown() {
        if (types.contains(TermKind.UNKNOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Later factors shift one place right; the connector is adjusted for idx before
     * normalizeConnectors runs.
     */
    public void insertTerm(int idx, Object item, TermKind kind, Expression2 power, Expression2 base, Connector op) {
        op = normalizeConnector(op, idx);
        items.add(idx, item);
        powers.add(idx, power);
        bases.add(idx, base);
        types.add(idx, kind);
        connectors.add(idx, op);
        normalizeConnectors();
    }

    /**
     * A term that is exactly one bracketed sum with no power, or power 1, is opened into that
     * sum's flattened terms, with the bracket's terms negated first under a minus sign; any other
     * term comes back alone in a one-entry list.
     */
    public List<Expression> splitSumTerms() {
        Expression2 nestedExpr = null;
        List<Expression> exprList = new ArrayList<>();
        exprList.add(this);
        if (size2() == 1 && types.get(0).equals(TermKind.EXPRESSION) && (powers.get(0) == null || (powers.get(0).isSinglePower() && powers.get(0).getSingleValue() == 1.0))) {
            nestedExpr = ((Expression2) items.get(0)).clone();
            if (this.sign.equals(WorkingsFormatter.minusSign)) {
                nestedExpr.negateTerms();
            }
            List<Expression> terms = nestedExpr.flatten().getTerms();
            exprList = terms;
        }
        return exprList;
    }

    /**
     * Nothing is inserted when connectorsList is empty, even if the other lists are not; the first
     * connector is rewritten inside the caller's list, and all five lists must be the same length.
     */
    public void insertTerms(int idx, List<Object> itemsList, List<TermKind> typesList, List<Expression2> powersList, List<Expression2> basesList, List<Connector> connectorsList) {
        if (connectorsList.size() == 0) {
            return;
        }

        connectorsList.set(0, normalizeConnector(connectorsList.get(0), idx));
        items.addAll(idx, itemsList);
        powers.addAll(idx, powersList);
        bases.addAll(idx, basesList);
        types.addAll(idx, typesList);
        connectors.addAll(idx, connectorsList);
        normalizeConnectors();
    }

    /**
     * Reads only the first item, so it is meaningful after evaluate has collapsed the term to one
     * number.
     */
    public double signedValue() {
        double result = 1.0;
        if (this.sign.equals(WorkingsFormatter.minusSign)) {
            result *= -1;
        }
        result *= ExpressionFormatter.toNumber(items.get(0));

        return result;
    }

    /**
     * The first connector is normalized against the current size rather than idx, so an insert at
     * 0 first gets TIMES, which normalizeConnectors then turns back into NONE; the map's connector
     * list is changed in place.
     */
    public void insertFromMap(int idx, Map<String, Object> map) {
        if (map.size() == 0) {
            return;
        }

        List<Connector> opsList = (List<Connector>) map.get("connectors");
        if (opsList.size() == 0) {
            return;
        }

        Connector firstOp = opsList.get(0);
        firstOp = normalizeConnector(firstOp, items.size());
        opsList.set(0, firstOp);

        items.addAll(idx, (List<Object>) map.get("items"));
        powers.addAll(idx, (List<Expression2>) map.get("powers"));
        types.addAll(idx, (List<TermKind>) map.get("types"));
        connectors.addAll(idx, opsList);
        bases.addAll(idx, (List<Expression2>) map.get("bases"));

        normalizeConnectors();
    }

    /**
     * Splices sub in under multiplication at idx.
     */
    public void insertExpression(int idx, Expression sub) {
        insertWith(idx, sub, Connector.TIMES);
    }

    /**
     * Builds the copy by parsing toString after clearing Expression2's caches, so it keeps only
     * what the printed form shows and shares no objects with this term.
     */
    @Override
    public Expression clone() {
        Expression2.clearCaches();
        return new Expression(Expression2.extractBrackets(Expression2.tokenize(this.toString()), listener), listener);
    }


    /**
     * Under DIVIDE, sub's connectors are inverted in place, so the caller's argument is changed;
     * the two signs are then combined by WorkingsFormatter.matchSign.
     */
    public void insertWith(int idx, Expression sub, Connector op) {
        if (op.equals(Connector.DIVIDE)) {
            sub.invertDivisions();
        }
        insertTerms(idx, sub.getItems(), sub.getTypes(), sub.getPowers(), sub.getBases(), sub.getConnectors());

        this.sign = WorkingsFormatter.matchSign(this.sign, sub.getSign());
    }

    /**
     * Moves every divided factor that depends on var, or on any variable when var is empty, to the
     * numerator with a negated power: "x/y" with var y becomes x*y^(-1).
     */
    public void removeDivisorsOf(String var) {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            Object item = items.get(i);
            TermKind kind = types.get(i);
            Connector op = connectors.get(i);

            // Index 0 never holds DIVIDE after normalizeConnectors, so each invertTerm here yields
            // TIMES and no 1 is inserted, which keeps the loop's indices valid.
            if (op != Connector.DIVIDE) {
                continue;
            }

            if (power != null && ((var.equals("") && power.getVariables().size() > 0) || power.containsVariable(var))) {
                invertTerm(i);
            } else if (kind == TermKind.EXPRESSION) {
                Expression2 expr = (Expression2) item;
                if ((var.equals("") && expr.getVariables().size() > 0) || expr.containsVariable(var)) {
                    invertTerm(i);
                }
            } else if (kind == TermKind.UNKNOWN && (var.equals("") || item.toString().equals(var))) {
                invertTerm(i);
            } else if (ExpressionNode.class.isAssignableFrom(item.getClass())) {
                ExpressionNode node = (ExpressionNode) item;
                if ((var.equals("") && node.getVariables().size() > 0) || node.containsVariable(var)) {
                    invertTerm(i);
                }
            }
        }
    }

    /**
     * Adds two like terms by summing their signed numeric coefficients in front of this term's
     * non-constant part; 2*x plus 3*x gives 5.0*x, and the other term's non-constant part is not
     * used.
     */
    public Expression add(Expression other) {
        if (isConstant() && other.isConstant()) {
            double leadA = leadingValue();
            double leadB = other.leadingValue();
            // Two plain numbers are added directly, e.g. 2 and -5 give a new term parsed from
            // "-3.0".
            return new Expression("" + (leadA + leadB), listener);
        }

        double constA = constantProduct();
        double constB = other.constantProduct();
        double sum = constA + constB;

        // nonConstantPart starts from a plus sign, so the sign of the result comes only from the
        // sum.
        Expression result = nonConstantPart(); // e.g., 2*x, 3*y
        if (Expression2.equalsNullSafe(result, null)) {
            return new Expression("" + sum, listener);
        }

        Connector firstOp = result.getConnectors().get(0);
        if (firstOp.equals(Connector.NONE)) {
            firstOp = Connector.TIMES;
            result.getConnectors().set(0, firstOp);
        }

        // A negative sum is stored as a flipped sign with its absolute value as coefficient: 2*x
        // plus -5*x gives a minus sign and 3.0.
        if (sum < 0) {
            result.flipSign();
        }

        // The sum is replaced by its value rounded to WorkingsFormatter.precision when that
        // rounding changes what ListUtils.toInt gives, or when the sum is below
        // WorkingsFormatter.tolerance.
        double sumVal = Math.abs(sum);
        double roundedVal = ListUtils.round(sumVal, WorkingsFormatter.precision);
        int firstVal = ListUtils.toInt(sumVal);
        int secondVal = ListUtils.toInt(roundedVal);
        if (firstVal != secondVal || sumVal < WorkingsFormatter.tolerance) {
            sumVal = roundedVal;
        }

        // The coefficient is prepended as a DOUBLE with NONE, after the old first connector was
        // set to TIMES above.
        result.getItems().add(0, sumVal);
        result.getTypes().add(0, TermKind.DOUBLE);
        result.getPowers().add(0, null);
        result.getBases().add(0, null);
        result.getConnectors().add(0, Connector.NONE);

        return result;
    }

    /**
     * Inverts every factor that has a power for which isSimple() holds and that depends on var, or
     * every such factor when var is empty; dependence is checked on the power, the bracket, the
     * UNKNOWN name or the function node.
     */
    public void removeMatching(String var) {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            Object item = items.get(i);
            TermKind kind = types.get(i);
            Connector op = connectors.get(i);
            boolean shouldRemove = false;

            if (power != null && power.isSimple() && (var.equals("") || power.containsVariable(var)
                    || (kind == TermKind.EXPRESSION ? ((Expression2) item).containsVariable(var)
                    : kind == TermKind.UNKNOWN && item.toString().equals(var)
                    || ExpressionNode.class.isAssignableFrom(item.getClass()) && ((ExpressionNode) item).containsVariable(var)))) {
                shouldRemove = true;
            }

            if (shouldRemove) {
                invertTerm(i);
            }
        }
    }

    /**
     * Puts back the constant 1 when every factor has been removed, so later code can read index 0.
     */
    public void ensureNonEmpty() {
        if (size2() == 0) {
            insertTerm(0, 1, TermKind.INTEGER, null, null, Connector.NONE);
        }
    }

    /**
     * True only for exactly one numeric factor with no power; an empty term throws on types.get(0)
     * before the size is checked.
     */
    public boolean isConstant() {
        TermKind kind = types.get(0);
        return size2() == 1 && PathUtils.contains(constantKinds, kind) && powers.get(0) == null;
    }

    /**
     * Gathers UNKNOWN names and the variables of brackets, function nodes and powers, then drops
     * duplicates through ListUtils.distinct; bases are not searched.
     */
    public List<String> variables() {
        List<String> result = new ArrayList<>();
        int count = size2();
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            Expression2 power = powers.get(i);
            TermKind kind = types.get(i);

            if (kind == TermKind.UNKNOWN) {
                result.add(item.toString());
            } else if (kind == TermKind.EXPRESSION) {
                List<String> itemVariables = ((Expression2) item).getVariables();
                result.addAll(itemVariables);
            } else if (!PathUtils.contains(constantKinds, kind)) {
                List<String> itemVariables = ((ExpressionNode) item).getVariables();
                result.addAll(itemVariables);
            }

            if (power != null) {
                result.addAll(power.getVariables());
            }

        }
        return ListUtils.distinct(result);
    }

    /**
     * Uses the signed leading value, so -1 is not one.
     */
    public boolean isOne() {
        TermKind kind = types.get(0);
        return isConstant() && leadingValue() == 1.0;
    }

    /**
     * Appends one factor; the connector is fixed for its position before normalizeConnectors runs.
     */
    public void addTerm(Object item, TermKind kind, Expression2 power, Expression2 base, Connector op) {
        op = normalizeConnector(op, items.size());
        items.add(item);
        powers.add(power);
        types.add(kind);
        connectors.add(op);
        bases.add(base);
        normalizeConnectors();
    }


    /**
     * The absolute value makes a stored -0.0 count as zero too.
     */
    public boolean isZero() {
        TermKind kind = types.get(0);
        return isConstant() && Math.abs(leadingValue()) == 0.0;
    }


    /**
     * Appends other lists to the end; an empty connector list adds nothing, and its first entry is
     * rewritten inside the caller's list.
     */
    public void appendTerms(List<Object> itemsList, List<TermKind> typesList, List<Expression2> powersList, List<Expression2> basesList, List<Connector> connectorsList) {
        if (connectorsList.size() == 0) {
            return;
        }

        connectorsList.set(0, normalizeConnector(connectorsList.get(0), items.size()));
        items.addAll(itemsList);
        powers.addAll(powersList);
        types.addAll(typesList);
        connectors.addAll(connectorsList);
        bases.addAll(basesList);

        normalizeConnectors();
    }

    /**
     * Two terms are equal when each contains every factor of the other with the same sign,
     * whatever the order of factors.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!Expression.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        Expression other = (Expression) o;
        boolean thisMatches = matches(other);
        boolean otherMatches = other.matches(this);
        return thisMatches && otherMatches;
    }

    /**
     * Appends the map's lists and changes the first entry of its connector list in place.
     */
    public void appendFromMap(Map<String, Object> map) {
        if (map.size() == 0) {
            return;
        }

        List<Connector> opsList = (List<Connector>) map.get("connectors");
        if (opsList.size() == 0) {
            return;
        }

        Connector firstOp = opsList.get(0);
        firstOp = normalizeConnector(firstOp, items.size());
        opsList.set(0, firstOp);

        items.addAll((List<Object>) map.get("items"));
        powers.addAll((List<Expression2>) map.get("powers"));
        types.addAll((List<TermKind>) map.get("types"));
        connectors.addAll(opsList);
        bases.addAll((List<Expression2>) map.get("bases"));

        normalizeConnectors();
    }

    public List<Expression2> getBases() {
        return bases;
    }

    /**
     * Appends other's factors as TIMES; the item and power objects are then shared by both terms.
     */
    public void multiply(Expression other) {
        multiplyWith(other, Connector.TIMES);
    }

    public List<Object> getItems() {
        return items;
    }

    public List<Connector> getConnectors() {
        return connectors;
    }

    /**
     * Under DIVIDE, other's connectors are inverted in place before appending: a with b/c becomes
     * a /b *c, which equals a/(b/c).
     */
    public void multiplyWith(Expression other, Connector op) {
        if (op.equals(Connector.DIVIDE)) {
            other.invertDivisions();
        }

        appendTerms(other.getItems(), other.getTypes(), other.getPowers(), other.getBases(), other.getConnectors());
        this.sign = WorkingsFormatter.matchSign(this.sign, other.getSign());

    }

    public List<Expression2> getPowers() {
        return powers;
    }

    /**
     * Combines like terms inside every power, drops a bracket's power when
     * base.isSingletonOf(power) holds, and reports whether any such bracket or any empty function
     * node was found.
     */
    public boolean hasExponentFactor() {
        boolean absorbed;
        int count = size2();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            TermKind kind = types.get(i);
            Object item = items.get(i);
            if (power != null) {
                power.combineLikeTerms();
            }

            if (power != null && kind == TermKind.EXPRESSION) {
                Expression2 base = (Expression2) item;
                absorbed = base.isSingletonOf(power);
                if (absorbed) {
                    powers.set(i, null);
                }

                // Once found is set, later brackets with powers still have their powers checked
                // and dropped; only the return value stops changing.
                if (found || absorbed) {
                    found = true;
                    continue;
                }

            } else if (PathUtils.contains(constantKinds, kind) || kind == TermKind.UNKNOWN || kind == TermKind.EXPRESSION) {
                continue;
            } else if (found || ((ExpressionNode) item).isEmptyNode()) {
                found = true;
                continue;
            }
        }

        return found;
    }

    public List<TermKind> getTypes() {
        return types;
    }

    /**
     * Two different factors cancel when they have the same kind, equal items and powers, and
     * connectors of which exactly one is DIVIDE, and neither is a plain 1; in x*y/x, indices 0 and
     * 2 qualify.
     */
    public boolean canMerge(int firstIdx, int secondIdx) {
        boolean compatible = false;
        if (firstIdx == secondIdx) {
            return compatible;
        }

        Object firstItem = items.get(firstIdx);
        Object secondItem = items.get(secondIdx);
        TermKind firstKind = types.get(firstIdx);
        TermKind secondKind = types.get(secondIdx);
        Connector firstOp = connectors.get(firstIdx);
        Connector secondOp = connectors.get(secondIdx);
        Expression2 firstPower = powers.get(firstIdx);
        Expression2 secondPower = powers.get(secondIdx);
        Expression2 firstBase = bases.get(firstIdx);
        Expression2 secondBase = bases.get(secondIdx);

        if (firstKind == secondKind && !connectorsCompatible(firstOp, secondOp)
                && (!PathUtils.contains(constantKinds, firstKind) || firstPower != null && !firstPower.isSinglePower() || ListUtils.toDouble(firstItem).doubleValue() != 1.0)
                && (!PathUtils.contains(constantKinds, secondKind) || secondPower != null && !secondPower.isSinglePower() || ListUtils.toDouble(secondItem).doubleValue() != 1.0)
                && firstItem.equals(secondItem) && Expression2.equalsNullSafe(firstPower, secondPower)) {
            compatible = true;
        }

        return compatible;
    }

    // Drops constants equal to 1 and powers of 0 or 1, keeping the remaining terms
    public void normalize() {
        // A zero numeric product collapses the whole term to a single INTEGER 0, e.g. 0*x gives 0,
        // and clearAll leaves the sign as it was.
        double constantVal = constantProduct();
        if (constantVal == 0) {
            clearAll();
            items.add(0);
            types.add(TermKind.INTEGER);

            bases.add(null);
            powers.add(null);
            connectors.add(Connector.NONE);
            return;
        }

        List<TermKind> newTypes = new ArrayList<>();
        List<Expression2> newPowers = new ArrayList<>();
        List<Expression2> newBases = new ArrayList<>();
        List<Object> newItems = new ArrayList<>();
        List<Connector> newConnectors = new ArrayList<>();
        int count = size2();
        for (int i = 0; i < count; i++) {
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);
            Connector op = connectors.get(i);
            // A power for which isSingleConstant() holds is discarded here, so the keep-or-drop
            // tests below see it as no power.
            if (power != null && power.isSingleConstant()) {
                power = null;
            }

            // Brackets lose their zero terms and function nodes normalize themselves whether or
            // not the factor is kept below.
            if (PathUtils.contains(constantKinds, kind)) {
            } else if (kind.equals(TermKind.UNKNOWN)) {
            } else if (kind.equals(TermKind.EXPRESSION)) {
                Expression2 base2 = (Expression2) item;
                base2.removeZeroTerms();
            } else {
                ExpressionNode node = (ExpressionNode) item;
                node.normalizeNode();
            }

            // A number rounding to 1.0 at WorkingsFormatter.precision is dropped under any
            // connector, so 2*1*x and 2*x/1 both give 2*x; a power of 0 drops its factor, and a
            // power of 1 keeps the factor without the power.
            if (PathUtils.contains(constantKinds, kind) && ListUtils.round(ListUtils.toDouble(item), WorkingsFormatter.precision) == 1.0) {
            } else if (power != null && power.isSinglePower() && (ListUtils.round(power.getSingleValue(), WorkingsFormatter.precision) == 1.0 || ListUtils.round(power.getSingleValue(), WorkingsFormatter.precision) == 0.0)) {
                if (!(ListUtils.round(power.getSingleValue(), WorkingsFormatter.precision) == 0.0)) {
                    if (ListUtils.round(power.getSingleValue(), WorkingsFormatter.precision) == 1.0) {
                        newTypes.add(kind);
                        newPowers.add(null);
                        newBases.add(base);
                        newItems.add(item);
                        newConnectors.add(op);
                    }
                }
            } else {
                newTypes.add(kind);
                newPowers.add(power);
                newBases.add(base);
                newItems.add(item);
                newConnectors.add(op);
            }
        }

        // If every factor was dropped, the term becomes the single INTEGER 1.
        if (newItems.size() == 0) {
            clearAll();
            items.add(1);
            types.add(TermKind.INTEGER);

            bases.add(null);
            powers.add(null);
            connectors.add(Connector.NONE);
        } else {
            this.items = newItems;
            this.types = newTypes;
            this.powers = newPowers;
            this.bases = newBases;
            this.connectors = newConnectors;
        }
        // The first kept factor may carry TIMES or DIVIDE; dropping the 1 from 1/x leaves /x, and
        // normalizeConnectors puts the 1 back.
        normalizeConnectors();
    }

    /**
     * Empties the five lists but keeps the sign, so a following append inherits it.
     */
    public void clearAll() {
        this.items = new ArrayList<>();
        this.connectors = new ArrayList<>();
        this.powers = new ArrayList<>();
        this.types = new ArrayList<>();
        this.bases = new ArrayList<>();
    }

    /**
     * Gives each factor without a power a clone of powerToAbsorb and combines an existing power
     * with a clone through subtractAt(..., -1, true); returns true only if some factor already had
     * a power.
     */
    public boolean absorbPowerOf(Expression2 powerToAbsorb) {
        int count = size2();
        boolean result = false;
        for (int i = 0; i < count; i++) {
            Expression2 currentPower = powers.get(i);
            if (currentPower == null) {
                powers.set(i, powerToAbsorb.clone());
            } else {
                powers.set(i, powers.get(i).subtractAt(powerToAbsorb.clone(), -1, true));
                result = true;
            }
        }

        return result;
    }


    /**
     * Multiplies the plain numeric factors, dividing by the DIVIDE ones, then applies the sign:
     * -6*x/2 gives -3.0; factors with powers are skipped, and dividing by a stored 0 gives an
     * infinite or NaN result.
     */
    public double constantProduct() {
        int count = size2();
        double result = 1.0;
        for (int i = 0; i < count; i++) {
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);
            Connector op = connectors.get(i);

            if (PathUtils.contains(constantKinds, kind) && power == null) {
                if (op.equals(Connector.TIMES) || op.equals(Connector.NONE)) {
                    result *= ListUtils.toDouble(item);
                } else {
                    result /= ListUtils.toDouble(item);
                }
            }
        }
        boolean isNeg = this.sign.equals(WorkingsFormatter.minusSign);

        if (isNeg) {
            result *= -1.0;
        }
        return result;
    }


    /**
     * Leaves both operands unchanged: copies are joined, the sign is plus when both signs agree
     * and minus otherwise, so -2*x with -y gives +2*x*y.
     */
    public Expression multipliedBy(Expression other) {
        Expression mainCopy = clone();
        Expression otherCopy = other.clone();

        String signToken = getSign().equals(other.getSign()) ? WorkingsFormatter.plusSign : WorkingsFormatter.minusSign;
        mainCopy.setSign(signToken);
        // The other copy's first connector becomes TIMES because its factors are appended raw,
        // with no normalizeConnectors call.
        otherCopy.getConnectors().set(0, Connector.TIMES);

        mainCopy.items.addAll(otherCopy.getItems());
        mainCopy.powers.addAll(otherCopy.getPowers());
        mainCopy.bases.addAll(otherCopy.getBases());
        mainCopy.types.addAll(otherCopy.getTypes());
        mainCopy.connectors.addAll(otherCopy.getConnectors());

        return mainCopy;
    }

    /**
     * Pulls the negation out of each bracket with no power, or a power for which
     * isSingleConstant() holds, whose content isSimple(): its terms are negated and the outer sign
     * flipped, so the value stays the same.
     */
    public void flipNegatives() {
        int count = size2();
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);

            if (!(kind == TermKind.EXPRESSION) || !(power == null || power.isSingleConstant())) {
            } else {
                Expression2 obj = (Expression2) item;
                if (obj.isSimple()) {
                    obj.negateTerms();
                    flipSign();
                }
            }
        }
    }

    public int size2() {
        return items.size();
    }

    /**
     * Copies every factor except plain numbers without powers into a new term whose sign is plus,
     * sharing the item objects; returns null when nothing but numbers is left, so callers must
     * test for null.
     */
    public Expression nonConstantPart() {
        Expression newExpr = new Expression("1", listener);
        newExpr.clearAll();
        boolean hasTerms = false;
        int i = 0;
        for (int count = size2(); i < count; i++) {
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);
            Connector op = connectors.get(i);
            if (PathUtils.contains(constantKinds, kind) && power == null) {
            } else {
                newExpr.getItems().add(item);
                newExpr.getTypes().add(kind);
                newExpr.getPowers().add(power);
                newExpr.getBases().add(base);
                newExpr.getConnectors().add(op);
                hasTerms = true;
            }
        }

        if (!hasTerms) {
            newExpr = null;
        } else {
            newExpr.normalizeConnectors();
        }

        return newExpr;
    }

    /**
     * Splits the term into numerator and denominator by connector, both rebuilt with TIMES and
     * normalized so the starting 1 goes away: -2*x/y gives -2*x and y.
     */
    public List<Expression> splitByConnector() {
        Expression numerator = new Expression("1", listener);
        Expression denominator = new Expression("1", listener);
        Expression result = clone();

        // Only the numerator takes the sign; the denominator keeps the plus sign of its starting
        // 1.
        numerator.setSign(result.sign);

        int count = size2();
        for (int i = 0; i < count; i++) {

            TermKind kind = result.getTypes().get(i);
            Expression2 power = result.getPowers().get(i);
            Expression2 base = result.getBases().get(i);
            Object item = result.getItems().get(i);
            Connector op = connectors.get(i);
            if (op == Connector.DIVIDE) {
                denominator.addTerm(item, kind, power, base, Connector.TIMES);
            } else {
                numerator.addTerm(item, kind, power, base, Connector.TIMES);
            }
        }

        numerator.normalize();
        denominator.normalize();

        List<Expression> pieces = new ArrayList<>();
        pieces.add(numerator);
        pieces.add(denominator);
        return pieces;
    }

    /**
     * Cancels factors shared by numerator and denominator: it expands both sides, divides them,
     * and lets sortTerms remove cancelling pairs; the working lines are returned only when the
     * factor count fell.
     */
    public List<String> factorOut() {
        List<String> steps = new ArrayList<>();

        if (isConstant()) {
            return steps;
        } else if (!this.connectors.contains(Connector.DIVIDE)) {
            return steps;
        }

        List<Expression> split = splitByConnector();
        Expression num = split.get(0).expandedCopy();
        Expression den = split.get(1).expandedCopy();

        // Nothing is done when either side reduces to a plain number, since there is nothing to
        // cancel.
        if (num.isConstant() || den.isConstant()) {
            return steps;
        }

        Expression result = num.divide(den);
        int prevSize = result.size2();

        String before = result.toString();
        result.sortTerms();
        int currentSize = result.size2();

        if (prevSize > currentSize) {
            steps.add(before);
            steps.add(result.toString());
            steps.addAll(result.describeSteps());

            // The term is replaced by the reduced result; clearAll keeps the current sign, and
            // multiply then combines it with the result's sign.
            clearAll();
            multiply(result);
        }

        return steps;
    }

    /**
     * Flattens every bracket that holds one product term; extraPositions counts factors added so
     * far, so when a bracket at 1 becomes three factors, the original index 2 is then read at 4.
     */
    public void expandPowers() {
        int originalSize = size2();

        int extraPositions = 0;
        for (int i = 0; i < originalSize; i++) {
            Object item = items.get(i + extraPositions);
            TermKind kind = types.get(i + extraPositions);
            Expression2 power = powers.get(i + extraPositions);
            if (kind == TermKind.EXPRESSION) {
                int delta = expandPowerAt(i + extraPositions);
                extraPositions += delta;
            }
        }
    }


    /**
     * Same search as withoutVariableAt with no base.
     */
    public Expression expandWith(Object item, Connector connector, Expression2 power) {
        return withoutVariableAt(item, connector, power, null);
    }


    /**
     * Finds the first item equal to itemToFind by equals and, if its connector is compatible and
     * its power and base match, returns a copy without it, or 1 when nothing is left; any mismatch
     * returns null.
     */
    public Expression withoutVariableAt(Object itemToFind, Connector connValue, Expression2 powerValue, Expression2 baseValue) {
        Expression result = null;
        int matchIndex = items.indexOf(itemToFind);
        if (matchIndex < 0) {
            return result;
        } else if (!connectorsCompatible(connectors.get(matchIndex), connValue)) {
            return result;
        } else if (!Expression2.equalsNullSafe(powers.get(matchIndex), powerValue)) {
            return result;
        } else if (!Expression2.equalsNullSafe(bases.get(matchIndex), baseValue)) {
            return result;
        }

        result = clone();
        result.removeTermAt(matchIndex);
        result.ensureNonEmpty();
        return result;
    }

    /**
     * Returns the highest integer power among UNKNOWN factors, with a bare variable counting 1 and
     * numbers ignored, so x^3*y gives 3; any bracket or function factor makes the result -1, and a
     * lone constant gives 0.
     */
    public int maxExponent() {
        if (isConstant()) {
            return 0;
        }

        int maxExp = 0;
        int count = size2();
        for (int i = 0; i < count; i++) {
            Expression2 power = powers.get(i);
            TermKind kind = types.get(i);
            int exp = -1;

            if (PathUtils.contains(constantKinds, kind) || kind.equals(TermKind.UNKNOWN)) {

                if (!PathUtils.contains(constantKinds, kind)) {
                    if (power == null) {
                        exp = 1;
                    } else if (power.isSinglePower()) {
                        // A variable whose power is not a single power keeps exp at -1, which
                        // cannot beat a maxExp that starts at 0.
                        exp = ListUtils.toInt(power.getSingleValue());
                    }
                    maxExp = Math.max(maxExp, exp);
                }
            } else {
                return -1;
            }
        }
        return maxExp;
    }

    /**
     * Replaces each cancelling pair found by canMerge with two 1s and rescans from the same i,
     * since i-- undoes the loop's increment; normalize then drops the 1s, so x*y/x becomes y.
     */
    public void sortTerms() {
        boolean upTo = true;
        for (int i = 0; upTo; i++) {
            int count = size2();
            upTo = false;
            for (int j = i + 1; j < count; j++) {
                if (canMerge(i, j)) {
                    setTermAt(i, 1, TermKind.INTEGER, null, null, connectors.get(i));
                    setTermAt(j, 1, TermKind.INTEGER, null, null, connectors.get(j));
                    i--;
                    upTo = true;
                    break;
                }
                // The outer loop runs again only while the inner loop had some j to test, so it
                // ends once i reaches the last factor.
                upTo = true;
            }
        }
        normalize();
    }

    /**
     * A null item asks for the highest exponent overall; otherwise the first equal item is looked
     * up: absent or divided gives 0, no power gives 1, an integer single power gives its value,
     * and anything else gives -1.
     */
    public int exponentOf(Object item) {
        if (item == null) {
            return maxExponent();
        }

        int index = items.indexOf(item);
        if (index < 0 || connectors.get(index) == Connector.DIVIDE) {
            return 0;
        }

        Expression2 power = powers.get(index);
        if (power == null) {
            return 1;
        }

        if (!power.isSinglePower()) {
            return -1;
        } else if (kindOf(power.getSingleValue()) == TermKind.INTEGER) {
            return ListUtils.toInt(power.getSingleValue());
        } else {
            return -1;
        }
    }

    // Outputs my statement as a string
    @Override
    public String toString() {
        // Prints factors with their connector symbols and powers, then settles the leading sign;
        // an empty term prints nothing under plusSign and minusSign otherwise.
        int count = items.size();
        if (count == 0) {
            return "" + (this.sign.equals(WorkingsFormatter.plusSign) ? "" : WorkingsFormatter.minusSign);
        }

        String output = "";
        int i = 0;
        for (; i < count; i++) {
            TermKind kind = types.get(i);
            Expression2 power = powers.get(i);
            Expression2 base = bases.get(i);
            Object item = items.get(i);
            Connector op = connectors.get(i);
            String value = "";
            if (kind.equals(TermKind.EXPRESSION)) {
                value += "(" + item.toString() + ")";
            } else if (PathUtils.contains(constantKinds, kind) && item.toString().contains("E")) {
                value += ListUtils.formatNumber(ExpressionFormatter.toNumber(item));
            } else {
                value += item.toString();
            }

            if (power != null) {
                // A power of exactly 0 prints the factor as 1; any other power is printed as a
                // superscript through MathFormat.fillPlaceholder.
                if (power.isSinglePower() && power.getSingleValue() == 0.0) {
                    value = "1";
                } else {
                    value += MathFormat.fillPlaceholder(power.toString(), MathFormat.superscriptParen);
                }
            }

            output += (op.equals(Connector.NONE)) ? "" : (op.equals(Connector.TIMES)) ? WorkingsFormatter.timesSign : WorkingsFormatter.divideSign;

            output += value;
        }

        // A printed leading minus, such as a negative item stored by substitute, cancels a minus
        // sign into plusSign: item -3 with a minus sign prints as +3; with a plus sign the item's
        // own minus stands alone.
        String sign = output.substring(0, 1);
        if (sign.equals(WorkingsFormatter.minusSign) && this.sign.equals(WorkingsFormatter.minusSign)) {
            output = WorkingsFormatter.plusSign + output.substring(1);
        } else if (!sign.equals(WorkingsFormatter.minusSign)) {
            output = this.sign + output;
        }

        return output;
    }

    /**
     * Returns a copy without the first top-level factor equal to the String variable, or 1 if
     * nothing remains; this term is unchanged.
     */
    public Expression substituteTerm(String variable) {
        Expression copy = clone();
        if (containsItem(variable)) {
            int idx = items.indexOf(variable);
            copy.removeTermAt(idx);
        }
        copy.ensureNonEmpty();
        return copy;
    }


    /**
     * Reads the exponent of the first top-level factor equal to var: 0 when absent, 1 with no
     * power, -1 for a power that is not a single power or is fractional, else the integer; unlike
     * exponentOf, a power of 0 gives 0 and divided factors are not excluded.
     */
    public int getExponentOfVariable(String var) {
        int exponent = 0;
        int index = items.indexOf(var);
        if (index >= 0) {
            Expression2 power = powers.get(index);
            if (power == null) {
                exponent = 1;
            } else if (!power.isSinglePower() || kindOf(power.getSingleValue()) == TermKind.DOUBLE) {
                exponent = -1;
            } else {
                exponent = ListUtils.toInt(power.getSingleValue());
            }
        }
        return exponent;
    }


    /**
     * Returns the smallest power among UNKNOWN factors, with a bare variable counting 1, so
     * x^3*y^2 gives 2; any bracket or function factor or a non-single power gives -1, and a term
     * with no variables gives 0.
     */
    public int minExponent() {
        if (isConstant()) {
            return 0;
        }

        int total = Integer.MAX_VALUE;
        int idx = 0;
        for (int count = size2(); idx < count; idx++) {
            Expression2 power = powers.get(idx);
            TermKind kind = types.get(idx);
            if (PathUtils.contains(constantKinds, kind) || kind.equals(TermKind.UNKNOWN)) {

                if (!PathUtils.contains(constantKinds, kind)) {
                    if (power == null) {
                        total = Math.min(total, 1);
                    } else if (!power.isSinglePower()) {
                        return -1;
                    } else {
                        total = Math.min(total, ListUtils.toInt(power.getSingleValue()));
                    }
                }

            } else {
                return -1;
            }
        }
        return total == Integer.MAX_VALUE ? 0 : total;
    }

    /**
     * Gives "0" when var is not a top-level factor, "1" when it has no power, and otherwise the
     * stored power object itself, so changes to it reach this term.
     */
    public Expression2 powerOfVariable(String var) {
        int idx = items.indexOf(var);
        if (idx < 0) {
            return new Expression2("0");
        }

        if (Expression2.equalsNullSafe(powers.get(idx), null)) {
            return new Expression2("1");
        }

        return powers.get(idx);
    }

    /**
     * Replaces this term, in place, by its derivative with respect to variable by the product
     * rule, and returns the working lines.
     */
    public List<String> differentiate(String variable) {
        List<String> newSteps = new ArrayList<>();
        newSteps.add("");

        // A term without the variable becomes the single ZERO factor.
        if (!containsItem(variable)) {
            removeRange(0, size2());
            addTerm(0, TermKind.ZERO, null, null, Connector.NONE);
            newSteps.add(toString());
            return newSteps;
        }

        // Divided factors that depend on the variable are first rewritten as negative powers so
        // every factor below can be treated as a multiplied one.
        removeDivisorsOf(variable);
        int count = size2();
        Expression2 sum = null;

        for (int i = 0; i < count; i++) {
            // Each factor that depends on the variable is handled in a fresh copy in which that
            // factor is replaced by its derivative pieces, and the products are summed afterwards.
            Expression clone = clone();
            Object item = clone.getItems().get(i);
            TermKind kind = clone.getTypes().get(i);
            Expression2 power = clone.getPowers().get(i);
            boolean hasPower = (power != null && power.containsVariable(variable));
            boolean hasItemVar = ((kind == TermKind.EXPRESSION && ((Expression2) item).containsVariable(variable)) ||
                    (kind == TermKind.UNKNOWN && item.toString().equals(variable)));

            if (ExpressionNode.class.isAssignableFrom(item.getClass())) {
                ExpressionNode node = (ExpressionNode) item;
                hasItemVar = hasItemVar || node.containsVariable(variable);
            }

            if (!hasPower && !hasItemVar) {
                continue;
            }

            clone.removeTermAt(i);
            power = (power == null) ? new Expression2("1") : power;

            List<String> combinedSteps = new ArrayList<>();
            Expression wrappedVar = fromTerm(new Expression2(powerString(item, power, kind)));

            if (hasItemVar && !hasPower) {
                // Variable only in the base
                Expression2 reducedPower = power.clone().subtractTerm(Expression.parse("1"));
                // The factor is rebuilt as power times the chain-rule factor times the item raised
                // to the power minus one; the factor is left out when isSingleConstant() holds for
                // it, and the reduced-power item when it holds for the power.
                String powerNote = powerString(item, reducedPower, kind);
                Expression2 factor;

                factor = extractFactorExpression(kind, item, variable, combinedSteps);

                combinedSteps = ExpressionFormatter.combineWithPrefix(ExpressionFormatter.joinTerms(clone.toString(), power.toDisplayString(), false, false), combinedSteps, Expression.class, false, false);
                if (!power.isSingleConstant()) {
                    combinedSteps = ExpressionFormatter.combineWithSuffix(combinedSteps, powerNote, Expression.class, false, false);
                }

                if (factor.isSingleConstant()) {
                    clone.insertTerm(i, power, TermKind.EXPRESSION, null, null, Connector.TIMES);

                    if (!power.isSingleConstant()) {
                        clone.insertTerm(i + 1, item, kind, reducedPower, null, Connector.TIMES);
                    }
                } else {
                    clone.insertTerm(i, power, TermKind.EXPRESSION, null, null, Connector.TIMES);
                    clone.insertTerm(i + 1, factor, TermKind.EXPRESSION, null, null, Connector.TIMES);

                    if (!power.isSingleConstant()) {
                        clone.insertTerm(i + 2, item, kind, reducedPower, null, Connector.TIMES);
                    }
                }
            } else if (!hasItemVar && hasPower) {
                // Variable only in the exponent
                Expression2 reducedPower = power.clone();
                // The derivative of the exponent is multiplied by e raised to the exponent when
                // the item is an exponential with a constant base, and otherwise by log of the
                // item and the item raised to its power.
                List<String> powerSteps = reducedPower.expandFor(variable);

                if (kind == TermKind.EXP && ((ExpNode) item).base.isSingleConstant()) {
                    ExpressionNode expNode = new ExpNode(power.clone());
                    Expression2 apply = Expression2.parseExact(expNode.toString());

                    combinedSteps = ExpressionFormatter.combineWithSuffix(powerSteps, expNode.toString(), Expression.class, true, false);

                    clone.insertTerm(i, reducedPower, TermKind.EXPRESSION, null, null, Connector.TIMES);
                    clone.insertTerm(i + 1, apply, TermKind.EXPRESSION, null, null, Connector.TIMES);
                } else {
                    LogNode logNode = new LogNode(new Expression2(item.toString()));
                    Expression2 logFactor = new Expression2(logNode.toString());

                    combinedSteps = ExpressionFormatter.combineWithSuffix(powerSteps, logFactor.toString(), Expression.class, true, false);
                    combinedSteps = ExpressionFormatter.combineWithSuffix(combinedSteps, wrappedVar.toString(), Expression.class, false, false);

                    clone.insertTerm(i, reducedPower, TermKind.EXPRESSION, null, null, Connector.TIMES);
                    clone.insertTerm(i + 1, logFactor, TermKind.EXPRESSION, null, null, Connector.TIMES);
                    clone.insertTerm(i + 2, item, kind, power, null, Connector.TIMES);
                }
                combinedSteps.add(clone.toString());
            } else {
                // Variable in both base and exponent: logarithmic differentiation
                ExpressionNode logNode = new LogNode(Expression2.parseExact(item.toString()));
                // The item and the exponent are copied again here because expandFor rewrites the
                // copy it is called on.
                Expression2 expressionCopy = Expression2.parseExact(item.toString());
                Expression2 joinedPowers = power.clone().subtractAt(expressionCopy.clone(), -1, true);
                Expression2 extractedPower = power.clone();

                List<String> powerSteps = extractedPower.expandFor(variable);
                List<String> baseSteps = expressionCopy.expandFor(variable);
                List<String> constantSteps = ExpressionFormatter.combineLists(
                        ExpressionFormatter.combineWithSuffix(powerSteps, logNode.toString(), Expression.class, true, false),
                        ExpressionFormatter.combineWithPrefix(joinedPowers.toString(), baseSteps, Expression.class, false, true),
                        Expression2.class, false, false);

                combinedSteps = ExpressionFormatter.combineWithPrefix(wrappedVar.toString(), constantSteps, Expression.class, false, true);

                Expression2 rightSide = extractedPower.subtractAt(new Expression2(logNode.toString()), -1, true).append(
                        joinedPowers.subtractAt(expressionCopy, -1, true));

                // The original power-raised item is kept and multiplied by the bracket of exponent
                // and base derivative terms built just above.
                clone.insertTerm(i, item, kind, power, null, Connector.TIMES);
                clone.insertTerm(i + 1, rightSide, TermKind.EXPRESSION, null, null, Connector.TIMES);
            }

            clone.expandPowers();
            newSteps = ExpressionFormatter.combineLists(newSteps, combinedSteps, Expression2.class, false, false);

            // The first product starts the sum; each later one is added to it as another term.
            sum = (sum == null) ? Expression2.fromTerm(clone) : sum.addTerm(clone);
        }
        // The old factors are cleared and the sign reset to plus, because the sum now carries all
        // signs.
        clearAll();
        sign = WorkingsFormatter.plusSign;

        if (sum == null) {
            addTerm(0, TermKind.ZERO, null, null, Connector.NONE);
        } else {
            // A sum with one term is multiplied in as plain factors; a longer sum becomes one
            // bracketed factor.
            multiply(sum.getTermCount() == 1 ? sum.getTerms().get(0) : new Expression(sum));
        }

        getItems();
        // The final form and its workings are recorded before removeMatching rearranges the
        // powered factors that hold the variable.
        newSteps.add(toString());
        newSteps.addAll(describeSteps());
        removeMatching(variable);
        return ExpressionFormatter.simplifySigns(newSteps);
    }

    /**
     * Calls record() only when a listener is attached.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.record();
        }
    }

    /**
     * Returns a copy with a clone of divisor appended as one divided bracket; this term and
     * divisor stay unchanged.
     */
    public Expression divideByTerm(Expression2 divisor) {
        Expression result = clone();
        Expression2 divisorClone = divisor.clone();
        result.addTerm(divisorClone, TermKind.EXPRESSION, null, null, Connector.DIVIDE);
        return result;
    }

    /**
     * Removes one factor, and normalizeConnectors then fixes the new first connector.
     */
    public void removeTermAt(int idx) {
        removeRange(idx, 1);
    }


    /**
     * Divides a copy by a copy: the divisor's connectors are inverted and its first is set to
     * DIVIDE before appending, so a/(b*c) becomes a/b/c and a/(b/c) becomes a/b*c.
     */
    public Expression divide(Expression divisor) {
        Expression result = clone();
        divisor = divisor.clone();
        divisor.invertDivisions();

        divisor.getConnectors().set(0, Connector.DIVIDE);
        result.multiply(divisor);

        return result;
    }

    /**
     * Removes length factors starting at startIdx from every list; a range past the end throws
     * IndexOutOfBoundsException, and removing the first factor of "x/y" leaves "/y", which
     * normalizeConnectors turns into "1/y".
     */
    public void removeRange(int startIdx, int length) {
        int endIdx = startIdx + length;
        items.subList(startIdx, endIdx).clear();
        powers.subList(startIdx, endIdx).clear();
        types.subList(startIdx, endIdx).clear();
        connectors.subList(startIdx, endIdx).clear();
        bases.subList(startIdx, endIdx).clear();

        normalizeConnectors();
    }

}
