/*
 * Drives a dictionary screen: the constructor takes a given root view or inflates
 * R.layout.dictionary, looks up its widgets, wires the keyboard search action and the search,
 * speech and share buttons, then starts loadSubjects. A search fills the title and definition
 * labels from DataManager's repository, and speaking and sharing read those two labels back, doing
 * nothing while the title is empty. The speech button's tag doubles as the speaking flag shared by
 * speakDefinition and the speech progress callbacks. showAsDialog can move the same root into an
 * AlertDialog.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.R;

import app.recommend.SchoolCatalog;
import app.quiz.ApiError;
import app.quiz.DataManager;

public class DictionaryView
{
    /**
     * Static, so every instance shares it and each constructor replaces it with its own Activity;
     * it is the Context for the adapter, the keyboard service, sharing and the dialog builder.
     */
    static Context appContext;

    View root;
    Activity activity;

    View container;
    ProgressBar progressBar;
    AutoCompleteTextView termEntry;
    TextView termTitle;
    TextView definition;
    ImageButton speechButton;
    ImageButton shareButton;
    View searchButton;

    public DictionaryView(Activity activity, View root) {
        this.activity = activity;
        this.appContext = activity;

        if(root != null){
            this.root = root;
        }else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            this.root = inflater.inflate(R.layout.dictionary, null);
        }

        container = this.root.findViewById(R.id.dictionary_main_container);
        progressBar = (ProgressBar)this.root.findViewById(R.id.progress_bar);
        termEntry = (AutoCompleteTextView)this.root.findViewById(R.id.dictionary_term_entry_box);
        termTitle = (TextView)this.root.findViewById(R.id.dictionary_term_title_label);
        definition = (TextView)this.root.findViewById(R.id.dictionary_definition_box);
        speechButton = (ImageButton)this.root.findViewById(R.id.dictionary_speech_btn);
        shareButton = (ImageButton)this.root.findViewById(R.id.dictionary_share_btn);
        searchButton = this.root.findViewById(R.id.dictionary_search_btn);

        // Handles only the keyboard's search action, closing the suggestion list before searching;
        // returning true consumes it, while any other action returns false and gets default
        // handling.
        termEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    termEntry.dismissDropDown();
                    searchTerm();
                    return true;
                }
                return false;
            }
        });

        loadSubjects();
        bindClickListeners();
    }

    private void bindClickListeners(){

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTerm();
            }
        });

        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakDefinition();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDefinition();
            }
        });
    }

    /**
     * A non-null tag marks speech in progress for speakDefinition; the speaking state also tints
     * the button orange, and clearing it removes the tint.
     */
    private void setSpeakingState(boolean speaking){
        if(speaking){
            speechButton.setColorFilter(Color.parseColor("#ff6600"));
            speechButton.setTag(true);
        }else{
            speechButton.clearColorFilter();
            speechButton.setTag(null);
        }
    }

    public void stopSpeech(){
        ListUtils.stopSpeaking();
    }

    /**
     * Hides the content and shows the progress bar until DataManager.refreshRepository reports
     * back through the callback.
     */
    public void loadSubjects() {

        container.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        ResultCallback callback = new ResultCallback(){
            @Override
            public void onSuccess(SchoolCatalog catalog) {

            }

            @Override
            public void onError(ApiError error) {

                // The content is shown again and the repository's subject names become the
                // autocomplete suggestions.
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext,
                        android.R.layout.simple_list_item_1,
                        DataManager.getRepository().getSubjectNames());

                termEntry.setAdapter(adapter);
            }
        };

        DataManager.refreshRepository(callback);
    }

    public void hideTitleBar(){
        root.findViewById(R.id.dictionary_title_bar).setVisibility(View.GONE);
    }

    /**
     * Works as a toggle: pressing while the tag is set stops speech. Otherwise the title and
     * definition are read as one text, so "ATOM" with "Smallest unit" is spoken as "ATOM. Smallest
     * unit".
     */
    public void speakDefinition() {
        //check if its speaking
        if(speechButton.getTag() != null){
            setSpeakingState(false);
            ListUtils.stopSpeaking();
            return;
        }

        String speechText = termTitle.getText().toString();

        if(speechText.length() == 0){
            return;
        }

        speechText += ". " + definition.getText().toString();

        // Each callback posts its state change through runOnUiThread so the button is only touched
        // on the UI thread; done and error both clear the speaking state.
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeakingState(true);
                    }
                });
            }

            @Override
            public void onDone(String progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeakingState(false);
                    }
                });
            }

            @Override
            public void onError(String progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeakingState(false);
                    }
                });
            }
        };

        ListUtils.speak(speechText, listener);
    }

    public void searchTerm(){

        // Trimmed and upper-cased before lookup, so " atom " is searched as "ATOM".
        String term = termEntry.getText().toString().trim().toUpperCase();

        // The keyboard is hidden before the empty check, so it closes even when the snackbar is
        // shown.
        InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        if(term.length() == 0){
            Snackbar.make(container, R.string.select_subject_and_term, Snackbar.LENGTH_LONG).show();
            return;
        }

        // The StringBuilder is handed to lookupTerm and whatever it holds afterwards becomes the
        // heading, while the returned string becomes the definition.
        StringBuilder title = new StringBuilder();
        String definitionString = DataManager.getRepository().lookupTerm(term, true, title);

        termTitle.setText(title.toString());
        definition.setText(definitionString);
    }

    public void onResult(String term, String definition, boolean isEntireString){
    }

    public void shareDefinition(){

        String title = termTitle.getText().toString();

        if(title.length() == 0){
            return;
        }

        // The shared text is the title, a rule line, the definition and a footer whose
        // placeholders AppConfig.replacePlaceholders fills in.
        StringBuilder sb = new StringBuilder()
                .append(title)
                .append("\n____________________________\n")
                .append(definition.getText().toString())
                .append(AppConfig.replacePlaceholders("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]"));

        FeedbackDialogs.shareText(this.appContext, sb.toString(), title);
    }

    public void showAsDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);

        // A view can have only one parent, so the root is detached from any current parent before
        // it becomes the dialog content.
        ViewGroup parent = (ViewGroup) root.getParent();

        if(parent != null){
            parent.removeView(root);
        }

        builder.setView(root);
        builder.setCancelable(true);

        // Both the close button and cancelling the dialog stop any speech in progress.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                ListUtils.stopSpeaking();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ListUtils.stopSpeaking();
            }
        });

        builder.show();
    }
}
