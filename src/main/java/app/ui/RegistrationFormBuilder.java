/*
 * Builds a profile form inside a caller's container and writes each accepted edit straight into
 * the shared UserProfile singleton. The constructor adds name, email, phone, country and state
 * fields in that order. The addJambField, addSchoolField and addSubjectField fields appear only
 * when the caller calls those public methods afterwards, and each one appends below the last. Each
 * field inflates a WrappedInputBox, links the inner input's focus to the box's highlight, attaches
 * a listener that checks and stores the value, then pre-fills from the profile. The country and
 * state fields share stateBox, which the country listener shows only for Nigeria.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.R;
import com.qualera.db.UserProfile;

import java.util.ArrayList;
import java.util.List;

import app.subscription.ExamLoader;
import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class RegistrationFormBuilder {
    /**
     * Receives each field box as it is created, so the order of calls sets the order on screen.
     */
    ViewGroup container;
    boolean reviewMode;
    Context context;
    /**
     * Assigned at the end of addStateField, after its spinner and adapter are set up; the country
     * listener reads it to toggle the state picker.
     */
    View stateBox;

    public RegistrationFormBuilder(ViewGroup parent, boolean reviewMode) {
        this.container = parent;
        context = parent.getContext();
        this.reviewMode = reviewMode;

        addNameField();
        addEmailField();

        addPhoneField();
        addCountryField();
        addStateField();

    }

    /**
     * Adds a spinner over AppConfig.countryNames, selects Nigeria by default, then switches to the
     * stored country if the profile has one.
     */
    private void addCountryField(){
        WrappedInputBox countryBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_spinner, container, false);
        countryBox.setText("Country");
        countryBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(countryBox);

        final Spinner countrySpinner = (Spinner) countryBox.findViewById(R.id.edit_box);
        bindFocusHighlight(countryBox, countrySpinner);
        final ArrayAdapter<String> adapter = PathUtils.buildAdapter(context, AppConfig.countryNames);


        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener is set before the adapter and before the initial selection, so it
                // fires once for the default choice. That can overwrite a stored country until the
                // later setSelection runs. A selection made while the constructor runs comes before
                // addStateField has set stateBox, so only the country is stored then.
                UserProfile.getInstance().country = countrySpinner.getSelectedItem().toString();
                if (stateBox == null) return;

                // The state picker only applies to Nigeria
                if (UserProfile.getInstance().country.equalsIgnoreCase("NIGERIA")){
                    stateBox.setVisibility(View.VISIBLE);
                }else {

                    stateBox.setVisibility(View.GONE);
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        countrySpinner.setAdapter(adapter);
        // Default choice; ArrayAdapter.getPosition matches by exact string, so this depends on the
        // list holding the upper-case entry.
        countrySpinner.setSelection(adapter.getPosition("NIGERIA".toUpperCase()));
        final ImageView iconBox = (ImageView) countryBox.findViewById(R.id.icon_box);
        iconBox.setImageDrawable(context.getDrawable(R.drawable.ic_web));

        if (UserProfile.getInstance().hasCountry()){
            // Overrides the default with the stored country, again by exact, case-sensitive match
            // against the adapter's entries.
            countrySpinner.setSelection(adapter.getPosition(UserProfile.getInstance().country));
        }
    }

    private void addEmailField() {
        final WrappedInputBox emailBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_textbox, container, false);
        emailBox.setText("Email Address");
        emailBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(emailBox);

        final EditText emailField = (EditText) emailBox.findViewById(R.id.edit_box);
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        bindFocusHighlight(emailBox, emailField);
        final ImageView iconBox = (ImageView) emailBox.findViewById(R.id.icon_box);
        iconBox.setImageDrawable(context.getDrawable(R.drawable.ic_email));

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = emailField.getText().toString().trim();

                // Only a valid address is stored; an invalid one leaves the profile's previous
                // email as it was. The error mark shows only for non-empty text, so clearing the
                // field removes the mark but keeps the stored email.
                if (PathUtils.isValidEmail(email)) {
                    UserProfile.getInstance().email = email;
                    emailBox.setInputError(false);
                }else {

                    emailBox.setInputError(email.length() > 0);
                }
            }
        });
        // setText fires afterTextChanged, so pre-filling runs the check again and stores the saved
        // email once more, trimmed.
        if (UserProfile.getInstance().hasEmail()) {
            emailField.setText(UserProfile.getInstance().email);
        }
    }

    private void addNameField() {
        final WrappedInputBox nameBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_textbox, container, false);
        nameBox.setText("Name");
        nameBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(nameBox);

        final EditText nameField = (EditText) nameBox.findViewById(R.id.edit_box);
        bindFocusHighlight(nameBox, nameField);

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = nameField.getText().toString().trim();

                // Needs both the validator and at least two characters after trimming; e.g. "  A "
                // trims to "A", length 1, so it is rejected and, being non-empty, marked as an
                // error.
                if (PathUtils.isValidName(name) && name.length() >= 2) {
                    UserProfile.getInstance().name = name;
                    nameBox.setInputError(false);
                }else {

                    nameBox.setInputError(name.length() > 0);
                }
            }
        });
        if (UserProfile.getInstance().hasName()) {
            nameField.setText(UserProfile.getInstance().name);
        }
    }



    /**
     * Mirrors the input's focus onto the box so it draws its focus color; this replaces any focus
     * listener already set on the field.
     */
    private void bindFocusHighlight(final WrappedInputBox box, View inputField){

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                box.setFocused(hasFocus);
            }
        });
    }

    private void addPhoneField() {

        final WrappedInputBox phoneBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_textbox, container, false);
        phoneBox.setText("Phone Number (Optional)");
        phoneBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(phoneBox);

        final EditText phoneField = (EditText) phoneBox.findViewById(R.id.edit_box);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        bindFocusHighlight(phoneBox, phoneField);

        final ImageView iconBox = (ImageView) phoneBox.findViewById(R.id.icon_box);
        iconBox.setImageDrawable(context.getDrawable(R.drawable.ic_phone));
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneField.getText().toString().trim();

                // As with email, a failing number leaves the stored phone unchanged, and empty
                // text is never written, so a stored phone stays until a valid one replaces it.
                if (PathUtils.isValidPhone(phone)) {
                    UserProfile.getInstance().phone = phone;
                    phoneBox.setInputError(false);

                }else {

                    phoneBox.setInputError(phone.length() > 0);
                }
            }
        });
        // Pre-filling goes through the watcher above, which checks and stores the saved number
        // again.
        if (UserProfile.getInstance().hasPhone()) {
            phoneField.setText(UserProfile.getInstance().phone);
        }
    }

    /**
     * Adds a spinner over the Nigerian states string, split on commas, and sets stateBox so the
     * country listener can show or hide it.
     */
    private void addStateField() {

        final WrappedInputBox stateInputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_spinner, container, false);
        stateInputBox.setText("State");
        stateInputBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(stateInputBox);

        final Spinner stateSpinner = (Spinner) stateInputBox.findViewById(R.id.edit_box);
        bindFocusHighlight(stateInputBox, stateSpinner);


        // Leading comma adds an empty first entry
        final ArrayAdapter<String> adapter = PathUtils.buildAdapterFromArray(context, ("," + context.getString(R.string.nigeria_states)).split(","));

        // Stores whatever is selected, including the empty first entry, so picking that entry
        // writes an empty string to the profile.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UserProfile.getInstance().state = stateSpinner.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        stateSpinner.setAdapter(adapter);
        final ImageView iconBox = (ImageView) stateInputBox.findViewById(R.id.icon_box);
        iconBox.setImageDrawable(context.getDrawable(R.drawable.ic_location));
        // Published only after the spinner, adapter and icon are ready, so the country listener
        // never toggles a half-built box.
        stateBox = stateInputBox;
        if (UserProfile.getInstance().hasState()){
            // Looks the stored state up by exact string; it must match an entry as written in the
            // states list.
            stateSpinner.setSelection(adapter.getPosition(UserProfile.getInstance().state));
        }
    }

    /**
     * Opens a checklist dialog of every topic from ExamLoader, pre-checked from the profile's
     * subject list, and writes the result only when OK is pressed.
     */
    private void showSubjectPicker(final TextView subjectsView) {
        final List<String> subjects = ExamLoader.getInstance().getAllTopics();
        final List<String> selectedSubjects = UserProfile.getInstance().getSubjectList();
        // Mirrors the boxes by index and is the only thing read on OK; Cancel drops it, leaving
        // the label and profile unchanged.
        final boolean checked[] = new boolean[subjects.size()];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Subject Combination");


        LinearLayout topicsLayout = (LinearLayout)
                LayoutInflater.from(context).inflate(R.layout.select_topics, null);

        final CheckBox selectAllView = (CheckBox) topicsLayout.findViewById(R.id.select_all);
        LinearLayout container = (LinearLayout) topicsLayout.findViewById(R.id.topics_container);
        final CheckBox boxes[] = new CheckBox[subjects.size()];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int selectedCount = 0;
        for (int i = 0; i < subjects.size(); i++) {
            boolean isChecked = selectedSubjects.contains(subjects.get(i));
            checked[i] = isChecked;

            CheckBox box = new CheckBox(context);
            box.setText(subjects.get(i));
            box.setChecked(isChecked);
            // The index travels as the tag so the shared listener shape can update the matching
            // checked slot.
            box.setTag(i);
            box.setLayoutParams(layoutParams);
            box.setTextSize(16);
            container.addView(box);
            boxes[i] = box;
            if (isChecked) selectedCount++;

            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (int) buttonView.getTag();
                    checked[index] = isChecked;
                }
            });
        }
        // Starts checked only when every topic is already selected; with zero topics 0 equals 0,
        // so it starts checked.
        selectAllView.setChecked(selectedCount == subjects.size());
        selectAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting each box also fires that box's own listener, which writes the same value
                // into checked[]; unchecking select-all clears every topic.
                for (int i = 0; i < subjects.size(); i++) {
                    checked[i] = isChecked;
                    boxes[i].setChecked(isChecked);
                }
            }
        });


        builder.setView(topicsLayout);

        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

               // Rebuilt from checked[] in topic order, not in click order.
               List<String> selectedSubjects = new ArrayList<>();

                for (int i = 0; i < subjects.size(); i++) {
                    if (checked[i]) selectedSubjects.add(subjects.get(i));

                }

                // e.g. topics [Maths, English, Physics] with the first and third checked give
                // "Maths,Physics".
                String subjectsText = ListUtils.join(selectedSubjects, ",");

                subjectsView.setText(subjectsText);
                // The same string goes to the label and the profile, so the two stay in step.
                UserProfile.getInstance().subjectCombo = subjectsText;
            }

        });

        builder.show();
    }

    /**
     * Stores the trimmed text on every edit with no check, so clearing the field stores an empty
     * string; pre-filling writes the saved value back through this watcher.
     */
    public void addJambField() {
        final WrappedInputBox jambBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_textbox, container, false);
        jambBox.setText("JAMB Reg No");
        jambBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(jambBox);

        final EditText jambField = (EditText) jambBox.findViewById(R.id.edit_box);
        jambField.setInputType(InputType.TYPE_CLASS_TEXT);
        bindFocusHighlight(jambBox, jambField);

        jambField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UserProfile.getInstance().regNo = jambField.getText().toString().trim();
            }
        });


        final ImageView iconBox = (ImageView) jambBox.findViewById(R.id.icon_box);
        iconBox.setImageDrawable(context.getDrawable(R.drawable.ic_num));

        if (UserProfile.getInstance().hasRegNo()){
            jambField.setText(UserProfile.getInstance().regNo);
        }

    }

    /**
     * Upper-cases and then trims on every edit; e.g. " st. mary " becomes "ST. MARY". The stored
     * value also passes through this watcher when it is pre-filled.
     */
    public void addSchoolField() {
        final WrappedInputBox schoolBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_textbox, container, false);
        schoolBox.setText("Your School Name (Optional)");

        schoolBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(schoolBox);

        final EditText schoolField = (EditText) schoolBox.findViewById(R.id.edit_box);

        bindFocusHighlight(schoolBox, schoolField);

        schoolField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UserProfile.getInstance().school = schoolField.getText().toString().toUpperCase().trim();
            }
        });

        if (UserProfile.getInstance().hasSchool()){
            schoolField.setText(UserProfile.getInstance().school);
        }
    }

    /**
     * Shows the stored subjectCombo as text; the button opens the picker, which writes its result
     * back into this same TextView.
     */
    public void addSubjectField() {
        final WrappedInputBox subjectBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.user_input_select_subject, container, false);
        subjectBox.setText("Subject Combination (Optional)");

        subjectBox.setFocusColor(context.getResources().getColor(R.color.colorPrimary));
        container.addView(subjectBox);

        final TextView subjectsBox = (TextView) subjectBox.findViewById(R.id.subjects_box);
        subjectsBox.setText(UserProfile.getInstance().subjectCombo);


        RoundButton setSubjectsButton = (RoundButton) subjectBox.findViewById(R.id.edit_button);
        setSubjectsButton.setFillColor(context.getResources().getColor(R.color.almostBlackColor));
        setSubjectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectPicker(subjectsBox);
            }
        });

        subjectBox.setAddFeedback(false);
    }

}
