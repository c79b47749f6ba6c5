/*
 * Parses a style element's text into a map from selector text to parsed style, looked up by exact
 * string through findStyle and hasStyle; the element itself is hidden and draws nothing.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class StyleElement extends SvgNode {
    Map<String, SvgStyle> styles;
    public StyleElement(ElementRegistry registry, Element element , SvgNode parent, int zIndex) {
        super(registry, element, parent, zIndex);
        tagName = "style";
        visible = false;
        styles = new HashMap<>();
        String content = element.getTextContent();
        // Each match is one non-nested selector-and-braces block, with the selector being the
        // non-brace text before the opening brace.
        Pattern pattern = Pattern.compile("([^\\{\\}]+)\\{([^\\{\\}]+)\\}");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String selector = matcher.group(1);
            String styleName = matcher.group(2);
            parseRule(selector, styleName);
        }
    }

    private void parseRule(String selector, String styleName) {
        SvgStyle style = new SvgStyle();
        style.parseStyle(styleName.trim());
        // Selectors are trimmed but not split, so a grouped selector stays one key and a repeated
        // selector replaces the earlier rule.
        styles.put(selector.trim(), style);
    }

    public SvgStyle findStyle(String selector) {
        return styles.get(selector);
    }

    public boolean hasStyle(String selector) {
        return styles.containsKey(selector);
    }

    @Override
    public void drawContent(Canvas canvas, Paint parentPaint) {

    }

    @Override
    public Path getPath() {
        return new Path();
    }
}
