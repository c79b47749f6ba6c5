package app.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the assistant chat. The view types are 1 for agent text, 2 for agent HTML, 3 for user text,
 * 4 for suggestion buttons and 5 for an input form.
 */
public class ChatItem {
    public static final int AGENT_TEXT = 1;
    public static final int AGENT_HTML = 2;
    public static final int USER_TEXT = 3;
    public static final int SUGGESTIONS = 4;
    public static final int INPUTS = 5;

    private final int viewType;
    /**
     * text starts empty, so suggestion and input rows return "" from getText().
     */
    private String text = "";
    public String htmlContent = "";
    private List<String> suggestions = new ArrayList<>();
    private List<InputField> inputs = new ArrayList<>();

    private ChatItem(int viewType) {
        this.viewType = viewType;
    }

    public static ChatItem agentText(String text, boolean html) {
        ChatItem item = new ChatItem(html ? AGENT_HTML : AGENT_TEXT);
        item.text = text;
        // Only AGENT_HTML rows carry htmlContent. For plain agent text it stays "", while text
        // holds the message either way.
        item.htmlContent = html ? text : "";
        return item;
    }

    public static ChatItem userText(String text) {
        ChatItem item = new ChatItem(USER_TEXT);
        item.text = text;
        return item;
    }

    public static ChatItem suggestions(List<String> suggestions) {
        ChatItem item = new ChatItem(SUGGESTIONS);
        // The caller's list is stored by reference, so later changes to it show in this row.
        // Passing null replaces the empty default with null.
        item.suggestions = suggestions;
        return item;
    }

    public static ChatItem inputs(List<InputField> inputs) {
        ChatItem item = new ChatItem(INPUTS);
        // The same InputField objects are held, so views bound to them by the adapter are shared
        // with the caller's list.
        item.inputs = inputs;
        return item;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSuggestion() {
        return viewType == SUGGESTIONS;
    }

    public boolean isInput() {
        return viewType == INPUTS;
    }

    public boolean isUser() {
        return viewType == USER_TEXT;
    }

    /** No row of this chat is dropped when a newer card comes: every row stays in the history. */
    public boolean isPersistent() {
        return false;
    }

    public String getText() {
        return text;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public List<InputField> getInputs() {
        return inputs;
    }
}
