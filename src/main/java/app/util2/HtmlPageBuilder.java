/*
 * Wraps an HTML fragment in a complete document whose body has a fixed 14px black Arial style.
 */
package app.util2;

public class HtmlPageBuilder {
    private static String BODY_STYLE = "style=\"font-size:14px;font-family:Arial;color:#000000;\"";
    public static String wrapHtml(String html) {
        return String.format("<!DOCTYPE HTML><html><body %s>%s</body></html>",BODY_STYLE,html);
    }
}
