package app.notification;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import app.util2.AppConfig;
import app.util2.AppPreferences;

public class ShowCondition {
    private int mode = 2; // 0: only when not activated, 1: only when activated, 2: always
    private long minLaunches = 0;
    private long minInstallDays = 0;

    public ShowCondition(){

    }

    public ShowCondition(String raw) {
        Gson gson = new Gson();
        try {
            Map<String, Object> result = new LinkedTreeMap<>();
            result = gson.fromJson(raw, result.getClass());
            if (result.containsKey("act")) {
                mode = new Double((Double) result.get("act")).intValue();
            }
            if (result.containsKey("launch")) {
                minLaunches = (long) ((double)(Double)result.get("launch"));
            }
            if (result.containsKey("install")) {
                minInstallDays = (long) ((double)(Double)result.get("install"));
            }
        } catch (Exception e) {

        }
    }

    public boolean shouldShow() {
        if (mode == 0 && AppConfig.isActivatedFlag()) {
            return false;
        }
        if (mode == 1 && !AppConfig.isActivatedFlag()) {
            return false;
        }
        long installDays = (System.currentTimeMillis() / 1000 - AppPreferences.getInstance().getInstallTime()) / 86400;
        if (minInstallDays > 0 && minInstallDays > installDays) {
            return false;
        }
        return minLaunches <= 0 || minLaunches <= AppPreferences.getInstance().getInt("__launches__");
    }
}
