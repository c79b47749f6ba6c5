/*
 * Expression2 models a signed sum of Expression terms built from text, with algebra on that sum:
 * combining like terms, sorting and grouping by degree, factorising, differentiating, substituting
 * and evaluating. The constructors that take a recordSteps flag first run tokenize, which inserts
 * explicit times signs. init then has extractTokens and extractBrackets swap each ^(...), _(...),
 * function call and innermost parenthesised group for a short token, parse its inside as a nested
 * Expression2 and record both in static maps, before splitting what is left into terms at plus and
 * minus signs. Those six maps are shared by every instance; clearCaches, called by clone and by
 * the flag-taking constructors, empties them, while nested parses only add to them. Methods such
 * as clone, subtract, divideTerms and differentiate return new instances, while flatten,
 * sortDescending, negateTerms, combineLikeTerms, evaluateWith and expandFor change this one.
 */
package algebra;

import app.util2.ListUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances keep their state in the public terms list and the settings recorder, and both can be
 * replaced from outside through setTerms, the public fields or fromTerm.
 */
public class Expression2
{
    /* HASHTABLES OF EXTRACTED EXPRESSIONS AND FUNCTIONS, EG. SIN, COS, EXP, LOG */
    public static Map<String, String> tokenByText = new LinkedHashMap<>();
    /**
     * bracketTokenByText, textByBracketToken and bracketArgsByToken are filled only by
     * extractBrackets, with tokens of the form |X<n>|. tokenByText, textByToken and
     * functionArgsByToken are filled by extractTokens. Being LinkedHashMaps, all six keep
     * insertion order.
     */
    public static Map<String, String> bracketTokenByText = new LinkedHashMap<>();
    public static Map<String, String> textByToken = new LinkedHashMap<>();
    public static Map<String, String> textByBracketToken = new LinkedHashMap<>();
    /**
     * Each value is the argument text parsed on its own, taken from between the stripped prefix
     * and the final character of the match.
     */
    public static Map<String, Expression2> functionArgsByToken = new LinkedHashMap<>();
    public static Map<String, Expression2> bracketArgsByToken = new LinkedHashMap<>();

    /* CONSTANTS */
    public static String powerMarker = "P";
    public static String underscoreMarker = "B";
    /**
     * tokenCodes[i], functionPatterns[i] and functionNames[i] describe the same function, so the
     * three arrays must keep the same order and length. functionCount is read from functionNames
     * alone.
     */
    public static String expCode = "E", sinCode = "S", cosCode = "C", tanCode = "T", sqrCode = "Q",
            sqr3Code = "R", logCode = "L", sinaCode = "F", cosaCode = "G", tanaCode = "H";
    /**
     * Callers append this to a prefix that ends just before an opening parenthesis, and then drop
     * the last character of the match as its closing partner. The nested lookaheads with the
     * backreferences \1 and \2 are the usual way to balance parentheses in a regex flavour without
     * recursion.
     */
    public static String balancedParenRegex = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    /**
     * Each pattern demands '(' right after the name, so "sqr" does not match "sqr3(" and "sin"
     * does not match "sina(", even though the shorter names are tried first.
     */
    public static String caretPattern = "\\^" + balancedParenRegex, underscorePattern = "_" + balancedParenRegex,
            expPattern = "exp" + balancedParenRegex,
            sinPattern = "sin" + balancedParenRegex,
            cosPattern = "cos" + balancedParenRegex,
            tanPattern = "tan" + balancedParenRegex,
            sqrPattern = "sqr" + balancedParenRegex, sqr3Pattern = "sqr3" + balancedParenRegex,
            logPattern = "log" + balancedParenRegex,
            sinaPattern = "sina" + balancedParenRegex, cosaPattern = "cosa" + balancedParenRegex,
            tanaPattern = "tana" + balancedParenRegex;
    /**
     * These prefixes are cut from the front of a match to leave the argument plus its closing
     * parenthesis.
     */
    public static String caretPrefix = "^(", underscorePrefix = "_(",
            expPrefix = "exp(", sinPrefix = "sin(", cosPrefix = "cos(", tanPrefix = "tan(", sqrPrefix = "sqr(", sqr3Prefix = "sqr3(", logPrefix = "log(",
            sinaPrefix = "sina(", cosaPrefix = "cosa(", tanaPrefix = "tana(";
    public static String[] tokenCodes = {expCode, sinCode, cosCode, tanCode, sqrCode, sqr3Code, logCode, sinaCode, cosaCode, tanaCode},
            functionPatterns = { expPattern, sinPattern, cosPattern,
            tanPattern, sqrPattern, sqr3Pattern, logPattern, sinaPattern, cosaPattern, tanaPattern
            },
            functionNames = {expPrefix, sinPrefix, cosPrefix,
                    tanPrefix, sqrPrefix, sqr3Prefix, logPrefix, sinaPrefix, cosaPrefix, tanaPrefix
            };
    /**
     * Evaluated once when the class loads, so changing functionNames later does not change this
     * count.
     */
    public static int functionCount = functionNames.length;
    /**
     * Each token kind has its own delimiter, so numbers can repeat across kinds without clashing.
     * bracketRegex matches only an innermost group with at least one character inside, so an empty
     * "()" is never extracted.
     */
    public static String tokenDelimiter = "#", tokenBoundary = "~", bracketDelimiter = "@",
            pipeDelimiter = "|", bracketMarker = "X", bracketRegex = "\\([^\\(\\)]+\\)";
    /**
     * The lookarounds replace PI only when no letter or digit touches it. "2*PI" and "(PI)" are
     * replaced, while "2PI" and "PIx" are left unchanged.
     */
    public static String piConstant="PI", piPattern = "(?<![a-zA-Z0-9])"+piConstant+"(?![a-zA-Z0-9])";
    /**
     * Passed to every Expression this instance creates, and also used by listAllForms,
     * evaluateAndLog and clearSharedCache.
     */
    public StepRecorder settings;

    /* PATTERNS */
    private static String functionTokenPattern() {
        // Matches a letter, digit, ')' or the delimiter directly followed by a marked function
        // code such as "#S#", which lets tokenize put a times sign in front of the call. Because
        // the delimiter is in the class, two adjacent codes like "#S##C#" also match.
        return ListUtils.format("[a-zA-Z0-9\\){0}]({1})", tokenDelimiter, joinFunctionTokens());
    }
    /**
     * Builds the alternation "#E#|#S#|...|#H#". The bar is left off after the last code so the
     * alternation never gains an empty branch that would match everywhere.
     */
    private static String joinFunctionTokens() {
        String sep = "";
        for (int i = 0; i < functionCount; i++) {
            sep += tokenDelimiter + tokenCodes[i] + tokenDelimiter;
            if (i < functionCount - 1) {
                sep += "|";
            }
        }
        return sep;
    }


    /* FACTORIES & CONSTRUCTORS */

    public static final Expression2 fromDouble(Double d) {
        // Uses Double.toString text, for example 2.0 becomes "2.0". The one-argument constructor
        // does not tokenize, and a null argument throws NullPointerException.
        return new Expression2(d.toString());
    }

    /**
     * Goes through the recordSteps constructor, so the static caches are cleared and the text is
     * tokenized.
     */
    public static final Expression2 parseExact(String s) {
        return new Expression2(s, true);
    }

    /**
     * Parses "1" only to get a one-term shell, then overwrites that term with a clone of e and
     * adopts e's listener as settings.
     */
    public static final Expression2 fromTerm(Expression e) {
        Expression2 expr = new Expression2("1");
        expr.settings = e.listener;
        expr.getTerms().set(0, e.clone());
        return expr;
    }

    /**
     * Neither clears the caches nor tokenizes. extractTokens and extractBrackets build nested
     * arguments through the two-argument form, so those nested parses add to the shared maps
     * instead of resetting them.
     */
    public Expression2(String exprStr) {
        StepRecorder state = new StepRecorder(this, false, null, null, false, false, false, "*");
        init(exprStr, state);
    }

    /**
     * A null recorder is replaced with the same default one the one-argument constructor builds.
     */
    public Expression2(String exprStr, StepRecorder state) {
        if (state == null) {
            state = new StepRecorder(this, false, null, null, false, false, false, "*");
        }
        init(exprStr, state);
    }

    /**
     * clearCaches runs first, so token numbering restarts and tokens registered by any earlier
     * parse disappear from the maps.
     */
    public Expression2(String exprStr, boolean recordSteps) {
        clearCaches();
        StepRecorder state = new StepRecorder(this, recordSteps, null, null, false, false, false, "*");
        init(Expression2.tokenize(exprStr), state);
    }

    public Expression2(String exprStr, boolean recordSteps, List<String> labels) {
        clearCaches();
        StepRecorder state = new StepRecorder(this, recordSteps, labels, null, false, false, false, "*");
        init(Expression2.tokenize(exprStr), state);
    }


    /**
     * Passes every display option straight to the StepRecorder.
     */
    public Expression2(String exprStr, boolean recordSteps, List<String> expressionFormsForCaculations, List<String> labels,
                       boolean formAllowedForEachStep, boolean showFormsForEachStep, boolean showCompleteStepDescriptions, String mode
    ) {
        clearCaches();
        StepRecorder state = new StepRecorder(this, recordSteps, expressionFormsForCaculations, labels, formAllowedForEachStep, showFormsForEachStep, showCompleteStepDescriptions, mode);
        init(Expression2.tokenize(exprStr), state);
    }

    /**
     * settings is assigned before parsing so every term built below receives it. Because every
     * group and function call was replaced by a token first, the spaces added before plus and
     * minus signs below split only at top-level signs, and each part keeps its own sign.
     */
    public void init(String exprStr, StepRecorder state) {
        settings = state;
        String s = extractBrackets(exprStr, state);
        s = s.replace(WorkingsFormatter.plusSign, " " + WorkingsFormatter.plusSign);
        s = s.replace(WorkingsFormatter.minusSign, " " + WorkingsFormatter.minusSign);
        s = s.trim();
        String[] parts = s.split("\\s+");
        for (String p : parts) {
            terms.add(new Expression(p, settings));
            p.charAt(0);
        }
    }


    /* INTERFACE */

    public double getSingleValue() {
        // Returns 0.0 both for a constant zero and for any expression that is not a single
        // constant term, so callers cannot tell those cases apart.
        if (isSinglePower()) {
            return terms.get(0).leadingValue();
        } else {
            return 0.0d;
        }
    }

    public int getModeOrder() {
        // Takes the most frequent of the terms' lowest exponents, as returned by getOrderIds.
        return ListUtils.mode(getOrderIds());
    }

    /**
     * Returns the live list, so any change made through it changes this expression.
     */
    public List<Expression> getTerms() {
        return terms;
    }

    public List<Integer> getDegrees() {
        List<Integer> degrees = new ArrayList<>();
        for (Expression t : terms) {
            degrees.add(t.maxExponent());
        }
        return degrees;
    }

    /**
     * The whole argument becomes one Expression term, and addTerm adds a clone of it. This
     * instance is changed and returned, and a null argument leaves it as it is.
     */
    public Expression2 append(Expression2 expr) {
        if (expr == null) {
            return this;
        }
        return addTerm(Expression.fromTerm(expr));
    }

    /**
     * The argument is subtracted as one grouped term, so flatten is needed afterwards to spread it
     * into separate terms, which combineWith does.
     */
    public Expression2 subtractExpression(Expression2 expr) {
        if (expr == null) {
            return this;
        }
        return subtractTerm(Expression.fromTerm(expr));
    }

    /**
     * Changes this instance: the subtraction appends to it, and flatten returns this, so e is
     * this.
     */
    public Expression2 combineWith(Expression2 expr) {
        Expression2 e = subtractExpression(expr).flatten();
        e.combineLikeTerms();
        return e;
    }

    /**
     * Terms with an unknown go to the first result and the others to the second. Either result is
     * null if no term of that kind exists.
     */
    public List<Expression2> splitVariableAndConstant() {
            // Works on a clone. fromTerm and addTerm also clone each term they take, so the two
            // results share no term objects with this expression.
            Expression2 variableTerms = null, constantTerms = null;

            Expression2 e1 = clone();
            List<Expression> terms = e1.getTerms();
            for (Expression term : terms) {
                if (term.hasUnknown()) {
                    if (variableTerms == null) {
                        variableTerms = Expression2.fromTerm(term);
                    } else {
                        variableTerms.addTerm(term);
                    }
                } else {
                    if (constantTerms == null) {
                        constantTerms = Expression2.fromTerm(term);
                    } else {
                        constantTerms.addTerm(term);
                    }
                }
            }
            List<Expression2> results = new ArrayList<>();
            results.add(variableTerms);
            results.add(constantTerms);
            return results;
        }

    /**
     * Only a one-term expression can qualify; the decision is absorbPowerOf on that term.
     */
    public boolean isSingletonOf(Expression2 expr) {
        if (getTermCount() != 1) {
            return false;
        }
        Expression e0 = getTerms().get(0);
        return e0.absorbPowerOf(expr);
    }

    public Expression2 asProduct() {
        Expression2 e = this.clone();
        // Each term of a fresh "1" is divided by a copy of this expression. Parsing "1" with the
        // recordSteps flag also clears the static caches.
        return (new Expression2("1", true)).divideByTerm(e);
    }

    /**
     * Replaces each term, in order, with the pieces splitSumTerms returns, and changes this
     * instance.
     */
    public Expression2 flatten() {
        List<Expression> newTerms = new ArrayList<>();
        for (Expression term : terms) {
            newTerms.addAll(term.splitSumTerms());
        }
        terms = newTerms;
        return this;
    }

    /**
     * The test reduces to "the common factor is not the constant one", using the second element
     * returned by factorCommonTerm.
     */
    public boolean isFactorised() {
        List<Object> split = factorCommonTerm();
        Expression t2 = (Expression)split.get(1);
        return (!t2.isConstant() || (t2.isConstant() && !t2.isOne())); /* does not meet criterion if the common factor is the constant one */
    }

    public boolean isSimple() {
        // getTermStrings returns each term's sign, so this is true only when no term reports the
        // plus sign.
        return !getTermStrings().contains(WorkingsFormatter.plusSign);
    }

    /**
     * Adds the terms' signed values without substituting anything, then clears the recorder's
     * cache.
     */
    public double evaluate() {
        double result = 0.0d;
        for (Expression expr : terms) {
            result += expr.signedValue();
        }
        clearSharedCache();
        return result;
    }

    /**
     * True only for exactly one term that isOne, so a single constant such as 5 gives false.
     */
    public boolean isSingleConstant() {
        if (getTermCount() != 1) {
            return false;
        }
        Expression singleTerm = terms.get(0);
        return singleTerm.isOne();
    }

    @Override
    public Expression2 clone() {
        clearCaches();
        return new Expression2(toString(), settings);
    }

    /**
     * A single term is shown as is; a sum goes through the parenWrap placeholder.
     */
    public String toDisplayString() {
        if (getTermCount() == 1) {
            return toString();
        } else {
            return MathFormat.fillPlaceholder(toString(), MathFormat.parenWrap);
        }
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setTerms(List<Expression> l) {
        this.terms = l;
    }

    public String toRoundedString(int decimalPlaces) {
      // Rounds a clone, so this instance keeps its full precision.
      Expression2 e2 = clone();
        e2.roundNumbers(decimalPlaces);
        return e2.toString();
    }

    /**
     * Does nothing when settings is null.
     */
    public void clearSharedCache() {
        if (settings != null) {
            settings.clearCache();
        }
    }

    /**
     * Collects each term's sign in term order, not the full text of each term.
     */
    public List<String> getTermStrings() {
        List<String> result = new ArrayList<>();
        int numTerms = getTermCount();
        for (int i =0; i < numTerms; i++) {
            result.add(getTerms().get(i).getSign());
        }
        return result;
    }

    /**
     * A -1 degree rules a term out. For example, degrees [2,0] give true, [0] gives false, and an
     * empty list gives false because getMaxDegree returns -1.
     */
    public boolean isPolynomial() {
        return (!getDegrees().contains(-1) && getMaxDegree() >= 1);
    }

    /**
     * Starts at -1, so an expression with no terms reports -1.
     */
    public int getMaxDegree() {
        int result = -1;
        for (Expression term : terms) {
            result = Math.max(result, term.maxExponent());
        }
        return result;
    }

    /**
     * Returns one entry per term, in term order. factorise reads 0 as "variable absent from that
     * term".
     */
    public List<Integer> getDegreesOf(String var) {
        List<Integer> degrees = new ArrayList<>();
        int c = getTermCount();
        for (int i = 0; i < c; i++) {
            degrees.add(terms.get(i).getExponentOfVariable(var));
        }
        return degrees;
    }

    /**
     * Returns one powerOfVariable result per term, in term order.
     */
    public List<Expression2> getCoefficientsOf(String var) {
        int c = getTermCount();
        List<Expression2> coeffs = new ArrayList<>();
        for (int i = 0; i < c; i++) {
            coeffs.add(terms.get(i).powerOfVariable(var));
        }
        return coeffs;
    }

    /**
     * A null var is passed straight through, which is how sortTerms sorts with the terms' default
     * exponent.
     */
    public List<Integer> getOrders(Object var) {
        int c = getTermCount();
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < c; i++) {
            result.add(terms.get(i).exponentOf(var));
        }
        return result;
    }

    /**
     * Returns each term's lowest exponent, in term order.
     */
    public List<Integer> getOrderIds() {
        int numTerms = getTermCount();
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < numTerms; i++) {
            result.add(terms.get(i).minExponent());
        }
        return result;
    }

    /**
     * Returns each term's constant product. factorise passes this list to highestCommonFactor.
     */
    public List<Double> getValues() {
        int c = getTermCount();
        List<Double> result = new ArrayList<>();
        for (int i = 0; i < c; i++) {
            result.add(terms.get(i).constantProduct());
        }
        return result;
    }

    /**
     * Merges each term's variables with union, then removes repeats with unique.
     */
    public List<String> getVariables() {
        List<String> varNames = new ArrayList<>();
        for (Expression term : terms) {
            varNames = ListUtils.union(varNames, term.variables());
        }
        return ListUtils.unique(varNames);
    }

    public boolean containsVariable(String var) {
        return getVariables().contains(var);
    }

    /**
     * Requires exactly one term that is constant; getSingleValue and raisedTo both rely on this.
     */
    public boolean isSinglePower() {
        return (getTermCount() == 1 && terms.get(0).isConstant());
    }

    public int getTermCount() {
        return terms.size();
    }

    /**
     * The ternary amounts to a plain OR, so the result is true when any term hasExponentFactor.
     */
    public boolean hasAnyOperation() {
        int numTerms = getTermCount();
        boolean hasOpSign = false;
        for (int i = 0; i < numTerms; i++) {
            Expression t = terms.get(i);
            hasOpSign = ((hasOpSign || t.hasExponentFactor()) ? true: false);
        }
        return hasOpSign;
    }

    /**
     * Each pass merges term i with only the first later term that has the same constant part, and
     * skips the partner in later iterations. Three like terms a, b and c give [a+b, c] after pass
     * one and [a+b+c] after pass two. Pass three merges nothing, the size stays the same, and the
     * loop stops. Every merging pass removes at least one term, so the loop ends.
     */
    public void combineLikeTerms() {
        boolean matchesFound = true;
        while (matchesFound) {
            List<Expression> terms2 = new ArrayList<>();
            List<Integer> processedIds = new ArrayList<>();
            int numTerms = getTermCount();
            for (int i = 0; i < numTerms; i++) {
                if (!processedIds.contains(i)) {
                    boolean foundMatchAt = false;
                    for (int j = i + 1; j < numTerms; j++) {
                        if (terms.get(i).sameConstantPart(terms.get(j))) {
                            terms2.add(terms.get(i).add(terms.get(j)));
                            foundMatchAt = true;
                            processedIds.add(j);
                            break;
                        }
                    }
                    if (!foundMatchAt) {
                        terms2.add(terms.get(i));
                    }
                }
            }
            matchesFound = ((terms2.size() == numTerms) ? false : true);
            if (matchesFound) {
                setTerms(terms2);
            }
        }
    }

    /**
     * subList throws IndexOutOfBoundsException when start+numTerms exceeds the size. When every
     * term is removed, a "0" term without settings takes their place, so the list is never left
     * empty.
     */
    public void removeRange(int start, int numTerms) {
        getTerms().subList(start, numTerms + start).clear();
        if (getTerms().size() == 0) {
            terms.add(new Expression("0"));
        }
    }

    /**
     * Rounds each term in place.
     */
    public void roundNumbers(int decimalPlaces) {
        int c = getTermCount();
        for (int i = 0; i < c; i++) {
            getTerms().get(i).roundNumbers(decimalPlaces);
        }
    }

    /**
     * normalize changes each term before its constant product is tested. The test is an exact !=
     * 0, so tiny floating-point residues stay. If nothing survives, a single "0" term with
     * settings is used.
     */
    public void removeZeroTerms() {
        List<Expression> finalTerms = new ArrayList<>();
        for (Expression term : terms) {
            term.normalize();
            if (term.constantProduct() != 0) {
                finalTerms.add(term);
            }
        }
        if (finalTerms.size() == 0) {
            finalTerms.add(new Expression("0", settings));
        }
        terms = finalTerms;
    }

    /**
     * Returns the terms of the derivative of a clone, so this instance is unchanged.
     */
    public List<Expression> getTermsByVariable(String varName) {
        return this.clone().differentiate(varName).getTerms();
    }

    /** Returns all equivalent forms of this expression, including the sorted one */
    public List<String> listAllForms() {
        // The forms are listed before sortTerms reorders this instance, and the sorted text is
        // added only when it is not already among them.
        List<String> forms = listForms();
        sortTerms();
        String expr = toString();
        if (!forms.contains(expr)) {
            forms.add(expr);
        }
        return settings.decorate(forms);
    }


    public List<String> listForms() {
        // A null generator selects the default one in listFormsBy.
        return listFormsBy(null, null);
    }

    public List<String> listFormsBy(ExpressionFormatter.StepGenerator g, Object groupByVar) {
        // When g is null, an anonymous generator hands work to ExpressionFormatter.workingsFor.
        // Its own groupByVar parameter shadows the outer one, but generate is called with the
        // outer value.
        return (g == null ? (new ExpressionFormatter.StepGenerator() {
            @Override
            public List<String> generate(Object g1, Object groupByVar) {
                return ExpressionFormatter.workingsFor(g1, groupByVar);
            }
        }) : g).generate(this, groupByVar);
    }


    /**
     * Every term here must equal a different, not yet used term of expr2. For [x, x] against [x,
     * y], the first x uses index 0, the second finds no unused match, and the result is false. Two
     * empty expressions compare as true.
     */
    public boolean sameTermsAs(Expression2 expr2) {
        if (getTermCount() != expr2.getTermCount()) {
            return false;
        }
        List<Integer> terms2Ids = new ArrayList<>();
        boolean isEquals = true;
        for (Expression t1 : terms) {
            if (!isEquals) {
                return false;
            }
            int j = 0;
            isEquals = false;
            for (Expression t2 : expr2.getTerms()) {
                if (t1.equals(t2) && !terms2Ids.contains(j)) {
                    terms2Ids.add(j);
                    isEquals = true;
                    break;
                }
                j++;
            }
        }
        return isEquals;
    }

    public Expression2 differentiate(String var) {
        int c = getTermCount();
        // Parsing "1" only supplies an instance with this recorder; its terms are replaced below
        // by differentiated clones, so this instance is unchanged.
        Expression2 e = new Expression2("1", settings);

        List<Expression> newTerms = new ArrayList<>();
        for (int i = 0; i < c; i++) {
            Expression derivative = terms.get(i).clone();
            derivative.differentiate(var);
            newTerms.add(derivative);
        }
        e.setTerms(newTerms);
        return e;
    }


    /**
     * Divides each term of a clone by e and keeps the returned terms.
     */
    public Expression2 divideTerms(Expression e) {
        Expression2 e2 = clone();

        List<Expression> newTerms = new ArrayList<>();
        for (Expression t1 : e2.terms) {
            newTerms.add(t1.divide(e));
        }
        e2.setTerms(newTerms);
        return e2;
    }

    public Expression2 subtractTerm(Expression e) {
        // Negates a clone so the caller's term keeps its sign; this instance gets the new term.
        Expression be = e.clone();
        be.flipSign();
        return addTerm(be);
    }

    /**
     * Unlike subtractExpression, this works on a clone and leaves this instance unchanged.
     */
    public Expression2 subtract(Expression2 e) {
        return clone().subtractExpression(e);
    }

    /**
     * With members false, the result is the whole expression times expr, as one term. Otherwise
     * every term except the one at ind is multiplied by expr treated as a single term, and the
     * term at ind is copied unchanged.
     */
    public Expression2 subtractAt(Expression2 expr, int ind, boolean members) {
        Expression2 e2 = clone();
        if (!members) {
            return fromTerm(Expression.fromTerm(e2).multipliedBy(Expression.fromTerm(expr)));
        }
        List<Expression> result = new ArrayList<>();
        int numTerms = getTermCount();
        for (int i = 0; i < numTerms; i++) {
            Expression t1 = terms.get(i);
            if (i != ind) {
                result.add(t1.multipliedBy(Expression.fromTerm(expr)));
            } else {
                result.add(t1.clone());
            }
        }
        e2.setTerms(result);
        return e2;
    }


    /**
     * A single term is negated in place. A sum is collapsed into one grouped term and that term is
     * negated, so the minus is not spread over the parts. This instance changes either way.
     */
    public Expression2 flipSigns() {
        if (getTermCount() == 1) {
            negateTerms();
        } else {
            Expression t = Expression.fromTerm(clone());
            t.flipSign();
            terms = new ArrayList<>();
            terms.add(t);
        }
        return this;
    }

    /**
     * Every index except ind is multiplied by t2, so multiplyByTerm's -1 reaches every term. The
     * work is done on a clone.
     */
    public Expression2 multiplyAt(Expression t2, int ind) {
        Expression2 e2 = clone();
        List<Expression> newTerms = new ArrayList<>();
        int numTerms = getTermCount();
        for (int i = 0; i< numTerms; i++) {
            Expression t1 = terms.get(i);
            if (i != ind) {
                newTerms.add(t1.multipliedBy(t2));
            } else {
                newTerms.add(t1.clone());
            }
        }
        e2.setTerms(newTerms);
        return e2;
    }


    public Expression2 multiplyByTerm(Expression multiplier) {
        return multiplyAt(multiplier, -1);
    }

    /**
     * Returns a list holding an Expression2 and an Expression. splitByConnector splits each term
     * in two: part 0 replaces the term in the clone, and part 1 is collected and multiplied into
     * commonTerm. Each collected part other than the constant one is then multiplied into every
     * other term through multiplyAt.
     */
    public List<Object> factorCommonTerm() /*of type List<Object>[Expression2, Expression]*/ {
        int numTerms = getTermCount();
        Expression2 e2 = clone();
        List<Expression> commonTerms = new ArrayList<>(); /*common terms specified as powers(or variables) and constants */
        Expression commonTerm = null;

        for (int i = 0; i < numTerms; i++) {
            List<Expression> parts = e2.getTerms().get(i).splitByConnector();
            e2.getTerms().set(i, parts.get(0));
            commonTerms.add(parts.get(1));

            if (commonTerm == null) {
                commonTerm = parts.get(1);
            } else {
                commonTerm = commonTerm.multipliedBy(parts.get(1));
            }
        }
        for (int i = 0; i < numTerms; i++) {
            Expression ct1 = commonTerms.get(i);
            if ( (ct1.isConstant() && ct1.leadingValue() != 1) || (!ct1.isConstant())) {
                e2 = e2.multiplyAt(ct1, i);
            }
        }
        commonTerm.normalize();
        List<Object> results = new ArrayList<>();
        results.add(e2);
        results.add(commonTerm);
        return results;
    }


    /**
     * A null groupByVar sorts by each term's default exponent.
     */
    public Expression2 sortTerms() {
        /* default is sort descending */
        return sortDescending(null);
    }

    /**
     * A bubble sort, highest exponent first. Swapping only on strict less-than keeps equal-degree
     * terms in their order. For degrees [0,2,1], pass one gives [2,1,0], and pass two, one shorter
     * because the smallest now sits last, makes no swap and ends the sort. This instance is
     * changed.
     */
    public Expression2 sortDescending(Object groupByVar) {
        int c = getTermCount();
        if (c < 2) {
            return this;
        }
        boolean sorting = true;
        while (sorting) {
            sorting = false;
            for (int i = 0; i < c-1; i++) {
                if (terms.get(i).exponentOf(groupByVar) < terms.get(i + 1).exponentOf(groupByVar)) {
                    Expression mem_holder = terms.get(i);
                    terms.set(i, terms.get(i+1));
                    terms.set(i+1, mem_holder);
                    sorting=true;
                }
            }
            c--;
        }
        return this;
    }

    /**
     * Term indices are grouped by degree in var. For degrees [2,1,2,0] this gives {2:[0,2], 1:[1],
     * 0:[3]}. The keys are sorted ascending and the terms are built in that order, then the list
     * is reversed, so the highest degree comes first. Degrees of 0 or below are copied unchanged.
     */
    public Expression2 groupByFactor(Object var) {
        Expression2 e2 = clone();
        Map<Integer, List<Integer>> varDegreeTerms = new LinkedHashMap<Integer, List<Integer>>();
        int termNum = 0;
        for (int exp : e2.getOrders(var)) {
            if (varDegreeTerms.containsKey(exp)) {
                varDegreeTerms.get(exp).add(termNum);
            } else {
                List<Integer> a = new ArrayList<>();
                a.add(termNum);
                varDegreeTerms.put(exp, a);
            }
            termNum++;
        } /* group the term indices by their degree in var */

        List<Integer> keys = ListUtils.toList(varDegreeTerms.keySet());
        Collections.sort(keys);
        List<Expression> finalTerms = new ArrayList<>();
        for (int ord : keys) {
            List<Integer> ids = varDegreeTerms.get(ord);
            String name = var.toString();
            Expression tVar = null;
            Expression2 ordCoeff = null;
            Expression2 groupCoeff = null;
            if (ord == 1) {
                tVar = new Expression(name);
            } else if (ord > 1) {
                // A multi-character name is put in parentheses before the superscript degree is
                // attached, and the text is parsed without tokenizing.
                tVar = (name.length() == 1 ? new Expression2(name + MathFormat.fillPlaceholder(ord, MathFormat.superscriptParen)) : new Expression2("(" + name  + ")" + MathFormat.fillPlaceholder(ord, MathFormat.superscriptParen))).getTerms().get(0);
                ordCoeff = new Expression2(""+ord);
            }
            for (int id : ids) {
                Expression t = e2.getTerms().get(id);
                if (ord > 0) {
                    // ordCoeff stays null for degree one and holds the degree for higher degrees.
                    t = t.expandWith(var, Expression.Connector.TIMES, ordCoeff);
                    if (groupCoeff == null) {
                        groupCoeff = Expression2.fromTerm(t);
                    } else {
                        groupCoeff.addTerm(t);
                    }
                } else {
                    finalTerms.add(t);
                }
            }
            if (ord > 0) {
                // A coefficient that is exactly one leaves the bare power; a single constant is
                // multiplied in as a number.
                if (groupCoeff.isSingleConstant()) {
                    finalTerms.add(tVar);
                } else {
                    Expression ftCoeff = null;
                    if (groupCoeff.isSinglePower()) {
                        ftCoeff = Expression.fromDouble(groupCoeff.getSingleValue()).multipliedBy(tVar);
                    } else {
                        Expression t = groupCoeff.getTerms().get(0);
                        // When the group starts with a minus sign, both the power and the group
                        // are negated, so the product keeps its value while the grouped
                        // coefficient leads with a plus.
                        if (t.getSign().equals(WorkingsFormatter.minusSign)) {
                            tVar.flipSign();
                            groupCoeff.negateTerms();
                        }
                        ftCoeff = Expression.fromTerm(groupCoeff).multipliedBy(tVar);
                        ftCoeff.normalize();
                    }
                    finalTerms.add(ftCoeff);
                }
            }
        }
        // Reversing the ascending build puts the highest degree first, and flatten then splits any
        // grouped sums that came back.
        Collections.reverse(finalTerms);
        e2.setTerms(finalTerms);
        e2.flatten();
        return e2;
    }

    /**
     * Copies up to count terms from start. If the range runs past the end, the plain "0"
     * expression is returned instead of the terms that do exist, and a count of 0 gives an
     * expression with no terms.
     */
    public Expression2 subExpression(int start, int count) {
        Expression2 result = new Expression2("0");
        List<Expression> newTerms = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int index = i + start;
            if (index >= getTermCount()) {
                return result;
            }
            newTerms.add(getTerms().get(index).clone());
        }
        result.setTerms(newTerms);
        return result;
    }

    /**
     * Substitutes into each term in place.
     */
    public void substituteValues(Map<String, Double> varValuePairs) {
        for (Expression t : terms) {
            t.substitute(varValuePairs);
        }
    }

    /**
     * A null map leaves every term unchanged.
     */
    public void substituteExpressions(Map<String, Expression2> replacements, String key) {
        if (replacements == null) {
            return;
        }
        for (Expression t : terms) {
            t.substituteExpressions(replacements, key);
        }
    }

    /**
     * For three pairs, i=0 adds ", ", i=1 equals nPairs-2 and adds " and ", and i=2 adds nothing,
     * which reads "Substituting a by 1.0 , b by 2.0  and c by 3.0 ". With a null or empty map
     * nothing is substituted, but an empty blue message is still put at index 0 of the steps.
     */
    public double evaluateAndLog(Map<String, Double> varValuePairs) {
        String substituionStr = "";
        if ((varValuePairs == null) || (varValuePairs.size() <= 0)) {
            varValuePairs = new LinkedHashMap<>();
        } else {
            substituionStr = substituionStr + "Substituting ";
            int nPairs = varValuePairs.size();
            int i = 0;
            for (String nam : varValuePairs.keySet()) {
                substituionStr = substituionStr + nam + " by " + varValuePairs.get(nam) + " ";
                if (i == nPairs-2 && nPairs >= 2) {
                    substituionStr = substituionStr + " and ";
                } else if (i < nPairs-1) {
                     substituionStr = substituionStr + ", ";
                }
                i++;
            }
            substituteValues(varValuePairs);
            toString();
            clearSharedCache();
        }
        double result = evaluateWith(varValuePairs);
        settings.steps.add(0, MathFormat.fillPlaceholder(substituionStr, MathFormat.colorBlueAlt));
        return result;
    }

    /**
     * Values below the tolerance are snapped to 0 and the total is rounded. All terms are then
     * replaced by one term holding the number, so this instance becomes its value.
     */
    public double evaluateWith(Map<String, Double> varValuePairs) {
        double result = 0.0d;
        for (Expression term : terms) {
            result += term.evaluate(varValuePairs);
            clearSharedCache();
        }
        result = (Math.abs(result) < WorkingsFormatter.tolerance ? 0.0d : result);
        result = ListUtils.round(result, WorkingsFormatter.precision);
        terms.clear();
        terms.add(new Expression(result+"", settings));
        clearSharedCache();
        return result;
    }

    /**
     * Starting with one empty string gives combineLists something to combine with. Each term's
     * differentiate changes that term in place and returns its derivation strings. listForms
     * afterwards therefore describes the differentiated expression, which this instance has
     * become.
     */
    public List<String> expandFor(String var) {
        List<String> results = new ArrayList<>();
        results.add("");
        int c = getTermCount();
        for (int i = 0; i < c; i++) {
            Expression t = terms.get(i);
            List<String> derivations = t.differentiate(var);
            terms.set(i, t);
            results = ExpressionFormatter.combineLists(results, derivations, Expression2.class, false, false);
        }
        results.addAll(listForms());
        results = ExpressionFormatter.simplifySigns(results);
        return results;
    }

    /**
     * Reads this instance's terms and stores the quotients in a clone, so this instance is
     * unchanged.
     */
    public Expression2 divideByTerm(Expression2 t) {
        Expression2 e2 = this.clone();
        List<Expression> newTerms = new ArrayList<>();
        for (Expression term : terms) {
            newTerms.add(term.divideByTerm(t));
        }
        e2.setTerms(newTerms);
        return e2;
    }


    public Expression2 raisedTo(Expression2 power) {
        // A power equal to the constant one returns a plain copy. Any other power is written as
        // text and parsed with the recordSteps flag, which clears the caches. The base is
        // parenthesised unless it is a single constant term: (x+1) with power 2.0 gives
        // "(x+1)^(2.0)".
        if (power.isSingleConstant()) {
            return this.clone();
        }
        return (isSinglePower() ? new Expression2(toString()+ "^(" + power.toString() + ")", true) : new Expression2("(" + toString() + ")^(" + power.toString() + ")", true));
    }

    public Expression2 powerOfDouble(double coeff) {
        return raisedTo(fromDouble(coeff));
    }

    /**
     * Adds a clone, so later changes to the argument do not reach this expression; a null term is
     * ignored.
     */
    public Expression2 addTerm(Expression term) {
        if (term == null) {
            return this;
        }
        getTerms().add(term.clone());
        return this;
    }

    public List<Boolean> termFlags(Expression.TermKind field) {
        // Uses an empty key.
        return termFlags(field, "");
    }

    public List<Boolean> termFlags(Expression.TermKind field, String key) {
        List<Boolean> results = new ArrayList<>();
        for (Expression t : terms) {
            results.add(t.hasTypeMatching(field, key));
        }
        return results;
    }

    public String toSimpleDisplayString() {
        // Skips the wrapper only for one term with a single part, a plus sign and no power on its
        // first part.
        if (getTermCount() == 1 && getTerms().get(0).size2() == 1
                && (getTerms().get(0).getSign().equals(WorkingsFormatter.plusSign) && getTerms().get(0).getPowers().get(0) == null)) {
            return toString();
        } else {
            return MathFormat.fillPlaceholder(toString(), MathFormat.parenWrap);
        }
    }

    /**
     * Depends on factorise returning a non-null "jointerm", because fromTerm reads that term's
     * listener. The result is factorise's own map with "answer" and "workings" added.
     */
    public Map<String, Object> solveWithWorkings() {
        List<String> workings = new ArrayList<>();
        Map<String, Object> workingsWithMetadata = new LinkedHashMap<>();
        Map<String, Object> data = factorise();
        String answer = fromTerm( (Expression)data.get("jointerm")).toString();
        workings.add(" = " + answer);
        data.put("answer", answer);
        data.put("workings", workings);
        return data;
    }

    /**
     * The steps are: divide out the integer HCF of the coefficients, then variables present in
     * every term at their lowest degree, then let Factorizer handle the rest. "jointerm" holds the
     * product of every factor taken out, or null if none was.
     */
    public Map<String, Object> factorise() {
        Map<String, Object> metadata = new LinkedHashMap();
        List<Expression2> usedFactors = new ArrayList<>();
        metadata.put("jointerm", null);
        metadata.put("factors", usedFactors);

        Expression2 expr0 = clone();

        int numTerms = getTermCount();

        /* remove HCF (highest common factor) if possible */
        int hcf = WorkingsFormatter.highestCommonFactor(getValues());
        metadata.put("hcf", hcf);

        Expression commonTerm = null;
        if (hcf > 1) {
            expr0 = expr0.divideTerms(new Expression("" + hcf, settings));
            expr0.listForms();
            commonTerm = new Expression("" + hcf, settings);
            usedFactors.add(parseExact("" + hcf));
        }

        // Stored as a clone so the later division by common variables does not change this
        // snapshot.
        metadata.put("exprWithoutHCF", expr0.clone());

        /* 2. remove variables common to all terms if possible */
        List<String> vars = expr0.getVariables();
        int numVars = vars.size();
        String commonTermStrVal = "";
        for (int i = 0; i < numVars; i++) {
            List<Integer> degrees = this.getDegreesOf(vars.get(i));
            if (!degrees.contains(0) && !degrees.contains(-1)) {
                int m = Collections.min(degrees);
                commonTermStrVal = (commonTermStrVal.equals("") ? "" : commonTermStrVal + "*") + vars.get(i);
                if (m > 1) {
                    commonTermStrVal += "^(" + m + ")";

                }
            }
        }
        if (commonTermStrVal.equals("")) {
            metadata.put("unknownTerm", null);
        } else {
            // The text is parsed without tokenizing and its first term used. Dividing may leave
            // zero terms, which are then removed.
            Expression commonTerm2 = new Expression2(commonTermStrVal, settings).getTerms().get(0);
            expr0 = expr0.divideTerms(commonTerm2);
            expr0.listForms();
            expr0.removeZeroTerms();
            commonTerm = (commonTerm == null ? commonTerm2.clone() : commonTerm.multipliedBy(commonTerm2));
            usedFactors.add(Expression2.fromTerm(commonTerm2));
        }

        /* overall total factor */
        if (!expr0.isSinglePower()) {
            Map<String, Object> factoriseWorkings = Factorizer.factorize(expr0);
            Expression jointerm = (Expression)factoriseWorkings.get("jointerm");
            commonTerm = (commonTerm != null ? commonTerm.multipliedBy(jointerm) : jointerm);
            metadata.put("jointerm", commonTerm);
            usedFactors.addAll( (List<Expression2>)factoriseWorkings.get("factors"));
        }

        // Overwrites the entry made inside the branch. It is null when no HCF, no common variable
        // and no Factorizer step applied.
        metadata.put("jointerm", commonTerm);
        return metadata;
    }

    /**
     * Two nulls are equal, exactly one null is unequal, and otherwise equals decides.
     */
    public static boolean equalsNullSafe(Object one, Object two) {
        if ((one == null && two == null)) {
            return true;
        } else if ((one == null && two != null) || (one != null && two == null)){
            return false;
        } else if (one.equals(two)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Accepts Expression2 or any subclass. Both directions of sameTermsAs are required.
        if (!Expression2.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        Expression2 e2 = (Expression2)o;
        return sameTermsAs(e2) && e2.sameTermsAs(this);
    }

    @Override
    public String toString() {
        int numTer = getTermCount();
        if (numTer == 0) {
            return "";
        }
        String result = "";
        for (Expression term : terms) {
            term.getSign();
            String s1 = term.toString();
            result += s1;
        }
        if (result.equals("")) {
            return "";
        }
        return (result.substring(0, 1).equals(WorkingsFormatter.plusSign) ?
                result.substring(1) : result);
    }

    /**
     * True only for one term that isZero.
     */
    public boolean isSingleTermOfType() {
        return (getTermCount() == 1 && terms.get(0).isZero());
    }

    /**
     * Flips every term's sign in place and returns this instance.
     */
    public Expression2 negateTerms() {
        for (Expression t : terms) {
            t.flipSign();
        }
        return this;
    }

    /**
     * Field initialisers run before constructor bodies, so the list exists when init adds to it.
     */
    public List<Expression> terms = new ArrayList<>();

    public boolean cached = false;

    /* PRIVATE */

    public static String tokenize(String str) {
        String s = str.replace(" ", "");
        s = s.replaceAll(piPattern, String.valueOf(Math.PI));
        s = markFunctions(s);
        // insert an explicit multiplication sign before function calls
        String pattern = functionTokenPattern();
        while (true) {
            Pattern regex = Pattern.compile(pattern);
            Matcher matcher = regex.matcher(s);
            if (matcher.find()) {
                String match = matcher.group(0);
                // String.replace changes every copy of the matched text at once, not just the one
                // found.
                s = s.replace(match, match.substring(0, 1) + WorkingsFormatter.timesSign + match.substring(1));
            } else {
                break;
            }
        }

        // insert an explicit multiplication sign for implicit products
        pattern = implicitMultiplyPattern();
        while (true) {
            Pattern regex = Pattern.compile(pattern);
            Matcher matcher = regex.matcher(s);
            if (matcher.find()) {
                String match = matcher.group(0);
                s = s.replace(match, match.substring(0, 1) + WorkingsFormatter.timesSign + match.substring(1));
            } else {
                break;
            }
        }
        s = restoreFunctionNames(s);
        // The delimiter in functionTokenPattern also puts a sign between nested calls. For
        // sin(cos(x)), the marked text "#S##C#x))" gets a times sign between the codes, and after
        // the names return that sign sits right after "sin(". This line removes it when the times
        // sign is "*".
        s = s.replaceAll("\\(\\*", "(");
        return s;
    }

    /**
     * Calls and powers are tokenized first, then innermost groups one layer per pass. A matcher
     * keeps scanning the old string while s changes, so "((a+b)+c)" needs two passes: "(a+b)"
     * becomes |X1|, and "(|X1|+c)" becomes |X2|. Two identical groups get separate tokens, and
     * bracketTokenByText keeps the later one.
     */
    public static String extractBrackets(String str, StepRecorder settings) {
        String s = extractFunctions(str);
        boolean found = true;
        while (found) {
            found = false;
            Pattern regex = Pattern.compile(bracketRegex);
            Matcher matcher = regex.matcher(s);
            int ind = textByBracketToken.size();
            while (matcher.find()) {
                String match = matcher.group(0);
                ind++;
                String token = pipeDelimiter + bracketMarker + ind + pipeDelimiter;
                bracketTokenByText.put(match, token);
                textByBracketToken.put(token, match);
                // Inner groups contain no other parentheses, so removing '(' and the last
                // character leaves just the contents.
                String val = match.replace("(", "");
                val = val.substring(0, val.length()-1);
                Expression2 expr = new Expression2(val, settings);
                bracketArgsByToken.put(token, expr);
                s = s.replaceFirst(Pattern.quote(match), token);
                found = true;
            }
        }
        return s;
    }

    /**
     * The stored names include "(", which restores the parenthesis that markFunctions removed
     * along with each name.
     */
    private static String restoreFunctionNames(String s) {
        for (int i = 0; i < functionCount; i++) {
            String n = functionNames[i], code = tokenCodes[i];
            s = s.replace(tokenDelimiter + code + tokenDelimiter, n);
        }
        return s;
    }


    public static String extractFunctions(String str) {
        // Nested arguments get a null recorder, which the two-argument constructor turns into a
        // default one.
        return extractTokens(str, null);
    }

    public static String extractTokens(String result, StepRecorder settings) {
        boolean found = true;
        while (found) {
            found = false;
            Pattern exprRegex = Pattern.compile(caretPattern);
            Matcher p2matcher = exprRegex.matcher(result);
            int ind = textByToken.size();
            while (p2matcher.find()) {
                String match = p2matcher.group(0);
                ind++;
                String token = tokenBoundary + powerMarker + ind + tokenBoundary;
                tokenByText.put(match, token);
                textByToken.put(token, match);
                String val = match.replaceFirst(Pattern.quote(caretPrefix), "");
                val = val.substring(0, val.length() - 1);
                Expression2 expr = new Expression2(val, settings);
                functionArgsByToken.put(token, expr);
                result = result.replaceFirst(Pattern.quote(match), token);
                found = true;
            }

            Pattern uscore2Regex = Pattern.compile(underscorePattern);
            Matcher uscorePatternMatcher = uscore2Regex.matcher(result);
            // Numbering restarts from the map size here, which includes entries added by nested
            // parses; the function loop then carries on from this counter.
            ind = textByToken.size();
            while (uscorePatternMatcher.find()) {
                String match = uscorePatternMatcher.group(0);
                ind++;
                String token2 = bracketDelimiter + underscoreMarker + ind + bracketDelimiter;
                tokenByText.put(match, token2);
                textByToken.put(token2, match);
                String val = match.replaceFirst(Pattern.quote(underscorePrefix), "");
                val = val.substring(0, val.length() - 1);
                Expression2 expr = new Expression2(val, settings);
                functionArgsByToken.put(token2, expr);
                result = result.replaceFirst(Pattern.quote(match), token2);
                found = true;
            }

            for (int i = 0; i < functionCount; i++) {
                String n = functionNames[i], p = functionPatterns[i], code = tokenCodes[i];
                Pattern regex = Pattern.compile(p);
                Matcher fpMatcher = regex.matcher(result);
                while (fpMatcher.find()) {
                    String match = fpMatcher.group(0);
                    ind++;
                    String token3 = tokenDelimiter + code + ind + tokenDelimiter;
                    tokenByText.put(match, token3);
                    textByToken.put(token3, match);
                    String val = match.replaceFirst(Pattern.quote(n), "");
                    val = val.substring(0, val.length() - 1);
                    Expression2 expr = new Expression2(val, settings);
                    functionArgsByToken.put(token3, expr);
                    result = result.replaceFirst(Pattern.quote(match), token3);
                    found = true;
                }
            }
        }
        return result;
    }

    /**
     * After this, tokens held in the terms of existing instances have no entries left in these
     * maps.
     */
    public static void clearCaches() {
        bracketTokenByText.clear();
        tokenByText.clear();
        functionArgsByToken.clear();
        textByToken.clear();
        bracketArgsByToken.clear();
        textByBracketToken.clear();
    }


    /**
     * Each name, with its "(", is replaced in array order.
     */
    private static String markFunctions(String s) {
        for (int i = 0; i < functionCount; i++) {
            String n = functionNames[i], code = tokenCodes[i];
            s = s.replace(n, tokenDelimiter + code + tokenDelimiter);
        }
        return s;
    }

    private static String implicitMultiplyPattern() {
        // The first branch covers a letter, digit or ')' followed by a letter or '(', as in 2x, xy
        // and )(. The second covers a letter or ')' followed by at least two digits, so "x23" gets
        // a sign and "x2" does not.
        String pat = "(([a-zA-Z0-9\\)][a-zA-Z\\(])|([a-zA-Z\\)]\\d+\\.?\\d+))";
        return pat;
    }
}
