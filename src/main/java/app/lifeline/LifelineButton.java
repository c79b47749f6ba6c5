/*
 * Drives one lifeline control. An SVG view already in the layout is loaded from asset text, and
 * taps are routed to the matching action on the game fragment. setEnabled both gates those taps
 * and greys out the artwork.
 */
package app.lifeline;

import android.view.View;

import com.zenvotro.svggraphics.SVGView;

import java.util.List;

import app.util2.AssetUtils;
import svg.SvgNode;

public class LifelineButton {

    public enum Lifeline {
        FIFTY_FIFTY, AUDIENCE, CALL, CHANGE, WALK
    }

    public SVGView view;

    public Lifeline lifeline;

    MillionaireFragment game;

    private boolean enabled = true;
    public LifelineButton(MillionaireFragment game,int id, View parent, Lifeline line, String path) {
        // The view found under this id must be an SVG view.
        view = parent.findViewById(id);

        this.lifeline = line;
        this.game = game;

        view.setScrollEnabled(false);

        view.setZoomEnabled(false);

        view.setDoubleTapZoom(false);

        view.setDefaultTouchHandling(true);

        // Unlike the answer buttons, the SVG is passed as text read from the asset, not as a path.
        view.loadSvg(AssetUtils.readAssetText (view.getContext(), path));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick ();
            }
        });

        view.refresh();
    }

    private void onButtonClick () {
        // Disabled buttons ignore taps entirely.
        if (!enabled) return;
        switch (lifeline) {
            case AUDIENCE: game.showAudienceDialog (); break;
            case CALL: game.showCallDialog (); break;
            case CHANGE: game.useSwitchQuestion (); break;
            // Walking away ends the game with the prize of the previous question.
            case WALK: game.walkAway (); break;
            case FIFTY_FIFTY: game.applyFiftyFifty (); break;
        }
    }


    /**
     * Disabling paints every path and text node #757575 at 0.7 opacity, and enabling restores
     * white at full opacity. Ellipses join the list only after the fill loop, so they change
     * opacity but keep their fill.
     */
    public void setEnabled(boolean status) {
        enabled = status;
        String colorHex = "#ffffff";
        float opacity = 1;
        if (!status) {
            colorHex = "#757575";
            opacity = 0.7f;
        }

        SvgNode node = view.getDocument().getRootElement();
        List<SvgNode> nodes = node.findByTagName("path");
        nodes.addAll(node.findByTagName("text"));

        for (SvgNode svgNode : nodes) {
            svgNode.setAttribute("fill", colorHex);
        }

        nodes.addAll(node.findByTagName("ellipse"));

        for (SvgNode svgNode : nodes) {
            svgNode.setAttribute("opacity", opacity);
        }

        view.refresh();
    }
}
