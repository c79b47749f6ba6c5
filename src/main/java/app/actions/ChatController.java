/*
 * Routes user text through a conversation made of topics. Typed text is matched to a topic by a
 * keyword classifier, and each topic shows its title, inputs and follow-up options through
 * QuizView. Form values go to ActionHandler, whose response decides the next screen. State lives
 * in currentTopic, in filteredTopics (the option labels on screen, mapped to topics) and in the
 * topic's pendingField and pendingInputs, which make the next typed text an answer. onUserInput is
 * the entry point, submitInputs and handleResponse carry one form round trip, and showStart
 * returns to the listed topics.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.core.util.Pair;

import app.classify.EnsembleClassifier;
import app.classify.KeywordExtractor;
import app.license.ui.ActivationKeyRequest;
import app.license.ui.CommandRunner;
import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.QuizView;
import app.util2.ResponseListener;
import app.util2.SelectionListener;

import com.qualera.db.UserProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatController {
    QuizView view;
    /**
     * Every topic by id, including unlisted and hidden ones, so lookups by id or action still
     * reach them.
     */
    Map<String, ChatTopic> topicsByKey;
    /**
     * Listed topics that were not hidden when the controller was built; these form the start menu.
     */
    List<ChatTopic> listTopics;
    ChatTopic currentTopic = null;
    /**
     * Maps each on-screen option label to its topic; onUserInput looks up tapped text here.
     */
    Map<String, ChatTopic> filteredTopics;
    EnsembleClassifier classifier;
    /**
     * Passed to ActionHandler.extractFormFields to pull form values out of free text.
     */
    EnsembleClassifier entityModel;
    String welcomeText = "";
    String lostText = "";
    /**
     * Topic ids checked by isHidden. An id may sit in more than one list, and each list's rule is
     * tested in order.
     */
    String[] lockedTopicIds = {"k8d8lkoa0g", "nz3h8nhast", "s1cnlsyiy4", "9slb9otvdt", "djj7i54j4o", "rmf51232t2", "yem8q7sfdu"};
    String[] premiumTopicIds = {"93fiw9glqp", "00logehi33", "h42r708vh5"};
    String[] trialTopicIds = {"zfguhg6tvx"};
    String[] betaTopicIds = {"yem8q7sfdu"};
    /**
     * Passed to dispatchAction. It is set before submits started from an activation key or a fully
     * extracted form, and cleared at the start of every handleResponse.
     */
    boolean keyActivation = false;
    boolean busy;

    /**
     * Each string becomes its own status line, flagged as an error when isErrorText says so.
     */
    private void addSuggestions(List<String> suggestions) {
        for (String suggestion : suggestions)
            this.view.showStatus(suggestion, PathUtils.isErrorText(suggestion));
    }

    private ChatTopic matchTopic(String userInput) {
        return matchTopics(userInput, null);
    }

    /**
     * Takes the classifier's top four keywords and skips any scoring below 0.5, any that is not a
     * known topic id and any hidden topic. It expects at least four entries. The first survivor is
     * returned; later survivors go into others when it is non-null. Example: A 0.9, B 0.4, C 0.7
     * returns A, with others [C].
     */
    private ChatTopic matchTopics(String userInput, List<ChatTopic> others) {
        List<Pair<String, Double>> similarString = KeywordExtractor.topKeywords(classifier, userInput, 4);
        List<ChatTopic> matchedTopics = new ArrayList<>();

        for (int k = 0; k < 4; k++) {
            Pair<String, Double> p = similarString.get(k);
            if (p.second < .5) continue;

            if (!topicsByKey.containsKey(p.first))
                continue;

            ChatTopic topic = topicsByKey.get(p.first);
            if (!isHidden(topic)) {
                if (others != null && matchedTopics.size() > 0)
                    others.add(topic);
                matchedTopics.add(topic);
            }
        }

        return matchedTopics.size() > 0 ? matchedTopics.get(0) : null;
    }

    /**
     * Each rule hides a topic when its id is in a list and a condition holds. Locked ids hide when
     * activated or outside the default country. Premium ids hide unless isUtme is set. Trial ids
     * hide without a content file. Beta ids hide when sales-point pay is off or outside the
     * default country.
     */
    private boolean isHidden(ChatTopic topic) {
        if ((AppConfig.isActivatedFlag() || !UserProfile.getInstance().isDefaultCountry()) && PathUtils.contains(lockedTopicIds, topic.getId()))
            return true;

        else if (!AppConfig.isUtme() && PathUtils.contains(premiumTopicIds, topic.getId()))
            return true;

        else if (!AppConfig.hasContentFile && PathUtils.contains(trialTopicIds, topic.getId()))
            return true;

        else if ((!AppConfig.allowSalesPointPay || !UserProfile.getInstance().isDefaultCountry()) && PathUtils.contains(betaTopicIds, topic.getId()))
            return true;

        return false;
    }

    private void showTopic(ChatTopic topic, List<String> commands, List<ChatTopic> others) {
        // With no topic, the lost text is shown and the current options are offered again, with
        // the home command added when a topic was already active.
        if (topic == null) {
            List<String> options = ListUtils.toList(filteredTopics.keySet());
            if (!options.contains(ChatLabels.HOME_COMMAND) && currentTopic != null)
                options.add(ChatLabels.HOME_COMMAND);

            view.showStatus(lostText, false);
            view.showImages(options);
            view.reset();
            return;
        }

        // The next topics become the new options, keyed by label. Other classifier matches are
        // added unless already present as a value.
        this.filteredTopics = buildTopicMap(topic.getNextTopics());
        if (others != null) {
            for(ChatTopic other : others){
                if (filteredTopics.containsValue(other))
                    continue;
                filteredTopics.put(other.getLabel(), other);
            }
        }

        // When commands is passed, options is that same list, so the caller's list also gets the
        // labels appended.
        List<String> options = commands == null ? new ArrayList<String>() : commands;
        options.addAll(filteredTopics.keySet());


        view.showStatus(topic.getTitle(), false);

        // Inputs are shown as a form when there are several, or one COMBO. A lone TEXT input is
        // left for the user to type, and isSingleTextInput then routes it to submitInputs.
        if (topic.getInputs().size() > 1 || topic.getInputs().size() == 1 && topic.getInputs().get(0).type.equals(InputField.InputType.COMBO))
            view.showResults(topic.getInputs());

        view.showImages(options);

        // Late option lists are shown only while the current topic has the same action, so a slow
        // reply cannot overwrite a newer screen.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String action, List<String> responses) {
                if (currentTopic != null && action.equals(currentTopic.getAction()))
                    view.showFiles(responses);
            }
        };

        view.showFiles(ActionHandler.listOptions(topic.getAction(), listener));
        // currentTopic is set after listOptions, so a callback fired synchronously inside
        // listOptions is checked against the previous topic.
        currentTopic = topic;

        ActionHandler.handleFeedback(topic.getAction(), view.getContext());
    }

    private boolean isMenuCommand(String text) {
        return text.equals(ChatLabels.MENU_COMMAND);
    }

    private boolean isHomeCommand(String text) {
        return text.equals(ChatLabels.HOME_COMMAND);
    }

    /**
     * Branches on the response: a next input page (hasTopic), a result (error or notice), or
     * neither, where keepInput chooses between the start menu and showing the current topic again.
     * isNotice stays false, so a status is flagged as an error only for reset responses whose text
     * isErrorText accepts.
     */
    private void handleResponse(Map<String, String> allInputs, Map<String, String> presentInputs, ChatResponse response) {

        boolean isNotice = false;
        keyActivation = false;

        addSuggestions(response.getInputs());
        List<String> commands = new ArrayList<>();

        // On a next page, the response's extras join the inputs carried forward. Storing the
        // requested field and these inputs makes canSubmit true, so the next typed text fills that
        // field and the whole map is submitted.
        if (response.hasTopic()) {
            //navigate to next input page
            for (String key : response.getExtras().keySet())
                presentInputs.put(key, response.getExtras().get(key));

            currentTopic.pendingField = response.getTopic();
            currentTopic.pendingInputs = presentInputs;
            commands.add(ChatLabels.HOME_COMMAND);

            view.showStatus(response.getText(), response.isReset() ? PathUtils.isErrorText(response.getText()) : isNotice);
            view.showImages(commands);
            view.showFiles(response.getSuggestions());
            return;
        } else if (response.hasResult()) {
            // on error, a single input that matches a topic is treated as a new query

            String userIp = allInputs.values().iterator().next();

            // allInputs must be non-empty here. When an error comes back for a single value of at
            // least two characters that itself matches a topic, the value is re-run as a fresh
            // query with the current topic cleared.
            if (response.isError() && allInputs.size() == 1 && userIp.length() > 1 && matchTopic(userIp) != null) {
                currentTopic = null;
                onUserInput(userIp, false);
                return;
            }

            commands.add(ChatLabels.HOME_COMMAND);
            // Without keepInput, the result screen offers home, plus the menu command when confirm
            // is set. With keepInput, the current topic is shown again under the status.
            if (!response.isKeepInput()) {
                if (response.isConfirm())
                    commands.add(ChatLabels.MENU_COMMAND);
                view.showStatus(response.getText(), response.isReset() ? PathUtils.isErrorText(response.getText()) : isNotice);
                view.showImages(commands);
            } else {
                view.showStatus(response.getText(), response.isReset());
                showTopic(currentTopic, commands, null);
            }
        } else if (!response.isKeepInput()) {
            view.showStatus(response.getText(), response.isReset() ? PathUtils.isErrorText(response.getText()) : isNotice);
            showStart(ChatLabels.START_LABEL);
        } else {
            commands.add(ChatLabels.HOME_COMMAND);
            view.showStatus(response.getText(), response.isReset());
            showTopic(currentTopic, commands, null);
        }

        // The restart dialog cannot be dismissed, and its only button ends the process with
        // System.exit(0).
        if (response.isRestart()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(ChatLabels.RESTART_MESSAGE);
            builder.setTitle("Restart Application");
            builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(0);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        if (response.isFinished()) {
        }
    }

    /**
     * labels supplies "welcome" and "lost"; models supplies "classifier" and "entity". Hidden
     * status for the start menu is fixed here, while matching checks isHidden again each time.
     */
    public ChatController(List<ChatTopic> topics, Map<String, String> labels, QuizView view, Map<String, String> models) {
        welcomeText = labels.get("welcome");
        lostText = labels.get("lost");

        classifier = new EnsembleClassifier(models.get("classifier"));
        entityModel = new EnsembleClassifier(models.get("entity"));
        this.topicsByKey = new LinkedHashMap<>();
        listTopics = new ArrayList<>();

        for (ChatTopic topic : topics) {
            topicsByKey.put(topic.getId(), topic);
            if (!topic.isListed() || isHidden(topic))
                continue;
            this.listTopics.add(topic);
        }

        this.filteredTopics = new LinkedHashMap<>();
        this.view = view;
    }

    /**
     * Only the id map is emptied; listTopics, filteredTopics and currentTopic keep their contents.
     */
    public void clearTopics() {
        topicsByKey.clear();
    }

    /**
     * A linear scan that matches on the action, not the id, and returns the first match or null.
     */
    public ChatTopic findTopicByKey(String key) {
        for (ChatTopic topic : topicsByKey.values()) {
            if (topic.getAction().equals(key)) {
                return topic;
            }
        }

        return null;
    }

    /**
     * True only mid-form: the topic has inputs, and handleResponse has stored a pending field and
     * its inputs.
     */
    public boolean canSubmit(ChatTopic topic) {
        return topic != null && topic.getInputs().size() > 0 && topic.pendingField != null && topic.pendingInputs != null;
    }

    public boolean isSingleTextInput(ChatTopic topic) {
        return topic != null && topic.getInputs().size() == 1 && (topic.getInputs().get(0).type.equals(InputField.InputType.TEXT) || topic.getInputs().get(0).type.equals(InputField.InputType.COMBO));
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Keys of results are topic ids and values become option labels. Unknown ids are dropped,
     * insertion order is kept, and two ids with the same label keep the later one.
     */
    public Map<String, ChatTopic> buildTopicMap(Map<String, String> results) {

        Map<String, ChatTopic> topics = new LinkedHashMap<>();
        for (String key : results.keySet()) {

            if (!this.topicsByKey.containsKey(key))
                continue;

            this.topicsByKey.get(key).getLabel();
            topics.put(results.get(key), this.topicsByKey.get(key));
        }

        return topics;
    }

    public void submitInputs(Map<String, String> inputs) {
        // A copy of only this step's values, kept apart from the merged map for the error re-query
        // check in handleResponse.
        final Map<String, String> allInputs = new LinkedHashMap<String, String>(inputs);

        // Mid-form, this step's values are merged into the pending map, which becomes the
        // submitted set. Pending state is then cleared, so handleResponse starts the next page
        // fresh.
        if (canSubmit(currentTopic)) {
            for (String key : inputs.keySet())
                currentTopic.pendingInputs.put(key, inputs.get(key));

            inputs = currentTopic.pendingInputs;
            currentTopic.pendingInputs = null;
            currentTopic.pendingField = null;
        }

        final Map<String, String> presentInputs = inputs;

        SelectionListener listener = new SelectionListener() {
            @Override
            public void onSelected(ChatResponse response) {
                handleResponse(allInputs, presentInputs, response);
            }
        };

        // An incomplete response is handled now. A complete one only shows its text, and
        // handleResponse runs later only if ActionHandler calls the listener.
        ChatResponse response = ActionHandler.dispatchAction(view.getContext(), currentTopic.getAction(), inputs, keyActivation, listener);
        if (!response.isComplete())
            handleResponse(allInputs, inputs, response);
        else
            view.showStatus(response.getText(), false);
    }

    /**
     * Checks run in order: the menu command (only with a current topic), home, a tapped option
     * label, an answer to a pending field, the single input of the current topic, then classifier
     * matching. While a form is pending, typed text is taken as the answer unless it is a command
     * or a tapped option.
     */
    public void onUserInput(String userIp, boolean suggested) {

        if (isMenuCommand(userIp) && currentTopic != null) {
            List<String> commands = new ArrayList<>();
            commands.add(ChatLabels.HOME_COMMAND);
            showTopic(currentTopic, commands, null);
        } else if (isHomeCommand(userIp)) {
            showStart(ChatLabels.START_LABEL);
        } else if (suggested && filteredTopics.containsKey(userIp))
            showTopic(filteredTopics.get(userIp), null, null);

        else if (canSubmit(currentTopic)) {
            Map<String, String> inputs = new LinkedHashMap<>();
            inputs.put(currentTopic.pendingField.key, userIp);
            submitInputs(inputs);
        } else if (isSingleTextInput(currentTopic)) {
            Map<String, String> inputs = new LinkedHashMap<>();
            inputs.put(currentTopic.getInputs().get(0).key, userIp);
            submitInputs(inputs);
        }

        else {
            // others collects lower-ranked matches to offer alongside the chosen topic.
            List<ChatTopic>   others = new ArrayList<>();
            ChatTopic topic = matchTopics(userIp, others);

            ChatTopic specialTopic;
            // With no match, text whose uppercase form passes isActivationKey is submitted as the
            // key to the topic whose action is activation_key.
            if (topic == null && CommandRunner.isActivationKey(userIp.toUpperCase())) {
                specialTopic = findTopicByKey("activation_key");
                Map<String, String> inputs = new LinkedHashMap<>();
                inputs.put(ChatLabels.ACTIVATION_KEY_PARAM, userIp.toUpperCase());
                currentTopic = specialTopic;
                keyActivation = true;
                submitInputs(inputs);
            } else if (topic == null && ActivationKeyRequest.isActivationPin(userIp.toUpperCase())) {
                specialTopic = findTopicByKey("activation_pin");
                showTopic(specialTopic, null, null);
            } else if (topic == null) {
                // Otherwise subject info is tried. A null result falls through to showTopic with
                // no topic, which shows the lost text.
                ChatResponse responses = ActionHandler.loadSubjectInfo(userIp);
                if (responses != null) {
                    if (responses.getInputs().size() > 0)
                        addSuggestions(responses.getInputs());
                    if (responses.getText().length() > 0)
                        view.showStatus(responses.getText(), true);
                } else
                    showTopic(topic, null, null);
            } else {
                // When extraction yields exactly as many values as the topic has inputs, the form
                // is submitted at once; otherwise the topic is shown so the user can fill it in.
                Map<String, String> inputs = ActionHandler.extractFormFields(topic.getAction(), userIp, entityModel);

                if (topic.getInputs().size() > 0 && topic.getInputs().size() == inputs.size()) {
                    currentTopic = topic;
                    keyActivation = true;
                    submitInputs(inputs);
                } else
                    showTopic(topic, null, others);
            }
        }
    }


    /**
     * Pending form state is cleared too, so returning to this topic later starts with an empty
     * form.
     */
    public void resetTopic() {
        filteredTopics.clear();
        if (currentTopic != null) {
            currentTopic.pendingField = null;
            currentTopic.pendingInputs = null;
        }
        currentTopic = null;
    }

    /**
     * filteredTopics is rebuilt from listTopics so every start-menu label can be tapped. An empty
     * status falls back to the welcome text.
     */
    public void showStart(String statusText) {
        resetTopic();

        List<String> options = new ArrayList<>();
        this.filteredTopics = new LinkedHashMap<>();

        for (int j = 0; j < listTopics.size(); j++) {
            options.add(listTopics.get(j).getLabel());
            filteredTopics.put(listTopics.get(j).getLabel(), listTopics.get(j));
        }

        statusText = statusText.length() == 0 ? welcomeText : statusText;
        view.showStatus(statusText, false);
        view.showImages(options);
        view.reset();
    }
}
