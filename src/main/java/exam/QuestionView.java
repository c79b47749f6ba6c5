/*
 * Inflates the question layout and shows the question's HTML in its web view. The host supplies
 * the context, and the caller adds getContainer() to its own view hierarchy.
 */
package exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gallatec.qualera.R;

import app.util2.PathUtils;

public class QuestionView {

    private ExamViewHost host;
    private WebView webView;
    private LinearLayout container;
    private boolean loaded = false;

    public QuestionView(ExamViewHost host) {
        this.host = host; buildView();
    }
    private void buildView() {
        Context ctx = host.getContext();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent, so the caller chooses the layout params when attaching it.
        this.container = (LinearLayout)inflater.inflate(R.layout.em_question_view, null);

        webView = container.findViewById(R.id.webview);
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    public void loadHtml(String html, String baseUrl) {
        PathUtils.loadHtml(webView, html);
    }
}
