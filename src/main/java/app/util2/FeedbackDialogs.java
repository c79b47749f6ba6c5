/*
 * Builds the app's feedback dialogs and share intent. showFeedbackDialog and showErrorReportDialog
 * lay out FormDialogBuilder forms; on send, feedback values go to ApiClient.submitFeedback and the
 * response body is passed to PathUtils.sendEmail, while error reports are handed to
 * ReportClickListener. showRetryDialog is the fallback ReportCallback opens when a report
 * submission fails, and shareText opens a plain-text share chooser.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.zenvotro.nicev.FormDialogBuilder;
import com.gallatec.qualera.R;

import java.util.Map;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;

public class FeedbackDialogs
{
    public static void showFeedbackDialog(final Context context){
        final FormDialogBuilder builder = new FormDialogBuilder(context);
        int color = context.getResources().getColor(R.color.colorPrimary);

        builder.setGap(color);

        // Field height is an eighth of the screen height capped at 240: a screen height of 1600
        // gives 200, while 2400 gives 300 and so 240; the comment box gets twice that.
        int height = Math.min(240, LayoutScaler.getScreenHeight()/8);
        builder.setTextScale(16);

        String[] options = "Commendation,Business,Error Report,Pricing,Others".split(",");
        String label = context.getString(R.string.feedback_type);

        // "category" and "message" are the keys under which getValues() hands back the two
        // answers; the category starts as "Commendation".
        builder.addArrayInput(label, 1, height, options, "Commendation", true, "category");
        builder.addTextInput("Comment", 1, height*2, "", true, "message");
        builder.setTitle(R.string.feedback_name);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final Map<String, String> values = builder.getValues();

                ApiCallback callback = new ApiCallback(){
                    public void onResponse(ApiResponse apiResponse) {
                        PathUtils.sendEmail(context, apiResponse.getBody(), context.getString(R.string.feedback_name));
                    }
                };

                ApiClient apiClient = new ApiClient();
                apiClient.submitFeedback(values, callback);
            }
        });

        builder.show();
    }

    public static void openWebsite(Context context){
        NetworkUtils.openUrl(context, AppConfig.facebookPage);
    }

    public static void showErrorReportDialog(final Context context, final String examType,
            final String subject, final String season, final  String question){
        final FormDialogBuilder builder = new FormDialogBuilder(context);
        int color = context.getResources().getColor(R.color.colorPrimary);

        builder.setGap(color);
        // The single comment box is a quarter of the screen height capped at 400, so 1200 gives
        // 300 and 2000 gives 400.
        int height = Math.min(400, LayoutScaler.getScreenHeight()/4);

        builder.setTextScale(16);
        builder.addTextInput("Comment", 1, height, "", true, "message");
        builder.setTitle(R.string.report_error_name);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new ReportClickListener(builder, context, examType, subject, season, question));
        builder.show();
    }

    /**
     * The passed message is not displayed; the dialog shows a fixed text, and "yes" opens an SMS
     * composer with the message addressed to AppConfig.getSmsNumber().
     */
    static void showRetryDialog(final Context context, final String message){
        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
        builder2.setTitle(R.string.oops);
        builder2.setMessage(R.string.report_error_internet_failed);

        builder2.setNegativeButton(R.string.no, null);
        builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                String phoneNumber = AppConfig.getSmsNumber();
                SmsSharer.composeSms(context, message, phoneNumber);
            }
        });

        builder2.show();
    }

    /**
     * Sends title as subject and shareBody as text with type text/plain through a chooser, so the
     * user picks the receiving app.
     */
    public static  void shareText(Context context, String shareBody, String title){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Resources res = context.getResources();

        context.startActivity(Intent.createChooser(sharingIntent, res.getString(R.string.share_using)));
    }
}
