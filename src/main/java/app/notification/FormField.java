package app.notification;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormField {
    private String name, type;
    private String label, value;
    private List<String> items;

    public FormField(Map<String, String> data){
        this.name = "";
        this.type = "";
        this.label = "";
        this.value = "";
        if (data.containsKey("name")) {
            this.name = data.get("name");
        }
        if (data.containsKey("type")) {
            this.type = data.get("type");
        }
        if (data.containsKey("label")) {
            this.label = data.get("label");
        }
        if (data.containsKey("value")) {
            this.value = data.get("value");
        }
        items = new ArrayList<>();
        if (data.containsKey("items")) {
            try {
                Gson gson = new Gson();
                this.items = gson.fromJson(data.get("items"), items.getClass());
            } catch (Exception e){

            }
        }
    }

    public List<String> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
