package app.notification;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import app.license.ui.CommandRunner;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import api.ApiClient;

public class ActionCommand {
    private String action = "";
    private boolean sync = false;
    private boolean hasTov = false;
    private boolean tov = false;

    public ActionCommand(){

    }

    public ActionCommand(String raw) {
        Gson gson = new Gson();
        try {
            Map<String, Object> result = new LinkedTreeMap<>();
            result = gson.fromJson(raw, result.getClass());
            if (result.containsKey("act")) {
                action = (String) result.get("act");
            }
            sync = result.containsKey("sync");
            hasTov = result.containsKey("tov");
            if (hasTov) {
                tov = ((String)result.get("tov")).equals("1");
            }
        } catch (Exception e) {

        }
    }

    public void run() {
        if (action.length() > 0 && !AppConfig.activated) {
            new CommandRunner(action).execute();
        }
        if (sync) {
            new ApiClient().sync(null);
        }
        if (hasTov) {
            AppPreferences.getInstance().setTakov(tov);
        }
    }
}
