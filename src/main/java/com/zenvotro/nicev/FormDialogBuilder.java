/*
 * Extends the AndroidX alert dialog builder so that a form built by a FormBuilder becomes the
 * dialog's content view. The constructor creates the form and installs its root view. Every add,
 * value and styling method then forwards straight to that form, so fields added here appear in the
 * dialog that show or create produces. Entered values are read back through getValues, or through
 * the form itself via getForm.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Map;

public class FormDialogBuilder extends AlertDialog.Builder {
    private FormBuilder form;

    /**
     * Builds the form from the builder's context and sets its root view as the dialog content;
     * form stays null until this runs, so every other method depends on the constructor having
     * called it first.
     */
    private void setupForm(){
        form = new FormBuilder(getContext());
        setView(form.getRootView());
    }

    public FormDialogBuilder(Context ctx){
        super(ctx);
        setupForm();
    }

    public WrappedInputBox addWatchedInput(String label, float ratio, int height, String type,
                                       boolean isRequired, String requiredLabel, TextWatcher watcher){
        return form.addEditText(label, ratio, height, type, isRequired, requiredLabel, watcher);
    }

    public WrappedInputBox addListInput(String label, float ratio, int height, List<String> options,
                                        String type, boolean isRequired, String requiredLabel){
        return form.addSpinner(label, ratio, height, options, type, isRequired, requiredLabel);
    }

    public WrappedInputBox addArrayInput(String label, float ratio, int height, String[] options,
                                         String type, boolean isRequired, String requiredLabel){
        return form.addSpinnerArray(label, ratio, height, options, type, isRequired, requiredLabel);
    }

    public WrappedInputBox addInputField(String label, float ratio, int height, String type,
                                  boolean isRequired, String requiredLabel){
        return form.addLabel(label, ratio, height, type, isRequired, requiredLabel);
    }

    public Map<String, String> getValues(){
        return form.getValues();
    }

    public FormBuilder getForm() {
        return form;
    }

    /**
     * The gap is forwarded to the form as its item height, not as a separate spacing value.
     */
    public void setGap(int gap){
        form.setItemHeight(gap);
    }

    // The colour of the focused inputs' outline and label.
    public void setThemeColor(int color){
        form.setFocusColor(color);
    }

    public void setTextScale(float scale){
        form.setTextSize(scale);
    }

    public CheckBox addCheckBox(String text, float margin, int height, boolean checked, boolean canUncheck,
                             String requiredLabel){
        return form.addCheckBox(text, margin, height, checked, canUncheck, requiredLabel);
    }

    public TextView addTextView(float ratio, String text, boolean isBold, String color){
        return form.addTextView(ratio, text, isBold, color);
    }

    public String addView(View view, float ratio, boolean isMatchParent){
        return form.addView(view, ratio, isMatchParent);
    }

    /**
     * The parameter order differs from the other add methods: options come second, before ratio.
     */
    public WrappedInputBox addSelectInput(String label, List<String>options,float ratio, int height, String type,
                                      boolean isRequired, String requiredLabel){
        return form.addAutoComplete(label, options, ratio, height, type, isRequired, requiredLabel);
    }

    /**
     * Same as addWatchedInput with a null watcher, so no TextWatcher is handed to the form.
     */
    public WrappedInputBox addTextInput(String label, float ratio, int height, String type,
                                         boolean isRequired, String requiredLabel){
        return addWatchedInput(label, ratio, height, type, isRequired, requiredLabel, null);
    }
}
