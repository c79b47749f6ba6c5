/*
 * Builds one answer option as an SVG view inside a parent layout and keeps its drawing in step
 * with the game. The constructor loads the asset, sends clicks to an answer listener with this
 * option's index, and writes a letter label. Later calls change named elements of the loaded SVG
 * document (background gradient, answer text, result oval) and then refresh the view. Each of
 * those elements must exist in the asset under the id the method looks up.
 */
package app.lifeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvotro.svggraphics.SVGView;

import java.util.List;

import app.listener.AnswerListener;

import app.util2.LayoutScaler;
import app.util2.ListUtils;
import app.util2.PathUtils;
import svg.SvgNode;
import svg.SvgText;

public class AnswerButton {

    public SVGView optionView = null;
    boolean enabled = true;
    public int index;

    AnswerListener callback;

    public AnswerButton(AnswerListener listener, ViewGroup parent, int index, String assetPath) {
        this.callback = listener;
        this.index = index;

        // The view is 80 dp tall with a 4 dp top margin, and its width comes from
        // PathUtils.getLayoutWidth.
        optionView = new SVGView(parent.getContext());
        int layoutWidth = PathUtils.getLayoutWidth ();
        int layoutHeight = (int) ListUtils.dpToPx (80, parent.getContext ());
        int marginTop = (int) ListUtils.dpToPx (4, parent.getContext ());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (layoutWidth, layoutHeight);

        params.setMargins (0, marginTop, 0 , 0);
        optionView.loadSvg (assetPath);
        optionView.setScrollEnabled(false);
        optionView.setZoomEnabled(false);
        optionView.setDefaultTouchHandling (true);
        // Clicks go through onClick2, which passes index to the listener, so the listener receives
        // 0 for the first option.
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick2 ();
            }
        });
        parent.addView(optionView, params);
        optionView.setLayoutParams(params);
        LayoutScaler.scaleViewMargins(optionView, false);

        setLetterLabel();
    }

    private void onClick2 () {
        callback.onAnswer (index);
    }

    private void setLetterLabel() {
        // Index 0 gives "A:" and index 2 gives "C:". The element with id option must be an
        // SvgText, or the cast fails.
        String optionLabel = Character.toString ((char) ('A' + index)) + ":";
        SvgNode node = optionView.getDocument().findElement("option");
        SvgText svgLabel = (SvgText) node;
        svgLabel.text = optionLabel;
    }

    /**
     * show toggles the oval_shape group and text goes into the percentage element. input picks the
     * colours: true paints the group's first ellipse amber with black text, false paints it blue
     * with white text. The group must contain at least one ellipse.
     */
    public void setResult(boolean show, String text, boolean input) {
        SvgNode parent = optionView.getDocument().findElement("oval_shape");
        parent.setDisplay(show);
        SvgText svgText = (SvgText) optionView.getDocument().findElement("percentage");
        svgText.text = text;

        String textColor;

        List<SvgNode> nodeSet = parent.findByTagName("ellipse");
        SvgNode svgNode1 = nodeSet.get(0);
        if (input) {
            svgNode1.setAttribute("fill", "#FFC107");
            textColor = "#000000";
        } else {
            svgNode1.setAttribute("fill", "#2E66C5");
            textColor = "#ffffff";
        }

        svgText.setAttribute("fill", textColor);
        optionView.refresh();
    }

    /**
     * setGreen, setDefault and setOrange each point the back_grad fill at a gradient defined in
     * the SVG asset; setDefault restores SVGID_1_.
     */
    public void setGreen() {
        SvgNode node = optionView.getDocument().findElement("back_grad");
        node.setAttribute("fill", "url(#SVGID_GREEN)");
        optionView.refresh();
    }


    public void setEnabled (boolean value) {
        enabled = value;
    }

    public void setDefault () {
        SvgNode node = optionView.getDocument().findElement("back_grad");
        node.setAttribute("fill", "url(#SVGID_1_)");
        optionView.refresh();
    }

    public void setText(String text) {
        SvgText node = (SvgText) optionView.getDocument().findElement("text");
        node.text = text;
        optionView.refresh();
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the other options do not shift.
     */
    public void setShown(boolean value) {
        optionView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        optionView.refresh();
    }

    public void setOrange() {
        SvgNode node = optionView.getDocument().findElement("back_grad");
        node.setAttribute("fill", "url(#SVGID_ORANGE)");
        optionView.refresh();
    }
}
