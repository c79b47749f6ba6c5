/*
 * Backs an expandable list where each group is a payment option label and each group has exactly
 * one child holding that option's form. getChildView inflates each option's layout once and
 * returns the cached view afterwards, but it rebinds the price, help link and button handlers on
 * every call. The card form builds an OnlinePayment. The bank-deposit form keeps its entries in
 * static fields of BankDepositRequest and composes an SMS. The outlet form runs a
 * StateLookupRequest and writes the result under its button. The Google Play button calls the
 * hosting fragment's Refreshable. Group labels serve as keys, so the strings here must match those
 * added by PayOptionsFragment.
 */
package app.license.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.R;
import com.qualera.db.UserProfile;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppConfig;
import app.util2.BitmapUtils;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import app.util2.SmsSharer;
import billing.CheckoutAnalytics;

public class PayOptionsAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> options;

    /**
     * One cached child view per option, created on first display and returned on every later call,
     * so typed text and spinner choices stay when a group is collapsed and reopened.
     */
    View googlePlayView = null;
    View onlineView = null;
    View depositView = null;
    View outletView = null;

    /**
     * Used only by the Google Play button to reach the host's Refreshable.
     */
    PayOptionsFragment fragment = null;


    public PayOptionsAdapter(Context context, List<String> options, PayOptionsFragment fragment) {
        this.context = context;
        this.options = options;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child content is built from the group label in getChildView, so the child object itself
        // carries nothing.
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ties the enabled flag to the label: enabled shows Proceed and disabled shows PROCESSING...,
     * so every request path ends by passing true.
     */
    final void setButtonState(Button btn, boolean enabled) {
        if (enabled) {
            btn.setEnabled(true);
            btn.setText("Proceed");
        } else {
            btn.setEnabled(false);
            btn.setText("PROCESSING...");
        }
    }

    /**
     * Takes the card form's root view and its button. The phone comes from the UserProfile
     * singleton rather than the form; an empty phone is accepted by OnlinePayment.validate.
     */
    public void submitOnlinePayment(final View v, final Button btn) {
        // The button is disabled before validation, so every early return below must enable it
        // again.
        setButtonState(btn, false);

        EditText couponEditText = v.findViewById(R.id.coupon);
        EditText emailEditText = v.findViewById(R.id.email_address);

        String coupon = couponEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String phone = UserProfile.getInstance().phone;


        final OnlinePayment payment = new OnlinePayment(phone, email, coupon);
        boolean validated = payment.validate();
        // On a validation failure the button is enabled again and the message set by validate is
        // shown in a toast.
        if (!validated) {
            setButtonState(btn, true);
            Toast.makeText(v.getContext(), payment.message, Toast.LENGTH_LONG).show();
            return;
        }

        // Both methods enable the button again. Success opens the confirmation dialog with the
        // message OnlinePayment stored; failure shows the server or offline message in a dialog.
        NetworkUtils.ServerCallback callback = new NetworkUtils.ServerCallback() {
            @Override
            public void onSuccess(String message) {
                payment.showConfirmation(v.getContext());
                setButtonState(btn, true);
            }

            @Override
            public void onFailure(String message) {
                String title = "Oops...";
                PathUtils.showMessageDialog(v.getContext(), message, title);
                setButtonState(btn, true);
            }
        };

        // The return value is ignored because the outcome comes through callback; false selects
        // the "you will be redirected" wording.
        payment.startOnlinePayment(v.getContext(), callback, false);
    }

    /**
     * Picks the layout from the group label. Any label not matching the first three falls to the
     * outlet layout, but the outlet handlers are bound only for the exact outlet label.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String eventName = getGroup(groupPosition).toString();
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (eventName.equals("Pay With Google Play")) {
            // The button setup and click handler run only on first inflation; later calls return
            // the cached view as it is.
            if (googlePlayView == null) {
                // Inflated without a parent, so layout parameters declared on the XML root are not
                // applied.
                convertView = infalInflater.inflate(R.layout.pay_google_play, null);
                this.googlePlayView = convertView;

                RoundButton btn = (RoundButton) convertView.findViewById(R.id.buy_button);
                btn.setIcon(BitmapUtils.tintResourceBitmap(context, R.drawable.ic_payment, Color.WHITE));
                btn.setFillColor(context.getResources().getColor(R.color.darkColorAccent));
                btn.setRadiusRelativeSize(0.5f);
                btn.setIconGravity(Gravity.LEFT);
                btn.setText("Buy Activation Key");

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tap is delegated to the hosting fragment's Refreshable; any
                            // exception thrown there is caught and dropped.
                            fragment.getRefreshable().refresh();
                        } catch (Exception e) {
                        }
                    }
                });
            } else convertView = googlePlayView;
        } else {
            if (eventName.equals("Pay Online With Card or Bank")) {
                if (onlineView == null) {
                    convertView = infalInflater.inflate(R.layout.pay_online, null);
                    onlineView = convertView;
                } else convertView = onlineView;
            } else if (eventName.equals("Pay By Transfer / Bank Deposit")) {
                if (depositView == null) {
                    convertView = infalInflater.inflate(R.layout.pay_by_bank_deposit, null);
                    depositView = convertView;
                } else convertView = depositView;
            } else {
                if (outletView == null) {
                    convertView = infalInflater.inflate(R.layout.pay_in_outlets, null);
                    outletView = convertView;
                } else convertView = outletView;
            }
        }

        // Every layout except Google Play must contain a price view, and it is refreshed from
        // AppConfig.getLocalPrice() on each call.
        if (!eventName.equals("Pay With Google Play")) {
            TextView priceTv = convertView.findViewById(R.id.price);
            priceTv.setText("Price: " + AppConfig.getLocalPrice());
        }

        // Unlike the inflation above, the code in these branches runs again on every getChildView
        // call and resets the listeners on the cached views each time.
        if (eventName.equals("Pay Online With Card or Bank")) {
            // Captured as final so the Proceed handler reads the email and coupon fields of this
            // form.
            final View view = convertView;
            Button proceedButton = (Button) convertView.findViewById(R.id.proceed);
            TextView whatsPinTv = (TextView) view.findViewById(R.id.tips);
            // Underlines the full tip text, from 0 to its length, so it reads as a tappable link.
            SpannableString s = new SpannableString(whatsPinTv.getText());
            s.setSpan(new UnderlineSpan(), 0, whatsPinTv.getText().length(), 0);
            whatsPinTv.setText(s);
            whatsPinTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PathUtils.showMessageDialog(
                            context,
                            "You are about to pay online for an activation key; so your device must be connected to the internet. \r\n\r\n" +
                                    "Your phone number and email address are needed to start the transaction. Once your details are recorded on our server, you will be redirected to a browser to complete the payment. \r\n\r\n" +
                                    "You will be given various payment options such as pay with card, pay with bank account, pay with GTB *737* and more. Once your payment is successful, this app will instantly activate itself and you will receive an SMS and email message containing your activation key. The entire payment process is fast, easy, secure and automated.",
                            "How does it work?"
                    );
                }
            });

            WrappedInputBox wrappedBox = view.findViewById(R.id.email_wrapper);
            wrappedBox.setText("Email Address");
            wrappedBox.setFocusColor(view.getResources().getColor(R.color.colorPrimary));

            WrappedInputBox couponBox = view.findViewById(R.id.coupon_wrapper);
            couponBox.setText("Promo Code (Optional)");
            couponBox.setFocusColor(view.getResources().getColor(R.color.colorPrimary));

            final EditText emailEditText = convertView.findViewById(R.id.email_address);
            // Refilled from the profile on each call, so whatever the field held is replaced by
            // the profile email each time the child is shown.
            emailEditText.setText(UserProfile.getInstance().email);

            final Button proceed = proceedButton;
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitOnlinePayment(view, proceed);

                }
            });
        } else if (eventName.equals("Pay By Transfer / Bank Deposit")) {
            View view = convertView;

            final Button proceedButton = (Button) view.findViewById(R.id.proceed);
            TextView whatsPinTv = (TextView) view.findViewById(R.id.tips);
            SpannableString s = new SpannableString(whatsPinTv.getText());
            s.setSpan(new UnderlineSpan(), 0, whatsPinTv.getText().length(), 0);
            whatsPinTv.setText(s);
            whatsPinTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PathUtils.showMessageDialog(
                            context,
                            "Your Depositor's Name depends on your payment method. Stating your depositor's name correctly will make it easier for us to identify your payment and reply you very quickly. \r\n\r\n" +
                                    "If you paid with USSD transfer, or with your bank mobile app, your depositor's name is your bank account name. \r\n\r\n" +
                                    "If you made a cash transfer on ATM machine, your depositor's name is the ATM Location (state and city/town where it is located). \r\n\r\n" +
                                    "If you deposited cash in a physical bank, your depositor's name is the name you stated in the bank deposit slip. \r\n\r\n" +
                                    "If you paid through PAGA, ask the agent to tell you the name that will appear in the alert we will receive. The depositor's name could be the agent account name or the name you filled in the form given by the agent.\r\n\r\n" +
                                    "NOTE\r\n" +
                                    "If you did not receive an activation key after 30 minutes, send your debit alert to us via text message or WhatsApp. Kindly remove you account balance from the alert before sending it to us. Thank you.",
                            "What's Depositor Name?"
                    );
                }
            });

            TextView instructionTv = (TextView) view.findViewById(R.id.instruction);
            // AppConfig.replacePlaceholders fills bracketed placeholders such as [BankAccount] and
            // [SupportPhoneNumber] in these texts.
            instructionTv.setText(AppConfig.replacePlaceholders("[BankAccount]\n"));

            TextView instructionTv2 = (TextView) view.findViewById(R.id.instruction2);
            instructionTv2.setText(AppConfig.replacePlaceholders("After payment, fill the form below and click on 'Proceed' button. You will receive your activation key via SMS.\n" +
                    "For more enquiries contact [SupportPhoneNumber], [SupportEmailAddress]."));

            final EditText depositorNameEt = (EditText) view.findViewById(R.id.depositor_name);
            final Spinner bankSpinner = (Spinner) view.findViewById(R.id.bank_name);
            final Spinner paymentSpinner = (Spinner) view.findViewById(R.id.payment_method);


            // The form is restored from static fields on BankDepositRequest, so its values outlive
            // this adapter and the fragment.
            depositorNameEt.setText(BankDepositRequest.depositorName);

            // Index 0 is a prompt row, so real banks start at 1 and Proceed treats position 0 as
            // no choice. With two configured banks the spinner has three rows.
            List<String> banks = new ArrayList<>();
            banks.add("Which Bank Did You Pay To");
            banks.addAll(AppConfig.bankNames);
            ArrayAdapter<String> adapter = PathUtils.createSpinnerAdapter(view.getContext(), banks);
            bankSpinner.setAdapter(adapter);
            bankSpinner.setSelection(BankDepositRequest.bankPosition);

            // Split on commas into seven methods placed after a prompt row, giving eight rows;
            // BankDepositRequest.methodPosition indexes into this list.
            String pays = "Deposit,Transfer,PAGA,OPay,Mobile Money,ATM Transfer,Others";
            // The banks variable is reused for the method list; the bank spinner already holds its
            // own adapter.
            banks = new ArrayList<>();
            banks.add("- Select Payment Method -");
            banks.addAll(ListUtils.toList(pays.split(",")));
            adapter = PathUtils.createSpinnerAdapter(view.getContext(), banks);

            paymentSpinner.setAdapter(adapter);
            paymentSpinner.setSelection(BankDepositRequest.methodPosition);

            // The tag marks that the watcher is attached. The view is cached and this branch runs
            // again on every call, so without the tag each display would add another watcher.
            if (depositorNameEt.getTag() == null) {
                depositorNameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Each edit updates the static depositor name, so the value restored above
                        // reflects the last keystroke.
                        BankDepositRequest.depositorName = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                depositorNameEt.setTag(true);
            }

            // These listeners can simply be set again on each call because
            // setOnItemSelectedListener keeps only one listener, unlike addTextChangedListener.
            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BankDepositRequest.bankPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BankDepositRequest.methodPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The method is checked before the bank, so with neither chosen only the
                    // method message appears.
                    if (paymentSpinner.getSelectedItemPosition() == 0) {
                        String msg = "You did not select a payment method. Please select a method if you want to retry.";
                        Toast.makeText(v.getContext(), msg, Toast.LENGTH_LONG).show();
                        return;
                    } else if (bankSpinner.getSelectedItemPosition() == 0) {
                        String msg = "You provided an invalid bank name. Please correct it and retry.";
                        Toast.makeText(v.getContext(), msg, Toast.LENGTH_LONG).show();
                        return;
                    }

                    BankDepositRequest request = new BankDepositRequest(
                            paymentSpinner.getSelectedItem().toString(),
                            depositorNameEt.getText().toString(),
                            AppConfig.unitPrice,
                            bankSpinner.getSelectedItem().toString()
                    );
                    // The outcome is read from the request's valid field and message rather than
                    // from a return value.
                    request.validate();
                    if (!request.valid) {
                        Toast.makeText(v.getContext(), request.message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    CheckoutAnalytics.logBankPayment();
                    // The analytics event is logged first, then the built message is passed to
                    // SmsSharer.composeSms with AppConfig.getIntlPhone() as the number.
                    SmsSharer.composeSms(v.getContext(), request.buildMessage(), AppConfig.getIntlPhone());
                }
            });


        } else if (eventName.equals("Buy From A Physical Sales Outlet")) {
            View view = convertView;
            Button proceedButton = (Button) view.findViewById(R.id.proceed);
            EditText cityEt = (EditText) view.findViewById(R.id.city);
            Spinner stateSp = (Spinner) view.findViewById(R.id.states);
            TextView resultTv = (TextView) view.findViewById(R.id.outlet_result);

            // Index 0 is again a prompt row, and OutletClickListener rejects that position.
            List<String> states = new ArrayList<>();
            states.add("- Select Your State -");
            states.addAll(ListUtils.toList(PathUtils.getStateNames()));
            ArrayAdapter<String> adapter = PathUtils.createSpinnerAdapter(view.getContext(), states);
            stateSp.setAdapter(adapter);
            // A new listener replaces the old one on each call and holds this form's state
            // spinner, city box, button and result view.
            proceedButton.setOnClickListener(new OutletClickListener(stateSp, cityEt, proceedButton, resultTv));
        }

        return convertView;
    }

    /**
     * Keeps the outlet form's widgets together so the click handler and its nested OutletCallback
     * work on the same button and result view.
     */
    class OutletClickListener implements View.OnClickListener {
        private final Spinner stateSp;
        private final EditText cityEt;
        private final Button proceedButton;
        private final TextView resultTv;

        OutletClickListener(Spinner stateSp, EditText cityEt, Button proceedButton, TextView resultTv) {
            this.stateSp = stateSp;
            this.cityEt = cityEt;
            this.proceedButton = proceedButton;
            this.resultTv = resultTv;
        }

        @Override
        public void onClick(final View v) {
            // The request is built from the current selection before the checks, but nothing is
            // sent until both checks pass.
            StateLookupRequest request = new StateLookupRequest(stateSp.getSelectedItem().toString(), cityEt.getText().toString());

            if (stateSp.getSelectedItemPosition() == 0) {
                String msg = "The state you provided is not valid. Please correct it before you retry.";
                Toast.makeText(v.getContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }

            boolean validated = request.validate();
            if (!validated) {
                Toast.makeText(v.getContext(), request.message, Toast.LENGTH_LONG).show();
                return;
            }

            // The button is disabled only after both checks pass, so a rejected tap leaves it
            // usable; both OutletCallback methods enable it again.
            setButtonState(proceedButton, false);

            OutletCallback callback = new OutletCallback(v);

            request.findOutlets(v.getContext(), callback);

        }

        class OutletCallback implements NetworkUtils.ServerCallback {
            private final View v;

            OutletCallback(View v) {
                this.v = v;
            }

            @Override
            public void onFailure(String message) {
                setButtonState(proceedButton, true);
                String title = "Oops...";
                PathUtils.showMessageDialog(v.getContext(), message, title);
            }

            @Override
            public void onSuccess(String message) {
                setButtonState(proceedButton, true);
                // On success the server's text is shown inline under the form rather than in a
                // dialog.
                resultTv.setText(message);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the form for that option.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return options.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return options.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String eventName = getGroup(groupPosition).toString();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_view_pay_options, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView img = (ImageView) convertView.findViewById(R.id.icon);
        title.setText(eventName);

        // The arrow is set on every call to match the expanded state, because convertView may be a
        // recycled view from another group.
        img.setImageResource(isExpanded ? R.drawable.ic_key_down : R.drawable.ic_key_right);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are forms rather than list items, so the list does not select them; widgets
        // inside still receive their own clicks.
        return false;
    }
}
