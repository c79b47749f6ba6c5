/*
 * Builds a form in code: a ScrollView wraps a vertical container, and each add call places one
 * view into the current horizontal row. Each row has a width budget of 1. A view with a positive
 * weight takes that fraction of the row and opens a new row when the fraction no longer fits,
 * while a view with weight 0 or less keeps its own width and never wraps. Every placed view is
 * stored under a string key, and getValues later reads back input state by those keys. The style
 * fields are read when a view is created, so setters affect only views added after them.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormBuilder {
    /**
     * Maps each key to its placed view. A repeated key replaces the mapping, so the earlier view
     * stays on screen but drops out of getViews and getValues.
     */
    private Map<String, View> views;
    private Context context;
    /**
     * Set by init to 4 dp in pixels; row and item margins are multiples of its integer part.
     */
    private float margin = 0;
    private float textSize = 16f;
    /**
     * container is the vertical column inside the ScrollView; currentRow is the row new views go
     * into until newRow replaces it.
     */
    private LinearLayout container, currentRow;
    private int itemHeight = 0;
    private View rootView;
    private int focusColor = Color.GREEN, unfocusColor = Color.DKGRAY;
    private int textColor = Color.BLACK, errorColor = Color.RED;
    /**
     * remainingWeight is the unused share of currentRow, reset to 1 by newRow and reduced by each
     * positive weight.
     */
    private float remainingWeight, screenWidth;

    public FormBuilder(Context context) {
        this.context = context;
        init();
    }

    /**
     * Picks the smallest free numeric suffix for the view's class, so the first two TextViews get
     * keys ending in _0 and _1. It checks only keys already in the map, so two calls before a put
     * return the same key.
     */
    private String generateKey(View view) {
        String prefix = view.getClass().getCanonicalName() + "_";
        int j = 0;
        while (views.containsKey(prefix + j)) {
            j++;
        }
        return prefix + j;
    }

    /**
     * Appends an empty row to the container and makes it current. The weight sum of 100 matches
     * addToRow, which multiplies each fractional weight by 100. At density 2, margin is 8, giving
     * 32 px side margins and a 16 px top margin.
     */
    private LinearLayout newRow() {
        LinearLayout lineLayout = new LinearLayout(getContext());
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setWeightSum(100);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.leftMargin = 4 * (int) margin;
        lineParams.rightMargin = 4 * (int) margin;
        lineParams.topMargin = 2 * (int) margin;
        container.addView(lineLayout, lineParams);
        lineLayout.setLayoutParams(lineParams);
        currentRow = lineLayout;
        // A full row's budget; the weights passed to addToRow are fractions of it.
        remainingWeight = 1;
        return lineLayout;
    }

    /**
     * Runs from the constructor before any add call, because newRow and addToRow need container
     * and currentRow to exist. The ScrollView's bottom padding is 14 dp in pixels, for example 28
     * px at density 2.
     */
    private void init() {
        margin = 4 * Resources.getSystem().getDisplayMetrics().density;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        views = new HashMap<>();
        container = new LinearLayout(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setPadding(0, 0, 0, (int) (14 * Resources.getSystem().getDisplayMetrics().density));
        scrollView.addView(container, params);
        rootView = scrollView;

        // Creates the first row here, so addToRow always has a current row.
        newRow();
    }

    /**
     * Same as addToRow with a generated key; the returned key is the one getValues uses for this
     * view.
     */
    public String addView(View view, float weight, boolean newRow) {
        return addToRow(view, weight, newRow, generateKey(view));
    }

    /**
     * Places the view and registers it under the returned key; a null or empty k is replaced by a
     * generated one.
     */
    public String addToRow(View view, float weight, boolean newRow, String k) {
        String key = (k != null && k.length() > 0) ? k : generateKey(view);
        // Opens a new row only when the current one already has children, so asking for a new row
        // on the first view, or twice in succession, never leaves an empty row.
        if (newRow && currentRow.getChildCount() > 0) {
            newRow();
        }
        if (weight > 0) {
            // Wraps when the fraction does not fit. After 0.5 and 0.3, remainingWeight is 0.2, so
            // a 0.3 view goes to a fresh row while a 0.2 view still fits.
            if (weight > remainingWeight + 1e-4f) {
                newRow();
            }
            currentRow.addView(view);
            // Adding the view to the row first gives it LinearLayout params, which is why the cast
            // holds when the params are read back here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Width 0 lets the weight alone set the size: weight 0.25 becomes 25 of the row's 100,
            // a quarter of the row's space.
            lp.width = 0;
            lp.weight = weight * 100;
            lp.leftMargin = (int) margin;
            lp.rightMargin = (int) margin;
            view.setLayoutParams(lp);
            // Floating subtraction means, for example, 0.7 + 0.3 may leave a tiny residue, which
            // the tolerance in the comparison above absorbs.
            remainingWeight -= weight;
        } else {
            // A non-positive weight keeps the width the caller set (80 px in the helpers below)
            // and uses none of remainingWeight, so it never forces a wrap.
            currentRow.addView(view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = (int) margin;
            lp.rightMargin = (int) margin;
            view.setLayoutParams(lp);
        }
        views.put(key, view);
        return key;
    }

    /**
     * Returns the view, not its key; with a null or empty k, the generated key can only be found
     * through getViews.
     */
    public LineTextView addLineText(float weight, String text,
                                    boolean newRow, String k) {
        LineTextView view = new LineTextView(getContext());
        view.setTextSize(textSize);
        view.setText(text);
        view.setTextColor(textColor);
        // The 80 px width is kept only when weight is 0 or less, because addToRow sets it to 0
        // otherwise.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addToRow(view, weight, newRow, k);
        return view;
    }

    public TextView addTextView(float weight, String text,
                                boolean newRow, String k) {
        TextView view = new TextView(getContext());
        view.setTextSize(textSize);
        view.setText(text);
        view.setTextColor(textColor);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addToRow(view, weight, newRow, k);
        return view;
    }

    public CheckBox addCheckBox(String hint, float weight, int height, boolean value,
                                boolean newRow, String k) {
        CheckBox view = new CheckBox(getContext());
        view.setTextSize(textSize);
        view.setText(hint);
        view.setChecked(value);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addToRow(view, weight, newRow, k);
        return view;
    }

    public WrappedInputBox addAutoComplete(String hint, List<String> texts, float weight, int height,
                                           String value, boolean newRow, String k) {
        return addAutoCompleteWatched(hint, texts, weight, height, value, newRow, k, null);
    }

    public WrappedInputBox addAutoCompleteWatched(String hint, List<String> texts, float weight, int height,
                                                  String value, boolean newRow, String k, TextWatcher watcher) {
        // This local container shadows the form's container field and is the wrapper that goes
        // into the row; its height is the height argument in pixels.
        WrappedInputBox container = new WrappedInputBox(getContext());
        container.setFocusColor(focusColor);
        container.setUnfocusColor(unfocusColor);
        container.setErrorColor(errorColor);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                100,
                height));
        AutoCompleteTextView field = new AutoCompleteTextView(getContext());
        field.setTextSize(textSize);
        field.setText(value);
        field.setBackground(null);
        field.setTextColor(textColor);
        // Threshold 1 shows suggestions from the first typed character.
        field.setThreshold(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line, texts);
        field.setAdapter(adapter);
        field.setSingleLine(true);
        if (null != watcher) {
            field.addTextChangedListener(watcher);
        }
        // The hint is set on the wrapper, not on the field.
        container.setText(hint);
        container.setTextSize(textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        field.setLayoutParams(params);
        // getValues reads child 0 of a WrappedInputBox, and AutoCompleteTextView extends EditText,
        // so the typed text is reported when this field is that first child.
        container.addView(field, params);
        addToRow(container, weight, newRow, k);
        return container;
    }

    /**
     * Uses the same wrapper layout as addAutoCompleteWatched but with a plain EditText; watcher
     * may be null.
     */
    public WrappedInputBox addEditText(String hint, float weight, int height, String value,
                                       boolean newRow, String k, TextWatcher watcher) {
        WrappedInputBox container = new WrappedInputBox(getContext());
        container.setFocusColor(focusColor);
        container.setUnfocusColor(unfocusColor);
        container.setErrorColor(errorColor);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                100,
                height));
        EditText field = new EditText(getContext());
        field.setTextSize(textSize);
        field.setText(value);
        field.setBackground(null);
        field.setTextColor(textColor);
        field.setMaxLines(1);
        if (null != watcher) {
            field.addTextChangedListener(watcher);
        }
        container.setText(hint);
        container.setTextSize(textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        field.setLayoutParams(params);
        container.addView(field, params);
        addToRow(container, weight, newRow, k);
        return container;
    }

    public WrappedInputBox addSpinner(String hint, float weight, int height, List<String> items, String value,
                                      boolean newRow, String k) {
        return addSpinnerWatched(hint, weight, height, items, value, newRow, k, null);
    }

    /**
     * Builds a Spinner over items inside a wrapper; getValues reports the toString of its selected
     * item.
     */
    public WrappedInputBox addSpinnerWatched(String hint, float weight, int height, List<String> items, String value,
                                             boolean newRow, String k, AdapterView.OnItemSelectedListener itemSelectListener) {
        WrappedInputBox container = new WrappedInputBox(getContext());
        container.setFocusColor(focusColor);
        container.setUnfocusColor(unfocusColor);
        container.setErrorColor(errorColor);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                100,
                height));
        Spinner spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);
        // An empty or null value keeps the adapter's default selection. Otherwise the first item
        // equal to value is selected without animation.
        if (value != null && value.length() > 0) {
            spinner.setSelection(adapter.getPosition(value), false);
        }
        container.setText(hint);
        container.setTextSize(textSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                80,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spinner.setLayoutParams(params);
        container.addView(spinner, params);
        addToRow(container, weight, newRow, k);
        if (null != itemSelectListener) {
            spinner.setOnItemSelectedListener(itemSelectListener);
        }
        return container;
    }

    public WrappedInputBox addSpinnerArray(String hint, float weight, int height, String[] values, String value,
                                           boolean newRow, String key) {
        return addSpinnerArrayWatched(hint, weight, height, values, value, newRow, key, null);
    }

    /**
     * Copies values into a list for addSpinnerWatched; a null array throws NullPointerException in
     * the loop.
     */
    public WrappedInputBox addSpinnerArrayWatched(String hint, float weight, int height, String[] values, String value,
                                                  boolean newRow, String key, AdapterView.OnItemSelectedListener itemSelectListener) {
        List<String> items = new ArrayList<>();
        for (String e : values) {
            items.add(e);
        }
        return addSpinnerWatched(hint, weight, height, items, value, newRow, key, itemSelectListener);
    }

    /**
     * Shows value as read-only text. A TextView is neither an EditText, a Spinner nor a CheckBox,
     * so getValues leaves labels out. Unlike the input wrappers, this one gets no error colour.
     */
    public WrappedInputBox addLabel(String hint, float weight, int height, String value,
                                    boolean newRow, String k) {
        WrappedInputBox container = new WrappedInputBox(getContext());
        container.setFocusColor(focusColor);
        container.setUnfocusColor(unfocusColor);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                100,
                height));
        TextView label = new TextView(getContext());
        label.setTextSize(textSize);
        label.setText(value);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(textColor);
        container.setText(hint);
        container.setTextSize(textSize);
        // The label is half the wrapper height, for example 60 px inside a 120 px box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                80,
                height / 2);
        label.setLayoutParams(params);
        container.setAddFeedback(false);
        container.addView(label, params);
        addToRow(container, weight, newRow, k);
        return container;
    }

    /**
     * Returns the ScrollView built in init, which holds every row.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Builds a fresh map on each call, with the same keys as views. Wrappers are unwrapped to
     * their first child. An EditText (including AutoCompleteTextView) gives its text, a Spinner
     * the toString of its selected item, and a CheckBox "true" or "false"; any other view is
     * skipped. Iteration follows HashMap order, so placement order is not kept.
     */
    public Map<String, String> getValues() {
        Map<String, String> values = new HashMap<>();
        for (String key : views.keySet()) {
            View v = views.get(key);
            if (v instanceof WrappedInputBox
                    && ((WrappedInputBox) v).getChildCount() > 0) {
                v = ((WrappedInputBox) v).getChildAt(0);
            }
            String value = null;
            if (v instanceof EditText) {
                value = ((EditText) v).getText().toString();
            } else if (v instanceof Spinner) {
                value = ((Spinner) v).getSelectedItem().toString();
            } else if (v instanceof CheckBox) {
                value = String.valueOf(((CheckBox) v).isChecked());
            } else {
                continue;
            }
            values.put(key, value);
        }
        return values;
    }

    /**
     * Returns the live internal map, so changes to it change what getValues reports.
     */
    public Map<String, View> getViews() {
        return views;
    }

    public Context getContext() {
        return context;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Applies only to views created after the call.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Read when a wrapper is built, so earlier wrappers keep their colour.
     */
    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
    }
}
