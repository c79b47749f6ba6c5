/*
 * Wraps one lazily created TextToSpeech engine behind getInstance(). The engine starts
 * asynchronously, and only a successful onInit sets the UK locale, attaches the progress listener
 * and marks the player ready. onFinished holds the callback of the current utterance and runs when
 * it finishes or fails, or at once when speak is called before the player is ready.
 */
package app.util2;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.gallatec.qualera.AppController;

import java.util.Locale;

public class SpeechPlayer
{
    static SpeechPlayer instance;

    private TextToSpeech tts = null;
    private Runnable onFinished = null;

    private boolean ready = false;
    private boolean languageSet = false;

    public SpeechPlayer(){
        try {
            UtteranceProgressListener listener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {}

                @Override
                public void onDone(String utteranceId) {
                    runOnFinished();
                }


                @Override
                public void onError(String utteranceId) {
                    runOnFinished();
                }
            };

            Context context = AppController.c().getApplicationContext();
            // onInit arrives later, so ready stays false until then and speak calls back
            // immediately; a failed init never sets ready.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.UK);

                        tts.setOnUtteranceProgressListener(listener);
                        languageSet = true;
                        ready = true;
                    }
                }
            });
        }catch (Exception e){
        }
    }

    public static SpeechPlayer getInstance() {
        if (instance == null) {
            instance = new SpeechPlayer();
        }

        return instance;
    }

    public boolean isReady(){
        return ready;
    }

    private void runOnFinished(){
        if(onFinished != null){
            onFinished.run();
        }
    }

    public void speak(String text, Runnable callback) {
        // While not ready the passed callback runs at once, so waiting UI can reset.
        if(!this.ready){
            this.onFinished = callback;
            this.runOnFinished();
            return;
        }

        // Interrupting a running utterance runs its callback first, while onFinished still holds
        // it, before the new callback replaces it.
        if(tts.isSpeaking()){
            tts.stop();
            this.runOnFinished();
        }

        this.onFinished = callback;

        // Every utterance uses the same id, and QUEUE_FLUSH drops anything still queued so only
        // the new text plays.
        String speech_id = "speech_id";
        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, speech_id);
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, speech_id);
    }

    /**
     * Does nothing until the engine is ready.
     */
    public void stopSpeaking(){
        if(!this.ready){
            return;
        }

        if((tts != null) && tts.isSpeaking()){
            tts.stop();
        }
    }
}
