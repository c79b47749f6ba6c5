/*
 * Turns HTML that contains math markup into text meant to be read aloud. convertMathToSpeech first
 * runs an ordered list of regex substitutions for numeric entities, operators and specific inline
 * span styles. It then rewrites three kinds of specially styled tables into row-by-row wording and
 * maps leftover literal symbol characters through the same table. stripHtml then decodes entities
 * and removes tags. A second, smaller pass for brackets, signs and comparisons runs only when
 * isMostlyPlainText approves, and convertCurrency finally moves currency words after their
 * amounts. Separate helpers use Jsoup to find a base64 data-URI image in the HTML.
 */
package app.util2;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathSpeechConverter {
    /**
     * Pairs of character and HTML entity name for the quote, ampersand and angle brackets, plus
     * the Latin-1 range U+00A0 to U+00FF; the static block below turns it into the
     * name-to-character map entityNames.
     */
    private static final String[][] ENTITIES = new String[][]{
            {"\"", "quot"}, {"&", "amp"}, {"<", "lt"}, {">", "gt"}, {"\u00a0", "nbsp"},
            {"\u00a1", "iexcl"}, {"\u00a2", "cent"}, {"\u00a3", "pound"}, {"\u00a4", "curren"}, {"\u00a5", "yen"},
            {"\u00a6", "brvbar"}, {"\u00a7", "sect"}, {"\u00a8", "uml"}, {"\u00a9", "copy"}, {"\u00aa", "ordf"},
            {"\u00ab", "laquo"}, {"\u00ac", "not"}, {"\u00ad", "shy"}, {"\u00ae", "reg"}, {"\u00af", "macr"},
            {"\u00b0", "deg"}, {"\u00b1", "plusmn"}, {"\u00b2", "sup2"}, {"\u00b3", "sup3"}, {"\u00b4", "acute"},
            {"\u00b5", "micro"}, {"\u00b6", "para"}, {"\u00b7", "middot"}, {"\u00b8", "cedil"}, {"\u00b9", "sup1"},
            {"\u00ba", "ordm"}, {"\u00bb", "raquo"}, {"\u00bc", "frac14"}, {"\u00bd", "frac12"}, {"\u00be", "frac34"},
            {"\u00bf", "iquest"}, {"\u00c0", "Agrave"}, {"\u00c1", "Aacute"}, {"\u00c2", "Acirc"}, {"\u00c3", "Atilde"},
            {"\u00c4", "Auml"}, {"\u00c5", "Aring"}, {"\u00c6", "AElig"}, {"\u00c7", "Ccedil"}, {"\u00c8", "Egrave"},
            {"\u00c9", "Eacute"}, {"\u00ca", "Ecirc"}, {"\u00cb", "Euml"}, {"\u00cc", "Igrave"}, {"\u00cd", "Iacute"},
            {"\u00ce", "Icirc"}, {"\u00cf", "Iuml"}, {"\u00d0", "ETH"}, {"\u00d1", "Ntilde"}, {"\u00d2", "Ograve"},
            {"\u00d3", "Oacute"}, {"\u00d4", "Ocirc"}, {"\u00d5", "Otilde"}, {"\u00d6", "Ouml"}, {"\u00d7", "times"},
            {"\u00d8", "Oslash"}, {"\u00d9", "Ugrave"}, {"\u00da", "Uacute"}, {"\u00db", "Ucirc"}, {"\u00dc", "Uuml"},
            {"\u00dd", "Yacute"}, {"\u00de", "THORN"}, {"\u00df", "szlig"}, {"\u00e0", "agrave"}, {"\u00e1", "aacute"},
            {"\u00e2", "acirc"}, {"\u00e3", "atilde"}, {"\u00e4", "auml"}, {"\u00e5", "aring"}, {"\u00e6", "aelig"},
            {"\u00e7", "ccedil"}, {"\u00e8", "egrave"}, {"\u00e9", "eacute"}, {"\u00ea", "ecirc"}, {"\u00eb", "euml"},
            {"\u00ec", "igrave"}, {"\u00ed", "iacute"}, {"\u00ee", "icirc"}, {"\u00ef", "iuml"}, {"\u00f0", "eth"},
            {"\u00f1", "ntilde"}, {"\u00f2", "ograve"}, {"\u00f3", "oacute"}, {"\u00f4", "ocirc"}, {"\u00f5", "otilde"},
            {"\u00f6", "ouml"}, {"\u00f7", "divide"}, {"\u00f8", "oslash"}, {"\u00f9", "ugrave"}, {"\u00fa", "uacute"},
            {"\u00fb", "ucirc"}, {"\u00fc", "uuml"}, {"\u00fd", "yacute"}, {"\u00fe", "thorn"}, {"\u00ff", "yuml"}};

    /*
     Tries to replace limited set of math operators with easily readable
     english expressions. Not a complete list of mathematical operators.
    */
    public static String convertMathToSpeech(String text) {
        // A LinkedHashMap keeps insertion order, and the patterns run in that order, so earlier
        // rules shape what later ones see. Each key is a case-insensitive regex; entity keys such
        // as "&#247;" contain no regex metacharacters and so match literally. The same map is
        // later used as a lookup from "&#N;" to wording for literal characters.
        Map<String,String> rcm = new LinkedHashMap<>();
        // Must come before the "&radic;" and "&#179;" rules: here "&#179;&radic;" becomes " cube
        // root of ", whereas in the other order it would read " raised to the power 3  square root
        // of ".
        rcm.put("&#179;&radic;"," cube root of ");
        // An asterisk followed by a letter, digit or space is spoken, e.g. "2*x" becomes "2
        // multiplied by x".
        rcm.put("(?<=[a-z0-9\\s]{0,10})\\*(?=[a-z0-9\\s]+)"," multiplied by ");
        rcm.put("&radic;"," square root of ");
        rcm.put("&#177;"," plus or minus ");
        rcm.put("&#215;"," multiplied by ");
        rcm.put("&#247;"," divided by ");
        rcm.put("&#402;"," function of ");
        rcm.put("&#945;"," alpha ");
        rcm.put("&#952;"," theta ");
        rcm.put("&#969;"," omega ");
        rcm.put("&#966;"," phi ");
        rcm.put("&#947;"," gamma ");
        rcm.put("&#948;"," delta ");
        rcm.put("&#949;"," epsilon ");
        rcm.put("&#950;"," zeta ");
        rcm.put("&#963;"," sigma ");
        rcm.put("&#946;"," beta ");
        rcm.put("&#954;"," kappa ");
        rcm.put("&#955;"," lamda ");
        rcm.put("&#956;"," mu ");
        rcm.put("&#961;"," rho ");
        rcm.put("&#960;"," pi ");
        rcm.put("&#957;"," nu ");
        rcm.put("&#958;"," xi ");
        rcm.put("&#951;"," eta ");
        rcm.put("&#964;"," tau ");
        rcm.put("&#8592;"," comes from ");
        rcm.put("&#8594;"," leads to ");
        rcm.put("&#8593;"," points to ");
        rcm.put("&#8595;"," points to ");
        rcm.put("&#8596;"," comes from and leads to ");
        rcm.put("&#8656;"," comes from ");
        rcm.put("&#8658;"," leads to ");
        rcm.put("&#8659;"," points to ");
        rcm.put("&#8657;"," points to ");
        rcm.put("&#8660;"," comes from and leads to ");
        rcm.put("&#8476;"," is a real number ");
        rcm.put("&#8482;"," trade mark ");
        rcm.put("&#8704;"," for all ");
        rcm.put("&#8706;"," is partially ");
        rcm.put("&#8711;"," nabla ");
        rcm.put("&#8707;"," exists ");
        rcm.put("&#8709;"," is empty ");
        rcm.put("&#8712;"," is an element of ");
        rcm.put("&#8713;"," not an element of ");
        rcm.put("&#8721;"," summation of ");
        rcm.put("&#8719;"," product of ");
        rcm.put("&#8730;"," square root of ");
        rcm.put("&#8733;"," is proportional to ");
        rcm.put("&#8734;"," infinity ");
        rcm.put("&#8736;"," angle ");
        rcm.put("&#8745;"," intersection ");
        rcm.put("&#8746;"," union ");
        rcm.put("&#8756;"," therefore ");
        rcm.put("&#8747;"," integral of ");
        rcm.put("&#8776;"," almost equal to ");
        rcm.put("&#8800;"," not equal to ");
        rcm.put("&#8801;"," equivalent to ");
        rcm.put("&#8805;"," is greater than or equal to ");
        // A typed ">=" is spoken unless a "<" follows after optional spaces, as when the sign sits
        // just before a tag.
        rcm.put("\\>\\=(?!\\s*\\<)"," is greater than or equal to ");
        rcm.put("&#8804;"," is less than or equal to ");
        rcm.put("\\<\\="," is less than or equal to ");
        rcm.put("&#8834;"," is subset of ");
        rcm.put("&#8835;"," is superset of ");
        rcm.put("&#8836;"," is not subset of ");
        rcm.put("&#8838;"," is subset or equal to ");
        rcm.put("&#8839;"," is superset or equal to ");
        rcm.put("&#8853;"," plus operation ");
        rcm.put("&#8855;"," times operation ");
        rcm.put("&#8869;"," is perpendicular to ");
        rcm.put("&#178;"," raised to the power 2 ");
        rcm.put("&#179;"," raised to the power 3 ");
        rcm.put("&#176;"," degree ");
        rcm.put("&#916;"," delta ");
        rcm.put("&#937;"," omega ");
        rcm.put("&#8358;"," naira ");

        rcm.put("&#8636;"," is a product of ");
        rcm.put("&#8637;"," is a product of ");
        rcm.put("&#8640;"," produces ");
        rcm.put("&#8641;"," produces ");
        rcm.put("&#8651;"," produces and results from ");
        rcm.put("&#8652;"," produces and results from ");
        rcm.put("&#8486;"," ohm ");

        // Adds a full stop before every closing cell tag so that cell contents read as separate
        // sentences once the tags are stripped.
        rcm.put("</td\\>",". </td>");

        // Signs standing alone between two tags are put into words here because stripHtml later
        // deletes runs of non-word characters between tags; "</td> = <td>" becomes "</td> is equal
        // to <td>".
        rcm.put(">\\s*\\=\\s*\\<","> is equal to <");
        rcm.put(">\\s*\\-\\s*\\<","> minus <");
        rcm.put(">\\s*/\\s*\\<","> over <");
        // The en dash becomes a hyphen before the minus rule below, so both are spoken the same
        // way.
        rcm.put("\u2013","-");
        // A "<" followed by whitespace, a sign or a digit cannot start a tag, so it is spoken as a
        // comparison before stripHtml would remove it as markup; "x < 5" becomes "x  less than 5".
        rcm.put("<(?=[\\s\\+\\-\\d])"," less than");
        rcm.put("\\s-\\s*(?=[\\d<>&])"," minus ");
        // Only an x set between numbers counts as multiplication: "3 x 4" becomes "3 multiplied by
        // 4", while an x inside a word is left.
        rcm.put("(?<=\\d)\\s+[xX]\\s+(?=\\d)"," multiplied by ");
        // Raised spans whose content starts with o or 0 are read as degrees; this must run before
        // the general raised-span rule further down, which would otherwise read them as powers.
        rcm.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">\\s*[o0]",
                "<span > degree ");
        // Joins a numerator span and a lowered denominator span with a plain slash, which the
        // "over" rule below can speak when digits stand on both sides.
        rcm.put("</span>/<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">",
                " / ");
        rcm.put("\\s+<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">",
                " <span> ");
        rcm.put("</span>/<span\\sstyle\\=\"position:relative;left:-3px;top:7px;font-size:15px;\">", " / ");
        rcm.put("\\s*<span\\sstyle\\=\"position:\\srelative;left:3px;top:-7px;\\sfont-size:15px;\">",
                " <span> ");

        // Any raised span still left is a power: the tag is kept and " raised to the power of " is
        // placed inside it, so "x<span ...>2</span>" ends up as "x  raised to the power of 2".
        rcm.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">",
                " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> raised to" +
                        " the power of ");
        // A lowered span is read as a base, e.g. of a logarithm, and its style is swapped for the
        // raised one.
        rcm.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">",
                " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\">" +
                        " to base ");
        // "3/4" becomes "3 over 4"; any whitespace around the slash is absorbed.
        rcm.put("(?<=\\d)\\s*/\\s*(?=\\d+)"," over ");

        // Runs of three or more underscores, such as a fill-in blank, are spoken as " dash ".
        rcm.put("_{3,}"," dash ");




        for (String m : rcm.keySet()) {
            text = Pattern.compile(m,Pattern.CASE_INSENSITIVE).matcher(text).replaceAll(rcm.get(m));
        }
        // The table rewriters match exact opening markup, so they run while tags are still present
        // and before stripHtml: fraction tables first, then matrices, then bordered tables.
        text = convertTables(convertMatrixTables(convertFractionTables(text)));
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<text.length();i++) {
            char chr = text.charAt(i);
            // Catches symbols that arrive as literal characters rather than entities: a literal
            // square root sign, code 8730, is looked up as "&#8730;" and replaced with " square
            // root of ". Characters at or below 256 are always copied unchanged.
            if (chr > 256 && rcm.containsKey("&#" + (int) chr + ";")) {
                sb.append(rcm.get("&#" + (int) chr + ";"));
            }
            else {
                sb.append(chr);
            }
        }
        text = stripHtml(sb.toString());
        // The map is emptied and refilled with rules for text whose tags are already gone, so ">"
        // and "<" here are literal comparisons.
        rcm.clear();
        rcm.put("!", " factorial ");
        rcm.put("\\slog(?=\\d+)", " log ");
        // Opens only a bracket that closes within one to ten word, sign, slash, space or comma
        // characters, e.g. "(x+1)" becomes "(open bracket x+1)".
        rcm.put("\\((?=[\\w\\+\\-/\\s,]{1,10}\\))", "(open bracket ");
        // Relies on the previous rule having run, since the lookbehind looks for the "(open
        // bracket " text it inserted: "(open bracket x+1)" becomes "(open bracket x+1 close
        // bracket) ".
        rcm.put("(?<=\\(open bracket [\\w\\+\\-/\\s,]{1,10})\\)", " close bracket) ");
        rcm.put(">", " greater than ");
        rcm.put("<", " less than ");

        rcm.put("\\-", " minus ");
        // "no. of" or "no of" after whitespace, in any case, is read as "number of".
        rcm.put("(\\sno\\.\\sof\\s)|(^\\sno\\.\\sof\\s)|(\\sno\\sof\\s)|(^\\sno\\sof\\s)", " number of ");
        // The second pass runs only when isMostlyPlainText returns true; otherwise signs such as
        // "!" and "-" are left as they are.
        if (isMostlyPlainText(text)) {
            for (String m : rcm.keySet()) {
                text = Pattern.compile(m,Pattern.CASE_INSENSITIVE).matcher(text).replaceAll(rcm.get(m));
            }
        }

        // Currency reordering runs last, on the fully converted text.
        return convertCurrency(text);
    }

    /**
     * Returns "" unless the body has exactly one child element, contains an img, and the first img
     * src is a "data:image/" URI. In that case it returns the part after the first comma, so
     * "data:image/png;base64,XYZ" gives "XYZ".
     */
    public static String extractBase64Image(String html) {
        Element bodyElement = Jsoup.parse(html).body();
        if (bodyElement.children().size() != 1) {
            return "";
        }
        Elements images = bodyElement.getElementsByTag("img");
        if (images.size() == 0)
            return "";
        String src = images.get(0).attr("src");
        if (!src.startsWith("data:image/")) {
            return "";
        }
        return src.substring(src.indexOf(",") + 1);
    }

    /**
     * Unlike extractBase64Image, this does not require a single body child, and it checks only the
     * first img in document order.
     */
    public static boolean hasEmbeddedImage(String html) {
        Element bodyElement = Jsoup.parse(html).body();
        Elements images = bodyElement.getElementsByTag("img");
        if (images.size() == 0)
            return false;
        String src = images.get(0).attr("src");
        return src.startsWith("data:image/");
    }

    /**
     * The first replacement deletes runs of non-word characters between a tag's end and the next
     * "<", so "</td> + <td>" collapses to "</td><td>". A tag left unclosed at the end of input is
     * also removed by the last pattern.
     */
    public static String stripHtml(String input){
        // Decode entities
        input = decodeHtmlEntities(input);

        // Remove all tags but replace br with new line
        return input.replaceAll("(>|$)(\\W|\\n|\\r)+<", "><")
                .replaceAll("<(br|BR)\\s{0,1}\\/{0,1}>", "\n")
                .replaceAll("<[^>]*(>|$)", "");

    }

    /**
     * Removes digits, lone lowercase letters other than a and i together with their surrounding
     * whitespace, and the literal sequence "+-=". It returns true when this shortens the text to
     * below 95 percent of its length, or by more than ten characters. For "abc 12" the length
     * drops from 6 to 4, about 67 percent, so the result is true. Empty text gives false, because
     * 0 divided by 0 is NaN and NaN compares false.
     */
    public static Boolean isMostlyPlainText(String text) {
        double ALPHA_THRESHOLD = 95.0;
        int MAX_NON_ALPHA_ALLOWED = 10;
        int len = text.length();
        text = text.replaceAll("(\\d+)|(\\s+[b-hj-z]\\s+)|(\\+\\-\\=)","");
        int alphaLen = text.length();
        if ((alphaLen * 100.0 / (len * 1.0) < ALPHA_THRESHOLD) || (len - alphaLen > MAX_NON_ALPHA_ALLOWED)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static String convertFractionTables(String text) {
        // Matches everything after the opening markup of a centered table with no cell borders, up
        // to "</table>"; that content reaches replacement() as group 1.
        text = new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {
            @Override
            public String replacement() {
                // Horizontal rules between numerator and denominator cells become " divided by ",
                // and cells that start with + or - have the sign spoken.
                String data = group(1).
                        replaceAll("(\\<hr\\s+size\\=\"1\"\\s*/*>)|(\\<hr\\s*>)|(\\<hr\\s*/>)"," divided by ").
                        replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>\\+","<td> plus ").
                        replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>-"," <td> minus ");
                return data;
            }
        }.replaceAll(text);
        return text;
    }

    private static String convertMatrixTables(String text) {
        // Tables with 2px left and right borders are read as matrices.
        text = new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"border-left:2px\\ssolid\\sblack;border-right:2px\\ssolid\\sblack;position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {
            @Override
            public String replacement() {
                // The first row's "<tr>" lies inside the lookbehind and is not part of group 1, so
                // a "First row" heading is prepended and only later rows get "Next row"; a comma
                // after each cell separates the values.
                String data = "<tr><td><br> Matrix. First row<br></td></tr>"+group(1).replaceAll("\\</td>",",</td> ").
                        replaceAll("\\<tr\\>","<tr><td><br>Next row<br> </td> ");
                return data;
            }
        }.replaceAll(text);
        return text;
    }

    private static String convertTables(String text) {
        // Tables whose cells have a 1px black border are read the same way as matrices but
        // announced as a table.
        text = new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"border:1px\\ssolid\\sblack;text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {
            @Override
            public String replacement() {
                String data = "<tr><td><br> Table. First row<br></td></tr>"+group(1).replaceAll("\\</td>",",</td> ").
                        replaceAll("\\<tr\\>","<tr><td><br>Next row<br> </td> ");
                return data;
            }
        }.replaceAll(text);
        return text;
    }
    /**
     * Moves a currency word after its amount: " naira 1,000" becomes " 1,000 naira" and " $ 50"
     * becomes " 50 $". One whitespace character must come before the currency word.
     */
    public static String convertCurrency(String text) {
        text = new RegexReplacer("\\s(naira|dollar|\\$)\\s+([\\w,\\.]+)") {
            @Override
            public String replacement() {
                String cur = group(1);
                return String.format(" %s %s",group(2), cur);
            }
        }.replaceAll(text);
        return text;
    }

    /**
     * Decodes numeric entities, in decimal or hex, and the named entities in ENTITIES; anything
     * else is copied unchanged. When nothing is decoded the input String itself is returned,
     * because the StringWriter is only created at the first decoded entity.
     */
    public static final String decodeHtmlEntities(String entityString) {
        final int length = entityString.length();
        StringWriter result = null;
        int lastIndex = 0;
        for (int i = 1; i < length; i++) {
            if (entityString.charAt(i - 1) == '&') {
                int semi = -1;
                // The semicolon must appear within seven characters after the "&", and semi < i +
                // 2 rejects bodies shorter than two characters, so "&a;" stays as text.
                final int stop = Math.min(length, i + 6 + 1);
                for (int x = i; x < stop; x++) {
                    if (entityString.charAt(x) == ';') {
                        semi = x;
                        break;
                    }
                }
                if (semi == -1 || semi < i + 2 || semi == i + 6 + 1) {
                    // no entity
                    continue;
                }
                if (entityString.charAt(i) == '#') {
                    int start = i + 1;
                    int radix = 10;
                    final char firstChar = entityString.charAt(start);
                    // "&#x41;" is parsed as hex and "&#65;" as decimal; both give "A".
                    if (firstChar == 'x' || firstChar == 'X') {
                        ++start;
                        radix = 16;
                    }
                    try {
                        int entityValue = Integer.parseInt(entityString.substring(start, semi), radix);
                        if (result == null) {
                            result = new StringWriter(entityString.length());
                        }
                        result.append(entityString.substring(lastIndex, i - 1));
                        // Code points above 0xFFFF do not fit in one char and are written as a
                        // surrogate pair.
                        if (entityValue > 0xFFFF) {
                            final char[] chars = Character.toChars(entityValue);
                            result.write(chars[0]);
                            result.write(chars[1]);
                        } else {
                            result.write(entityValue);
                        }
                    } catch (NumberFormatException ex) {
                        // An unparseable number such as "&#zz;" leaves that text as it is.
                        continue;
                    }
                } else {
                    // Names are case-sensitive keys, so "&Eacute;" and "&eacute;" give different
                    // letters; unknown names stay as text.
                    final CharSequence GT = entityNames.get(entityString.substring(i, semi));
                    if (GT == null) {
                        continue;
                    }
                    if (result == null) {
                        result = new StringWriter(entityString.length());
                    }
                    result.append(entityString.substring(lastIndex, i - 1));
                    result.append(GT);
                }
                // Marks where the next copy of unchanged text begins, just past the consumed
                // semicolon.
                lastIndex = semi + 1;
                i = semi + 1;
            }
        }

        if (result == null) {
            return entityString;
        }

	/*
	 * copy the rest of the string to result
	 */
        result.append(entityString.substring(lastIndex));
        return result.toString();
    }

    /**
     * Maps entity name to character; the static block below fills it, after ENTITIES is
     * initialized, because static initializers run in textual order.
     */
    private static final HashMap<String, CharSequence> entityNames = new HashMap<>();

    static {
        for (String[] charMapping : ENTITIES) {
            entityNames.put(charMapping[1], charMapping[0]);
        }
    }
}
