package app.util2;

import com.gallatec.qualera.R;

import api.ApiCallback;
import api.ApiResponse;

/**
 * Handles the report submission result for one ReportClickListener.
 */
class ReportCallback implements  ApiCallback
{
    final ReportClickListener listener;
    final String message;

    ReportCallback(ReportClickListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    public void onResponse(ApiResponse apiResponse) {
        // On success the response body goes out by email. On a failed response the report is
        // flattened into a star-separated text and an SMS retry is offered.
        if(!apiResponse.isFailed()){
            PathUtils.sendEmail(listener.context, apiResponse.getBody(),
                    listener.context.getString(R.string.report_error_name));
        }else{
            String template = "ERROR * %s * %s * %s * %s * %s * %s * %s";

            template = String.format(template, AppConfig.productShortName, AppConfig.productVersion,
                    listener.examType, listener.subject, listener.season, listener.question, message);

            FeedbackDialogs.showRetryDialog(listener.context, template);
        }
    }
}
