/*
 * Builds lists of human-readable working steps that show an expression being simplified, and
 * rewrites the expression in place along the way. workingsFor routes an Expression to
 * buildWorkingSteps and anything else to buildExpressionWorkings. buildWorkingSteps sorts factors
 * into four groups and hands each group to a group* method. Each group* method returns a map keyed
 * items, types, connectors, powers and bases (parallel lists), plus workings. mergeParts joins
 * those maps, and insertFromMap puts the result back into the expression. The string helpers
 * joinSigned, joinTerms and combineLists pair step lists index by index, repeat the last entry of
 * the shorter list and join each pair as a product or a sum.
 */
package algebra;

import static algebra.WorkingsFormatter.additiveSigns;
import static algebra.WorkingsFormatter.divideSign;
import static algebra.WorkingsFormatter.minusSign;
import static algebra.WorkingsFormatter.multiplicativeSigns;
import static algebra.WorkingsFormatter.plusSign;
import static algebra.WorkingsFormatter.timesSign;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util2.ListUtils;
import app.util2.WorkingsUtils;
import algebra.Expression.Connector;
import algebra.Expression.TermKind;
import functions.ExpressionNode;

public class ExpressionFormatter {

    /**
     * Compiled once from Expression2.balancedParenRegex in the static block below; isNumber
     * matches against it.
     */
    private static Pattern numberPattern;
    private static String numberRegex;

    static {
        numberRegex = Expression2.balancedParenRegex;
        numberPattern = Pattern.compile(numberRegex);
    }

    /**
     * Concatenates the parallel lists of each non-empty part, in argument order. It cross-joins
     * their workings as products, starting from a single empty string. The first connector of each
     * part is rewritten in place through Expression.normalizeConnector, using the count of
     * connectors already merged. For example, with parts of 2 and 3 connectors, the second part's
     * first connector is normalized with 2. If no part contributes a connector, it returns an
     * empty map, which callers test with size().
     */
    private static Map<String, Object> mergeParts(Map<String, Object>... parts) {
        List<Object> items = new ArrayList<>();
        List<TermKind> types = new ArrayList<>();
        List<Connector> connectors = new ArrayList<>();
        List<Expression2> powers = new ArrayList<>();
        List<Expression2> bases = new ArrayList<>();
        List<String> workings = new ArrayList<>(); workings.add("");
        int startIndex = 0;
        for (Map<String, Object> part : parts) {
            // Null or empty maps come from group methods that had no items; skipping them keeps
            // startIndex and the lists aligned.
            if (part == null || part.size() == 0) continue;
            List<Connector> partConnectors = (List<Connector>)part.get("connectors");
            if (partConnectors.size() > 0) {
                partConnectors.set(0, Expression.normalizeConnector(partConnectors.get(0), startIndex));
            }
            items.addAll((List<Object>)part.get("items"));
            types.addAll((List<TermKind>)part.get("types"));
            connectors.addAll(partConnectors);
            powers.addAll((List<Expression2>)part.get("powers"));
            bases.addAll((List<Expression2>)part.get("bases"));
            // combineLists with Expression.class joins with joinSigned; against the seeded empty
            // string, the first part's workings pass through with only their leading sign tidied.
            workings = combineLists(workings, (List<String>)part.get("workings"), Expression.class, false, false);
            // The running total decides both the next part's connector normalization and whether
            // anything was merged at all.
            startIndex += partConnectors.size();
        }
        Map<String, Object> groupedParts = new LinkedHashMap<>();
        if (startIndex == 0) return groupedParts;
        groupedParts.put("items", items);
        groupedParts.put("types", types);
        groupedParts.put("connectors", connectors);
        groupedParts.put("powers", powers);
        groupedParts.put("bases", bases);
        groupedParts.put("workings", workings);
        return groupedParts;
    }

    public interface StepGenerator{
        List<String> generate(Object a, Object b);
    }

    /**
     * Matches only when the first match found spans the whole string; a string that merely starts
     * with a matching prefix gives false.
     */
    public static boolean isNumber(String str) {
        Matcher matcher = numberPattern.matcher(str);
        return matcher.find() && matcher.group(0).equals(str);
    }

    /**
     * Returns a new list of the same length; an empty input gives an empty list.
     */
    public static List<String> wrapAll(String left, List<String> items, String right) {
        List<String> wrapped = new ArrayList<String>();
        int n = items.size();
        for(int k=0;k < n;k++) {
            wrapped.add(left + items.get(k) + right);
        }
        return wrapped;
    }

    /**
     * Pairs element k of each list and concatenates it; the shorter list keeps reusing its last
     * element. For example, [a,b,c] with [x] gives [ax,bx,cx]. When either list is empty, the
     * other list object itself is returned rather than a new list.
     */
    public static List<String> crossConcat(List<String> left, List<String> right) {
        List<String> concatenated = new ArrayList<String>();
        int lsize = left.size();
        int rsize = right.size();
        int diff = Math.max(lsize, rsize);
        if (lsize == 0)
            return right;
        if (rsize == 0)
            return left;
        for(int k=0;k < diff;k++) {
            concatenated.add(left.get(Math.min(k, lsize - 1)) + right.get(Math.min(k, rsize - 1)));
        }
        return concatenated;
    }

    /**
     * Each entry is formatted through MathFormat.fillPlaceholder with the superscriptParen
     * template and appended to base. The group methods use this to write a factor followed by each
     * form of its power.
     */
    public static List<String> prependAll(String base, List<String> others) {
        List<String> added = new ArrayList<String>();
        for (String other : others) {
            String mergedString =  base + MathFormat.fillPlaceholder(other, MathFormat.superscriptParen);
            added.add(mergedString);
        }
        return added;
    }


    /**
     * Joins two strings as a sum. The leading plusSign of a is dropped, and b is stripped of a
     * leading multiplicative sign. When b is not being wrapped and has no additive sign of its
     * own, it gets plusSign. For example, a = plusSign+x and b = y become x, then plusSign+y, then
     * x plusSign y. With b empty, a is returned without a leading plus or times, which is how the
     * callers normalize a single step.
     */
    public static String joinTerms(String a, String b, boolean addParensToLeft, boolean addParensToRight) {
        // remove leading signs, since this method will only add parens so a + can be inferred.
        if (!a.equals("")) {
            if (a.substring(0, 1).equals(plusSign)) a = a.substring(1);
            // Parentheses are skipped for plain numbers, so a numeric left side stays bare.
            if (addParensToLeft && !isNumber(a))
                a = "(" + a + ")";

        }
        if (!b.equals("")) {
            if (WorkingsUtils.contains(multiplicativeSigns, b.charAt(0) + "")) b = b.substring(1);
            // Without this, two terms would be glued together with no operator between them.
            if (!addParensToRight && !WorkingsUtils.contains(additiveSigns, b.charAt(0) + "")) {
                b = plusSign + b;
            }
            // add parens
            if (addParensToRight && !isNumber(b))
                b = "(" + b + ")";

        }
        b = a + b;
        // A result never starts with plusSign or timesSign, because an empty a leaves b's inserted
        // sign at the front.
        return b.length() > 0 && (b.substring(0, 1).equals(plusSign) || b.substring(0,1).equals(timesSign)) ? b.substring(1) : b;
    }


    /**
     * Combines two powers of the same factor into one. A missing power counts as 1. The power on a
     * divided side has its terms negated, so x divided by x squared ends with the powers 1 and the
     * negated 2 appended together. The existing power object is changed in place. Every caller
     * then sets the connector to TIMES, because the sign of the power now carries the division.
     */
    private static Expression2 combineExpressions(Expression2 existing, Expression2 additional, Connector connector1, Connector connector2, Expression parent) {
        Expression2 exp1 = existing;
        if (existing == null) exp1 = new Expression2("1", parent.listener);
        Expression2 exp2 = additional;
        if (additional == null) exp2 = new Expression2("1", parent.listener);
        if (connector1 == Connector.DIVIDE) exp1.negateTerms(); // negate will reflect the 1 / part
        if (connector2 == Connector.DIVIDE) exp2.negateTerms();
        exp1 = exp1.append(exp2);
        return exp1;
    }

    /**
     * Joins the terms to the left and right with a multiplication sign, putting a leading minus in front when
     * exactly one of them starts with a minus.
     */
    public static String joinSigned(String a, String b, boolean addParensToLeft, boolean addParensToRight) {
        // Only a leading minusSign counts as negative here; any other first character is treated
        // as positive.
        String leftSign = a.length() > 0 && a.substring(0, 1).equals(minusSign) ? minusSign : "+";
        String rightSign = b.length() > 0 && b.substring(0, 1).equals(minusSign) ? minusSign : "+";
        // The signs are combined as in multiplication: two negatives or two positives give no
        // extra sign, and exactly one negative gives a single leading minusSign.
        boolean oppositeSigns = !leftSign.equals(rightSign);
        String extraSign = oppositeSigns ? minusSign : "";
        // A plus or minus written directly before a literal * or / is dropped, since the product's
        // sign is taken from extraSign instead.
        a = a.replace("+*", "*").replace("-*", "*").replace("+/", "/").replace("-/", "/");
        b = b.replace("+*", "*").replace("-*", "*").replace("+/", "/").replace("-/", "/");
        // remove leading signs
        if (a.length() > 0) {
            // Leading additive signs are removed from each side, so a sign survives only through
            // extraSign.
            if (WorkingsUtils.contains(additiveSigns, a.substring(0,1))) a = a.substring(1);
            if (a.length() > 0 && a.substring(0,1).equals(timesSign)) a = a.substring(1);
            if (addParensToLeft && a.substring(0,1).equals(timesSign)) a = a.substring(1);
            if (addParensToLeft && !isNumber(a))
                a = "(" + a + ")";
        }
        if (b.length() > 0) {
            if (WorkingsUtils.contains(additiveSigns, b.substring(0, 1))) b = b.substring(1);
            // timesSign goes between the sides only when a is non-empty. So joinSigned("", s) just
            // returns s with its sign normalized, which buildWorkingSteps and the group methods
            // rely on to tidy single steps.
            if (!addParensToRight && a.length() > 0 && !WorkingsUtils.contains(multiplicativeSigns, b.substring(0, 1))) {
                b = timesSign + b;
            }
            // add parens
            if (addParensToRight && b.substring(0,1).equals(timesSign)) b = b.substring(1);
            if (addParensToRight && !isNumber(b))
                b = "(" + b + ")";

        }
        // For example, minus 3 joined with x becomes minusSign, then 3, then timesSign and x, with
        // the sign moved to the front.
        b = extraSign + a + b;
        return b.length() > 0 && (b.substring(0, 1).equals(plusSign) || b.substring(0,1).equals(timesSign)) ? b.substring(1) : b;
    }

    /**
     * combines a single prefix with a list of strings
     * @param type selects how items are joined: Expression.class multiplies them, any other class adds them.
     */
    public static List<String> combineWithPrefix(String prefix, List<String> suffixes, Class type, boolean addParensToLeft, boolean addParensToRight) {
        // A one-element list pairs with every suffix, because combineLists reuses the last element
        // of the shorter list.
        List<String> prefixes = new ArrayList<String>();
        prefixes.add(prefix);
        return combineLists(prefixes, suffixes, type, addParensToLeft, addParensToRight);
    }

    /**
     * Mirror of combineWithPrefix: each prefix is joined with the one suffix, as a product for
     * Expression.class and as a sum for any other class.
     */
    public static List<String> combineWithSuffix(List<String> prefixes, String suffix, Class type, boolean addParensToLeft, boolean addParensToRight) {
        List<String> suffixes = new ArrayList<String>();
        suffixes.add(suffix);
        return combineLists(prefixes, suffixes, type, addParensToLeft, addParensToRight);
    }

    /**
     * Pairs element k of each list, reusing the last element of the shorter list, and joins each
     * pair. Expression.class joins with joinSigned (a product); any other class, such as
     * Expression2.class, joins with joinTerms (a sum). For example, [p1,p2,p3] with [s] gives
     * join(p1,s), join(p2,s), join(p3,s). An empty side returns the other list object unchanged.
     */
    public static List<String> combineLists(List<String> prefixes, List<String> suffixes, Class type, boolean addParensToLeft, boolean addParensToRight) {
        List<String> combined = new ArrayList<>();
        int lsize = prefixes.size();
        int rsize = suffixes.size();
        int count = Math.max(lsize, rsize);
        if (lsize == 0) {
            return suffixes;
        }
        if (rsize == 0) {
            return prefixes;
        }
        for (int k = 0; k < count; k++) {
            String a = prefixes.get(Math.min(k, lsize - 1));
            String b = suffixes.get(Math.min(k, rsize - 1));
            String joined;
            if (type.equals(Expression.class)) {
                joined = joinSigned(a, b, addParensToLeft, addParensToRight);
            } else {
                joined = joinTerms(a, b, addParensToLeft, addParensToRight);
            }
            // Drops repeated steps while keeping first-seen order, so the result can be shorter
            // than the longer input.
            if (!combined.contains(joined)) {
                combined.add(joined);
            }
        }
        return combined;
    }


    public static List<String> simplifySigns(List<String> list) {
        List<String> out = new ArrayList<>();
        for (String step : list) {
            String cleaned = step.replace("+*", "+").replace("-*", "-").replace("/*", "/");
            // Returns a new deduplicated list; the input list is left unchanged.
            if (!out.contains(cleaned)) out.add(cleaned);
        }
        return out;
    }

    public static List<String> workingsFor(Object e, Object config) {
        // Only an object whose class is exactly Expression takes the product path; any other
        // object is cast to Expression2.
        if (e.getClass().equals(Expression.class))
            return expandWorkings((Expression)e);
        else
            return buildExpressionWorkings((Expression2)e);
    }

    /**
     * Steps for a sum. With no variables, the steps come from evaluating a copy rebuilt from the
     * string form, and the original is then evaluated too. Otherwise, each term's product workings
     * are cross-joined as sums. The expression is then flattened, its like terms combined,
     * flattened again and its zero terms removed, and each new string form is recorded. exp is
     * left in the simplified state.
     */
    private static List<String> buildExpressionWorkings(Expression2 exp) {
        List<String> workings = new ArrayList<>();
        String strValue = exp.toString();
        if(exp.getVariables().size() == 0) {
            workings.add(strValue);
            // evaluate a copy to get its steps
            Expression2 cloned = new Expression2(exp.toString(), true);
            cloned.evaluateWith(null);
            List<String> cloneSteps = cloned.settings.steps;
            // evaluate the original with the flag cleared, then restore it
            boolean wasRecording = exp.settings.enabled;
            exp.settings.enabled = false;
            exp.evaluateWith(null);
            exp.settings.enabled = wasRecording;
            return cloneSteps;
        }
        // Seeded with an empty string so the first term's workings pass through the sum join
        // unchanged.
        workings.add("");
        int n = exp.getTermCount();
        for (int i=0;i < n;i++) {
            Expression iobj = exp.terms.get(i);
            // The term count is passed as operationCount, so buildWorkingSteps parenthesizes a
            // term that still has nested factors when the sum has more than one term.
            workings = combineLists(workings, expandWorkingsBy(iobj, n), Expression2.class, false, false);
        }
        // The untouched form goes first, normalized by joinTerms with an empty right side so it
        // has no leading plus or times.
        if (!workings.contains(strValue)) workings.add(0, joinTerms(strValue, "", false, false));
        // flatten the expression
        exp.flatten();
        String flatValue = exp.toString();
        // Each stage is appended only when its string form is new, so a stage that changes nothing
        // adds no step.
        if (!workings.contains(flatValue)) workings.add( joinTerms(flatValue, "", false, false));
        // combine like-terms
        exp.combineLikeTerms();
        String likedTerms = exp.toString();
        if (!workings.contains(likedTerms)) workings.add(joinTerms(likedTerms, "", false, false));
        // ensure no extra ()
        exp.flatten();
        String flattenedTerms = exp.toString();
        if (!workings.contains(flattenedTerms)) workings.add( joinTerms(flattenedTerms, "", false, false));
        // remove zero terms
        exp.removeZeroTerms();
        String withoutZero = exp.toString();
        if (!workings.contains(withoutZero)) workings.add(joinTerms(withoutZero, "", false, false));
        simplifySigns(workings);
        return workings;
    }

    private static List<String> expandWorkings(Expression e) {
        return buildWorkingSteps(e, 1, 0);
    }

    private static List<String> expandWorkingsBy(Expression e, int operationCount) {
        return buildWorkingSteps(e, operationCount, 0);
    }

    /**
     * Steps for one product, with e rewritten in place. Powers are expanded and negative powers
     * flipped. Factors are then sorted into constants, unknowns, expression factors and others,
     * and each group is passed to its group method. The results are reinserted, with grouped terms
     * multiplied into the first expression factor when it can take them. Simplify and factor-out
     * steps follow. The original and sorted forms are kept first, and the final form is added
     * last. signPrefix is joined in front of every step.
     */
    private static List<String> buildWorkingSteps(Expression e, int operationCount, int d) {
        List<String> workings = new ArrayList<>();
        workings.add("");
        // Captured before any mutation so the untouched form can be placed first in the steps.
        String preStrValue = e.toString();
        int ln;
        e.expandPowers();
        // flip negative powers
        e.flipNegatives();
        // Read after expandPowers and flipNegatives, which can change the factor lists.
        ln = e.size2();
        // sorting code
        List<Object> constants = new ArrayList<Object>();
        List<TermKind> constantTypes = new ArrayList<TermKind>();
        List<Connector> constantConnectors = new ArrayList<Connector>();
        List<Expression2> constantPowers = new ArrayList<Expression2>();
        List<Expression2> constantBases = new ArrayList<Expression2>();
        List<Object> unknownTerms = new ArrayList<Object>();
        List<TermKind> unknownTypes = new ArrayList<TermKind>();
        List<Connector> unknownConnectors = new ArrayList<Connector>();
        List<Expression2> unknownPowers = new ArrayList<Expression2>();
        List<Expression2> unknownBases = new ArrayList<Expression2>();
        List<Object> otherTerms = new ArrayList<Object>();
        List<TermKind> otherTypes = new ArrayList<TermKind>();
        List<Connector> otherConnectors = new ArrayList<Connector>();
        List<Expression2> otherPowers = new ArrayList<Expression2>();
        List<Expression2> otherBases = new ArrayList<Expression2>();
        List<Object> unApplied = new ArrayList<Object>();
        List<TermKind> unappliedTypes = new ArrayList<TermKind>();
        List<Connector> unappliedConnectors = new ArrayList<Connector>();
        List<Expression2> unappliedPowers = new ArrayList<Expression2>();
        List<Expression2> unappliedBases = new ArrayList<Expression2>();
        // The sign is read before clearAll and is joined in front of every step at the end.
        String signPrefix = e.getSign();
        for (int i = 0; i < ln; i++) {
            TermKind kind = e.getTypes().get(i);
            Object mobj = e.getItems().get(i);
            Expression2 power = e.getPowers().get(i);
            Expression2 base = e.getBases().get(i);
            Connector connector = e.getConnectors().get(i);
            // Tests run in this order, so a kind listed in constantKinds is never treated as
            // UNKNOWN or EXPRESSION.
            if (WorkingsUtils.contains(Expression.constantKinds, kind)) {
                constants.add(mobj);
                constantPowers.add(power);
                constantTypes.add(kind);
                constantBases.add(base);
                constantConnectors.add(connector);
            } else if (kind == TermKind.UNKNOWN) {
                unknownTerms.add(mobj);
                unknownPowers.add(power);
                unknownTypes.add(kind);
                unknownBases.add(base);
                unknownConnectors.add(connector);
            } else if (kind == TermKind.EXPRESSION) {
                // For example, a factor with power 3 under TIMES becomes three copies with no
                // power. A power of -2 becomes two copies under the opposite connector. A power of
                // 0 adds no copies, so the factor drops out.
                if (power != null && power.isSinglePower() && Expression.kindOf(power.getSingleValue()) == TermKind.INTEGER) {
                    // an integer power is written out as repeated factors; a negative power inverts the connector
                    int powerInt = ListUtils.toInt(power.getSingleValue());
                    if (powerInt < 0) {
                        connector = Expression.oppositeOperator(connector);
                        powerInt = Math.abs(powerInt);
                    }
                    for(int k=0;k < powerInt;k++) {
                        // Each copy is a separate clone, so changing one copy later does not
                        // change the others.
                        Expression2 clonedObj = (((Expression2 )mobj)).clone();
                        Expression2 clonedBase = null;
                        if (base != null) {
                            clonedBase = base.clone();
                        }
                        unApplied.add(clonedObj);
                        unappliedPowers.add(null);
                        unappliedTypes.add(kind);
                        unappliedBases.add(clonedBase);
                        unappliedConnectors.add(connector);
                    }
                } else {
                    unApplied.add(mobj);
                    unappliedPowers.add(power);
                    unappliedTypes.add(kind);
                    unappliedBases.add(base);
                    unappliedConnectors.add(connector);
                }
            } else {
                otherTerms.add(mobj);
                otherPowers.add(power);
                otherTypes.add(kind);
                otherBases.add(base);
                otherConnectors.add(connector);
            }
        }
        // e is rebuilt in the order constants, unknowns, expression factors, others;
        // sortedExpression records that order as a step.
        e.clearAll();
        e.appendTerms(constants, constantTypes, constantPowers, constantBases, constantConnectors);
        e.appendTerms(unknownTerms, unknownTypes, unknownPowers, unknownBases, unknownConnectors);
        e.appendTerms(unApplied, unappliedTypes, unappliedPowers, unappliedBases, unappliedConnectors);
        e.appendTerms(otherTerms, otherTypes, otherPowers, otherBases, otherConnectors);
        String sortedExpression = e.toString();
        // Passed as allowLeadingDivide, so a leading division among unknowns gets a 1 in front
        // only when there is no numeric coefficient ahead of it.
        boolean hasConstants = constants.size() > 0;
        // Every group method returns an empty map when its group has no items, and the merge below
        // tests for exactly that.
        Map<String, Object> groupedParts = groupNumericTerms(constants, constantTypes, constantConnectors, constantPowers, constantBases, e, 0);
        Map<String, Object> groupedLiterals = groupUnknownTerms(unknownTerms, unknownTypes, unknownConnectors, unknownPowers, unknownBases, e, 0, hasConstants);
        Map<String, Object> combinedFactors = groupOtherTerms(otherTerms, otherTypes, otherConnectors, otherPowers, otherBases, e, 0);
        Map<String, Object> expandedPowers = groupPowers(unApplied, unappliedTypes, unappliedConnectors, unappliedPowers, unappliedBases, e, 0);
        Map<String, Object> grouped;
        // Expression factors stay out of this merge, because they may need the merged terms
        // multiplied into them.
        grouped = mergeParts(groupedParts, groupedLiterals, combinedFactors);
        // Exactly one side non-empty: its steps and terms are used as they are. Otherwise, the
        // grouped steps are cross-joined with the factor steps, and the factor side is
        // parenthesized.
        if (((grouped.size() > 0) && (expandedPowers.size() == 0))) {
            workings = (List<String>) grouped.get("workings");
            e.clearAll();
            e.insertFromMap(0, grouped);
        } else if (((expandedPowers.size() > 0) && (grouped.size() == 0))) {
            workings = (List<String>) expandedPowers.get("workings");
            e.clearAll();
            e.insertFromMap(0, expandedPowers);
        } else {
            // addParensToRight is true, so each expression-factor form is wrapped in parentheses
            // behind the grouped forms.
            workings = combineLists((List<String>) grouped.get("workings"), (List<String>) expandedPowers.get("workings"), Expression.class, false, true);
            List<Connector> connectors = (List<Connector>) expandedPowers.get("connectors");
            List<Expression2> pows = (List<Expression2>) expandedPowers.get("powers");
            List<Object> joined = (List<Object>) expandedPowers.get("items");
            List<Expression2> bss = (List<Expression2>) expandedPowers.get("bases");
            List<TermKind> kinds = (List<TermKind>) expandedPowers.get("types");
            // The grouped terms are multiplied into the first factor only when it is multiplied
            // and has no remaining power. Otherwise, the grouped terms and the factors are placed
            // side by side.
            if (!(connectors.get(0) == Connector.DIVIDE) && (pows.get(0) == null)) {
                // apply the grouped terms to the first expression factor
                Expression mTerm = new Expression(grouped, e.listener);
                // For example, a grouped 2x with first factor (x+1) becomes one factor built by
                // multiplyByTerm, and its listForms are added as steps.
                Expression2 m = ((Expression2) joined.get(0)).multiplyByTerm(mTerm);
                workings.addAll(m.listForms());
                joined.set(0, m);
                expandedPowers.put("items", joined);
                e.clearAll();
                e.insertFromMap(0, expandedPowers);
            } else {
                e.clearAll();
                e.insertFromMap(0, grouped);
                e.appendFromMap(expandedPowers);
            }
        }
        // a single expression factor with only one term is replaced by that term
        if ((e.size2() == 1) && (e.getTypes().get(0) == TermKind.EXPRESSION) && ((Expression2)e.getItems().get(0)).getTermCount() == 1) {
            // The lone term is pulled out and multiplied into the cleared expression, which
            // removes one level of nesting.
            Expression singleTerm = ((Expression2)e.getItems().get(0)).getTerms().get(0);
            e.clearAll();
            e.multiply(singleTerm);
        }
        List<String> final_workings;
        // Parentheses are added only when this product sits among several terms and still holds a
        // nested expression.
        if (operationCount > 1 && e.hasNestedExpression()) {
            final_workings = combineWithPrefix(signPrefix, workings, Expression.class, false, true);
        } else {
            final_workings = combineWithPrefix(signPrefix, workings, Expression.class, false, false);
        }
        // Exponent factors get their own steps from describeSteps before the simplify and
        // factor-out steps.
        if  (e.hasExponentFactor()) {
            final_workings.addAll(e.describeSteps());
        }
        // simplify each term
        final_workings.addAll(e.simplify());
        final_workings.addAll(e.factorOut());
        // add original and sorted expression
        if (!final_workings.contains(preStrValue)) {
            // The original form is inserted at index 0 and the sorted form at index 1, each only
            // when not already present.
            final_workings.add(0, joinSigned("", preStrValue, false, false));
        }
        if (!final_workings.contains(sortedExpression)) {
            final_workings.add(1, joinSigned("", sortedExpression, false, false));
        }
        // When splitting gives one piece, the local e refers to that piece from here on, and the
        // final form is read from it.
        if (e.hasNestedExpression()) {
            List<Expression> splitExp = e.splitSumTerms();
            if (splitExp.size() == 1) {
                e = splitExp.get(0);
            }
        }
        String strValue = e.toString();
        // strValue is read again after normalize, and this is the form recorded as the last step.
        e.normalize();
        strValue = e.toString();
        if (!final_workings.contains(strValue)) {
            final_workings.add(joinSigned("", strValue, false, false));
        }
        ln = final_workings.size();
        if (ln > 1) {
            // If the final form equals the first, the steps cancel out, so only the first entry is
            // kept. For example, [x, x·1, x] becomes [x].
            if(final_workings.get(ln - 1).equals(final_workings.get(0))) {
                final_workings.subList(1, ln).clear();
            }
        }
        // tidy sign combinations such as +* left by the joins
        return simplifySigns(final_workings);
    }

    /**
     * Groups expression factors. Index 0 collects the multiplied factors (numerator) and index 1 the divided ones
     * (denominator); factors with other powers follow from index 2.
     */
    private static Map<String, Object> groupPowers(List<Object> items, List<TermKind> types, List<Connector> connectorObjs, List<Expression2> powers, List<Expression2> bases, Expression e, int d) {
        List<String> workings = new ArrayList<String>();
        List<Object> nterms = new ArrayList<Object>();
        List<TermKind> ntypes = new ArrayList<TermKind>();
        List<Connector> nsigns = new ArrayList<Connector>();
        List<Expression2> npowers = new ArrayList<Expression2>();
        List<Expression2> nbases = new ArrayList<Expression2>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        // An empty map tells buildWorkingSteps that there are no expression factors.
        if (items.size() == 0) return out;
        // numerator of multiplications and denominator of divisions
        nterms.add(new Expression2("1"));
        ntypes.add(TermKind.EXPRESSION);
        npowers.add(null);
        nbases.add(null);
        nsigns.add(Connector.TIMES);
        nterms.add(new Expression2("1"));
        ntypes.add(TermKind.EXPRESSION);
        npowers.add(null);
        nbases.add(null);
        nsigns.add(Connector.DIVIDE);
        int mCount=0;
        int dCount=0;
        int k = 0;
        int n = items.size();
        while(k < n) {
            List<String> numWorkings = new ArrayList<String>();
            List<String> denomWorkings = new ArrayList<String>();
            // Count of items after k, used to show the unprocessed rest of the product in each
            // step.
            int remainingItems = n - k - 1;
            TermKind mkind = types.get(k);
            Expression2 mobj = (Expression2) items.get(k);
            Expression2 mpower = (powers.get(k));
            Expression2 mbase = (bases.get(k));
            Connector connectorObj = (connectorObjs.get(k));
            boolean applied = false;
            // Only factors with no power or a single power of 1 go into the numerator or
            // denominator; all others are matched by equality below.
            if (((mpower == null) || (mpower.isSinglePower() && mpower.getSingleValue() == 1))) {
                if (connectorObj == Connector.DIVIDE) {
                    // Only a single-valued divisor is turned into a multiplied reciprocal; other
                    // divisors stay in the denominator.
                    if (mobj.isSinglePower()) {
                        // dividing by a number becomes multiplying by its reciprocal
                        double dblRecip = 1/mobj.getSingleValue();
                        connectorObj = Connector.TIMES;
                        mobj = new Expression2(dblRecip + "", mobj.settings);
                    }
                }
                if (connectorObj != Connector.DIVIDE) {
                    // multiplication
                    if(mCount == 0) {
                        // The first multiplied factor replaces the placeholder, so the 1 never
                        // appears as a factor.
                        nterms.set(0, mobj);
                    } else {
                        // Later factors are folded into the numerator through subtractAt with the
                        // arguments -1 and true.
                        nterms.set(0, ((Expression2) nterms.get(0)).subtractAt(mobj, -1, true));
                    }
                    numWorkings = ((Expression2) nterms.get(0)).listForms();
                    mCount = mCount + 1;
                } else {
                    // division
                    if (dCount == 0) {
                        // The first divided factor replaces the denominator placeholder, as on the
                        // numerator side.
                        nterms.set(1, mobj);
                    } else {
                        nterms.set(1, ((Expression2) nterms.get(1)).subtractAt(mobj, -1, true));
                    }
                    // The denominator forms are written as 1/ followed by the denominator in
                    // parentheses.
                    denomWorkings = combineWithPrefix("1/", ((Expression2) nterms.get(1)).listForms(), Expression.class, false, true);
                    dCount = dCount + 1;
                }
                List<String> objNumWorks = new ArrayList<String>();
                List<String> objDenomWorks = new ArrayList<String>();
                List<String> lnumWorkings = new ArrayList<String>();
                List<String> rnumWorkings = new ArrayList<String>();
                if (numWorkings.size() > 0) {
                    objNumWorks = numWorkings;
                } else {
                    // In a division step, the current numerator is rendered as a one-factor
                    // Expression carrying e's sign.
                    objNumWorks.add(new Expression(nterms.subList(0,1), ntypes.subList(0, 1), npowers.subList(0, 1), nbases.subList(0, 1), nsigns.subList(0, 1), e.getSign(), null).toString());
                }
                // While nothing has been multiplied, the numerator forms are dropped, so the
                // placeholder 1 never shows in a step.
                objNumWorks = (mCount > 0) ? objNumWorks : new ArrayList<String>(); // remove dummy 1
                if (denomWorkings.size() > 0) {
                    objDenomWorks = denomWorkings;
                } else {
                    objDenomWorks.add(new Expression( nterms.subList(1,2), ntypes.subList(1, 2), npowers.subList(1, 2), nbases.subList(1, 2), nsigns.subList(1, 2)).toString());
                }
                // The numerator is joined with the denominator forms as a product, with the left
                // side parenthesized.
                if (dCount > 0) objNumWorks = combineLists(objNumWorks, objDenomWorks, Expression.class, true, false);
                int mercount = nterms.size();
                // Factors from index 2 onward already hold other powers, so they are shown after
                // the numerator and denominator.
                if (mercount > 2) {
                    lnumWorkings.add(new Expression(nterms.subList(2,mercount), ntypes.subList(2, mercount), npowers.subList(2, mercount), nbases.subList(2, mercount), nsigns.subList(2, mercount)).toString());
                    objNumWorks = combineLists(objNumWorks, lnumWorkings, Expression.class, true, false);
                }
                int cArray = remainingItems;
                if (cArray > 0) {
                    // the items not processed yet
                    rnumWorkings.add(new Expression(items.subList(k+1,cArray+k+1), types.subList(k+1, cArray+k+1), powers.subList(k+1, cArray+k+1), bases.subList(k+1, cArray+k+1), connectorObjs.subList(k+1, cArray+k+1)).toString());
                    // Appending the unprocessed items makes each step show the whole product, not
                    // just the part handled so far.
                    objNumWorks = combineLists(objNumWorks, rnumWorkings, Expression.class, true, false);
                }
                workings.addAll(objNumWorks);
                applied = true;
            }
            // The search starts at index 1, so an equal factor never merges into the numerator
            // slot.
            if (!applied) {
                int nc = nterms.size();
                boolean matched = false;
                int i = 1;
                while(i < nc) {
                    if (mobj.equals(nterms.get(i))) {
                        // The powers are combined and the connector becomes TIMES, since
                        // combineExpressions folds a division into the sign of the power.
                        npowers.set(i, combineExpressions(npowers.get(i), mpower, nsigns.get(i), connectorObj, e));
                        nsigns.set(i, Connector.TIMES);
                        matched = true;
                        break;
                    }
                    i = i + 1;
                }
                if (!matched) {
                    mobj.listForms();
                    nterms.add(mobj);
                    npowers.add(mpower);
                    ntypes.add(mkind);
                    nsigns.add(connectorObj);
                    nbases.add(mbase);
                }
            }
            k = k + 1;
        }
        // drop the numerator or denominator placeholder when nothing was collected there
        if (mCount == 0) {
            // With no multiplied factors, the numerator placeholder is removed, which moves the
            // denominator to index 0. k then marks the denominator's index. For example, with only
            // divisions, k is 0, and the denominator is kept because dCount is above 0.
            nterms.remove(0);
            ntypes.remove(0);
            nsigns.remove(0);
            npowers.remove(0);
            nbases.remove(0);
            k = 0;
        } else
            k = 1;

        // With no divided factors, the denominator placeholder is removed at the index held in k.
        // When both counts are 0, the list keeps only the powered factors.
        if (dCount == 0) {
            nterms.remove(k);
            ntypes.remove(k);
            nsigns.remove(k);
            npowers.remove(k);
            nbases.remove(k);
        }
        Expression combinedExp = new Expression(nterms, ntypes, npowers, nbases, nsigns);
        List<Expression> splitExp = combinedExp.splitSumTerms();
        // When the product splits into one piece, that piece's string is used as the step.
        String strValue = splitExp.size() == 1 ? splitExp.get(0).toString() : combinedExp.toString();
        workings.add(joinSigned("",strValue, false, false));
        // handle powers of the simplified numerator/denominator
        int factorCount = nterms.size();
        int i2 = 0;
        // A power of exactly 1 is cleared. Any other power adds steps that show the factor, in
        // parentheses and preceded by timesSign or divideSign, followed by each form of its power.
        // The factors before and after it are rendered around it.
        while (i2 < factorCount) {
            Expression2 np = npowers.get(i2);
            List<String> powerWorkings;
            List<String> npwrLhs = new ArrayList<String>();
            if ((np != null &&  np.isSinglePower() && np.getSingleValue() == 1)) {
                npowers.set(i2, null);
            } else if (np != null) {
                List<String> lPowerForms = np.listForms();
                List<String> leftListerals = new ArrayList<String>();
                List<String> rightForms = new ArrayList<String>();
                // Earlier factors are read after their unit powers were cleared, so they show
                // without a power of 1.
                if (i2 > 0) {
                    npwrLhs.add(new Expression(nterms.subList(0,i2), ntypes.subList(0, i2), npowers.subList(0, i2), nbases.subList(0, i2), nsigns.subList(0, i2)).toString());
                    leftListerals = npwrLhs;
                }
                String signer = timesSign;
                if (nsigns.get(i2) == Connector.DIVIDE) {
                    signer = divideSign;
                }
                powerWorkings = combineLists(leftListerals,  prependAll(signer + "(" + nterms.get(i2).toString() + ")", lPowerForms), Expression.class, false, false);
                if (i2 < (factorCount - 1)) {
                    int arSize = factorCount - i2 - 1;
                    rightForms.add(new Expression(nterms.subList(i2 + 1,arSize+i2+1), ntypes.subList(i2 + 1, arSize+i2+1), npowers.subList(i2 + 1, arSize+i2+1), nbases.subList(i2 + 1, arSize+i2+1), nsigns.subList(i2 + 1, arSize+i2+1)).toString());
                    powerWorkings = combineLists(powerWorkings, rightForms, Expression.class, false, false);
                }
                workings.addAll(powerWorkings);
            }
            i2 = i2 + 1;
        }
        // The keys match those read by mergeParts and by insertFromMap in buildWorkingSteps.
        out.put("items", nterms);
        out.put("types", ntypes);
        out.put("connectors", nsigns);
        out.put("powers", npowers);
        out.put("bases", nbases);
        out.put("workings", workings);
        return out;
    }

    /**
     * Multiplies or divides the numeric terms into a leading coefficient at index 0; terms with a power that is not
     * a single value are grouped with equal values after it.
     */
    private static Map<String, Object> groupNumericTerms(List<Object> items, List<TermKind> types, List<Connector> connectorObjs, List<Expression2> powers, List<Expression2> bases, Expression e, int d) {
        List<String> workings = new ArrayList<String>();
        List<Object> nterms = new ArrayList<Object>();
        List<TermKind> ntypes = new ArrayList<TermKind>();
        List<Connector> nsigns = new ArrayList<Connector>();
        List<Expression2> npowers = new ArrayList<Expression2>();
        List<Expression2> nbases = new ArrayList<Expression2>();
        LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
        if (items.size() == 0) {
            return out;
        }
        // running coefficient
        nterms.add(1);
        // Index 0 is a running coefficient that starts as integer 1 with connector NONE.
        ntypes.add(TermKind.INTEGER);
        npowers.add(null);
        nbases.add(null);
        nsigns.add(Connector.NONE);
        int mCount = 0;
        int k = 0;
        int n = items.size();
        while(k < n) {
            TermKind mkind = types.get(k);
            Object mobj = items.get(k);
            Expression2 mpower = (powers.get(k));
            Expression2 mbase = (bases.get(k));
            Connector connectorObj = (connectorObjs.get(k));
            // A single-valued power is applied first. For example, 3 with power 2 counts as 9.
            Double dblRhs = ListUtils.toDouble(mobj);
            if  ((mpower != null) && mpower.isSinglePower()) {
                dblRhs = Math.pow(dblRhs,mpower.getSingleValue());
            }
            boolean applied = false;
            // For example, 2 under TIMES, 3 with power 2 under TIMES and 4 under DIVIDE give a
            // coefficient of 1×2 = 2, then 18, then 4.5. NONE and TIMES multiply; every other
            // connector divides.
            if (((mpower == null) || (mpower.isSinglePower()))) {
                if ((connectorObj == Connector.NONE) || (connectorObj == Connector.TIMES)) {
                    dblRhs = ListUtils.toDouble(nterms.get(0)) * dblRhs;
                    nterms.set(0, dblRhs);
                    // The stored value is replaced by the result of roundTo at
                    // WorkingsFormatter.precision only when toInt gives different results for the
                    // raw and rounded values.
                    if(ListUtils.toInt(dblRhs) != ListUtils.toInt(ListUtils.roundTo(dblRhs, WorkingsFormatter.precision))) {
                        nterms.set(0,ListUtils.roundTo(dblRhs,WorkingsFormatter.precision));
                    }
                } else {
                    dblRhs = ListUtils.toDouble(nterms.get(0)) / dblRhs;
                    nterms.set(0, dblRhs);
                    if(ListUtils.toInt(dblRhs) != ListUtils.toInt(ListUtils.roundTo(dblRhs, WorkingsFormatter.precision))) {
                        nterms.set(0,ListUtils.roundTo(dblRhs,WorkingsFormatter.precision));
                    }
                }
                mCount = mCount + 1;
                applied = true;
            }
            // A constant whose power is not a single value stays separate. It merges with a kept
            // term of exactly the same numeric value, searched from index 1, or else is appended.
            if (!applied) {
                int nc = nterms.size();
                boolean matched = false;
                int i = 1;
                while(i < nc) {
                    // Exact double equality; values that differ only by rounding are kept as
                    // separate terms.
                    if (dblRhs == ListUtils.toDouble(nterms.get(i)).doubleValue()) {
                        matched = true;
                        npowers.set(i, combineExpressions(npowers.get(i), mpower, nsigns.get(i), connectorObj, e));
                        nsigns.set(i, Connector.TIMES);
                        break;
                    }
                    i = i + 1;
                }
                if (!matched) {
                    nterms.add(mobj);
                    npowers.add(mpower);
                    ntypes.add(mkind);
                    nsigns.add(connectorObj);
                    nbases.add(mbase);
                }
            }
            k = k + 1;
        }
        // drop the unused coefficient
        if ((mCount == 0) && (nterms.size() > 1) && (nsigns.get(1) != Connector.TIMES)) {
            // The placeholder is dropped only when no constant was applied and the next term is
            // not multiplied; otherwise the 1 stays to lead the product.
            nterms.remove(0);
            npowers.remove(0);
            ntypes.remove(0);
            nsigns.remove(0);
            nbases.remove(0);
        }
        Expression combinedExp = new Expression(nterms, ntypes, npowers, nbases, nsigns);
        // One step shows all grouped constants before any power steps.
        workings.add(joinSigned("", combinedExp.toString(), false, false));
        // handle powers of the grouped terms
        int factorCount = nterms.size();
        int i2 = 0;
        // A power of exactly 1 is cleared; any other power adds steps in which the term and its
        // power forms sit between the terms before and after it.
        while (i2 < factorCount) {
            Expression2 np = npowers.get(i2);
            if ((np != null) && np.isSinglePower() && (np.getSingleValue() == 1)) {
                npowers.set(i2, null);
            } else if (np != null) {
                List<String> lPowerForms = np.listForms();
                List<String> leftListerals = new ArrayList<String>();
                List<String> lWorkings;
                List<String> rightForms = new ArrayList<String>();
                if (i2 > 0) {
                    leftListerals.add(new Expression(nterms.subList(0,i2), ntypes.subList(0,i2), npowers.subList(0,i2), nbases.subList(0,i2), nsigns.subList(0,i2)).toString());
                }
                String signer = timesSign;
                if (nsigns.get(i2) == Connector.DIVIDE) {
                    signer = divideSign;
                }
                // The term is written without parentheses here, unlike the expression factors in
                // groupPowers.
                lWorkings = prependAll(signer + nterms.get(i2).toString(), lPowerForms);
                lWorkings = combineLists(leftListerals, lWorkings, Expression.class, false, false);
                if (i2 < (factorCount - 1)) {
                    int arSize = factorCount - i2 - 1;
                    rightForms.add(new Expression(nterms.subList(i2 + 1,arSize+i2+1), ntypes.subList(i2 + 1, arSize+i2+1), npowers.subList(i2 + 1, arSize+i2+1), nbases.subList(i2 + 1, arSize+i2+1), nsigns.subList(i2 + 1, arSize+i2+1)).toString());
                    lWorkings = combineLists(lWorkings,  rightForms, Expression.class, false, false);
                }
                workings.addAll(lWorkings);
            }
            i2 = i2 + 1;
        }
        Map<String, Object> finalResult = new LinkedHashMap<String, Object>();
        finalResult.put("items", nterms);
        finalResult.put("types", ntypes);
        finalResult.put("connectors", nsigns);
        finalResult.put("powers", npowers);
        finalResult.put("bases", nbases);
        finalResult.put("workings", workings);
        return finalResult;
    }

    /**
     * Groups the remaining terms; the result may start with a division.
     */
    private static Map<String, Object> groupOtherTerms(List<Object> items, List<TermKind> types, List<Connector> connectorObjs, List<Expression2> powers, List<Expression2> bases, Expression e, int d) {
        // Passes true, so a product that starts with a division gets no leading 1.
        return groupGeneralTerms(items, types, connectorObjs, powers, bases, e, d, true);
    }

    /**
     * Groups equal terms by combining their powers and records the workings of each term along the way.
     */
    private static Map<String, Object> groupGeneralTerms(List<Object> items, List<TermKind> types, List<Connector> connectorObjs, List<Expression2> powers, List<Expression2> bases, Expression e, int d, boolean allowLeadingDivide) {
        // Groups by equality, like groupUnknownTerms, and also records a step per item. Each step
        // shows the item's own listSteps forms in place among the other items.
        List<String> workings = new ArrayList<String>();
        List<Object> nterms = new ArrayList<Object>();
        List<TermKind> ntypes = new ArrayList<TermKind>();
        List<Connector> nsigns = new ArrayList<Connector>();
        List<Expression2> npowers = new ArrayList<Expression2>();
        List<Expression2> nbases = new ArrayList<Expression2>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (items.size() == 0) return out;
        List<String> numWorkings = new ArrayList<String>();
        int k = 0;
        int n = items.size();
        while(k < n) {
            int remainingItems = n - k - 1;
            TermKind mkind = types.get(k);
            Object mobj = items.get(k);
            Expression2 mpower = (powers.get(k));
            Expression2 mbase = (bases.get(k));
            Connector connectorIdentifier = (connectorObjs.get(k));
            List<String> lnumWorkings = new ArrayList<String>();
            // Every item must be an ExpressionNode, or this cast throws.
            ExpressionNode node = (ExpressionNode) mobj;
            List<String> itemForms = node.listSteps(null);
            // The items already visited are rendered, unmerged, as the left side of each step.
            if (k > 0) {
                lnumWorkings.add(new Expression(items.subList(0,k), types.subList(0, k), powers.subList(0, k), bases.subList(0, k), connectorObjs.subList(0, k)).toString());
            }
            if (mpower != null) {
                // raise each form of the item to its power
                List<String> poweredForms = new ArrayList<String>();
                // Each form gets the item's power appended through the superscriptParen template.
                for (String form : itemForms) {
                    poweredForms.add(form + MathFormat.fillPlaceholder(mpower.toString(), MathFormat.superscriptParen));
                }
                itemForms = poweredForms;
            }
            // A divided item has its forms marked with a leading slash before being joined to the
            // left side.
            if (connectorIdentifier == Connector.DIVIDE) {
                numWorkings = combineLists(lnumWorkings, combineWithPrefix("/", itemForms, Expression.class, false, false), Expression.class, false, false);
            } else {
                numWorkings = combineLists(lnumWorkings, itemForms, Expression.class, false, false);
            }
            // The items not yet visited are joined as the right side, so each step shows the whole
            // product.
            if (k < n - 1) {
                numWorkings = combineWithSuffix(numWorkings, new Expression(items.subList(k + 1, remainingItems + k + 1), types.subList(k + 1, remainingItems + k + 1), powers.subList(k + 1, remainingItems + k + 1), bases.subList(k + 1, remainingItems + k + 1), connectorObjs.subList(k + 1, remainingItems + k + 1)).toString(), Expression.class, false, false);
            }
            workings.addAll(numWorkings);
            boolean matched = false;
            int nc = nterms.size();
            int i = 0;
            // Unlike the numeric and expression groups, matching starts at index 0, because there
            // is no placeholder slot.
            while(i < nc) {
                if (node.equals((ExpressionNode) nterms.get(i))) {
                    npowers.set(i, combineExpressions(npowers.get(i), mpower, nsigns.get(i), connectorIdentifier, e));
                    nsigns.set(i, Connector.TIMES);
                    matched = true;
                    break;
                }
                i = i + 1;
            }
            if (matched == false) {
                nterms.add(mobj);
                npowers.add(mpower);
                ntypes.add(mkind);
                nsigns.add(connectorIdentifier);
                nbases.add(mbase);
            }
            k = k + 1;
        }
        // a leading division gets a 1 in front of it
        if ((nsigns.get(0) == Connector.DIVIDE) && (allowLeadingDivide == false)) {
            // A 1 with connector NONE goes in front so the product does not begin with a division
            // sign.
            nterms.add(0,1);
            npowers.add(0,null);
            ntypes.add(0, TermKind.INTEGER);
            nsigns.add(0, Connector.NONE);
            nbases.add(0,null);
        }
        // One step shows the merged product, followed by steps for each remaining power.
        workings.add(joinSigned("", new Expression(nterms, ntypes, npowers, nbases, nsigns).toString(), false, false));
        numWorkings.add("");
        // handle powers of the grouped terms
        int factorCount = npowers.size();
        int i2 = 0;
        while (i2 < factorCount) {
            Expression2 np = npowers.get(i2);
            // A power of exactly 1 is cleared; any other power adds steps showing the term
            // followed by each form of its power.
            if ((np != null) && (np.isSinglePower() && (np.getSingleValue() == 1))) {
                npowers.set(i2, null);
            } else if (np != null) {
                List<String> lPowerForms = np.listForms();
                List<String> leftLiterals = new ArrayList<String>();
                List<String> lWorkings;
                List<String> rightForms = new ArrayList<String>();
                if (i2 > 0) {
                    leftLiterals.add(new Expression(nterms.subList(0,i2), ntypes.subList(0, i2), npowers.subList(0, i2), nbases.subList(0, i2), nsigns.subList(0, i2)).toString());
                }
                String signer = timesSign;
                if (nsigns.get(i2) == Connector.DIVIDE) {
                    signer = divideSign;
                }
                lWorkings = combineLists(leftLiterals, prependAll(signer + nterms.get(i2).toString(), lPowerForms), Expression.class, false, false);
                if (i2 < (factorCount - 1)) {
                    int arSize = factorCount - i2 - 1;
                    rightForms.add(new Expression(nterms.subList(i2 + 1,arSize+i2+1), ntypes.subList(i2 + 1, arSize+i2+1), npowers.subList(i2 + 1, arSize+i2+1), nbases.subList(i2 + 1, arSize+i2+1), nsigns.subList(i2 + 1, arSize+i2+1)).toString());
                    lWorkings = combineLists(lWorkings,  rightForms, Expression.class, false, false);
                }
                workings.addAll(lWorkings);
            }
            i2 = i2 + 1;
        }
        out.put("items", nterms);
        out.put("types", ntypes);
        out.put("connectors", nsigns);
        out.put("powers", npowers);
        out.put("bases", nbases);
        out.put("workings", workings);
        return out;
    }

    /**
     * Groups equal unknown terms by combining their powers.
     */
    private static Map<String, Object> groupUnknownTerms(List<Object> items, List<TermKind> types, List<Connector> connectorObjs, List<Expression2> powers, List<Expression2> bases, Expression e, int d, boolean allowLeadingDivide) {
        // Merges equal unknowns by combining their powers. No step is recorded per item; only the
        // merged product and its power steps are. For example, x·y·x becomes x with combined
        // power, then y.
        List<String> workings = new ArrayList<String>();
        List<Object> nterms = new ArrayList<Object>();
        List<TermKind> ntypes = new ArrayList<TermKind>();
        List<Connector> nsigns = new ArrayList<Connector>();
        List<Expression2> npowers = new ArrayList<Expression2>();
        List<Expression2> nbases = new ArrayList<Expression2>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (items.size() == 0) return out;
        int k = 0;
        int n = items.size();
        while(k < n) {
            TermKind mkind = types.get(k);
            Object mobj = items.get(k);
            Expression2 mpower = (powers.get(k));
            Expression2 mbase = (bases.get(k));
            Connector connectorIdentifier = (connectorObjs.get(k));
            int nc = nterms.size();
            int i = 0;
            boolean matched = false;
            while(i < nc) {
                // Matching uses equals from index 0; a match adds this item's power to the kept
                // one and makes its connector TIMES.
                if (mobj.equals(nterms.get(i))) {
                    matched = true;
                    npowers.set(i, combineExpressions(npowers.get(i), mpower, nsigns.get(i), connectorIdentifier, e));
                    nsigns.set(i, Connector.TIMES);
                    break;
                }
                i = i + 1;
            }
            if (matched == false) {
                nterms.add(mobj);
                npowers.add(mpower);
                ntypes.add(mkind);
                nsigns.add(connectorIdentifier);
                nbases.add(mbase);
            }
            k = k + 1;
        }
        // a leading division gets a 1 in front of it
        if ((nsigns.get(0) == Connector.DIVIDE) && (allowLeadingDivide == false)) {
            // Applies when the caller had no constants. For example, unknowns that start with a
            // division by x become 1, then ÷x, then the rest.
            nterms.add(0,1);
            npowers.add(0,null);
            ntypes.add(0, TermKind.INTEGER);
            nsigns.add(0, Connector.NONE);
            nbases.add(0,null);
        }
        // One step shows the merged product before the power steps.
        workings.add(joinSigned("", new Expression(nterms, ntypes, npowers, nbases, nsigns).toString(), false, false));
        // handle powers of the grouped terms
        int factorCount = npowers.size();
        int i2 = 0;
        while (i2 < factorCount) {
            Expression2 np = npowers.get(i2);
            if ((np != null) && (np.isSinglePower() && (np.getSingleValue() == 1))) {
                npowers.set(i2, null);
            } else if (np != null) {
                // The power is flattened in place before its forms are listed, so the flattened
                // power is also what the returned map holds.
                np.flatten();
                List<String> lPowerForms = np.listForms();
                List<String> leftLiterals = new ArrayList<String>();
                List<String> lWorkings;
                List<String> rightForms = new ArrayList<String>();
                if (i2 > 0) {
                    leftLiterals.add(new Expression(nterms.subList(0,i2), ntypes.subList(0, i2), npowers.subList(0, i2), nbases.subList(0, i2), nsigns.subList(0, i2)).toString());
                }
                String signer = timesSign;
                if (nsigns.get(i2) == Connector.DIVIDE) {
                    signer = divideSign;
                }
                // The term is written without parentheses, with timesSign or divideSign from its
                // connector in front.
                lWorkings = combineLists(leftLiterals, prependAll(signer + nterms.get(i2).toString(), lPowerForms), Expression.class, false, false);
                if (i2 < (factorCount - 1)) {
                    int arSize = factorCount - i2 - 1;
                    rightForms.add(new Expression(nterms.subList(i2 + 1,arSize+i2+1), ntypes.subList(i2 + 1, arSize+i2+1), npowers.subList(i2 + 1, arSize+i2+1), nbases.subList(i2 + 1, arSize+i2+1), nsigns.subList(i2 + 1, arSize+i2+1)).toString());
                    lWorkings = combineLists(lWorkings,  rightForms, Expression.class, false, false);
                }
                workings.addAll(lWorkings);
            }
            i2 = i2 + 1;
        }
        out.put("items", nterms);
        out.put("types", ntypes);
        out.put("connectors", nsigns);
        out.put("powers", npowers);
        out.put("bases", nbases);
        out.put("workings", workings);
        return out;
    }

    /**
     * An ExpressionNode gives its own value. Anything else is parsed from its string form, so null
     * or non-numeric text throws NumberFormatException.
     */
    public static double toNumber(Object num) {
        if (num instanceof ExpressionNode) {
            return ((ExpressionNode)num).getValue();
        }
        double dbl = Double.valueOf(num + "");
        return dbl;
    }
}
