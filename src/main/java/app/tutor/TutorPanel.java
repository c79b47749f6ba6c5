/*
 * Runs a tutor chat in a full-screen dialog. Typed or spoken text is shown as HTML bubbles in a
 * WebView and passed to a ChatSession. The session's replies are shown, optionally read aloud, and
 * reported to the owner's callback. Input controls are disabled while a request is out, and either
 * the reply listener or the error listener enables them again. The content and header views are
 * built once in the constructor and detached from their parents on dismissal, so show can attach
 * them again.
 */
package app.tutor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.gallatec.qualera.BaseActivity;
import app.ui.DialogHelper;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.ResultCallback2;
import app.util2.SpeechPlayer;

public class TutorPanel {
	

	Activity activity;
	ResultCallback2<List<ChatMessage>> callback;
	
	
	Runnable onCleared;
	ChatSession chatSession;
	
	private ViewGroup windowView;
	private ViewGroup headerView;
	private WebView webView;
	private EditText textBox;
	private ImageButton sendButton;
	AlertDialog dialog;
	private ImageButton speechButton;
	private RoundButton restartButton;
	private RoundButton settingsButton;
	private RoundButton voiceButton;
	private String threadId = "";

	/**
	 * JavaScript is enabled because messages are added and cleared through the chat page's
	 * AddElement and ClearAll functions, loaded from the asset at the end.
	 */
	public TutorPanel(Activity activity, ResultCallback2<List<ChatMessage>> callback, Runnable onCleared) {
		super();
		this.activity = activity;
		this.callback = callback;
		this.onCleared = onCleared;
		
		chatSession = new ChatSession("");

		// Errors are shown as agent messages, without speech and without the owner's callback.
		chatSession.replyListener = this::replyFromAgent;
		chatSession.errorListener = this::speakReply;

		LayoutInflater inflater = LayoutInflater.from(activity);
		windowView = (ViewGroup)inflater.inflate(R.layout.lecture_tutor_window, null);

		webView = windowView.findViewById(R.id.webview);
		textBox = windowView.findViewById(R.id.text_box);
		sendButton = windowView.findViewById(R.id.send_button);
		speechButton = windowView.findViewById(R.id.speech_button);

		headerView = (ViewGroup)inflater.inflate(R.layout.lecture_tutor_view_header, null);
		voiceButton = headerView.findViewById(R.id.voice_btn);
		restartButton = headerView.findViewById(R.id.restart_button);
		settingsButton = headerView.findViewById(R.id.settings_btn);

		webView.getSettings().setJavaScriptEnabled(true);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTypedMessage();
			}
		});

		speechButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSpeechInput();
			}
		});

		restartButton.setOnClickListener(this::onRestartClick);
		voiceButton.setOnClickListener(this::onVoiceClick);
		settingsButton.setOnClickListener(this::onSettingsClick);

		String html1 = AssetUtils.readAssetTextDefault(AppConfig.aiChatFile);
				
		PathUtils.loadHtml(webView, html1);
	}

	/**
	 * voiceOn controls whether replies are read aloud. While awaitingReply is true, typed text
	 * gets pendingText shown as the reply instead of sending a new request.
	 */
	boolean voiceOn = false;
	boolean ready = true;
	boolean awaitingReply = false;
	String pendingText = "";
	
	/**
	 * Uses only the first recognition result and unregisters the callback before checking it. A
	 * blank result therefore ends the speech round without sending, and a recognised phrase is
	 * sent with voice replies turned on.
	 */
	private void onSpeechResult(BaseActivity activity, Intent data) {
		
		ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		String text = results.get(0);

		activity.unregisterResultCallback(1915);
		
		if (PathUtils.isNullOrEmpty(text)) {
			return;
		}
		submitSpeech(text, true);
	}

	private void replyFromAgent(String text)
	{
		handleAgentReply(text);
	}

	private void speakReply(String text)
	{
		showAgentMessage(text);
	}

	private void onRestartClick(View v)
	{
		confirmClear();
	}

	private void onVoiceClick(View v)
	{
		setVoiceEnabled(!voiceOn);
	}
	
	private void onSettingsClick(View v)
	{
		showSettings();
	}

	private void clearWebView() {
		webView.loadUrl("javascript:ClearAll()");
	}

	private void setInputEnabled(boolean flag)
	{
		textBox.setEnabled(flag);
		sendButton.setEnabled(flag);
		speechButton.setEnabled(flag);
	}

	private void setVoiceEnabled(boolean value)
	{
		voiceOn = value;
		DialogHelper.tintButtonIcon(voiceButton, value);

		if (!voiceOn) {
			SpeechPlayer.getInstance().stopSpeaking();
		}
	}


	/**
	 * Example: agent text a, newline, b becomes an agent bubble containing a<br>b. The bubble is
	 * then URL-encoded, so quotes and line breaks cannot end the single-quoted JavaScript argument
	 * in appendMessage.
	 */
	private String formatMessage(String message, boolean assistant) {
		
		String text = message.replace("\r\n", "<br>").replace("\n", "<br>");
		
		String bubble = assistant
				? agentBubbleHtml(text) : userBubbleHtml(text);
		try {
			bubble = URLEncoder.encode(bubble, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
		}
		return bubble;
	}

	/**
	 * After an error message, if the session's token is active and the app is activated, and the
	 * user has neither free nor paid tokens, the settings panel opens.
	 */
	private void showAgentMessage(String text) {

		setInputEnabled(true);
		appendMessage(text, true);
		
		if (chatSession.isTokenActive() && AppConfig.isActivatedFlag()) {
			AiTutorSettings settings = new AiTutorSettings();
			if (settings.freeTokens == 0 && settings.paidTokens == 0) {
				showSettings();
			}
		}
	}

	/**
	 * Speech gets the reply with its HTML stripped. The callback receives
	 * chatSession.lastExchange() rather than just this text.
	 */
	private void handleAgentReply(String replyText)
	{
		setInputEnabled(true);
		appendMessage(replyText, true);

		if (voiceOn) {
			String spoken = MathSpeechConverter.stripHtml(replyText);
			SpeechPlayer.getInstance().speak(spoken, null);
		}
		
		if (callback != null) {
			callback.onResult(chatSession.lastExchange());
		}
	}

	
	/**
	 * Nothing is asked when the session holds no messages. Confirming only empties the page and
	 * runs onCleared, and the session's messages stay until the owner calls resetChat.
	 */
	private void confirmClear() {
		if (chatSession.messages.size() == 0) {
			return;
		}
		String message = "You are about to clear all conversations in the current thread. This action will delete current conversations. Do you want to go ahead?";
		PathUtils.showConfirmDialog(windowView.getContext(), message, "Delete Conversations", "Clear", new Runnable() {
			@Override public void run() {
				clearWebView();
				if (onCleared != null) {
					onCleared.run();
				}
			}
		}, "Cancel");
	}

	private void sendTypedMessage()
	{
		String text = textBox.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}

		textBox.setText("");
		// The user bubble is shown and added to the session before any request is sent.
		appendMessage(text, false);
		chatSession.addUserMessage(text);

		if (awaitingReply) {
			appendMessage(pendingText, true);
		}
		else {
			// Input stays disabled until the reply or error listener re-enables it.
			setInputEnabled(false);
			chatSession.sendRequest();
		}
	}

	/**
	 * This dialog is dismissed before the settings panel opens.
	 */
	private void showSettings() {

		AccountSettingsPanel settingsPanel = new AccountSettingsPanel(activity);
		dismissDialog();
		settingsPanel.show2();
	}
	
	/**
	 * Stops any reply being read aloud, then registers the result handler and starts recognition
	 * with the same request code.
	 */
	private void startSpeechInput()
	{
		SpeechPlayer.getInstance().stopSpeaking();
		BaseActivity act = (BaseActivity)activity;
		
		act.registerResultCallback(1915, result -> onSpeechResult(act, result));
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
		// Asks the recogniser to treat 2000 ms of silence as possibly complete input.
		intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 2000);
		activity.startActivityForResult(intent, 1915);
	}

	private void appendMessage(String message, boolean assistant) {
		String msg = formatMessage(message, assistant);
		webView.evaluateJavascript("javascript:AddElement('" + msg + "')", null);
	}

	private static String userBubbleHtml(String text) {
		return "<div class='row'><div class='col-xs-12'><div  class='rounded user'><p>" + text + "</p></div></div></div>";
	}

	private static String agentBubbleHtml(String text) {
		return "<div class='row'><div class='col-xs-12'><div class='rounded agent'><p>" + text + "</p></div></div></div>";
	}
	
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public String getThreadId()
	{
		return threadId;
	}
	
	/**
	 * Resets the session to the given thread and empties the page. It also drops any pending
	 * canned reply.
	 */
	public void resetChat(String threadId)
	{
		chatSession.resetSession(threadId);
		clearWebView();
		awaitingReply = false;
		pendingText = "";
	}
	
	/**
	 * Turns voice replies on or off to match avatar, then reuses the typed-message path.
	 */
	public void submitSpeech(String text, boolean avatar)
	{
		setVoiceEnabled(avatar);
		textBox.setText(text);
		sendTypedMessage();
	}
	
	/**
	 * Every entry is drawn, but only the last contextSize entries go into the session. With 25
	 * entries and a contextSize of 10, entries 15 to 24 are kept. The encoded bubbles are joined
	 * and added in one JavaScript call.
	 */
	public void loadHistory(List<ChatMessage> entries, String threadId)
	{
		this.threadId = threadId;
		int startIndex = Math.max(0, entries.size() - chatSession.contextSize);
		String html = "";
		for (int i = 0; i < entries.size(); i++) {
			ChatMessage entry = entries.get(i);
			if (i >= startIndex) {
				chatSession.messages.add(entry);
			}
			html += formatMessage(entry.text, entry.fromAssistant);
		}
		webView.evaluateJavascript("javascript:AddElement('" + html + "')", null);
	}

	/**
	 * Detaching the views on dismiss lets a later show add them to a new dialog, since a view can
	 * have only one parent.
	 */
	public void show(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setCustomTitle(headerView);
		
		builder.setView(windowView);
		
		dialog = builder.create();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				SpeechPlayer.getInstance().stopSpeaking();
				if (windowView.getParent() != null) {
					((ViewGroup)windowView.getParent()).removeView(windowView);
				}
				if (headerView.getParent() != null) {
					((ViewGroup)headerView.getParent()).removeView(headerView);
				}
			}
		});
		dialog.show();
		
		Window window = dialog.getWindow();
		if (window != null) {

			// call after dialog.show()
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// Copies the current window attributes so that only the size changes, to fill the
			// screen.
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes((WindowManager.LayoutParams) lp);
		}
	}
}
