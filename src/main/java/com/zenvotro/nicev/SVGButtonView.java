/*
 * An SVGView used as a button: it turns off zooming, scrolling and double-tap zoom, and edits two
 * elements of the loaded SVG document by id. setText writes the label into the text element and
 * centres it. setGradient replaces a linear gradient definition in the document and points the
 * background element's fill at it. Neither changes anything until a document is loaded.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.util.AttributeSet;

import svg.Alignment;
import svg.ColorUtils;
import svg.SvgNode;
import svg.SvgText;

import com.zenvotro.svggraphics.SVGView;

public class SVGButtonView extends SVGView {

    String text = "";
    public String textElementId = "text";
    public String backgroundElementId = "background";
    private String gradientId = "btn_fill_grad_021";
    /**
     * Default shade factor that setGradient passes on.
     */
    private float shadeAmount = 0.5f;

    public SVGButtonView(Context context, AttributeSet rawAttrs) {
        super(context, rawAttrs);
        resetStates();
    }

    // Builds the SVG linear gradient definition used as the button fill.
    private String buildGradientSvg(String color, float sf){
        // Only the complement of the shaded colour is used, as the middle stop; the given colour
        // is the first and last stop, so the fill runs colour, complement, colour from top to
        // bottom. Each %% in the format yields a literal percent sign.
        String mColor = ColorUtils.shade(color, sf);
        String mColor2 = ColorUtils.complement(mColor);

        return String.format("<linearGradient id=\"%s\" gradientUnits=\"userSpaceOnUse\" x1=\"50%%\" y1=\"0%%\" x2=\"50%%\" y2=\"100%%\">\n" +
                "\t\t<stop  offset=\"0\" stop-color=\"%s\"/>\n" +
                "\t\t<stop  offset=\"0.5\" stop-color=\"%s\" />\n" +
                "\t\t<stop  offset=\"1\" stop-color=\"%s\" />\n" +
                "\t</linearGradient>", gradientId, color, mColor2, color);
    }

    public void resetStates(){
        zoomEnabled = false;
        scrollEnabled = false;
        defaultTouchHandling = true;
        doubleTapZoom = false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Stored before the document check, so getText returns it even when nothing is loaded yet.
        this.text = text;
        if(document == null) {
            return;
        }

        SvgNode _n = document.elementRegistry.getElementById(textElementId);
        if(_n != null){
            // The element with textElementId must be an SvgText, or this cast throws.
            SvgText txt = (SvgText) _n;
            txt.text = text;
            txt.alignToViewport(Alignment.MiddleCenter);
            refresh();
        }
    }


    public void setGradient(String color){
        setGradientWithShade(color, shadeAmount);
    }

    public void setGradientWithShade(String color, float shadeAmount){
        if(document == null) {
            return;
        }

        SvgNode _bg = document.elementRegistry.getElementById(backgroundElementId);
        if(_bg == null){
            return;
        }

        // Any earlier definition with the same id is removed first, so repeated calls leave a
        // single gradient instead of stacking duplicates.
        SvgNode _grad = document.elementRegistry.getElementById(gradientId);
        if(_grad != null){
            _grad.remove();
        }

        document.getRootElement().appendFromString(buildGradientSvg(color, shadeAmount));
        String path = String.format("url(#%s)", gradientId);
        _bg.setAttribute("fill", path);
        refresh();
    }
}
