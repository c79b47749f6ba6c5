/*
 * Feeds a RecyclerView with chat entries held in a caller-supplied list, choosing a layout and
 * holder from each entry's view type. addMessage trims the tail by dropping trailing user or
 * persistent entries before a new suggestion or input form is appended. onBindViewHolder sets each
 * bubble's pointer icon from the entry before it. Suggestion buttons and the input form's send
 * button hand their text to the QuizView listener to display, then post a task that passes the
 * value to the session. Every change to the list goes through a method that makes the matching
 * notify call, so the view stays in step.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.AppConfig;
import app.util2.AppConstants;
import app.util2.BitmapUtils;
import app.util2.ImageSharer;
import app.util2.MathSpeechConverter;
import app.util2.PathUtils;
import app.util2.QuizView;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * The caller's own list object is kept here, not a copy, so only changes made through this
     * adapter raise notify calls.
     */
    private List<ChatItem> items;
    private Context context;
    /**
     * Receives the text of tapped suggestions and submitted forms, and supplies the session and
     * the task queue used to deliver them.
     */
    QuizView listener;

    /**
     * Before a suggestion or input entry is added, trailing entries that are user messages or
     * marked persistent are removed, stopping at the first other entry. Index 0 is never removed
     * because the loop needs more than one item. Example: [agent, user, persistent] plus a
     * suggestion becomes [agent, suggestion].
     */
    public void addMessage(ChatItem message) {
        if ((message.isSuggestion() || message.isInput()) && getItemCount() > 1) {
            while (getItemCount() > 1) {
                ChatItem item = items.get(getItemCount() - 1);
                if (item.isUser() || item.isPersistent()) {
                    removeItem(getItemCount() - 1);
                } else
                    break;
            }
        }
        this.items.add(message);
        // Notifying after the add makes the new entry's index count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    public void clearMessages() {
        // The size is captured before clear() because the removed range must be reported with the
        // old count.
        int count = items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ChatAdapter(List<ChatItem> items, Context context, QuizView listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The entry's own view type picks the layout in onCreateViewHolder. A type outside the five
     * handled there leaves the holder null.
     */
    @Override
    public int getItemViewType(int position) {
        ChatItem item = items.get(position);
        return item.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder;
        ChatItem chatItem = items.get(position);
        int viewType = getItemViewType(position);
        // Each holder built by onCreateViewHolder subclasses MessageViewHolder, so the cast holds
        // for the five known types.
        viewHolder = (MessageViewHolder) holder;
        viewHolder.bind(chatItem);
        // A suggestion shows its pointer only past position 1, and only when it directly follows
        // an input form. An input form shows its pointer unless the entry before it is also an
        // input form, and always at position 0. Other entries keep whatever visibility their
        // layout or a previous bind left.
        if (chatItem.isSuggestion() && position > 1) {
            boolean isVisible = (position > 0) ? items.get((position - 1)).isInput() : false;
            viewHolder.setPointerVisible(isVisible);
        } else if (chatItem.isInput()) {
            boolean isVisible = (position > 0) ? !items.get((position - 1)).isInput() : true;
            viewHolder.setPointerVisible(isVisible);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ChatItem.AGENT_TEXT) {
            // agent text
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_agent_text_speech, parent, false);
            viewHolder = new TextViewHolder(view);
        } else if (viewType == ChatItem.AGENT_HTML) {
            // agent html
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_agent_html_speech, parent, false);
            viewHolder = new HtmlViewHolder(view);
        } else if (viewType == ChatItem.USER_TEXT) {
            // user text
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_user_text_speech, parent, false);
            viewHolder = new TextViewHolder(view);
        } else if (viewType == ChatItem.SUGGESTIONS) {
            // suggestions
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_sugesstion_speech, parent, false);
            viewHolder = new SuggestionViewHolder(view);
        } else if (viewType == ChatItem.INPUTS) {
            // input form
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.va_inputs_speech, parent, false);
            viewHolder = new InputViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Common base so onBindViewHolder can bind an entry and set its pointer without knowing the
     * concrete holder.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ChatItem item);

        public abstract void setPointerVisible(boolean visible);


    }

    /**
     * Used for both agent and user plain text; only the inflated layout differs.
     */
    public class TextViewHolder extends MessageViewHolder {
        public ImageView pointerIcon;
        public TextView messageBox;

        public TextViewHolder(View itemView) {
            super(itemView);

            messageBox = itemView.findViewById(R.id.message_box);
            pointerIcon = itemView.findViewById(R.id.pointer_icon);
        }

        @Override
        public void bind(ChatItem item) {
            messageBox.setText(item.getText());
        }

        @Override
        public void setPointerVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the icon's space, so the bubble does not shift.
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class HtmlViewHolder extends MessageViewHolder {
        public ImageView dropDownIcon;
        public WebView messageBox;
        public ImageView pointerIcon;
        /**
         * Raw HTML of the last bound entry. The menu handler reads it at click time, so a recycled
         * holder acts on the entry it currently shows.
         */
        String htmlContent = "";

        public HtmlViewHolder(View itemView) {
            super(itemView);


            messageBox = itemView.findViewById(R.id.message_box);
            dropDownIcon = itemView.findViewById(R.id.drop_down_icon);
            pointerIcon = itemView.findViewById(R.id.pointer_icon);

            // The base64 image embedded in the HTML is decoded only when a menu option is picked,
            // not at bind time.
            dropDownIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] options = new String[]{"Share", "Download"};

                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(MathSpeechConverter.extractBase64Image(htmlContent));

                            // Index 0, labelled Share, passes the bitmap with a file name built by
                            // replacePlaceholders. Any other index calls shareImage with no name.
                            if (which == 0){
                                ImageSharer.shareBitmapFile(context, bitmap, AppConfig.replacePlaceholders(AppConstants.SHARE_FILE_NAME));
                            }
                            else {
                                ImageSharer.shareImage(context, bitmap);
                            }
                        }
                    });

                    builder.show();
                }
            });

        }

        @Override
        public void bind(ChatItem item) {
            htmlContent = item.htmlContent;
            // The content is wrapped in a full HTML page with a fixed background colour. The menu
            // icon is GONE when no image is embedded, so the menu opens only for entries that
            // carry one.
            PathUtils.loadHtml(messageBox, String.format("<html><body style='background:#CFD8DC;'>%s</body></html>", htmlContent));
            dropDownIcon.setVisibility(MathSpeechConverter.hasEmbeddedImage(item.htmlContent) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class SuggestionViewHolder extends MessageViewHolder {
        public ImageView pointerIcon;
        public FlexboxLayout itemsContainer;
        public TextView titleBox;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            itemsContainer = itemView.findViewById(R.id.items_container);
            pointerIcon = itemView.findViewById(R.id.pointer_icon);
            titleBox = itemView.findViewById(R.id.title_box);

        }

        @Override
        public void bind(ChatItem item) {
            // Views from a previous bind are removed first because holders are recycled.
            itemsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            int count = 0;

            for (String value : item.getSuggestions()) {
                count++;
                Button button = (Button) inflater.inflate(R.layout.va_suggestion_button, itemsContainer, false);
                itemsContainer.addView(button);
                // Ids are count times 11: 11, 22, 33 for the first three buttons.
                button.setId(count * 10 + count);
                // Three spaces of padding on each side widen the label; the click handler trims
                // them off, so the session receives the bare value.
                button.setText("   " + value + "   ");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String value = ((Button) view).getText().toString().trim();
                        // The value appears at once as the user's message, while the session call
                        // runs later through the listener's postTask.
                        listener.showMessage(value);

                        Handler handler = new Handler();

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.getSession().onUserInput(value, true);
                            }
                        };

                        listener.postTask(myRunnable);
                    }
                });
            }

            // More than one suggestion gives the plural title, so zero or one gives the singular
            // title.
            titleBox.setText(count > 1 ? ChatLabels.PLURAL_TITLE : ChatLabels.SINGULAR_TITLE);
        }

        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public class InputViewHolder extends MessageViewHolder {
        public ImageView pointerIcon;
        public FlexboxLayout itemsContainer;
        public Button sendButton;


        public InputViewHolder(View itemView) {
            super(itemView);
            itemsContainer = itemView.findViewById(R.id.items_container);
            pointerIcon = itemView.findViewById(R.id.pointer_icon);
            sendButton = itemView.findViewById(R.id.send_button);

        }

        @Override
        public void bind(ChatItem item) {
            itemsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            int count = 0;
            // Per-bind copies of the fields, each linked to the widget created for it. The send
            // handler reads values from these copies.
            final List<InputField> fields = new ArrayList<>();
            for (InputField field : item.getInputs()) {
                count++;
                // Ids are count times 11 plus 3: 14, 25, 36 for the first three fields.
                int id = count * 10 + 3 + count;
                final InputField form = field.copy();

                View view = null;
                // A field whose type is not TEXT, COMBO or CHECK gets no widget but is still added
                // to fields.
                if (form.type.equals(InputField.InputType.TEXT)) {
                    view = (LinearLayout) inflater.inflate(R.layout.va_input_textbox, itemsContainer, false);
                    itemsContainer.addView(view);
                    view.setId(id);
                    ((TextView) view.findViewById(R.id.title)).setText(form.label);
                    EditText editText = (EditText) view.findViewById(R.id.input);
                    editText.setText(form.defaultValue);
                    form.view = editText;
                } else if (form.type.equals(InputField.InputType.COMBO)) {
                    view = (LinearLayout) inflater.inflate(R.layout.va_input_combobox, itemsContainer, false);
                    itemsContainer.addView(view);
                    view.setId(id);
                    ((TextView) view.findViewById(R.id.title)).setText(form.label);
                    Spinner spinner = view.findViewById(R.id.input);
                    // The comma-separated defaultValue supplies the options. The selection is the
                    // index of currentValue, falling back to 0 when currentValue is empty or the
                    // index is negative. Example: "red,green,blue" with currentValue "green"
                    // selects 1.
                    String[] options = form.defaultValue.split(",");
                    spinner.setAdapter(PathUtils.createSpinnerAdapter(context, options));
                    spinner.setSelection((form.currentValue.length() > 0 ? Math.max(PathUtils.indexOf(options, form.currentValue), 0) : 0));
                    form.view = spinner;
                } else if (form.type.equals(InputField.InputType.CHECK)) {
                    view = (LinearLayout) inflater.inflate(R.layout.va_input_checkbox, itemsContainer, false);
                    itemsContainer.addView(view);
                    view.setId(id);
                    ((TextView) view.findViewById(R.id.title)).setText(form.label);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.input);
                    // For a checkbox, defaultValue becomes the caption, not the checked state.
                    checkBox.setText(form.defaultValue);
                    form.view = checkBox;
                }

                fields.add(form);
            }

            // The listener is replaced on every bind, so it always submits this bind's fields.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Map<String, String> inputs = new HashMap<>();

                    String value = "";
                    for (InputField field : fields) {
                        // Builds one "label: value" line per field, joined by newlines, so two
                        // fields give "Name: Ann", a newline, then "Age: 9". Fields that share a
                        // key keep the later value in the map.
                        value = String.format("%s%s%s: %s", value, value.length() > 0 ? "\n" : "", field.label, field.getValue());
                        inputs.put(field.key, field.getValue());
                    }

                    // The summary is shown as the user's message before the session submit is
                    // posted.
                    listener.showMessage(value);

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.getSession().submitInputs(inputs);
                        }
                    };

                    listener.postTask(myRunnable);
                }
            });
        }

        @Override
        public void setPointerVisible(boolean visible) {
            pointerIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }


    }

}
