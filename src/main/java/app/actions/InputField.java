package app.actions;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * One field of a chat topic's form. For COMBO the default value is the comma-separated list of options; the chat
 * adapter binds the field to the view it shows, and the value is read back from that view.
 */
public class InputField {
    public enum InputType { TEXT, COMBO, CHECK }

    public final String key;
    public final String label;
    public final String defaultValue;
    public String currentValue;
    public final InputType type;
    public View view;

    public InputField(String key, String label, String defaultValue, String currentValue, InputType type) {
        this.key = key;
        this.label = label;
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;
        this.type = type;
    }

    /**
     * The copy has no view, so its getValue() returns currentValue until the adapter binds one.
     */
    public InputField copy() {
        return new InputField(key, label, defaultValue, currentValue, type);
    }

    public String getValue() {
        // CheckBox extends TextView, so it must be tested first. Otherwise a checkbox would yield
        // its label text rather than "true" or "false".
        if (view instanceof CheckBox) return Boolean.toString(((CheckBox) view).isChecked());
        // With nothing selected, String.valueOf gives the text "null".
        if (view instanceof Spinner) return String.valueOf(((Spinner) view).getSelectedItem());
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        return currentValue;
    }
}
