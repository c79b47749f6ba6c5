package app.subscription;

import android.graphics.Bitmap;

import com.gallatec.qualera.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.AssetUtils;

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
    private String iconPath = "";

    public static class Config {
        public String key = "";
    }

    public Chapter(String name, LectureSet set) {
        this.name = name;
        this.set = set;
        // The key is fixed at construction from the set's userId; a later change to userId does
        // not reach it.
        config.key = set.userId;
    }

    /** Each entry map gives "title", "location" and "type" (FILE or TEST) beside what LectureEntry.load reads. */
    public void load(Map<String, Object> item) {
        // Clearing first lets load run again without duplicating entries; iconPath keeps its old
        // value when the item has no "icon".
        entries.clear();
        if (item.get("icon") != null) iconPath = item.get("icon").toString();
        List<Map<String, Object>> list = (List<Map<String, Object>>) item.get("entries");
        // An item without "entries" leaves the chapter empty.
        if (list == null) return;
        for (Map<String, Object> map : list) {
            // String.valueOf turns a missing key into the text "null", never into null.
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
        // Clamps into 0 to size - 1; index 7 with 3 entries gives 2, and with no entries the
        // result is 0.
        currentIndex = Math.max(0, Math.min(index, entries.size() - 1));
    }

    /** Null when the chapter has no entries. */
    public LectureEntry getCurrentEntry() {
        return entries.isEmpty() ? null : entries.get(getCurrentIndex());
    }

    public LectureEntry getCurrent() {
        return getCurrentEntry();
    }

    public LectureEntry getCurrentLecture() {
        return getCurrentEntry();
    }

    /** The entries under a location ("Unit>Topic"); an empty location gives them all. */
    public List<LectureEntry> getLectures(String location) {
        List<LectureEntry> list = new ArrayList<>();
        for (LectureEntry entry : entries) {
            // This is a plain prefix match, so "Unit1" also matches entries under "Unit10>Topic".
            if (location.isEmpty() || entry.location.startsWith(location)) list.add(entry);
        }
        return list;
    }

    /** The item's "icon", a picture in the chapter's folder; null when it names none. */
    public Bitmap getIcon() {
        if (iconPath.isEmpty()) return null;
        return AssetUtils.loadBitmap(AppController.getInstance().getApplicationContext(),
                new File(getFolderPath(), iconPath).getPath());
    }

    public void setCurrentEntry(LectureEntry entry) {
        // An entry not in this chapter gives -1, which the clamp turns into the first entry.
        setCurrentIndex(entries.indexOf(entry));
    }

    public void select() {
        set.setCurrentSubject(this);
    }
}
