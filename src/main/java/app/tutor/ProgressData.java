/*
 * Holds per-lecture progress and converts it to and from a JSON object with snake_case keys;
 * fields left at their defaults are not written.
 */
package app.tutor;

import com.google.gson.Gson;

import app.util2.ListUtils;

import java.util.HashMap;
import java.util.Map;

public class ProgressData {
    public int pageNumber = 0;  // Default value 0
    public double videoTime = 0.0;  // Default value 0.0
    public int pageViewCount = 0;  // Default value 0
    public int watchTime = 0;  // Default value 0
    public String note = "";  // Default value "" (empty string)
    public boolean fileSaved = false;  // Default value false (not saved)

    /**
     * Any parse or cast failure is swallowed. Fields read before the failure keep their new values
     * and the rest keep their defaults.
     */
    public ProgressData(String json) {
        try {
            Gson gson = new Gson();
            fromMap(gson.fromJson(json, new HashMap<String, Object>().getClass()));
        }
        catch (Exception e) {}
    }

    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        if(pageNumber > 0) map.put("page_number", pageNumber);
        if(videoTime > 0) map.put("video_time", videoTime);
        if(pageViewCount > 0) map.put("page_view_count", pageViewCount);
        if(watchTime > 0) map.put("watch_time", watchTime);
        if(!note.isEmpty()) map.put("note", note);
        if(fileSaved) map.put("file_saved", fileSaved);

        return map;
    }

    public String toJson() {

        Map<String, Object> map = toMap();

        // With every field at its default, the result is an empty string rather than "{}".
        if(map.size() == 0) return "";

        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Gson reads JSON numbers into a plain map as Double, so integer fields go through
     * ListUtils.toInt while video_time is cast straight to double. A missing key keeps the current
     * value.
     */
    public void fromMap(Map<String, Object> map) {
        if(map == null) return;
        if(map.containsKey("page_number")) pageNumber = ListUtils.toInt(map.get("page_number"));
        if(map.containsKey("video_time")) videoTime = (double) map.get("video_time");
        if(map.containsKey("page_view_count")) pageViewCount = ListUtils.toInt(map.get("page_view_count"));
        if(map.containsKey("watch_time")) watchTime = ListUtils.toInt(map.get("watch_time"));
        if(map.containsKey("note")) note = (String) map.get("note").toString();
        if(map.containsKey("file_saved")) fileSaved = (boolean) map.get("file_saved");
    }
}
