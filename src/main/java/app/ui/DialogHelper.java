/*
 * Static helpers that build the app's dialogs, bottom sheets and row layouts. distributeViews
 * packs equally weighted views into horizontal rows whose weights sum to at most 1, and
 * addViewsToGroup calls it with wrap-content height and no margin. The other helpers build
 * AlertDialog, BottomSheetDialog and FormDialogBuilder dialogs, most of them shown at once, and
 * two adjust the window after show(). The SVG helpers return placeholder rounded-rectangle markup,
 * and the button helpers set icons and fill colors on RoundButton instances.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.quiz.RankEntry;
import app.util2.AppConfig;
import app.util2.BitmapUtils;
import app.util2.LayoutScaler;
import app.util2.NetworkUtils;
import app.util2.PathUtils;

public class DialogHelper {
    /**
     * Wraps distributeViews with wrap-content view height and zero margin; params is used for each
     * row container.
     */
    public static void addViewsToGroup(ViewGroup contentGroup, List<View> items,
                                       float weight, LinearLayout.LayoutParams params) {
        distributeViews(contentGroup, items, weight, params,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    }

    /**
     * Distributes views in rows, starting a new row whenever the summed
     * weight of the views in the current row would exceed 1.
     *
     * @param vg        view group to which to add the views.
     * @param items     list of views to distribute in rows;
     * @param weight    layout weight of each view.
     * @param rowParams layout params for the row containers.
     * @param height    height of each view.
     * @param margin    margin on every side of each view.
     */
    public static void distributeViews(ViewGroup vg, List<View> items,
                                       float weight, LinearLayout.LayoutParams rowParams, int height, int margin) {
        // An empty list returns before any row is created, so vg gains nothing.
        int childCount = items.size();
        if (childCount == 0) return;

        Context context = vg.getContext();
        // One params object is handed to every view, so changing one view's layout params after
        // this call changes them all.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                0,
                height,
                weight);
        viewParams.setMargins(margin, margin, margin, margin);

        LinearLayout currentRow = new LinearLayout(context);
        // A weight sum of 1 makes each view's weight a fraction of the row width, e.g. 0.25 gives
        // a quarter.
        currentRow.setWeightSum(1f);

        float totalWeight = 0f;
        for (int i = 0; i < childCount; i++) {
            View currentItem = items.get(i);
            // Running weight including this view: weight 0.3 gives 0.3, 0.6, 0.9 and then 1.2,
            // which is over the limit, so the fourth view starts a second row. The 1e-4 slack
            // keeps four 0.25 views in one row despite float rounding.
            totalWeight += weight;

            // Add the above view to the row if there is space; otherwise, create a new
            // row and make that the current row.
            if (totalWeight > 1f + 1e-4f) {
                // Add the filled-up row to the outer vertical linear layout
                vg.addView(currentRow, rowParams);
                currentRow = new LinearLayout(context);
                currentRow.setWeightSum(1f);
                // The new row starts with only the current view's weight, because that view is
                // added to it below.
                totalWeight = weight;
            }

            LinearLayout.LayoutParams params = viewParams;
            currentRow.addView(currentItem, params);
        }

        // Add the last row to the vertical layout.
        vg.addView(currentRow, rowParams);
    }

    /**
     * Shows a non-cancelable dialog holding a spinner a quarter of the screen wide on a
     * transparent background; the caller must dismiss the returned dialog.
     */
    public static AlertDialog createProgressDialog(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        float width = LayoutScaler.getScreenWidth();
        LayoutScaler.getScreenHeight();
        float cardWidth = width / 4f;

        AlertDialog.Builder chooser = new AlertDialog.Builder(context);
        chooser.setView(progressBar);
        chooser.setCancelable(false);
        // The bar has no layout params until the dialog places it, so they are read after show();
        // the cast expects that parent to be a FrameLayout.
        AlertDialog progressDialog = chooser.show();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        params.height = (int) cardWidth;
        params.width = (int) cardWidth;

        // Centres the square horizontally: a 1080 px wide screen gives a 270 px bar and a 405 px
        // left margin.
        params.leftMargin = (int) ((width - cardWidth) / 2f);

        progressBar.setLayoutParams(params);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return progressDialog;
    }

    /**
     * Fixed 200 by 200 form of placeholderSvg with the same fill.
     */
    public static String defaultPlaceholderSvg() {
        String bgColor = "#0D1435"; // dark blue navy color

        return buildSvg(200, 200, bgColor);
    }

    public static String placeholderSvg(int width, int height) {
        String bgColor = "#0D1435"; // dark blue color

        return buildSvg(width, height, bgColor);
    }

    /**
     * %f prints six decimals in the US locale, e.g. width 200 as 200.000000.
     */
    public static String buildSvg(int width, int height, String backgroundColor) {
        // A rectangle at the origin that fills the full size, with a white stroke 4 units wide and
        // corners rounded by 10.
        String rect = String.format(Locale.US, "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" " +
                        "stroke=\"#FFFFFF\" stroke-width=\"4\" rx=\"10\" ry=\"10\" />",
                backgroundColor, 0f, 0f, (float) width, (float) height);

        // The second slot in the template gets an empty string, so the rectangle is the only
        // content.
        String svg = String.format(Locale.US, "<svg width=\"%f\" height=\"%f\">%s %s</svg>", (float) width,
                (float) height, rect, "");

        return svg;
    }

    /**
     * Returns the builder without showing it, with the form's focus color set to colorPrimaryDark.
     */
    public static FormDialogBuilder createStyledDialog(Context context) {
        FormDialogBuilder builder = new FormDialogBuilder(context);
        builder.getForm().setFocusColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        return builder;
    }

    /**
     * Changes and returns the same button, so calls can be chained; the icon is tinted white,
     * fillColor is a color resource id, and the radius is set to half relative size with left icon
     * gravity.
     */
    public static RoundButton styleButton(RoundButton button, int icon,
                                          int fillColor) {
        button.setIcon(BitmapUtils.tintResourceBitmap(button.getContext(), icon, Color.WHITE));
        button.setFillColor(button.getContext().getResources().getColor(fillColor));
        button.setRadiusRelativeSize(0.5f);
        button.setIconGravity(Gravity.LEFT);
        return button;
    }

    /**
     * Each button is added only when PathUtils.isNullOrEmpty returns false for its label, so a
     * null for both labels leaves no buttons; the negative button has no listener and only closes
     * the dialog.
     */
    public static void showMessageDialog(Context context, String message, String title, String accept,
                                         final Runnable onAccept, String reject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        if (!PathUtils.isNullOrEmpty(reject))
            dialog.setNegativeButton(reject, null);

        if (!PathUtils.isNullOrEmpty(accept))
            dialog.setPositiveButton(accept,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onAccept != null)
                                onAccept.run();
                        }
                    });

        dialog.create().show();
    }

    /**
     * Follows the same button rules as showMessageDialog, with container as the body; container
     * must not already have a parent, because the dialog adds it to its own layout.
     */
    public static void showViewDialog(View container, String title, boolean fullscreen,
                                      String accept, final Runnable onAccept,
                                      String reject) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(container.getContext());
        dialog.setTitle(title);
        dialog.setView(container);

        if (!PathUtils.isNullOrEmpty(reject))
            dialog.setNegativeButton(reject, null);

        if (!PathUtils.isNullOrEmpty(accept))
            dialog.setPositiveButton(accept,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onAccept != null)
                                onAccept.run();
                        }
                    });

        Dialog popup = dialog.create();
        popup.show();

        // The window's attributes are changed after show(); the current ones are copied first, so
        // only width and height change to match the parent.
        if (fullscreen) {
            Window window = popup.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    public static BottomSheetDialog showContactSheet(Activity activity) {
        return createContactSheet(activity, true);
    }

    /**
     * Inflates the contact layout with no parent, fills the phone, WhatsApp and email text from
     * AppConfig, then shows and returns the sheet; showText false hides text_view.
     */
    public static BottomSheetDialog createContactSheet(Activity activity, boolean showText) {
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View logoView = LayoutInflater.from(activity).inflate(R.layout.billing_contact_layout, null);

        TextView textView = (TextView) logoView.findViewById(R.id.text_view);
        if (!showText)
            textView.setVisibility(View.GONE);

        TextView phone = (TextView) logoView.findViewById(R.id.call_number);
        phone.setText(AppConfig.formatPhoneNumbers(true));

        TextView whatsapp = (TextView) logoView.findViewById(R.id.whatsapp_number);
        whatsapp.setText(AppConfig.getPhone(true));

        TextView type = (TextView) logoView.findViewById(R.id.email_address);
        type.setText(AppConfig.supportEmail);

        // Only the WhatsApp number gets a click handler, which opens the URL from
        // AppConfig.getWhatsappUrl.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.openUrl(AppConfig.getWhatsappUrl());
            }
        });

        sheet.setContentView(logoView);
        sheet.setCancelable(true);
        sheet.show();
        return sheet;
    }

    public static BottomSheetDialog showBottomSheet(Activity activity, View widget, boolean expand, final Runnable onDismiss) {
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        sheet.setContentView(widget);

        if (expand) {
            // design_bottom_sheet is the Material container that holds the content, so it exists
            // only after setContentView; the expanded state opens the sheet to its full height.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet.findViewById(R.id.design_bottom_sheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(false);
        }

        // Runs onDismiss whenever the sheet is dismissed; a null value leaves no listener set.
        if (onDismiss != null) {
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDismiss.run();
                }
            });
        }

        sheet.show();

        return sheet;
    }

    /**
     * Builds one input field from each key and value of the entry's detail map, in the map's key
     * iteration order; includePhone is passed on to toDetailMap.
     */
    public static void showSettingsDialog(Context context, RankEntry entry, boolean includePhone) {
        FormDialogBuilder builder = new FormDialogBuilder(context);

        final Map<String, String> detailMap =
                entry.toDetailMap(includePhone);

        // A tenth of the screen height, e.g. 200 for a 2000 px screen, passed as the limit
        // argument of each field.
        final int limit = LayoutScaler.getScreenHeight() / 10;

        int fillColor = context.getResources().getColor(R.color.colorPrimary);
        builder.setThemeColor(fillColor);

        for (final String fieldName : detailMap.keySet()) {
            builder.addInputField(fieldName, 1f, limit, detailMap.get(fieldName), true, fieldName);
        }

        builder.setPositiveButton("Close", null);
        builder.show();
    }

    /**
     * Retints the button's current icon, orange when enabled and almost black otherwise, then
     * invalidates it so it redraws; because the current icon is the input, each call recolors the
     * result of the call before.
     */
    public static void tintButtonIcon(com.zenvotro.nicev.RoundButton button, boolean enabled) {
        if (enabled)
            button.setIcon(BitmapUtils.tintBitmap(button.getIcon(),
                    ContextCompat.getColor(AppController.c().getApplicationContext(),
                            R.color.colorOrange)));
        else button.setIcon(BitmapUtils.tintBitmap(button.getIcon(),
                ContextCompat.getColor(AppController.c().getApplicationContext(),
                        R.color.almostBlackColor)));

        button.invalidate();
    }
}
