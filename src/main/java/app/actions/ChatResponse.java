/*
 * Holds one reply from an action: status text, flags that ChatController reads to pick the next
 * screen, a next InputField when more input is needed, extra values to carry forward, and lists of
 * suggestions and status lines.
 */
package app.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatResponse {
    boolean error = false;
    boolean notice = false;
    boolean confirm = false;
    boolean keepInput = false;
    boolean enabled = true;
    boolean restart = false;
    boolean pending = false;
    boolean reset = false;
    boolean shown = false;
    boolean complete = false;
    boolean finished = false;
    String text = "";
    Map<String, String> extras = new HashMap<>();
    InputField topic = null;
    List<String> suggestions = new ArrayList<>();
    /**
     * ChatController shows each entry as a separate status line, while suggestions become the file
     * list.
     */
    List<String> inputs = new ArrayList<>();

    public ChatResponse(String message) {
        this.text = message;
    }

    public boolean isRestart() {
        return restart;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    /**
     * A non-null topic means another input page, and in handleResponse it takes precedence over
     * every other branch.
     */
    public boolean hasTopic() {
        return topic != null;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Either an error or a notice counts as a result.
     */
    public boolean hasResult() {
        return error || notice;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InputField getTopic() {
        return topic;
    }

    public void setTopic(InputField topic) {
        this.topic = topic;
    }


    public List<String> getInputs() {
        return inputs;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * submitInputs only shows the text of a complete response and does not call handleResponse for
     * it.
     */
    public boolean isComplete() {
        return complete;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setKeepInput(boolean keepInput) {
        this.keepInput = keepInput;
    }

    public boolean isKeepInput() {
        return keepInput;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }
}
