package app.notification;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.db.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.AppPreferences;
import billing.CheckoutAnalytics;

public class ScheduledNotification {

    private Task row;
    private ActionCommand command;
    private ShowCondition condition;
    private boolean push = true;
    private boolean valid = true;
    private long date = 0;

    public ScheduledNotification(Map<String, String> data) {
        try {
            if (data.containsKey("cond")) {
                condition = new ShowCondition(data.get("cond"));
            } else {
                condition = new ShowCondition();
            }

            if (data.containsKey("cmd")) {
                command = new ActionCommand(data.get("cmd"));
            } else {
                command = new ActionCommand();
            }
            Gson gson = new Gson();
            Map<String, Object> rowMap = new LinkedTreeMap<>();
            rowMap = gson.fromJson(data.get("table"), rowMap.getClass());
            row = Task.fromMap(rowMap);

            if (data.containsKey("push")) {
                push = Boolean.valueOf(data.get("push"));
            } else {
                long currentTime = System.currentTimeMillis() / 1000L;
                push = (currentTime > AppPreferences.getInstance().getLastNotifyDate() + 21600);
                // push will appear if it is more than 6 hours the last time the notify was made
            }
            if (data.containsKey("date")) {
                date = Double.valueOf(data.get("date")).longValue();
            }
        } catch (Exception e) {
            valid = false;
        }
    }

    public static void schedule(String title, String body, String category, Map<String, String> actions) {
        saveAndNotify(title, body, category, actions, false);
    }

    public static void saveAndNotify(String title, String body, String category, Map<String, String> actions, boolean disableNotification) {
        Task row = new Task();
        row.hash = "" + System.currentTimeMillis();
        row.title = title;
        row.body = body;
        row.category = category;
        row.action = "";
        if (actions != null && actions.size() > 0) {
            List<Map<String, String>> data = new ArrayList<>();
            for (String pack : actions.keySet()) {
                String name = actions.get(pack);
                Map<String, String> content = new HashMap<>();
                content.put("type", ActionType.INTENT.toString());
                content.put("data", pack);
                content.put("name", name);
                data.add(content);
            }
            row.action = new Gson().toJson(data);
        }
        Task.insert(row, null);
        if (!disableNotification) {
            NotificationHelper.showNotification(AppController.getInstance(), row.title, row.body);
        }
    }

    public static void scheduleNewScore(String title, String body, Map<String, String> actions) {
        schedule(title, body, NotificationCategory.NEW_SCORE.toString(), actions);
    }

    public void process() {
        if (!valid) return;
        if (!condition.shouldShow()) {
            return;
        }
        CheckoutAnalytics.logNotifyData(row.hash);
        Task.insert(row, null);
        command.run();
        if (push) {
            AppPreferences.getInstance().recordNotifyDate();
            NotificationHelper.showNotification(AppController.getInstance(), row.title, row.body);
        }
    }
}
