package app.notification;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import app.util2.AppConfig;
import app.util2.NetworkUtils;
import app.util2.PathUtils;
import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;
import com.qualera.db.Task;

public class NotificationItem {

    ActionType type = ActionType.NONE;
    String name = "", data = "", parameter = "", info = "", infoType = "", result = "";
    Task row;
    int actionIndex;
    Map<String, String> rawMap;

    public NotificationItem(int index, Task row, Map<String, String> data) {
        try {
            actionIndex = index;
            this.row = row;
            rawMap = data;
            this.type = ActionType.valueOf(data.get("type").toUpperCase());
            this.name = data.get("name");
            this.data = AppConfig.replacePlaceholders(data.get("data"));
            if (data.containsKey("parameter")) {
                this.parameter = data.get("parameter");
            }
            if (data.containsKey("info")) {
                this.info = AppConfig.replacePlaceholders(data.get("info"));
                this.infoType = data.get("info_type");
            }
        } catch (Exception e) {

        }
    }

    public boolean hasInfo() {
        return !PathUtils.isEmpty(info);
    }

    public boolean hasAction() {
        return !type.equals(ActionType.NONE);
    }

    public void execute(String postedData, Runnable completionBlock) {
        if (!NetworkUtils.isOnline()) {
            result = "No access to the internet.";
            completionBlock.run();
            return;
        }
        NotificationItem self = this;

        new ApiClient().post(parameter, postedData, new ApiCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(ApiResponse response) {
                if (!response.isSuccess()) {
                    result = response.getMessage();
                } else {
                    result = "";
                    if (response.has("data")) {
                        Map<String,Object> data = new LinkedTreeMap<>();
                        data = (Map<String,Object>) response.getValue("data");
                        if (data.containsKey("info")) {
                            info = AppConfig.replacePlaceholders((String) data.get("info"));
                        }
                        if (data.containsKey("info_type")) {
                            infoType = (String) data.get("info_type");
                        }
                    }
                    if (info == null || info.length() == 0) {
                        info = "Successful";
                        infoType = "text";
                    }
                    rawMap.put("info", info);
                    rawMap.put("info_type", infoType);
                    row.updateAnswer(self);
                }
                completionBlock.run();
            }
        });
    }

    public String getNotifyTag() {
        return "notify_" + row.hash + "_action_" + actionIndex;
    }

    public String getResult() {
        return result;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public String getInfo() {
        return info;
    }

    public String getInfoType() {
        return infoType;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getRawMap() {
        return rawMap;
    }

    public ActionType getType() {
        return type;
    }
}
