package app.subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One chapter of the lecture notes (an "item" of note.tds): its entries, read from the item's
 * "entries" list, and the entry the user is at. Its files sit in the chapter's folder under the
 * lecture folder and open with the notes' key.
 */
public class Chapter {
    public final String name;
    public final List<LectureEntry> entries = new ArrayList<>();
    public final Config config = new Config();
    private final LectureSet set;
    private int currentIndex = 0;

    public static class Config {
        public String key = "";
    }

    public Chapter(String name, LectureSet set) {
        this.name = name;
        this.set = set;
        config.key = set.userId;
    }

    /** Each entry map gives "title", "location" and "type" (FILE or TEST) beside what LectureEntry.load reads. */
    public void load(Map<String, Object> item) {
        entries.clear();
        List<Map<String, Object>> list = (List<Map<String, Object>>) item.get("entries");
        if (list == null) return;
        for (Map<String, Object> map : list) {
            LectureEntry entry = new LectureEntry(String.valueOf(map.get("title")),
                    String.valueOf(map.get("location")), String.valueOf(map.get("type")), this);
            entry.load(map);
            entries.add(entry);
        }
    }

    public String getFolderPath() {
        return new File(set.getFolderPath(), name).getPath();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, Math.min(index, entries.size() - 1));
    }

    /** Null when the chapter has no entries. */
    public LectureEntry getCurrentEntry() {
        return entries.isEmpty() ? null : entries.get(getCurrentIndex());
    }

    public void setCurrentEntry(LectureEntry entry) {
        setCurrentIndex(entries.indexOf(entry));
    }

    public void select() {
        set.setCurrentSubject(this);
    }
}
