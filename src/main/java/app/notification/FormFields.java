package app.notification;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormFields {
    private List<FormField> fields = new ArrayList<>();

    public FormFields(String json){
        try {
            Gson gson = new Gson();
            Type mapType = new ArrayList<LinkedTreeMap<String, String>>().getClass();
            List<LinkedTreeMap<String, String>> parsedData = gson.fromJson(json, mapType);
            for (LinkedTreeMap<String, String> map : parsedData) {
                fields.add(new FormField(map));
            }
        } catch (Exception e) {

        }
    }

    public Map<String, String> asMap() {
        Map<String, String> map = new ArrayMap<>();
        for (FormField element : fields) {
            if (element.hasName()) {
                map.put(element.getName(), element.getValue());
            }
        }
        return map;
    }

    public boolean hasFields() {
        return fields.size() > 0;
    }


    public List<FormField> getFields() {
        return fields;
    }
}
