/*
 * Builds the AI tutor's account settings form and shows it in a bottom sheet. The Account section
 * verifies an email or resets the account key, AI Tokens buys tokens or refreshes the balance, and
 * Preference stores the model and the prior-message count. show2 must run first, because
 * buildLayout creates the view fields and the container that the sheet holds. Each action hides
 * the sheet with setBusy(false) and opens a dialog, and most make an ApiClient call. The handlers
 * write returned account data into the shared AiTutorSettings and save it, redraw through
 * refreshLabels, and bring the sheet back with setBusy(true).
 */
package app.tutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import api.ApiClient;
import api.ApiResponse;
import app.notification.NotificationCategory;
import app.notification.NotificationHelper;
import app.notification.ScheduledNotification;
import app.ui.DialogHelper;
import app.util2.ListUtils;
import app.util2.NetworkUtils;
import app.util2.PathUtils;

import com.zenvotro.nicev.FormBuilder;
import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.LineTextView;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.qualera.R;
import com.qualera.db.UserProfile;

import java.util.HashMap;
import java.util.Map;

public class AccountSettingsPanel
{
    Activity activity;
    TextView emailView;
    RoundButton resetButton, buyButton, historyButton, verifyButton;
    TextView paidTokensView, freeTokensView;
    WrappedInputBox modelBox;
    Spinner modelSpinner;
    /**
     * Root view of the form built by buildLayout; this one view is moved into each new bottom
     * sheet that setBusy(true) shows.
     */
    private ViewGroup container;
    /**
     * Shared settings: the handlers here read the API key from it and write token counts into it
     * before save().
     */
    private AiTutorSettings settings;
    /**
     * Non-null while a sheet is recorded as shown, which setBusy checks so it never opens a second
     * one; only removeDialogView sets it back to null.
     */
    BottomSheetDialog progressSheet=null;


    public AccountSettingsPanel(Activity myActivity) {
        this.activity=myActivity;
        this.settings= new AiTutorSettings();
    }

    /**
     * Runs when buyTokens answers. It closes the progress dialog first. A failure brings the panel
     * back with the server message. Success reads the payment link from data.url and opens it
     * through openPaymentUrl only if the user picks Proceed.
     */
    private void handlePaymentResponse(AlertDialog paymentDialog,String title,ApiResponse response) {
        paymentDialog.dismiss();
        if(!response.isSuccess()) {
            setBusy(true);
            PathUtils.showMessage(activity,response.getMessage(), title);
            return;
        }
        String link=((Map<String,String>)response.get("data")).get("url").toString();
        setBusy(true);
        DialogHelper.showMessageDialog(activity, response.getMessage(), title, "Proceed", ()-> this.openPaymentUrl(link), "Cancel");

    }


    /**
     * Buy button handler; it reads the quantity that the TextWatcher in showBuyTokensDialog has
     * already validated.
     */
    private void submitPurchase(WrappedInputBox wrappedInputBox, EditText inputTokens, String title, DialogInterface dialogInterface, int idx) {
        // The dialog is closed by the time this runs, so a bad value reopens a fresh buy dialog
        // (starting again at 100000) and a toast explains why.
        if(wrappedInputBox.isInputError()) {
            showBuyTokensDialog();
            Toast.makeText(activity, "Invalid quantity", Toast.LENGTH_LONG).show();
            return;
        }
        int tokens = ListUtils.toInt(inputTokens.getText());
        ApiClient client= new ApiClient();
        // The callback passes this progress dialog to handlePaymentResponse, which dismisses it.
        AlertDialog dialog=DialogHelper.createProgressDialog(activity);
        client.buyTokens(tokens,settings.apiKey,
                (r) -> handlePaymentResponse(dialog,title,r));
    }

    /**
     * Cancel in the buy dialog brings the panel's sheet back, since showBuyTokensDialog hid it.
     */
    private void closeDialogOnCancel(DialogInterface dialogInterface, int idx) {
        this.setBusy(true);
    }

    private void openPaymentUrl(String link) {
        NetworkUtils.openUrl(activity, link);
    }

    private void onVerifyClick(View v) { startVerification(); }

    private void onResetClick(View v) { showResetConfirmation(); }

    private void onBuyClick(View v) { showBuyTokensDialog(); }

    /**
     * History only triggers a balance refresh from the server.
     */
    private void onHistoryClick(View v) { 
	refreshBalance();
	}

    /**
     * Cancel in the email dialog shows the panel's sheet again, since startVerification hid it.
     */
    private void closeVerifyOnCancel(DialogInterface dialogInterface, int idx) {
        this.setBusy(true);
    }

    /**
     * Applies a reset result and re-enables the reset button in both outcomes. On success, the
     * returned auth_key replaces the API key and the free and paid counts are replaced and saved.
     * The change is announced through a scheduled notification, and the labels are redrawn before
     * the sheet returns.
     */
    private void handleResetResponse(AlertDialog dialog,String title,ApiResponse response) {
        dialog.dismiss();
        this.resetButton.setEnabled(true);
        if(!response.isSuccess()) {
            setBusy(true);
            PathUtils.showMessage(activity,response.getMessage(), title);
            return;
        }
        Map<String,String> data=(Map<String,String>)response.get("data");
        settings.apiKey=data.get("auth_key").toString();
        settings.freeTokens= ListUtils.toInt(data.get("free_token"));
        settings.paidTokens= ListUtils.toInt(data.get("paid_token"));
        settings.save();
        String category= NotificationCategory.OTHER.toString();
        ScheduledNotification.schedule(title,response.getMessage(),category,null);
        refreshLabels();
        setBusy(true);

    }
    /**
     * The reset button stays disabled until handleResetResponse re-enables it, whether or not the
     * request succeeds.
     */
    private void confirmReset(String title, DialogInterface dialogInterface, int idx) {
        this.resetButton.setEnabled(false);
        ApiClient client= new ApiClient();
        AlertDialog dialog= DialogHelper.createProgressDialog(activity);
        client.resetAccount(settings.apiKey,
                (r) -> handleResetResponse(dialog,title,r));
    }

    /**
     * Shows the sheet again before checking the outcome, so success and failure both end with the
     * panel visible. Success stores and saves the new free and paid counts and posts through
     * NotificationHelper rather than ScheduledNotification.
     */
    private void handleBalanceResponse(AlertDialog dialog,String title,ApiResponse response) {
        dialog.dismiss();
        setBusy(true);
        if(!response.isSuccess()) {
            PathUtils.showMessage(activity,response.getMessage(), title);
            return;
        }
        Map<String,String> data=(Map<String,String>)response.get("data");
        settings.freeTokens= ListUtils.toInt(data.get("free_token"));
        settings.paidTokens= ListUtils.toInt(data.get("paid_token"));
        settings.save();
        NotificationHelper.showNotification(activity, title, response.getMessage());
        refreshLabels();
    }
    /**
     * Disables History, hides the sheet and shows a progress dialog while fetchBalance runs;
     * refreshLabels re-enables the button after a successful reply.
     */
    private void refreshBalance() {
        historyButton.setEnabled(false);
        ApiClient client= new ApiClient();
        this.setBusy(false);
        AlertDialog dialog=DialogHelper.createProgressDialog(activity);
        client.fetchBalance(settings.apiKey,
                       (r) -> handleBalanceResponse(dialog,"Refresh Tokens Balance",r));
    }



    /**
     * Detaches the container from its current parent so the next setBusy(true) can put it in a
     * fresh sheet, because Android will not add a view that still has a parent. Clearing
     * progressSheet here is what lets setBusy show a sheet again; if the container has no parent,
     * the field is left as it is.
     */
    private void removeDialogView() {
        ViewGroup dialogParent=(ViewGroup)container.getParent();
        if(dialogParent!=null) {
            dialogParent.removeView(this.container);
            this.progressSheet=null;
        }
    }

    /**
     * Adds a bold, size-18 title line in the primary dark color to separate form sections.
     */
    private void addSectionHeader(FormBuilder formBuilder,String title) {
        LineTextView header = formBuilder.addLineText(1f,title,true,"");
        header.setTextSize(18);
        header.setTypeface(header.getTypeface(),Typeface.BOLD);
        header.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
    }

    /**
     * Hides the panel and opens a quantity dialog whose watcher validates the text and updates the
     * price on every change; Buy goes to submitPurchase and Cancel to closeDialogOnCancel.
     */
    private void showBuyTokensDialog() {
        this.setBusy(false);
        FormDialogBuilder formDialogBuilder = DialogHelper.createStyledDialog(activity);
        int height = (int)activity.getResources().getDimension(R.dimen.wrapped_view_height);
        TextView priceView=formDialogBuilder.addTextView(1f,"",true,"");
        WrappedInputBox input = formDialogBuilder.addTextInput(
                "Token Quantity",1f,height,"",true ,"");
        EditText inputTokens=(EditText)input.getInputBox();
        formDialogBuilder.setCancelable(false);

        inputTokens.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text=inputTokens.getText().toString().trim();
                // Non-integer text marks the box as errored, which submitPurchase checks before
                // sending anything.
                if(!PathUtils.isInteger(text)) {
                    input.setFeedbackText("Invalid quantity");
                    input.setInputError(true);
                    return;
                }
                int tokens = ListUtils.toInt(text);
               // The valid range is 50000 to 10000000 inclusive. A value such as 49999 or 10000001
               // is rejected, and the price keeps its last shown value.
               if(tokens<50000 || tokens>10000000) {
                   input.setFeedbackText("Quantity must be between 50k and 10M");
                   input.setInputError(true);
                   return;
               }
               else {
                   //will dismiss error if set
                   input.setFeedbackText("");
                   input.setInputError(false);
                   // The price is tokens/100 using integer division, so 100000 shows 1000 and
                   // 150050 shows 1500.
                   priceView.setText("\u20a6"+ ListUtils.formatNumber(tokens/100));
                   priceView.invalidate();
               }


            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        // Set after the watcher is attached, so afterTextChanged runs once and the dialog opens
        // with a validated 100000 and its price of 1000.
        inputTokens.setText("100000");
        formDialogBuilder.setTitle("Buy Tokens");
        formDialogBuilder.setNegativeButton("Cancel",
                        (d,i) -> closeDialogOnCancel(d,i) );
        formDialogBuilder.setPositiveButton("Buy",
                      (d,w) -> submitPurchase(input,inputTokens,"Buy Tokens",d,w) );
        formDialogBuilder.show();
    }



    /**
     * Builds a white-text button sized from the medium width and button height dimensions; the
     * icon and color ids go to DialogHelper.styleButton.
     */
    private RoundButton createRoundButton(String label,int iconId,int colorId) {
        int width = (int) activity.getResources().getDimension(R.dimen.medium_button_width);
        int height=  (int) activity.getResources().getDimension(R.dimen.button_height);
        RoundButton button = new RoundButton(activity);
        button.setTextColor(-1);
        button.setText(label);
        button.setWidth(width);
        button.setHeight(height);
        DialogHelper.styleButton(button,iconId,colorId);
        return button;
    }
    /**
     * Creates the three form sections and wires the four button listeners. It then fills labels
     * through refreshLabels and takes the form root as container before showing it in the sheet.
     * The view fields the other methods use are all assigned here.
     */
    private void buildLayout() {
        int height=(int) activity.getResources().getDimension(R.dimen.wrapper_height);
        int height2=(int) activity.getResources().getDimension(R.dimen.wrapped_view_height);
        FormBuilder formBuilder= new FormBuilder(activity);
        //account module
        this.addSectionHeader(formBuilder,"Account");
        WrappedInputBox input = formBuilder.addLabel(
                                "Email Address",1f,height,
                           settings.userEmail, true ,"");
        this.emailView=(TextView)input.getInputBox();
        // These first labels are replaced by refreshLabels at the end of this method, which shows
        // Change or Verify depending on whether an API key exists.
        this.verifyButton=this.createRoundButton("Create",R.drawable.ic_edit,R.color.colorBlue);
        this.resetButton = this.createRoundButton("Reset",R.drawable.reset,R.color.colorGreen);
        formBuilder.addView(this.verifyButton,0.5f,false);
        formBuilder.addView(this.resetButton,0.5f,false);

        //payment module
        this.addSectionHeader(formBuilder,"AI Tokens");
        WrappedInputBox paidInput = formBuilder.addLabel(
                "Paid",0.5f,height,
                ListUtils.formatNumber(settings.paidTokens),false ,"");
        this.paidTokensView=(TextView)paidInput.getInputBox();

        WrappedInputBox freeInput = formBuilder.addLabel(
                "Free",0.5f,height,
                ListUtils.formatNumber(settings.freeTokens),false ,"");
        this.freeTokensView=(TextView)freeInput.getInputBox();

        this.buyButton = this.createRoundButton("Buy",R.drawable.ic_buy,R.color.colorBlue);
        this.historyButton= this.createRoundButton("History",R.drawable.transaction,R.color.colorGreen);
        
        formBuilder.addView(this.buyButton,0.5f,false);
        formBuilder.addView(this.historyButton,0.5f,false);

        //customize preferences
        this.addSectionHeader(formBuilder,"Preference");
        // The spinner's idx indexes this array, so it must list the same options in the same order
        // as the array from the second modelOptions() call passed to the spinner.
        String[] optionScale=AiTutorSettings.modelOptions();
        WrappedInputBox modelInput = formBuilder.addSpinnerArrayWatched(
                "AI Tutor Model",1f,height2,AiTutorSettings.modelOptions(),
                settings.model, true ,"",new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int idx, long Id) {
                        // Stores the chosen model, shows its description under the spinner and
                        // saves at once. modelBox is read when a selection arrives, so this relies
                        // on the field being assigned right after this call.
                        settings.model = optionScale[idx];
                        modelBox.setFeedbackText(settings.getModelDescription());
                        modelBox.invalidate();
                        settings.save();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
        this.modelBox=modelInput;
        modelBox.setAddFeedback(true);
        modelBox.setFeedbackText(settings.getModelDescription());
        this.modelSpinner =(Spinner)modelInput.getInputBox();
        //max prior message
        String[] contextSizeOptions=AiTutorSettings.contextOptions();
        WrappedInputBox sizeInput = formBuilder.addSpinnerArrayWatched(
                "Max. Prior Messages",1f, height2,contextSizeOptions,
                (""+settings.maxContext), true ,"",new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int idx, long Id) {

                        // Each option must be a numeric string, since Integer.valueOf throws on
                        // anything else; the value is saved immediately.
                        settings.maxContext = Integer.valueOf(contextSizeOptions[idx]);
                        settings.save();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
        sizeInput.setAddFeedback(true);
        sizeInput.setFeedbackText("Max. no. of prior messages used in AI response");
        this.verifyButton.setOnClickListener((v) -> onVerifyClick(v));
        this.resetButton.setOnClickListener((v) -> onResetClick(v));
        this.buyButton.setOnClickListener((v) -> onBuyClick(v));
        this.historyButton.setOnClickListener((v) -> onHistoryClick(v));
         //update
         this.refreshLabels();
         //container
         ViewGroup root=(ViewGroup) formBuilder.getRootView();
         this.container = root;
         // Shows the built form in a bottom sheet; nothing from this panel is visible before this
         // call.
         this.setBusy(true);
    }


    //wizard to verify if user have a valid api key

    private void startVerification() {
        // A non-empty chatTitle holds a code from an earlier verify request, so the email step is
        // skipped and only the code is asked for.
        String tmpCode=settings.chatTitle;
        if(tmpCode!=null && tmpCode.length()>0) {
            showVerificationCodeDialog();
            return;
        }

        int height2=(int) activity.getResources().getDimension(R.dimen.wrapped_view_height);
        FormDialogBuilder formBuilder=DialogHelper.createStyledDialog(activity);
        WrappedInputBox input = formBuilder.addTextInput(
                "Email Address",1f,height2, settings.userEmail,
                true ,"");
        formBuilder.setTitle("Account Verification");
        formBuilder.setNegativeButton("Cancel",
                (d,i) -> closeVerifyOnCancel (d,i) );
        formBuilder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            // Stores the returned code in chatTitle, the key in chatText and the paid count in
            // chatTokens as pending values, and sets freeTokens directly. Nothing is saved here.
            // The pending values become the account's only after showVerificationCodeDialog
            // matches the code.
            private void handleVerifyResponse(String title,ApiResponse response) {
                if(!response.isSuccess()) {
                    setBusy(true);
                    PathUtils.showMessage(activity,response.getMessage(), title);
                    return;
                }
                Map<String,String> data=(Map<String,String>)response.get("data");
                settings.chatTitle=data.get("verify_code").toString();
                settings.chatText=data.get("auth_key").toString();
                settings.freeTokens= ListUtils.toInt(data.get("free_token"));
                settings.chatTokens= ListUtils.toInt(data.get("paid_token"));
                showVerificationCodeDialog();
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editor=(EditText)input.getInputBox();
                String email = editor.getText().toString().trim();
                // An invalid address reopens the email dialog from scratch, prefilled again with
                // settings.userEmail, which has not changed yet.
                if(!PathUtils.isValidEmail(email)) {
                    Toast.makeText(activity,"Invalid email address",Toast.LENGTH_LONG).show();
                    startVerification();
                    return;
                }
                // The email goes into the user profile and settings before the request, so a
                // reopened email dialog shows it.
                UserProfile.getInstance().email=email;
                settings.userEmail=email;
                UserProfile.saveProfile(UserProfile.getInstance(),null);
                ApiClient client=new ApiClient();
                client.requestVerification((r)-> handleVerifyResponse("Account Verification",r));
            }
        });
        this.setBusy(false);
        formBuilder.show();
    }

    /**
     * Hides the panel and asks for confirmation; only the Reset button continues, through
     * confirmReset.
     */
    private void showResetConfirmation() {
        FormDialogBuilder formDialogBuilder = DialogHelper.createStyledDialog(activity);
        TextView textView= formDialogBuilder.addTextView(1f,"You are about to reset the code " +
                        "of your account. By resetting your code, any other device using " +
                        "your email account will be disconnected and required to re-verify.",
                        true ,"");
        formDialogBuilder.setTitle("Reset Account");
        formDialogBuilder.setNegativeButton("Cancel",null);
        this.setBusy(false);
        formDialogBuilder.setPositiveButton("Reset",(d,i) -> confirmReset("Reset Account",d,i));
        formDialogBuilder.show();
    }



    /**
     * Redraws the account-dependent views from settings and re-enables History and Buy, which
     * refreshBalance and the purchase flow leave disabled or hidden.
     */
    private void refreshLabels() {
        verifyButton.setText(settings.hasApiKey()?"Change":"Verify");
        resetButton.setVisibility(settings.hasApiKey()?View.VISIBLE:View.GONE);
        freeTokensView.setText(ListUtils.formatNumber(settings.freeTokens));
        paidTokensView.setText(ListUtils.formatNumber(settings.paidTokens));
        this.historyButton.setEnabled(true);
        this.buyButton.setEnabled(true);
    }


    /**
     * true shows the panel's bottom sheet holding the container, and false dismisses it. true does
     * nothing while a sheet is recorded, and false does nothing when none is. removeDialogView,
     * passed to the sheet, is what clears the record.
     */
    private void setBusy(boolean status) {
        if(status)
        {
            if(this.progressSheet!=null)return;//already set
            this.progressSheet = DialogHelper.showBottomSheet(
                                    activity, this.container,  false,
                                        ()->removeDialogView());
        }
        else {
            if(progressSheet==null)return;
            this.progressSheet.dismiss();
        }
    }
    
    
    /**
     * Entry point: builds the form and shows it in the bottom sheet.
     */
    public void show2() {
              this.buildLayout();
    }


    /**
     * Second verification step: hides the panel and checks the typed code locally against
     * chatTitle, with no server call.
     */
    private void showVerificationCodeDialog() {
        FormDialogBuilder formDialogBuilder=DialogHelper.createStyledDialog(activity);
        TextView textView= formDialogBuilder.addTextView(1f,"A verification code has " +
                        "been sent to your email address. " +
                        "Please provide it below.",true ,"");

        int height2=(int) activity.getResources().getDimension(R.dimen.wrapped_view_height);
        WrappedInputBox inputBox=formDialogBuilder.addTextInput(
                "Verification Code",1f,height2,
                "", true ,"");
        formDialogBuilder.setTitle("Account Verification");
        this.setBusy(false);
        formDialogBuilder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText editor = (EditText) inputBox.getInputBox();
                String text=editor.getText().toString().trim();

                // Empty input does nothing.
                if(text.length()==0)return;
                // A wrong code brings the panel back with a toast; the pending code stays, so the
                // next Verify press goes straight back to this dialog.
                if(!text.equals(settings.chatTitle)) {
                    setBusy(true);
                    Toast.makeText(activity,"Invalid verification code",Toast.LENGTH_LONG).show();
                    return;
                }
                // Promotes the pending key and paid count to the live account before clearChat and
                // save; freeTokens was already set by handleVerifyResponse.
                settings.apiKey=settings.chatText;
                settings.paidTokens=settings.chatTokens;
                settings.clearChat();
                settings.save();
                String category= NotificationCategory.OTHER.toString();
                Map<String,String> tags = new HashMap<>();
                ScheduledNotification.schedule("Account Verification",
                                    "Your account has been successfully verified.",category,tags);
                refreshLabels();
                setBusy(true);
            }
        });
        formDialogBuilder.show();
    }
}
