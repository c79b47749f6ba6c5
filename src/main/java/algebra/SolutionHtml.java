/*
 * Turns step-by-step working text into an HTML page. buildPage places a 'Final Answer' section
 * above a one-cell table of steps inside a page wrapper. buildWorkings drops redundant steps and
 * formats the rest through simplifyNumbers, formatOperators and formatExpression, sending
 * unchanged text through renderHtml to expand its markers. formatExpression hides function calls
 * and bracket groups behind numbered placeholders, splits the rest at operators, and moves each
 * divisor behind a highlight marker before restoring the placeholders. viewToHtml embeds a chart
 * view as a base64 PNG.
 */
package algebra;

import android.view.View;

import app.util2.BitmapUtils;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.RegexReplacer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolutionHtml {

    private static String assetRoot = "app";

    private static String blackboardImage = PathUtils.join(assetRoot, "images/blackboard.jpg");
    private static String readyToSolveImage = PathUtils.join(assetRoot, "images/readytosolve.gif");
    private static String doneImage = PathUtils.join(assetRoot, "images/done.png");
    private static String readyHandImage = PathUtils.join(assetRoot, "images/readyhand.png");
    private static String readyHandHtml = ListUtils.format("<center><br/><img src=\"{0}\" width=\"60px\" /></center>", readyHandImage);
    private static String doneHtml = ListUtils.format("<img src=\"{0}\" width=\"60px\"/>", doneImage);

    // opening the body tag with a background image
    public static String bodyOpenHtml =
            ListUtils.format("<body background=\"{0}\"><div style=\"font-family:cambria;font-size:17px;\">", blackboardImage);
    public static String bodyCloseHtml = "</div></body>";

    // cellpadding is the margin from the border to the cell content
    public static String tableOpenHtml = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" " +
            "style=\"position: relative;border-collapse:collapse;\">";

    public static String tableCloseHtml = "</table>";

    public static String cellOpenHtml = "<tr><td style=\"text-align:{0};\">";

    public static String cellCloseHtml = "</td></tr>";

    /**
     * buildAnswerSection places this marker between the answer and the 'Workings:' heading.
     */
    public static String highlightMarker = "*hl*";

    public static String lineBreak = "<br/>";

    public static String renderHtml(String text) {
        // The dictionary is loaded before any replacement pass, and the times sign becomes its
        // entity only after all tag passes.
        TextDictionary.ensureLoaded();
        String htmlText = TextDictionary.applyReplacements(text);
        // markers in the text are turned into html tags here
        htmlText = TextDictionary.applyBlockMarkers(htmlText);
        htmlText = TextDictionary.applyBracketTags(htmlText);
        htmlText = TextDictionary.applyFieldTags(htmlText);
        return htmlText.replace(WorkingsFormatter.timesSign, WorkingsFormatter.timesEntity);
    }

    /**
     * The answer goes through buildWorkings as a one-item list with compression on, so it gets
     * operator spacing but never meets the similarity check, which needs a next step.
     */
    private static String buildAnswerSection(String answer) {
        List<String> answerParts = new ArrayList<String>();
        answerParts.add(answer);
        String workings = buildWorkings(answerParts, false, false, true);
        return renderHtml(MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Final Answer: ", MathFormat.headingFormat), MathFormat.sectionFormat)
                + workings + highlightMarker
                + MathFormat.fillPlaceholder(MathFormat.fillPlaceholder(MathFormat.fillPlaceholder("Workings:", MathFormat.titleFormat), MathFormat.headingFormat), MathFormat.sectionFormat)
                + lineBreak + lineBreak);
    }

    public static String formatOperators(String expr) {
        String formattedExpr = expr;
        formattedExpr = simplifyNumbers(formattedExpr);
        // images are swapped out for placeholders so their attributes are left untouched
        Matcher matcher = Pattern.compile("<img\\s+[^>]+>").matcher(formattedExpr);
        int index = 0;
        Map<String, String> repository = new LinkedHashMap<String, String>();
        while (matcher.find()) {
            // Placeholders count from 1 and end with a space, so '<img 1 >' never matches inside
            // '<img 10 >' when the images are restored.
            index++;
            String image = matcher.group(0);
            String replacement = "<img " + index + " >";
            formattedExpr = formattedExpr.replace(image, replacement);
            repository.put(replacement, image);
        }
        // Spacing runs before the multiplication rule, so '3*(x+1)' ends as '3(x + 1)' and '2*x'
        // as '2x', while 'x*2' keeps its sign because only a letter or '(' may follow it.
        formattedExpr = formattedExpr.replace("+", " + ");
        formattedExpr = formattedExpr.replaceAll("(?<!(font)|(text)|(border)|(background))-", " - "); // avoid breaking font-weight etc html tags if any
        // multiplication signs before letters and brackets are not shown
        formattedExpr = formattedExpr.replaceAll("(?<=[a-zA-Z0-9\\)])\\*(?=[a-zA-Z\\(])", "");
        // non-gfx rule for prettified trig functions
        String tinyMinus1 = MathFormat.fillPlaceholder("-1", MathFormat.superscriptParen);
        formattedExpr = formattedExpr.replace("tana", "tan" + tinyMinus1);
        formattedExpr = formattedExpr.replace("sina", "sin" + tinyMinus1);
        formattedExpr = formattedExpr.replace("cosa", "cos" + tinyMinus1);

        // restore the images
        for (String key : repository.keySet()) {
            formattedExpr = formattedExpr.replace(key, repository.get(key));
        }
        return formattedExpr;
    }

    public static String formatExpression(final String expr) {
        String formattedExpr = expr;
        // Runs only when the text has a '/' and no closing or self-closing tag, so HTML that is
        // already built passes through unchanged.
        if (expr.contains("/") && !expr.contains("</") && !expr.contains("/>")) {
            // function calls and underscore terms are substituted first so that
            // slashes inside their arguments are not taken as divisions
            String functionNames = "";
            for (String name : Expression2.functionNames) functionNames += (functionNames.isEmpty() ? "" : "|") + Pattern.quote(name);
            Matcher matcher = Pattern.compile("(" + functionNames + ")|(" + Expression2.underscorePattern + ")").matcher(expr);
            int count = 0;
            Map<String, String> functionMap = new LinkedHashMap<String, String>();
            while (matcher.find()) {
                String key = matcher.group(0);
                String replacement = "##" + count + "##";
                formattedExpr = formattedExpr.replace(key, replacement);
                functionMap.put(replacement, key);
                count++;
            }
            // special application of string joins with regex
            String namedPatterns = "";
            String[] functionPatterns = Expression2.functionPatterns;
            for (int i = 0, n = functionPatterns.length; i < n; i++) {
                namedPatterns += (i == 0 ? ("(" + functionPatterns[i] + ")") :
                        ("|(" + functionPatterns[i] + ")"));
            }
            matcher = Pattern.compile(namedPatterns).matcher(formattedExpr);
            count = 0;
            Map<String, String> functionMap2 = new LinkedHashMap<String, String>();
            while (matcher.find()) {
                String key = matcher.group(0);
                String replacement = "??" + count + "??";
                formattedExpr = formattedExpr.replace(key, replacement);
                functionMap2.put(replacement, key);
                count++;
            }
            // bracketed groups are substituted as well
            matcher = Pattern.compile(WorkingsFormatter.balancedParenRegex).matcher(formattedExpr);
            count = 0;
            Map<String, String> functionMap3 = new LinkedHashMap<String, String>();
            // Each bracket group becomes '``n``', which reorderFractions accepts as a denominator.
            while (matcher.find()) {
                String key = matcher.group(0);
                String replacement = "``" + count + "``";
                formattedExpr = formattedExpr.replace(key, replacement);
                functionMap3.put(replacement, key);
                count++;
            }
            // no division left outside of the substituted parts
            if (!formattedExpr.replace("</", "").replace("/>", "").contains("/")) {
                return expr;
            }
            // The two-character operators become single characters so each can act as one breaker
            // and later become its entity.
            formattedExpr = formattedExpr.replace(WorkingsFormatter.greaterEqualOp, "\u2018").replace(WorkingsFormatter.lessEqualOp, "\u03A9");
            final String[] breakers = {"+", "-", MathFormat.plusMinus, WorkingsFormatter.equalsOp, "\u2018", "\u03A9", WorkingsFormatter.greaterOp, WorkingsFormatter.lessOp};

            int length = formattedExpr.length();

            // Builds '{:[|part|op|part...]:}' by splitting at breaker characters. '/' is not a
            // breaker, so a division stays inside one part; with no placeholders, 'x/2+1' yields
            // the parts x + highlight + 2, then '+', then 1.
            String groups = "{:[";
            String group = "";
            for (int i = 0; i < length; i++) {
                String character = formattedExpr.charAt(i) + "";
                if (!PathUtils.contains(breakers, character)) {
                    character = group + character;
                    // A part containing a space-delimited word of two or more letters is closed at
                    // once and kept without fraction reordering.
                    if (Pattern.compile("\\s[a-zA-Z]{2,}\\s").matcher(character).find()) {
                        group = "";
                        groups += "|" + character;
                    } else group = character;
                } else {
                    if (!group.equals("")) {
                        group = reorderFractions(group);
                        groups += "|" + group;
                    }
                    group = "";
                    groups += "|" + character;
                }
            }
            if (!group.equals("")) groups += "|" + reorderFractions(group);
            groups += "]:}";
            String prettified = groups.replace("\u2018", MathFormat.greaterOrEqualEntity).replace("\u03A9", MathFormat.lessOrEqualEntity);
            // Restoring runs in reverse order of creation because a later placeholder's text can
            // hold an earlier one, such as a bracket group containing '##0##'.
            prettified = restorePlaceholders(prettified, functionMap3);
            prettified = restorePlaceholders(prettified, functionMap2);
            prettified = restorePlaceholders(prettified, functionMap);
            // The lookbehind can match zero characters, so every '=' becomes the &#61; entity.
            prettified = prettified.replaceAll("(?<=[a-zA-Z0-9\\-\\+\\s]{0,3})\\=", "&#61;");
            // a slash left over means the expression was not fully broken down
            if (prettified.contains("/")) {
                return expr;
            }
            formattedExpr = renderHtml(prettified);
        }
        return formattedExpr;
    }

    private static String reorderFractions(String group) {
        String numerator = "";
        Matcher matcher = Pattern
                .compile("(/(([`]{2}[0-9\\.]+[`]{2}([$]{2}[0-9\\.]+[$]{2})*)|([@]{2}[0-9\\.]+[@]{2}([$]{2}[0-9\\.]+[$]{2})*)|([a-zA-Z]{1}([$]{2}[0-9\\.]+[$]{2})*)|([0-9\\.]+))){1}([$]{2}[0-9\\.]+[$]{2})*")
                .matcher(group);
        int count = 0;
        while (matcher.find()) {
            String denom = matcher.group(0);
            group = group.replace(denom, "");
            if (count == 0) numerator = denom.replace("/", "");
            else numerator += denom.replace("/", "*");
            count++;
        }
        if (count == 0) return group;
        return group + MathFormat.highlight + numerator;
    }

    private static String restorePlaceholders(String formattedExpr, Map<String, String> placeholders) {
        return restorePlaceholders(formattedExpr, placeholders, false);
    }

    /**
     * The two-argument form never flattens. When flattening, each '|(...)*hl*' match loses its
     * first '(' and last ')', so '|(a+b)*hl*' becomes '|a+b*hl*'.
     */
    private static String restorePlaceholders(String formattedExpr, Map<String, String> placeholders, boolean flattenBrackets) {
        for (String key : placeholders.keySet()) {
            formattedExpr = formattedExpr.replace(key, placeholders.get(key));
        }
        if (!flattenBrackets) return formattedExpr;

        Matcher hl = Pattern.compile("\\|" + WorkingsFormatter.balancedParenRegex + "\\*hl\\*").matcher(formattedExpr);
        while (hl.find()) {
            String replacement = hl.group(0);
            StringBuilder sb = new StringBuilder(replacement);
            int startIndex, endIndex;
            startIndex = replacement.indexOf("(");
            endIndex = startIndex + 1;
            sb = sb.delete(startIndex, endIndex);
            startIndex = sb.lastIndexOf(")");
            endIndex = startIndex + 1;
            sb = sb.delete(startIndex, endIndex);
            formattedExpr = formattedExpr.replace(replacement, sb.toString());
        }

        return formattedExpr;
    }

    /**
     * Rounds numbers with four or more decimal places, drops all-zero fractions
     * and removes a leading unit coefficient before a variable.
     */
    public static String simplifyNumbers(String expr) {
        // A number with four or more decimals is rounded with roundTo to 3 places, then to 4 if 3
        // gives no positive value. If neither does, the original value is printed in plain form.
        // Only the digits are matched, so a leading minus stays in place.
        String simplifiedExpr = new RegexReplacer("\\d+\\.\\d{4,}") {
            @Override
            public String replacement() {
                double value, rounded;
                value = Double.valueOf(group(0));
                rounded = ListUtils.roundTo(value, 3);
                for (int roundTo = 3; roundTo < 5; roundTo++) {
                    rounded = ListUtils.roundTo(value, roundTo);
                    if (rounded > 0) break;
                }
                return rounded > 0 ? plainNumber(rounded) : plainNumber(value);
            }
        }.replaceAll(expr);
        // simple fix, if there are 1000.00 to 1000.0000 go to 1000
        String formattedExpr = new RegexReplacer("(\\d+)\\.0+(\\D+|$)") {
            @Override
            public String replacement() {
                return group(1) + group(2);
            }
        }.replaceAll(simplifiedExpr);
        // 'y=1*x' becomes 'y=x' and 'x+1y' becomes 'x+y', while '21x', '0.1x' and '(1x)' keep the
        // 1 because of the character before it.
        formattedExpr = new RegexReplacer("(^|[^\\w\\.\\(:]+)1\\*?([a-zA-Z]+)") {
            @Override
            public String replacement() {
                return group(1) + group(2);
            }
        }.replaceAll(formattedExpr);
        return formattedExpr;
    }

    private static String plainNumber(double number) {
        // Stripping zeros and printing without an exponent turns 1.0E-5 into 0.00001.
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }

    /**
     * Centers the content within primary fixed width div and relative to window width
     */
    public static String wrapInPage(String arg1) {
        // The replace call binds only to the second literal, which is where {1} sits; moving the
        // slot into the first literal would leave it unfilled.
        return "<div id=\"primaryWrapper\" style=\"position:absolute;width:100%;\"> <div id=\"contentId\" style=\"position:relative;width:98%;top:0;left:1%;\"> " +
               "{1} </div> </div>".replace("{1}", arg1);
    }

    public static String viewToHtml(View sender) {
        // A chart view built off screen has never been measured; it is measured at its layout size.
        if (sender.getMeasuredWidth() == 0 && sender.getLayoutParams() != null) {
            // EXACTLY specs treat the layout-param width and height as pixel sizes, such as the
            // 580 by 480 set by GraphPlotter.addGraphToLayout.
            sender.measure(View.MeasureSpec.makeMeasureSpec(sender.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(sender.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        }
        String source = ListUtils.format("<img src=\"data:image/png;charset=utf-8;base64,{0}\" style=\"width:98%;\" />",
                BitmapUtils.encodeBitmapBase64(BitmapUtils.viewToBitmap(sender)));
        return wrapInPage(source);
    }

    public static String buildPage(List<String> workings, String answer,
                                   String alignment, boolean leadingBreak, boolean
                                           trailingBreak, boolean compress) {
        String answerSection = buildAnswerSection(answer);
        String workingsSection = buildWorkings(workings, leadingBreak, trailingBreak, compress);
        String openTable = ListUtils.format(cellOpenHtml, alignment);

        return wrapInPage(answerSection + tableOpenHtml + openTable +
                          workingsSection + cellCloseHtml + tableCloseHtml);
    }

    public static String buildWorkings(List<String> workings, boolean leadingBreak, boolean trailingBreak, boolean compress) {
        String stepBreak = "";
        // Each kept step is followed by zero, one or two line breaks depending on the flags; a
        // step equal to the highlight marker gets none.
        if (leadingBreak) stepBreak += lineBreak;
        if (trailingBreak) stepBreak += lineBreak;
        List<String> sections = new ArrayList<String>();
        int count = workings.size();
        int index = -1;
        for (String step : workings) {
            // A step such as '1x=...' or '1*y=...' is always dropped. With compress on, a step is
            // also dropped when its simplified form is similar to the next one's, so the last step
            // can only be dropped by the first rule.
            index++;
            // omit canonical forms from refinement
            if (Pattern.compile("^\\W*1\\**[a-zA-Z]+\\=").matcher(step).find() ||
                (compress && index >= 0 && index < count - 1 &&
                 StepRecorder.isSimilar(simplifyNumbers(step), simplifyNumbers(workings.get(index + 1)))))
                continue; // skip a step similar to the next one
            if (compress) step = formatOperators(step);
            String jaxed = formatExpression(step);
            // Unchanged text had no fraction rewrite and is rendered here; a rewritten step was
            // already rendered inside formatExpression and only has its numbers tidied.
            if (jaxed.equals(step))
                step = renderHtml(step) + (!step.equals(MathFormat.highlight) ? stepBreak : "");
            else step = simplifyNumbers(jaxed);
            sections.add(step);
        }
        return ListUtils.join(sections, "");
    }

}
