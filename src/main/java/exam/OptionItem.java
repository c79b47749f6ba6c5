/*
 * Wraps one inflated option row: a numbered radio view plus a web view showing the option's HTML.
 * A click on the radio passes the radio view to onSelect and leaves the selection logic to the
 * caller. setChecked and setAnswerState update the radio and force a redraw.
 */
package exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gallatec.qualera.R;
import com.qualera.em.OptionRadioView;

import app.util2.PathUtils;
import app.util2.ResultCallback2;

public class OptionItem {
    private ExamViewHost host;
    /**
     * Number shown on the radio. OptionPanel passes 1-based values.
     */
    int optionNumber;
    LinearLayout container;
    OptionRadioView radioView;
    WebView webView;
    /**
     * May be null, in which case radio clicks do nothing.
     */
    ResultCallback2<OptionRadioView> onSelect;

    public OptionItem(ExamViewHost host, int optionNumber,
                   ResultCallback2<OptionRadioView> onSelect) {
        this.host = host; this.optionNumber = optionNumber;
        this.onSelect = onSelect; buildView();
    }
    private void buildView() {
        Context ctx = host.getContext();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent. The owner adds the container with its own layout params.
        LinearLayout container = (LinearLayout)inflater.inflate(R.layout.em_single_option, null);
        this.container = container;

        radioView = container.findViewById(R.id.radio_view);
        webView = container.findViewById(R.id.webview);

        // Set up appearance
        radioView.setOptionNumber(optionNumber);
        // The checked and unchecked colours are read from app resources through the host's
        // context.
        radioView.setCheckColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
        radioView.setUncheckColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.almostBlackColor));

        // Set up click handler
        radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelect != null) {
                    onSelect.onResult(radioView);
                }
            }
        });
    }
    public LinearLayout getContainer() {
        return container;
    }
    public OptionRadioView getRadioView() {
        return radioView;
    }
    public void setChecked(boolean checked) {
        radioView.setChecked(checked);
        radioView.invalidate();
    }
    public void setAnswerState(boolean checked, boolean correct) {
        // checked turns the radio's mark on or off, and correct sets the flag the mark is drawn
        // from.
        radioView.setAddMark(checked);
        radioView.setIsCorrect(correct);
        radioView.invalidate();
    }
    public void loadHtml(String html) {
        PathUtils.loadHtml(webView, html);
    }
}
