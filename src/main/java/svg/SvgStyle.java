/*
 * Holds the parsed presentation attributes of one SVG element and turns them into Android drawing
 * values. The element constructor reads each DOM attribute and splits a style attribute into
 * declarations. Each value goes through applyAttribute, which records the raw text in attributes,
 * parses it into a typed field and notes any length unit in units. merge builds an inherited style
 * by copying this one, filling unset paint, stroke and font properties from a parent and composing
 * transforms. The getters then map the strings to Paint, Path and Shader enums and ARGB colors;
 * unset is marked by null or empty strings, zero for some numbers and -1 for opacities.
 */
package svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvgStyle {
    public String display;
    public float width;
    public float height;
    public float radius;
    public float cx;
    public float cy;
    public float rx;
    public float ry;
    public float x;
    public float y;
    public float dx;
    public float dy;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float fx;
    public float fy;
    public String fill;
    public String stroke;
    public float strokeWidth;
    public Matrix transform;
    public Matrix gradientTransform;
    public String href;
    public float offset;
    public String stopColor;
    /**
     * The four opacity fields use -1 to mean unset; merge inherits a parent value only while the
     * own value is negative, and parseColor ignores a negative opacity.
     */
    public float stopOpacity = -1;
    public float[] points;
    public String fontFamily;
    public String fontWeight;
    public int fontSize;
    public String clipPath;
    public String fillRule;
    public float fillOpacity = -1;
    public String strokeLinecap;
    public String strokeLinejoin;
    public float strokeMiterlimit;
    public float[] strokeDasharray;
    public float[] strokeDashoffset;
    public float strokeOpacity = -1;
    public float opacity = -1;
    public String textDecoration;
    public String gradientUnits;
    public String spreadMethod;
    /**
     * Unit suffix per attribute name as split off by parseLength, for example "%" for width="50%";
     * isPercent reads it.
     */
    public Map<String, String> units = new HashMap<>();
    public int zIndex = 0;
    public float[] rotations;
    public String pathData;
    public String className;
    public String src = "";
    public String id;
    public String name;
    public ValuePair aspectRatio;
    public ViewBox viewBox;
    /**
     * Raw text of each applied attribute by name, with transforms rewritten to matrix(...) form;
     * applyStyleClasses and applyAttributesOf replay these maps onto a style.
     */
    public Map<String, String> attributes = new HashMap<>();
    /**
     * Clip path references kept with their leading "#"; merge appends the parent's ones after the
     * node's own.
     */
    public List<String> clipPathRefs = new ArrayList<>();

    public SvgStyle() {
    }


    /**
     * A null element leaves every field at its default. The style attribute is split into
     * declarations by parseStyle and is not itself recorded, while every other attribute goes
     * straight to applyAttribute; when both set one property, whichever is applied later in the
     * attribute iteration wins.
     */
    public SvgStyle(Element element) {
        if (element == null) {
            return;
        }
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            String name = attribute.getNodeName();
            String value = attribute.getNodeValue();
            if (name.equals("style")) {
                parseStyle(value);
            } else {
                applyAttribute(name, value, false);
            }
        }
    }

    /**
     * Keeps only digits, minus signs, dots and e or E as the number and stores the rest, trimmed,
     * as the unit: "12.5px" gives 12.5 with unit "px", and "50%" gives 50 with "%". A value with
     * no digits makes Float.valueOf throw NumberFormatException.
     */
    private float parseLength(String name, String value) {
        String lengthStr = value.replaceAll("[^\\d\\-\\.eE]+", "");
        String units = value.replace(lengthStr, "").trim();
        this.units.put(name, units);
        return Float.valueOf(lengthStr);
    }

    /**
     * Returns the text inside the parentheses with its first character removed, so "url(#grad1)"
     * gives "grad1". The input must contain a parenthesised part; otherwise group throws
     * IllegalStateException because find failed.
     */
    public static String extractUrlId(String attr) {
        Pattern pattern = Pattern.compile("\\((.+)\\)");
        Matcher matcher = pattern.matcher(attr);
        matcher.find();
        return matcher.group(1).trim().substring(1);
    }

    /**
     * Treats the keyword none, and any value SvgUtils.isEmpty accepts, as no paint.
     */
    public static boolean hasPaint(String attr) {
        return !SvgUtils.isEmpty(attr) && !attr.equals("none");
    }

    public static boolean isUrl(String attr) {
        return attr.startsWith("url");
    }

    public SvgStyle copy() {
        SvgStyle copy = new SvgStyle();
        copyTo(copy);
        return copy;
    }

    /**
     * Returns a new style and changes neither input. A property is inherited only when it is unset
     * here and set on the parent, where unset means empty for strings, zero for stroke width,
     * miter limit and font size, negative for opacities and null for dash arrays; geometry such as
     * x, cx or width is never inherited. Opacity is copied rather than multiplied, so a parent's
     * 0.5 over an unset child gives 0.5.
     */
    public SvgStyle merge(SvgStyle parent) {
        SvgStyle style = this.copy();
        if (SvgUtils.isEmpty(fill) && !SvgUtils.isEmpty(parent.fill)) {
            style.fill = parent.fill;
        }
        if (SvgUtils.isEmpty(stroke) && !SvgUtils.isEmpty(parent.stroke)) {
            style.stroke = parent.stroke;
        }
        // An explicit stroke-width of 0 cannot be told apart from unset, so it still takes a
        // positive parent width.
        if (strokeWidth == 0 && parent.strokeWidth > 0) {
            style.strokeWidth = parent.strokeWidth;
        }
        if (SvgUtils.isEmpty(fillRule) && !SvgUtils.isEmpty(parent.fillRule)) {
            style.fillRule = parent.fillRule;
        }
        if (fillOpacity < 0 && parent.fillOpacity >= 0) {
            style.fillOpacity = parent.fillOpacity;
        }
        if (opacity < 0 && parent.opacity >= 0) {
            style.opacity = parent.opacity;
        }
        if (SvgUtils.isEmpty(strokeLinecap) && !SvgUtils.isEmpty(parent.strokeLinecap)) {
            style.strokeLinecap = parent.strokeLinecap;
        }
        if (SvgUtils.isEmpty(strokeLinejoin) && !SvgUtils.isEmpty(parent.strokeLinejoin)) {
            style.strokeLinejoin = parent.strokeLinejoin;
        }
        if (strokeMiterlimit == 0 && parent.strokeMiterlimit > 0) {
            style.strokeMiterlimit = parent.strokeMiterlimit;
        }
        if (strokeOpacity < 0 && parent.strokeOpacity >= 0) {
            style.strokeOpacity = parent.strokeOpacity;
        }
        if (strokeDasharray == null && parent.strokeDasharray != null) {
            style.strokeDasharray = parent.strokeDasharray;
        }
        if (strokeDashoffset == null && parent.strokeDashoffset != null) {
            style.strokeDashoffset = parent.strokeDashoffset;
        }
        if (fontSize == 0 && parent.fontSize > 0) {
            style.fontSize = parent.fontSize;
        }
        if (SvgUtils.isEmpty(fontFamily) && !SvgUtils.isEmpty(parent.fontFamily)) {
            style.fontFamily = parent.fontFamily;
        }
        if (SvgUtils.isEmpty(fontWeight) && !SvgUtils.isEmpty(parent.fontWeight)) {
            style.fontWeight = parent.fontWeight;
        }
        if (SvgUtils.isEmpty(textDecoration) && !SvgUtils.isEmpty(parent.textDecoration)) {
            style.textDecoration = parent.textDecoration;
        }
        // Parent references are appended after the node's own, skipping ones already present, so
        // the list runs from the innermost reference outward.
        if (parent.clipPathRefs.size() > 0) {
            for (String ref : parent.clipPathRefs) {
                if (!style.clipPathRefs.contains(ref)) {
                    style.clipPathRefs.add(ref);
                }
            }
        }
        // The composed matrix is parent times child: postConcat applies the parent after the
        // node's own transform, mapping node coordinates into the parent's space. A fresh Matrix
        // is built so neither input is mutated.
        if (parent.transform != null) {
            Matrix matrix;
            if (transform == null) {
                matrix = new Matrix(parent.transform);
            } else {
                matrix = new Matrix(transform);
                matrix.postConcat(parent.transform);
            }
            style.transform = matrix;
        }
        return style;
    }

    /**
     * Transforms are copied into new Matrix objects and the units and attributes maps into new
     * HashMaps, but points, rotations and the dash arrays are shared by reference. When this style
     * has no transform or gradientTransform the target keeps its own, and id, className, clipPath,
     * pathData, zIndex, name, aspectRatio and viewBox are not copied.
     */
    public void copyTo(SvgStyle style) {
        style.display = display;
        style.width = width;
        style.height = height;
        style.radius = radius;
        style.cx = cx;
        style.cy = cy;
        style.rx = rx;
        style.ry = ry;
        style.x = x;
        style.y = y;
        style.dx = dx;
        style.dy = dy;
        style.x1 = x1;
        style.y1 = y1;
        style.x2 = x2;
        style.y2 = y2;
        style.fx = fx;
        style.fy = fy;
        style.fill = fill;
        style.stroke = stroke;
        style.strokeWidth = strokeWidth;
        if (transform != null) {
            style.transform = new Matrix(transform);
        }
        if (gradientTransform != null) {
            style.gradientTransform = new Matrix(gradientTransform);
        }
        style.href = href;
        style.clipPathRefs.clear();
        style.clipPathRefs.addAll(clipPathRefs);
        style.offset = offset;
        style.stopColor = stopColor;
        style.stopOpacity = stopOpacity;
        style.points = points;
        style.fillRule = fillRule;
        style.fillOpacity = fillOpacity;
        style.strokeLinecap = strokeLinecap;
        style.strokeLinejoin = strokeLinejoin;
        style.strokeMiterlimit = strokeMiterlimit;
        style.strokeDasharray = strokeDasharray;
        style.strokeDashoffset = strokeDashoffset;
        style.strokeOpacity = strokeOpacity;
        style.opacity = opacity;
        style.fontSize = fontSize;
        style.fontFamily = fontFamily;
        style.fontWeight = fontWeight;
        style.rotations = rotations;
        style.textDecoration = textDecoration;
        style.gradientUnits = gradientUnits;
        style.spreadMethod = spreadMethod;
        style.units = new HashMap<>(units);
        style.src = src;
        style.attributes = new HashMap<>(attributes);
    }

    /**
     * Returns 0, fully transparent, for no paint; a color the parser rejects with an exception
     * becomes 0 before alpha is applied.
     */
    public int parseColor(String color, float opacity) {
        if (hasPaint(color) == false) {
            return 0;
        }
        if (color.contains("(")) {
            // colors written with parentheses get a fixed placeholder color
            return 0xff00ff00;
        }
        int value = 0;
        try {
            value = ColorUtils.parseColor(color, 0);
        } catch (Exception ex) {
        }
        // Alpha comes from the given opacity, from the element opacity, or from their average when
        // both are set: 0.5 and 1.0 give (127.5 + 255) / 2 = 191 after truncation. When neither is
        // set, the parsed color keeps its own alpha.
        int alpha = 0;
        if (opacity >= 0 && this.opacity >= 0) {
            alpha = (int) ((opacity * 255 + (this.opacity * 255)) / 2);
        } else if (opacity >= 0 || this.opacity >= 0) {
            if (opacity >= 0) {
                alpha = (int) (opacity * 255);
            } else {
                alpha = (int) (this.opacity * 255);
            }
        } else
            return value;
        return Color.argb(alpha, Color.red(value), Color.green(value), Color.blue(value));
    }

    public int getFillColor() {
        return parseColor(fill, fillOpacity);
    }

    /**
     * Matching is trimmed and case-insensitive; only evenodd gives EVEN_ODD, while nonzero, an
     * unset rule or any other text gives WINDING.
     */
    public Path.FillType getFillRule() {
        String fillRule = SvgUtils.isEmpty(this.fillRule) ? "" : this.fillRule.trim().toLowerCase();
        switch (fillRule) {
            case "nonzero":
                return Path.FillType.WINDING;
            case "evenodd":
                return Path.FillType.EVEN_ODD;
            default:
                return Path.FillType.WINDING;
        }
    }

    /**
     * Only the word bold, in any case, selects the bold default typeface; numeric weights and
     * other keywords stay normal.
     */
    public Typeface getTypeface() {
        Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        if (!SvgUtils.isEmpty(fontWeight)) {
            if (fontWeight.toLowerCase().equals("bold")) {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            }
        }
        return typeface;
    }

    public int getStopColor() {
        return parseColor(stopColor, stopOpacity);
    }

    public int getStrokeColor() {
        return parseColor(stroke, strokeOpacity);
    }

    /**
     * Unset or unknown caps fall back to BUTT, after trimming and lowercasing.
     */
    public Paint.Cap getStrokeCap() {
        String strokeLinecap = SvgUtils.isEmpty(this.strokeLinecap) ? "" : this.strokeLinecap.trim().toLowerCase();
        switch (strokeLinecap) {
            case "butt":
                return Paint.Cap.BUTT;
            case "square":
                return Paint.Cap.SQUARE;
            case "round":
                return Paint.Cap.ROUND;
            default:
                return Paint.Cap.BUTT;
        }
    }

    /**
     * Unset or unknown joins fall back to MITER.
     */
    public Paint.Join getStrokeJoin() {
        String strokeLinejoin = SvgUtils.isEmpty(this.strokeLinejoin) ? "" : this.strokeLinejoin.trim().toLowerCase();
        switch (strokeLinejoin) {
            case "bevel":
                return Paint.Join.BEVEL;
            case "round":
                return Paint.Join.ROUND;
            case "miter":
                return Paint.Join.MITER;
            default:
                return Paint.Join.MITER;
        }
    }

    /**
     * Maps reflect, pad and repeat to MIRROR, CLAMP and REPEAT; an unset or unknown value gives
     * MIRROR.
     */
    public Shader.TileMode getSpreadMethod() {
        String spreadMethod = SvgUtils.isEmpty(this.spreadMethod) ? "" : this.spreadMethod.trim().toLowerCase();
        switch (spreadMethod) {
            case "reflect":
                return Shader.TileMode.MIRROR;
            case "pad":
                return Shader.TileMode.CLAMP;
            case "repeat":
                return Shader.TileMode.REPEAT;
        }
        return Shader.TileMode.MIRROR;
    }

    /**
     * Returns the stored Matrix itself when one is set, so changes to the result alter this style;
     * without one it returns a new identity matrix.
     */
    public Matrix getTransform() {
        return transform == null ? new Matrix() : transform;
    }

    public boolean hasFill() {
        return !SvgUtils.isEmpty(fillRule) && !fillRule.toLowerCase().equals("none");
    }

    /**
     * True only when parseLength recorded the unit % for that attribute name; names never parsed
     * give false.
     */
    public boolean isPercent(String name) {
        if (!units.containsKey(name)) {
            return false;
        }
        return units.get(name).equals("%");
    }

    /**
     * Sets transform to matrix times the old transform, so points go through the existing
     * transform first and then through matrix; the argument is copied and left unchanged.
     */
    public void preConcatTransform(Matrix matrix) {
        Matrix mat = new Matrix(matrix);
        if (transform != null) {
            mat.preConcat(transform);
        }
        transform = mat;
    }

    /**
     * Replays another style's attribute map through setAttribute, so each entry is parsed again
     * into this style's fields.
     */
    public void applyAttributesOf(SvgStyle style) {
        setAttributes(style.attributes);
    }

    public void setAttributes(Map<String, String> attributes) {
        for (String key : attributes.keySet()) {
            setAttribute(key, attributes.get(key));
        }
    }

    /**
     * Uses override mode, in which an id is set on the id field but not recorded in attributes.
     */
    public void setAttribute(String name, String value) {
        applyAttribute(name, value, true);
    }

    /**
     * Each recognised name parses into its field, and unknown names are only recorded in
     * attributes. The attribute map is written before parsing, so a value that throws during
     * parsing is still recorded.
     */
    public void applyAttribute(String name, String value, boolean override) {
        if (!override || !name.equals("id")) {
            this.attributes.put(name, value);
        }
        switch (name) {
            case "x":
                x = parseLength("x", value);
                break;
            case "y":
                y = parseLength("y", value);
                break;
            case "dx":
                dx = parseLength("dx", value);
                break;
            case "dy":
                dy = parseLength("dy", value);
                break;
            case "x1":
                x1 = parseLength("x1", value);
                break;
            case "y1":
                y1 = parseLength("y1", value);
                break;
            case "x2":
                x2 = parseLength("x2", value);
                break;
            case "y2":
                y2 = parseLength("y2", value);
                break;
            case "cx":
                cx = parseLength("cx", value);
                break;
            case "cy":
                cy = parseLength("cy", value);
                break;
            case "r":
                radius = parseLength("r", value);
                break;
            case "rx":
                rx = parseLength("rx", value);
                break;
            case "ry":
                ry = parseLength("ry", value);
                break;
            case "width":
                width = parseLength("width", value);
                break;
            case "height":
                height = parseLength("height", value);
                break;
            case "stroke-width": {
                strokeWidth = parseLength(name, value);
                break;
            }
            case "transform": {
                SvgTransform svgTransform = new SvgTransform(value);
                transform = svgTransform.matrix;
                // Overwrites the raw text recorded above with the equivalent matrix(a,b,c,d,e,f),
                // so replaying the map parses through the matrix branch and yields the same
                // matrix.
                attributes.put(name, "matrix(" + SvgUtils.join(",", svgTransform.toValues()) + ")");
                break;
            }
            case "gradientTransform": {
                SvgTransform svgTransform = new SvgTransform(value);
                gradientTransform = svgTransform.matrix;
                attributes.put(name, "matrix(" + SvgUtils.join(",", svgTransform.toValues()) + ")");
                break;
            }
            case "xlink:href":
            case "href":
                href = value;
                break;
            case "offset":
                offset = parseLength("offset", value);
                break;
            case "stop-color":
                stopColor = value;
                break;
            case "stop-opacity":
                stopOpacity = parseLength("stop-opacity", value);
                break;
            case "fill":
                fill = value;
                break;
            case "stroke":
                stroke = value;
                break;
            case "id":
                id = value;
                break;
            case "class":
                className = value;
                break;
            case "clip-path":
                // Takes the first #name token with its "#", so url(#clip1) stores "#clip1"; a
                // value without "#" makes group throw IllegalStateException. Each clip-path
                // attribute adds another entry, even a repeated one.
                Pattern pattern = Pattern.compile("#[\\w\\-]+");
                Matcher matcher = pattern.matcher(value);
                matcher.find();
                clipPath = matcher.group(0);
                clipPathRefs.add(clipPath);
                break;
            case "points":
                // Points split on commas and whitespace, so "0,0 10,10" gives 0, 0, 10, 10.
                points = SvgUtils.toFloatArray(value.split("[,\\s]+"));
                break;
            case "d":
                pathData = value.trim();
                break;
            case "font-family":
                fontFamily = value;
                break;
            case "font-weight":
                fontWeight = value;
                break;
            case "text-decoration":
                textDecoration = value;
                break;
            case "font-size":
                // Font size is truncated to an int: "12.8px" becomes 12.
                fontSize = (int) parseLength("font-size", value);
                break;
            case "fill-rule":
                fillRule = value;
                break;
            case "fill-opacity":
                fillOpacity = parseLength("fill-opacity", value);
                break;
            case "stroke-linecap":
                strokeLinecap = value;
                break;
            case "stroke-linejoin":
                strokeLinejoin = value;
                break;
            case "stroke-miterlimit":
                strokeMiterlimit = parseLength("stroke-miterlimit", value);
                break;
            case "stroke-dasharray":
                // none becomes an empty array rather than null, so merge treats it as set and does
                // not inherit a parent's dashes.
                strokeDasharray = value.trim().equals("none") ? new float[0] : SvgUtils.toFloatArray(value.trim().split("[\\s,]+"));
                break;
            case "stroke-dashoffset":
                strokeDashoffset = SvgUtils.toFloatArray(value.trim().split("[\\s,]+"));
                break;
            case "stroke-opacity":
                strokeOpacity = parseLength("stroke-opacity", value);
                break;
            case "opacity":
                opacity = parseLength("opacity", value);
                break;
            case "fx":
                this.fx = parseLength("fx", value);
                break;
            case "fy":
                this.fy = parseLength("fy", value);
                break;
            case "gradientUnits":
                gradientUnits = value;
                break;
            case "spreadMethod":
                spreadMethod = value;
                break;
            case "zindex":
                zIndex = (int) parseLength("zindex", value);
                break;
            case "rotate":
                rotations = SvgUtils.toFloatArray(value.split("[\\s,]+"));
                break;
            case "display":
                this.display = value;
                break;
            case "name":
                this.name = value;
                break;
            case "src":
                src = value.trim();
                break;
            case "preserveAspectRatio":
                aspectRatio = new ValuePair(value);
                break;
            case "viewBox":
                viewBox = new ViewBox(value);
                break;
        }
    }

    /**
     * Splits declarations on ";" and name from value on ":", trimming both; a declaration without
     * exactly one colon, such as an empty trailing one or a value containing ":", is skipped.
     * "fill: red; stroke:blue" sets fill and stroke through setAttribute.
     */
    public void parseStyle(String value) {
        String[] styles = value.split(";");
        for (String style : styles) {
            String[] arr = style.split(":");
            if (arr.length == 2) {
                setAttribute(arr[0].trim(), arr[1].trim());
            }
        }
    }

    /**
     * Class rules come from the registry's currentElement, read as a StyleElement; when it is null
     * no rule applies. Each whitespace-separated class is looked up as ".name" and applied in
     * class order, so later classes win, and empty tokens from leading whitespace are skipped. The
     * element's own attributes, saved beforehand, are then replayed so they override class rules,
     * and the id is restored in case a rule set one.
     */
    public void applyStyleClasses(ElementRegistry registry) {
        if (SvgUtils.isEmpty(className)) {
            return;
        }
        String[] arr = className.split("\\s+");
        StyleElement style = (StyleElement) registry.currentElement;
        Map<String, String> attributes = new HashMap<>(this.attributes);
        String id = this.id;
        for (String clazz : arr) {
            if (clazz.length() == 0) {
                continue;
            }
            String name = "." + clazz;
            if (style != null && style.hasStyle(name)) {
                setAttributes(style.findStyle(name).attributes);
            }
        }
        setAttributes(attributes);
        this.id = id;
    }
}
