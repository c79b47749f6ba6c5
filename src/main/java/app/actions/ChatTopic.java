package app.actions;

import java.util.List;
import java.util.Map;

/**
 * One topic of the assistant chat: the label it is listed under, the title shown when it opens, the action that
 * handles its form, the form's fields and the topics offered next (id to label). A multi-step form keeps the field
 * it waits for and the values gathered so far in pendingField and pendingInputs.
 */
public class ChatTopic {
    private final String id;
    private final String label;
    private final String title;
    private final String action;
    private final boolean listed;
    private final List<InputField> inputs;
    /**
     * Keys are topic ids and values are the labels shown for them.
     */
    private final Map<String, String> nextTopics;

    /**
     * Public and mutable, unlike the other fields, because they change while a multi-step form is
     * being filled.
     */
    public InputField pendingField;
    public Map<String, String> pendingInputs;

    public ChatTopic(String id, String label, String title, String action, boolean listed, List<InputField> inputs, Map<String, String> nextTopics) {
        this.id = id;
        this.label = label;
        this.title = title;
        this.action = action;
        this.listed = listed;
        // The list is stored as given. The same InputField objects are shared with whoever built
        // the topic.
        this.inputs = inputs;
        this.nextTopics = nextTopics;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public boolean isListed() {
        return listed;
    }

    public List<InputField> getInputs() {
        return inputs;
    }

    public Map<String, String> getNextTopics() {
        return nextTopics;
    }
}
