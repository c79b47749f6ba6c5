/*
 * Builds the screen where a user enters a PIN and phone number to request an activation key.
 * onCreateView inflates the layout and passes it to setupViews. setupViews underlines two help
 * links, fills the product key from AppConfig and the phone from the UserProfile singleton, and
 * wires the Proceed button. On Proceed the input is checked by an ActivationKeyRequest. Without a
 * connection the PIN goes out through sendViaSms; otherwise the request is submitted with a
 * callback that restores the button and shows the outcome through
 * BaseActivity.showActivationResult.
 */
package app.license.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import com.qualera.db.UserProfile;

import app.util2.AppConfig;
import app.util2.NetworkUtils;
import app.util2.PathUtils;

public class ActivationPinFragment extends Fragment {

    /**
     * Must run on the freshly inflated root before onCreateView returns it, because every lookup
     * here expects the ids of fragment_license_activation_pin to exist in that view.
     */
    private void setupViews(View root) {
        TextView whatsPinTv = (TextView) root.findViewById(R.id.tips);
        SpannableString s = new SpannableString(whatsPinTv.getText());
        // Underlines the whole label, from index 0 to its full length, so the tip reads as a
        // tappable link.
        s.setSpan(new UnderlineSpan(), 0, whatsPinTv.getText().length(), 0);
        whatsPinTv.setText(s);
        whatsPinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PathUtils.showMessageDialog(
                        getContext(),
                        "A PIN is a 10-character code that is typically purchased from a sales outlet. PINs are sold by sales outlets in form of scratch cards or paper cards. Your PIN is meant to be used to generate an activation key. \r\n\r\n" +
                                "You will need to send your PIN, Product Key, and Phone Number to us before we can generate your activation key. If you choose to send those details via internet, you will get a response automatically. If your device cannot be connected to the internet, send your details via text message; you will also get an automated response. A PIN can be used once.",
                        "What's PIN?"
                );
            }
        });

        final TextView contactTv = (TextView) root.findViewById(R.id.contact);
        SpannableString s1 = new SpannableString(contactTv.getText());
        s1.setSpan(new UnderlineSpan(), 0, contactTv.getText().length(), 0);
        contactTv.setText(s1);
        contactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        TextView pk = (TextView) root.findViewById(R.id.product_key);
        pk.setText(AppConfig.productKey);

        // Declared final because the Proceed listener below reads these fields when the button is
        // pressed, not when setupViews runs.
        final EditText pin = (EditText) root.findViewById(R.id.activation_pin);
        final EditText phone = (EditText) root.findViewById(R.id.phone_number);

        // Prefilled from the stored profile so the number need not be retyped; the user can still
        // edit it before pressing Proceed.
        phone.setText(UserProfile.getInstance().phone);

        final Button proceedButton = (Button) root.findViewById(R.id.proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both fields are upper-cased and trimmed before validation, so a PIN typed as "
                // ab12cd " is checked and sent as "AB12CD".
                String pinString = pin.getText().toString().toUpperCase().trim();
                String phoneString = phone.getText().toString().toUpperCase().trim();

                final ActivationKeyRequest request = new ActivationKeyRequest(pinString, phoneString);
                // On a failed check the request's own message goes to a Snackbar and nothing is
                // sent, so the button is never disabled on this path.
                if (!request.validate()) {
                    Snackbar.make(v, request.message, Snackbar.LENGTH_LONG).show();
                    return;
                }

                // When NetworkUtils.isConnected() reports no connection, the PIN is handed to
                // sendViaSms, no server callback is built and the button state is left untouched.
                if (!NetworkUtils.isConnected()) {
                    ActivationKeyRequest.sendViaSms(v.getContext(), pinString);
                    return;
                }
                // The anonymous callback below needs a final copy of the PIN to pass to
                // sendViaSms.
                final String pinCode = pinString;
                NetworkUtils.ServerCallback callback = new NetworkUtils.ServerCallback() {
                    // Returns the button to its idle text and enabled state. Both callback methods
                    // call it first, so a finished request never leaves the button on PROCESSING.
                    private void resetButton() {
                        proceedButton.setText("Proceed");
                        proceedButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String message) {
                        // The failure text is compared as exact text, so the SMS route is taken
                        // only when the message matches that wording character for character; any
                        // other text ends in a failed activation result.
                        resetButton();
                        // Offline failure: offer to send the request by SMS instead
                        if (message.equals("It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.")) {
                            ActivationKeyRequest.sendViaSms(v.getContext(), pinCode);
                        } else {
                            BaseActivity.showActivationResult(v.getContext(), message, false);
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        resetButton();
                        BaseActivity.showActivationResult(v.getContext(), message, true);
                    }
                };


                // The button is disabled before submit so a second tap cannot start another
                // request while one is pending; in this fragment only resetButton enables it
                // again.
                proceedButton.setText("PROCESSING...");
                proceedButton.setEnabled(false);

                request.submit(v.getContext(), callback);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_license_activation_pin, container, false);
        setupViews(root);

        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
