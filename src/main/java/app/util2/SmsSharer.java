/*
 * Opens an SMS composer for the given recipient with the body prefilled, through an ACTION_SENDTO
 * intent on an smsto: URI.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsSharer {

    public static void composeSms(Context context, String messageBody, String to){

        Uri uri = Uri.parse("smsto:" + to);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", messageBody);

        context.startActivity(intent);
    }
}
