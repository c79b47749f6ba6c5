/*
 * Regex replacement in which each match's text comes from the subclass's replacement(), which can
 * read the current match through group(); group() is only meaningful during replaceAll.
 */
package app.util2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class RegexReplacer
{
    private Pattern pattern;
    private Matcher matcher;

    public RegexReplacer(String expression) {
        pattern = Pattern.compile(expression);
    }

    public abstract String replacement();

    public String group(int index) {
        return matcher.group(index);
    }

    public String replaceAll(CharSequence input){
        matcher = pattern.matcher(input);
        StringBuffer resultString = new StringBuffer(input.length());
        while (matcher.find()) {
            // Appending an empty replacement copies the text before the match; adding
            // replacement() directly keeps any $ and \ in it literal.
            matcher.appendReplacement(resultString, "");
            resultString.append(replacement());
        }
        matcher.appendTail(resultString);
        return resultString.toString();
    }
}
