/*
 * Plays a lecture's audio file inside a WebView and reports listening progress. bind wraps an
 * audio element and a small script in an HTML page, and the script copies the element's current
 * time into a global elapsedTime. A timer task reads that value back every five seconds and turns
 * it into a percentage against the entry's stated duration. createView must run before bind, which
 * starts the timer, and release blanks the page and stops the timer.
 */
package app.tutor;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallatec.qualera.R;

import app.subscription.LectureEntry;

import app.util2.HtmlPageBuilder;

import java.io.File;
import java.io.InputStream;

public class WebMaterialViewer extends ViewPanel{
    LectureEntry material;
    WebView webView;
    Handler handler;
    Runnable progressTask;

    public WebMaterialViewer(LectureHost host){
        super(host);
    }

    private void reportElapsedTime(){
        // The result arrives as a JSON string on the UI thread; the regex strips surrounding
        // quotes before parsing, and a null result saves nothing.
        webView.evaluateJavascript("elapsedTime;", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if(s!=null) {
                    String res = s.replaceAll("^\"|\"$", "");
                    double elapsedTime = Double.valueOf(res);
                    // Example: 45 seconds into a file with Duration 90 gives 0.5, rounded to 50
                    // percent; times past the duration clamp to 100.
                    double progress = Math.min(1.0, elapsedTime / material.fileAttribute.Duration);
                    progress = Math.round((progress) * 100);
                    ProgressData progressData = host.getLectureController().getCurrentProgress();
                    progressData.videoTime=elapsedTime;
                    host.setLectureProgress((int) progress);
                    host.getLectureController().setProgress(progressData);
                }

            }
        });
    }

    @Override
    public View createView() {
        Context context= host.getContext();
        View ret = LayoutInflater.from(context).inflate(R.layout.lecture_web_material_viewer, null);
        webView = (WebView)ret.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request ){
                String src = request.getUrl().toString();
                String mediamime ="";
                // Media requests are matched by lowercase extension only, and any match is
                // answered with the bound entry's file stream, whatever path the URL names.
                if(src.endsWith(".mp3"))
                    mediamime="audio/"+"mpeg";
                if(src.endsWith(".wav"))
                    mediamime="audio/"+"wav";
                if(src.endsWith(".ogg"))
                    mediamime="audio/"+"ogg";
                if(mediamime.length()>0) {
                    InputStream in = material.openStream();
                    return new WebResourceResponse(mediamime,"UTF-8",in);
                }
                return super.shouldInterceptRequest(view,request);
            }
        });

        handler = new Handler(context.getMainLooper());
        progressTask= new Runnable() {
            @Override
            public void run() {
                reportElapsedTime();
                handler.postDelayed(progressTask, 5000); //5 seconds
            }
        };
        return ret;
    }

    @Override
    public void release() {
        // Loading an empty page tears down the audio element, which stops playback.
        webView.loadData("","text/html","utf-8");
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void bind(LectureEntry material) {
        this.material=material;
        File f = this.material.getFile();
        // Any extension other than .wav is declared as audio/mpeg in the source tag.
        String mediamime = material.fileAttribute.FileExtension.equalsIgnoreCase(".wav")?"wav":"mpeg";

        String hTml = HtmlPageBuilder.wrapHtml("<audio id=\"audio_elem\" style=\"width:100%;\" controls><source src=\"file://"+f.getPath()+"\" type=\"audio/"+mediamime+"\">Unable to play audio "+
                "</audio><script type=\"text/javascript\">\n" +
                "var elapsedTime = 0;\n" +
                "var audio = document.getElementById('audio_elem');\n" +
                "audio.addEventListener('timeupdate', function() {\n" +
                "    elapsedTime = audio.currentTime;\n" +
                "});\n" +
                "</script>");

        webView.loadDataWithBaseURL(null,hTml,"text/html","utf-8",null);
        // Starts the five-second polling once the page is loaded; each run reposts itself.
        handler.postDelayed(progressTask, 5000);
    }

}
