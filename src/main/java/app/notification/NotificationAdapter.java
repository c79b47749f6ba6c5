package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import com.qualera.db.Task;
import com.qualera.db.TallyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.AppConfig;
import app.util2.FeedbackDialogs;
import app.util2.LayoutScaler;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import billing.CheckoutAnalytics;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<Task> items = new ArrayList<>();
    private List<Long> unreadIds;

    public NotificationAdapter(List<Task> items) {
        this.items = items;
        this.unreadIds = new ArrayList<>();
        refreshUnread();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView body;
        public TextView date;
        public View readIndicator;
        public RoundButton actionButton;
        public RoundButton detailButton;

        public ViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.icon_box);
            this.title = (TextView) v.findViewById(R.id.title_box);
            this.body = (TextView) v.findViewById(R.id.body_box);
            this.date = (TextView) v.findViewById(R.id.date_box);
            this.readIndicator = v.findViewById(R.id.read_indicator);
            this.actionButton  = (RoundButton) v.findViewById(R.id.action_btn);
            this.detailButton  = (RoundButton) v.findViewById(R.id.detail_btn);
            int color = v.getContext().getResources().getColor(R.color.colorSecondary);
            this.actionButton.setFillColor(color);
            this.detailButton.setFillColor(color);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    onActionClicked(itemView.getRootView(), actionButton.getContext(), getAdapterPosition(), 0);
                }
            });
            this.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    onActionClicked(itemView.getRootView(), detailButton.getContext(), getAdapterPosition(), 1);
                }
            });
        }
    }

    private void showInfoDialog(Context context, NotificationItem item) {
        if (item.hasInfo()) {
            showResult(context, item.getInfo(), item.getInfoType());
            return;
        }
        FormFields formFields = new FormFields(item.data);
        if (formFields.hasFields()) {
            FormDialogBuilder builder          = new FormDialogBuilder(context);
            int               fieldHeight      = Math.min(200, LayoutScaler.getScreenHeight() / 10);
            builder.setGap(context.getResources().getColor(R.color.colorPrimary));
            builder.setTextScale(16);
            for (FormField field: formFields.getFields()) {
                switch (field.getType()) {
                    case "label": {
                        builder.addTextView(1f, field.getValue(), true, field.getName());
                        break;
                    }
                    case "text": {
                        builder.addTextInput(field.getLabel(), 1f, fieldHeight, field.getValue(), true, field.getName());
                        break;
                    }
                    case "select": {
                        builder.addListInput(field.getLabel(), 1f, fieldHeight, field.getItems(), field.getValue(), true, field.getName());
                        break;
                    }
                    case "check": {
                        builder.addCheckBox(field.getLabel(), 1f, fieldHeight, Boolean.valueOf(field.getValue()), true, field.getName());
                        break;
                    }
                }
            }
            builder.setTitle(R.string.provide_info);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.proceed_name, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> values = builder.getValues();
                    for (FormField field: formFields.getFields()) {
                        if (!field.hasName()) continue;
                        field.setValue(values.get(field.getName()));
                    }
                    submitForm(context, item, formFields);
                }
            });
            builder.show();
        } else {
            submitForm(context, item, formFields);
        }
    }

    private void submitForm (Context context, NotificationItem item, FormFields formFields) {
        Gson gson = new Gson();
        String postedData = gson.toJson(formFields.asMap());
        ProgressBar progressBar = new ProgressBar(context);
        int indicatorSize = LayoutScaler.getScreenWidth() / 4;
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
        androidx.appcompat.app.AlertDialog.Builder busyDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        busyDialogBuilder.setView(progressBar);
        busyDialogBuilder.setCancelable(false);
        androidx.appcompat.app.AlertDialog busyDialog = busyDialogBuilder.create();
        busyDialog.show();
        item.execute(postedData, new Runnable() {
            @Override
            public void run() {
                busyDialog.dismiss();
                if (item.hasInfo()) {
                    showResult(context, item.getInfo(), item.getInfoType());
                } else if (item.getResult().length() > 0) {
                    showResult(context, item.getResult(), "text");
                }
            }
        });
    }

    private void showResult(Context context, String string, String type) {
        if (type.equalsIgnoreCase("text")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setMessage(string);
            builder.setNegativeButton(R.string.close, null);
            builder.show();
        } else {
            WebView webView = new WebView(context);
            PathUtils.loadHtml(webView, string);
            webView.setHorizontalScrollBarEnabled(false);
            androidx.appcompat.app.AlertDialog.Builder webBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
            webBuilder.setView(webView);
            webBuilder.setNegativeButton(R.string.close, null);
            webBuilder.show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openWebView(View anchorView, Context context, String url) {
        if (!NetworkUtils.isOnline()) {
            Snackbar.make(anchorView, R.string.no_access_to_internet, Snackbar.LENGTH_LONG).show();
            return;
        }
        WebView webView = new WebView(context) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String url){
                super.onPageFinished(webView, url);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon){
                super.onPageStarted(webView, url, favicon);
            }

            public boolean shouldOverrideUrlLoading (WebView webView, String url) {
                if (NetworkUtils.isOnline()) {
                    webView.loadUrl(url);
                } else {
                    Snackbar.make(webView, R.string.no_access_to_internet, Snackbar.LENGTH_LONG).show();
                }
                return true;
            }
        });
        androidx.appcompat.app.AlertDialog.Builder webBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        webBuilder.setView(webView);
        webView.loadUrl(url);
        webBuilder.show();
        ViewGroup.LayoutParams queryParams = webView.getLayoutParams();
        queryParams.height = LayoutScaler.getScreenHeight();
        webView.setLayoutParams(queryParams);
    }

    private void refreshUnread () {
        if (unreadIds.size() == 0) {
            for (Task row: items) {
                if (!row.done) {
                    unreadIds.add(row.id);
                }
            }
        }
    }

    private void onActionClicked(View anchorView, Context context, int index, int actionIndex) {
        if (index == RecyclerView.NO_POSITION) return;
        Task row = items.get(index);
        NotificationItem item = row.getAnswers().get(actionIndex);
        FormDialogBuilder builder = new FormDialogBuilder(context);
        builder.setGap(context.getResources().getColor(R.color.colorPrimary));
        TallyEntry.increment(item.getNotifyTag());
        CheckoutAnalytics.logNotifyAction(row.hash, item.getType().name(), index);
        switch (item.getType()) {
            case INFO: {
                showInfoDialog(context, item);
                break;
            }
            case PLAYSTORE: {
                String url = PathUtils.isEmpty(item.data) ? context.getPackageName() : item.data;
                PathUtils.openPlayStore(context, url);
                break;
            }
            case REDIRECT_URL: {
                NetworkUtils.openUrl(context, item.data);
                break;
            }
            case INTENT: {
                BaseActivity.startActivityByName(context, item.data, item.parameter);
                break;
            }
            case INAPP_URL: {
                openWebView(anchorView, context, item.data);
                break;
            }
            case SHARE: {
                FeedbackDialogs.shareText(context, item.data, AppConfig.productName);
                break;
            }
            case RESTART: {
                System.exit(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.ViewHolder holder, int position) {
        Task row = items.get(position);
        holder.title.setText(row.title);
        holder.body.setText(row.body);
        holder.date.setText(row.formatEntryDate());
        int readVisibility = unreadIds.contains(row.id)? View.VISIBLE: View.INVISIBLE;
        holder.readIndicator.setVisibility(readVisibility);
        List<NotificationItem> answers = row.getAnswers();
        int answerCount =  answers.size();
        if (answerCount > 0 && answers.get(0).hasAction()) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(answers.get(0).getName());
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }

        if (answerCount > 1 && answers.get(1).hasAction()) {
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.detailButton.setText(answers.get(1).getName());
        } else {
            holder.detailButton.setVisibility(View.GONE);
        }
        if (!row.done) {
            row.done = true;
            Task.delete(row, null);
        }
        NotificationCategory category = NotificationCategory.OTHER;
        try {
            category = NotificationCategory.valueOf(row.category.toUpperCase());
        } catch (Exception e2) {}
        int icon = R.drawable.ic_info;
        switch (category) {
            case CAMPAIGN:
                icon = R.drawable.ic_campaign;
                break;
            case CHATBOT:
                icon = R.drawable.ic_chat;
                break;
            case UPDATE:
                icon = R.drawable.ic_update;
                break;
            case LEADERBOARD:
                icon = R.drawable.challenge;
                break;
            case CHALLENGE:
                icon = R.drawable.cup;
                break;
            case WHATSAPP:
                icon = R.drawable.ic_whatsapp;
                break;
            case YOUTUBE:
                icon = R.drawable.ic_video;
                break;
            case PLAYSTORE:
                icon = R.drawable.ic_google_play_gray;
                break;
            case DOWNLOAD:
                icon = R.drawable.ic_download;
                break;
            case SHARE:
                icon = R.drawable.ic_share_white;
                break;
            case GAME:
                icon = R.drawable.games;
                break;
            case NEW_SCORE:
                icon = R.drawable.new_score;
                break;
        }
        holder.icon.setImageResource(icon);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification_recycler, parent, false);
        return new ViewHolder(view);
    }

    public void updateItems(List<Task> data) {
        this.items = data;
        refreshUnread();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
