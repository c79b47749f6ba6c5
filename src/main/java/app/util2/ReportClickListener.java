/*
 * Send-button handler for the error-report dialog: it reads the form's comment, refuses a blank
 * one with a toast, adds exam type, subject, season and question to the form values and submits
 * them through ApiClient.submitReport. ReportCallback receives this listener and the comment, then
 * reads these fields to email the response or to build the SMS retry text.
 */
package app.util2;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenvotro.nicev.FormDialogBuilder;

import java.util.Map;

import api.ApiCallback;
import api.ApiClient;

class ReportClickListener implements DialogInterface.OnClickListener
{
    final FormDialogBuilder builder;
    final Context context;
    final String examType;
    final String subject;
    final String season;
    final String question;

    ReportClickListener(FormDialogBuilder builder, Context context, String examType, String subject,
            String season, String question) {
        this.builder = builder;
        this.context = context;
        this.examType = examType;
        this.subject = subject;
        this.season = season;
        this.question = question;
    }

    public void onClick(DialogInterface dialog, int which) {

        Map<String, String> values = builder.getValues();
        String message = values.get("message");

        if(message.trim().length() == 0){
            Toast.makeText(context, "You need to provide a comment", Toast.LENGTH_LONG).show();
            return;
        }

        // The context values are written into the same map getValues() returned, next to the form
        // answers.
        values.put("exam_type", examType);
        values.put("subject", subject);
        values.put("season", season);
        values.put("question", question);

        ApiCallback callback = new ReportCallback(this, message);

        ApiClient apiClient = new ApiClient();
        apiClient.submitReport(values, callback);
    }
}
