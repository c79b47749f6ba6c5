package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualera.db.TestSingletons;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The study assistant chat, driven by tapping suggestion buttons and typing into the entry box.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAssistantTest {
    private VirtualAssistantActivity activity;
    private RecyclerView list;

    /** The home screen's assistant tile opens the chat. */
    @Before
    public void open() {
        // Opened through the home screen's tile, so the chat gets the intent that home builds.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.virtual_agent).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        activity = Robolectric.buildActivity(VirtualAssistantActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.chat_list);
    }

    /** The config loads the profile singleton; the next test class's database must not see this one's. */
    @After
    public void forgetProfile() throws Exception {
        TestSingletons.reset();
    }

    /** Row i as the chat's adapter binds it. */
    private View row(int i) {
        // Binds a fresh holder on each call, so any row is reachable whether or not it is laid
        // out. Each call gives a new view, so keep one view for both the edits and the click that
        // reads them.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /**
     * A text row gives its text and a web row its loaded HTML. A row of buttons gives their labels
     * in brackets, e.g. "[Quiz][Maths Solver]".
     */
    private String text(View row) {
        View box = row.findViewById(R.id.message_box);
        if (box instanceof TextView) return ((TextView) box).getText().toString();
        if (box instanceof WebView) return shadowOf((WebView) box).getLastLoadDataWithBaseURL().data;
        StringBuilder b = new StringBuilder();
        for (Button button : buttons(row)) b.append('[').append(button.getText().toString().trim()).append(']');
        return b.toString();
    }

    private java.util.List<Button> buttons(View row) {
        java.util.List<Button> found = new java.util.ArrayList<>();
        ViewGroup items = row.findViewById(R.id.items_container);
        // A row with no items container gives no buttons.
        for (int i = 0; items != null && i < items.getChildCount(); i++)
            if (items.getChildAt(i) instanceof Button) found.add((Button) items.getChildAt(i));
        return found;
    }

    private String transcript() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) b.append(text(row(i))).append('\n');
        return b.toString();
    }

    private void tap(String label) {
        // Searches from the newest row back, so the latest button with that label is pressed
        // rather than an older one.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--)
            for (Button button : buttons(row(i)))
                if (button.getText().toString().trim().equals(label)) {
                    button.performClick();
                    // Runs the reply queued on the main looper.
                    ShadowLooper.idleMainLooper();
                    return;
                }
        throw new AssertionError("no button " + label + " in\n" + transcript());
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.chat_entry)).setText(text);
        activity.findViewById(R.id.chat_send).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void greetsAndListsTopics() {
        String chat = transcript();
        // The greeting is the first row.
        assertTrue(chat, chat.startsWith("Hello, I am your study assistant."));
        assertTrue(chat, chat.contains("[Quiz][Maths Solver]"));
    }

    /** Runs the main looper until the chat shows the text (replies from a background task come later). */
    private String awaitReply(String expected) throws InterruptedException {
        // Polls for up to 200 × 25 ms = 5 s. The transcript is returned even on timeout, for the
        // assertion's message.
        for (int i = 0; i < 200 && !transcript().contains(expected); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return transcript();
    }

    @Test
    public void aSuggestionOpensItsTopic() {
        tap("Games");
        String chat = transcript();
        assertTrue(chat, chat.contains("Pick a game."));
        assertTrue(chat, chat.contains("[Guess the Letter][Guess the Word]"));
    }

    @Test
    public void theQuizMarksTheTypedAnswer() {
        tap("Quiz");
        tap("Mathematics");
        assertTrue(transcript(), transcript().contains("[A][B]"));
        type("A");
        String chat = transcript();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(Correct!|Wrong\\.) The answer is ([A-E])\\.").matcher(chat);
        assertTrue(chat, m.find());
        // "Correct!" must appear exactly when the given answer is A.
        assertEquals(chat, m.group(1).equals("Correct!"), m.group(2).equals("A"));
    }

    @Test
    public void theWordGamePlaysARound() {
        tap("Games");
        tap("Guess the Word");
        String chat = transcript();
        assertTrue(chat, chat.contains("Guess the word of "));
        type("E");
        chat = transcript();
        // A hit leaves 6 wrong guesses; a miss drops the count to 5.
        assertTrue(chat, chat.contains("Yes, E is in the word.") && chat.matches("(?s).*E.*\\(6 wrong guesses left\\).*")
                || chat.contains("No, E is not it.") && chat.contains("(5 wrong guesses left)"));
    }

    @Test
    public void aDictionaryLookupAnswers() throws Exception {
        tap("Dictionary");
        type("catalyst");
        String chat = awaitReply("A substance that speeds up a chemical reaction");
        assertTrue(chat, chat.contains("A substance that speeds up a chemical reaction"));
    }

    @Test
    public void textMatchingNoTopicGetsTheLostLabel() {
        type("tell me a joke");
        String chat = transcript();
        assertTrue(chat, chat.contains("Sorry, I did not get that."));
    }

    @Test
    public void anEmptyFormFieldIsRefused() {
        tap("Activate");
        tap("Bank deposit");
        // The form is the row before the last one.
        View form = row(list.getAdapter().getItemCount() - 2);
        form.findViewById(R.id.send_button).performClick();
        ShadowLooper.idleMainLooper();
        String chat = transcript();
        assertTrue(chat, chat.contains("Please enter the depositor's name."));
    }

    /** A filled deposit form opens an SMS draft whose fields stand where the payment form puts them. */
    @Test
    public void aFilledBankDepositOpensTheSmsDraft() {
        tap("Activate");
        tap("Bank deposit");
        ViewGroup inputs = row(list.getAdapter().getItemCount() - 2).findViewById(R.id.items_container);
        String[] values = {"Ada Obi", "First Bank", "0123456789", "5000"};
        for (int i = 0; i < values.length; i++)
            ((EditText) inputs.getChildAt(i).findViewById(R.id.input)).setText(values[i]);
        ((View) inputs.getParent()).findViewById(R.id.send_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body orders the fields as bank, account number, name, amount, not in input
        // order, and more follows after them.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("BANK First Bank, 0123456789, Ada Obi, 5000, "));
    }

    @Test
    public void theMathsSolverSolvesAnEquationUnactivatedWorkingsCut() throws Exception {
        tap("Maths Solver");
        type("Linear equations");
        type("2x+3=7");
        String chat = awaitReply("Here is the working:");
        assertTrue(chat, chat.contains("Here is the working:"));
        assertTrue(chat, chat.contains("x = 2"));
        // unactivated, only the first third of the workings shows
        assertTrue(chat, chat.contains("Please activate to view the remaining workings"));
    }
}
