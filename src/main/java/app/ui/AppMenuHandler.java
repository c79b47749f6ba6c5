/*
 * Maps a tapped menu item to one action: start one of three activities, show a dialog (product
 * key, activation key or license text), or hand off to a feedback, share, website or rating
 * helper. Dialog and helper cases return inside the switch. Only the three activity cases break
 * out to the shared startActivity call at the end, and unknown ids return without doing anything.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ResultHistoryActivity;

import app.util2.AppConfig;
import app.util2.AppConstants;
import app.util2.AppPreferences;
import app.util2.FeedbackDialogs;
import app.util2.PathUtils;

public class AppMenuHandler
{
  /**
   * The anchor supplies the Context for dialogs and intents. It is also the view the copy
   * snackbars are shown on.
   */
  public static void handleMenuItem(final View anchor, MenuItem item)
  {
    Intent intent = null;
    final Context context = anchor.getContext();
    // A builder is made for every item, even ones that show no dialog, so each dialog case already
    // carries the menu item's title.
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(item.getTitle());
    switch(item.getItemId())
    {
      case R.id.likeusMenu:
        FeedbackDialogs.openWebsite(context);
        return;
      case R.id.bookmarkViewMenu:
        intent = new Intent(context, BookmarkActivity.class);
        break;
      case R.id.resultHistoryMenu:
        intent = new Intent(context, ResultHistoryActivity.class);
        break;
      case R.id.aboutQualeraMenu:
        intent = new Intent(context, AboutActivity.class);
        break;
      // Shows the product key. Copy puts it on the clipboard and confirms with a long snackbar;
      // Close only dismisses.
      case R.id.productKeyMenu:
        builder.setMessage(AppConfig.productKey);
        builder.setPositiveButton("Copy", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            PathUtils.copyToClipboard(AppConfig.productKey);
            Snackbar.make(anchor,R.string.product_key_copied,Snackbar.LENGTH_LONG).show();
          }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
        return;
      case R.id.activationKeyMenu:
        // Declared final so the Copy listener below can capture it.
        final String activationKey = AppPreferences.getInstance().getActKey();
        // A null or empty stored key counts as not activated. The dialog then shows the product
        // name, a space and the not-activated text, with only a Close button, so there is nothing
        // to copy.
        if(activationKey == null || activationKey.length() == 0)
        {
          String title = AppConfig.productName + " " + context.getString(R.string.not_activated_title);
          builder.setPositiveButton("Close", null);
          builder.setMessage(title);
          builder.show();
          return;
        }
        builder.setMessage(activationKey);
        builder.setPositiveButton("Copy", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            PathUtils.copyToClipboard(activationKey);
            Snackbar.make(anchor,R.string.activation_key_copied,Snackbar.LENGTH_LONG).show();
          }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
        return;
      case R.id.shareMenu:
        // The link is built from this app's own package name. In share_text, the first %s takes
        // the exam name and the second takes the link.
        String appLink="https://play.google.com/store/apps/details?id="+context.getPackageName();
        String shareMessage = String.format(context.getString(R.string.share_text),AppConfig.examName,appLink);
        FeedbackDialogs.shareText(context,shareMessage, AppConfig.productName);
        return;
      case R.id.feedbackMenu:
        FeedbackDialogs.showFeedbackDialog(context);
        return;
      case R.id.ratingMenu:
        PathUtils.openAppRating(context);
        return;
      case R.id.licenseMenu:
        builder.setMessage(AppConfig.replacePlaceholders(AppConstants.LICENSE_TEXT));
        builder.setPositiveButton("Got It", null);
        builder.show();
        return;
      // Unknown ids return here, so intent is never null when startActivity runs.
      default:
        return;
    }
    // Only the three activity cases reach this line, and each of them sets intent.
    context.startActivity(intent);
  }
}
