/*
 * Builds the explanation panel that ExamHandler shows under a question when its solution may be
 * revealed. The panel holds a title, a web view that renders the solution HTML, and a voice
 * button. The button flips a speaking flag and either reads the session's explanation text aloud
 * through the shared SpeechPlayer or stops it.
 */
package exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import app.ui.DialogHelper;

import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.SpeechPlayer;

public class ExplanationPanel {
  ExamViewHost host;
  LinearLayout panel;
  WebView webView;

  private TextView titleView;
  private RoundButton voiceButton;
  private boolean speaking = false;
  /**
   * Created in bindViews and handed to every speak call, so speech that ends on its own clears the
   * flag and the button tint.
   */
  Runnable onSpeechDone = null;

  public ExplanationPanel(ExamViewHost host) {
    this.host = host;
    bindViews();
  }

  protected void bindViews() {
    Context context = host.getContext();
    // Inflated without a parent; ExamHandler adds getPanel() to its container with its own layout
    // params.
    panel = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.em_explanation_view, null);
    titleView = panel.findViewById(R.id.title_view);
    titleView.setText("Explanation");
    voiceButton = panel.findViewById(R.id.voice_btn);
    webView = panel.findViewById(R.id.webview);
    voiceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleVoice();
      }
    });
    onSpeechDone = new Runnable() {
      @Override
      public void run() {
        speaking = false;
        DialogHelper.tintButtonIcon(voiceButton, speaking);
      }
    };
  }

  public void setExplanation(String solution, String comment) {
    PathUtils.loadHtml(webView, solution);
  }

  public LinearLayout getPanel() {
    return panel;
  }

  public void hide() {
    panel.setVisibility(View.GONE);
  }

  public void show() {
    panel.setVisibility(View.VISIBLE);
  }

  protected void toggleVoice() {
    //toggle the voice state
    speaking ^= true;
    DialogHelper.tintButtonIcon(voiceButton, speaking);
    if (speaking) {
      // Reads the session's explanation text, not the HTML loaded in the web view, after
      // converting math to speakable words.
      String s = MathSpeechConverter.convertMathToSpeech(host.getSession().getExplanationText());
      SpeechPlayer.getInstance().speak(s, onSpeechDone);
    } else {
      SpeechPlayer.getInstance().stopSpeaking();
    }
  }
}
