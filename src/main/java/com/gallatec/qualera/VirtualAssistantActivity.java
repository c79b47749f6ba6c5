package com.gallatec.qualera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.actions.ChatAdapter;
import app.actions.ChatController;
import app.actions.ChatItem;
import app.actions.ChatTopic;
import app.actions.InputField;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.QuizView;

/**
 * The rule-based assistant chat (home screen "virtual_agent"). Its topics and labels come from AppConfig.vadFile,
 * the topic classifier and the form-value (entity) model from app/va_classifier.txt and app/va_entity.txt.
 */
public class VirtualAssistantActivity extends BaseActivity implements QuizView {
    /**
     * This same list is handed to the adapter. Messages are added only through add(), on the UI
     * thread.
     */
    private final List<ChatItem> items = new ArrayList<>();
    /**
     * A main-looper handler: posted tasks run on the UI thread in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatAdapter adapter;
    private RecyclerView chatList;
    private EditText entry;
    private ChatController session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_assistant);

        chatList = findViewById(R.id.chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(items, this, this);
        chatList.setAdapter(adapter);

        entry = findViewById(R.id.chat_entry);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            final String text = entry.getText().toString().trim();
            // Empty or all-space input sends nothing.
            if (text.length() == 0) return;
            entry.setText("");
            // The user's text is shown first. The session gets it in a later main-thread message,
            // so any reply appears below it.
            showMessage(text);
            postTask(() -> session.onUserInput(text, false));
        });

        // The file must hold a "labels" object of string values and a "topics" array; without
        // either, onCreate throws.
        JsonObject data = new Gson().fromJson(AssetUtils.readAssetTextDefault(AppConfig.vadFile), JsonObject.class);
        // LinkedHashMap keeps the file's order.
        Map<String, String> labels = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("labels").entrySet())
            labels.put(e.getKey(), e.getValue().getAsString());
        Map<String, String> models = new LinkedHashMap<>();
        // The controller receives both models under the keys "classifier" and "entity".
        models.put("classifier", AssetUtils.readAssetTextDefault("app/va_classifier.txt"));
        models.put("entity", AssetUtils.readAssetTextDefault("app/va_entity.txt"));

        session = new ChatController(readTopics(data), labels, this, models);
        session.showStart("");
    }

    /**
     * Every topic needs id, label, title, action, listed, inputs and next. In an input, only
     * "default" and "value" may be absent, and they become "". The "type" must match an
     * InputField.InputType constant exactly, or valueOf throws IllegalArgumentException.
     */
    private static List<ChatTopic> readTopics(JsonObject data) {
        List<ChatTopic> topics = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("topics")) {
            JsonObject t = element.getAsJsonObject();
            List<InputField> inputs = new ArrayList<>();
            for (JsonElement f : t.getAsJsonArray("inputs")) {
                JsonObject field = f.getAsJsonObject();
                inputs.add(new InputField(field.get("key").getAsString(), field.get("label").getAsString(),
                        field.has("default") ? field.get("default").getAsString() : "",
                        field.has("value") ? field.get("value").getAsString() : "",
                        InputField.InputType.valueOf(field.get("type").getAsString())));
            }
            Map<String, String> next = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("next").entrySet())
                next.put(e.getKey(), e.getValue().getAsString());
            topics.add(new ChatTopic(t.get("id").getAsString(), t.get("label").getAsString(), t.get("title").getAsString(),
                    t.get("action").getAsString(), t.get("listed").getAsBoolean(), inputs, next));
        }
        return topics;
    }

    /**
     * Posted to the UI thread so callers on any thread can add items. The list then scrolls to the
     * newest one.
     */
    private void add(final ChatItem item) {
        runOnUiThread(() -> {
            adapter.addMessage(item);
            chatList.scrollToPosition(adapter.getItemCount() - 1);
        });
    }

    /** The user's own text. */
    @Override
    public void showMessage(String msg) {
        add(ChatItem.userText(msg));
    }

    /** The assistant's text; HTML (workings) when critical. */
    @Override
    public void showStatus(String msg, boolean critical) {
        // An empty or null reply adds no bubble.
        if (msg == null || msg.length() == 0) return;
        add(ChatItem.agentText(msg, critical));
    }

    /** Commands and topics to pick from. */
    @Override
    public void showImages(List<String> images) {
        if (images == null || images.isEmpty()) return;
        // The list is copied, so later changes by the caller do not alter a shown item.
        add(ChatItem.suggestions(new ArrayList<>(images)));
    }

    /** Values to pick for the field the topic waits for. */
    @Override
    public void showFiles(List<String> files) {
        // Field values are shown the same way as suggestions.
        showImages(files);
    }

    @Override
    public void showResults(List<InputField> fields) {
        add(ChatItem.inputs(fields));
    }

    @Override
    public void reset() {
        // Runs on the UI thread because callers may be on other threads.
        runOnUiThread(() -> entry.setText(""));
    }

    @Override
    public ChatController getSession() {
        return session;
    }

    @Override
    public void postTask(Runnable task) {
        // The task always runs later on the main thread, never inline.
        handler.post(task);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getScreenName() {
        return "virtual_assistant";
    }
}
