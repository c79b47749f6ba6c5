/*
 * Holds the user's lecture catalog as a list of Chapters and tracks which chapter is current. The
 * constructor reads note.tds from the lecture folder under the cache root, decrypts it with the
 * user id, parses the JSON and hands the map to load, which rebuilds the chapter list. toJson and
 * restoreProgress save and restore each chapter's current index, plus the selected chapter under
 * the reserved "__current_subject__" key. currentIndex is clamped whenever getCurrentIndex reads
 * it, so a read returns -1 only when there are no chapters.
 */
package app.subscription;

import app.util2.AssetUtils;
import app.util2.Crypto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;

public class LectureSet {
    public List<Chapter> subjects = new ArrayList<>();
    public String rootPath;
    public final String userId;
    /**
     * May hold an out-of-range value after setCurrentIndex; getCurrentIndex clamps it before use.
     */
    private int currentIndex = 0;

    public LectureSet(String cache, String user) {
        rootPath     = cache;
        this.userId = user;
        try {
            // Any failure in reading, decrypting or parsing is swallowed, leaving whatever load
            // produced, possibly no chapters.
            String txt = AssetUtils.readAssetTextDefault(new File(this.getFolderPath(),"note.tds").getPath());
            txt = Crypto.decryptText(txt,userId);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(txt, new TypeToken<Map<String, Object> >(){}.getType());
            load(cache,map);
        } catch(Exception ex) {
        }
    }

    public void ensureFolder() {
        String path = this.getFolderPath();
        if (!new File(path).exists()) new File(path).mkdirs();
    }

    public int getCurrentIndex() {
        clampIndex();
        return currentIndex;
    }

    public void setCurrentIndex(int value) {
        // Only the upper bound is enforced here: 9 with three chapters becomes 2, while -1 is
        // stored and later raised to 0 by clampIndex.
        this.currentIndex = (value>=this.subjects.size()) ? this.subjects.size()-1 : value;
    }

    public LectureEntry getCurrentEntry() {
        Chapter subject = getCurrentSubject();
        if (subject==null) {
            return null;
        }
        else {
            return subject.getCurrentEntry();
        }
    }

    public Chapter getCurrentSubject() {
        int index = getCurrentIndex();
        // The index has been clamped, so it is negative only when the list is empty.
        return index < 0 ? null : subjects.get(index);
    }

    public String getFolderPath() {
        return new File(rootPath,"lecture").getPath();
    }

    public String toJson() {
        Map<String,String> stat = new LinkedHashMap<>();
        for(Chapter subj: subjects) {
            // Chapters with the same name share one key, so the last one's index is kept.
            stat.put(subj.name, Integer.toString(subj.getCurrentIndex()));
        }
        stat.put("__current_subject__", Integer.toString(getCurrentIndex()));
        return new Gson().toJson(stat);
    }

    public List<String> getSubjectNames() {
        List<String> list = new ArrayList<>();
        for(Chapter subj: subjects) {
            list.add(subj.name);
        }
        return list;
    }

    public boolean load(String cacheFolder, Map<String, Object> map) {
        rootPath = cacheFolder;
        ensureFolder();
        // Existing chapters are dropped first. If parsing fails partway, the chapters added before
        // the failure stay and false is returned.
        subjects.clear();
        try {

            // An item_count of zero or less counts as success with no chapters.
            if (ListUtils.toInt(map.get("item_count")) <= 0) {
                return true;
            }

            List<Map<String,Object>> itemArr = (List<Map<String,Object>>)map.get("item") ;
            Chapter subject;

            for(Map<String,Object> item : itemArr) {
                String s = item.get("name").toString();
                subject = new Chapter(s,this);
                subject.load(item);
                this.subjects.add(subject);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public void setCurrentSubject(Chapter subj) {
        int index = subjects.indexOf(subj);
        // An unknown chapter gives index -1, which the next read clamps to the first chapter.
        setCurrentIndex(index);
    }

    public void restoreProgress(String jsonMap) {
        try {
            // Chapter indices are restored first, then the selected chapter. An empty string or a
            // null parse result leaves state untouched, and other errors are swallowed.
            if (jsonMap.isEmpty())
                return;

            Gson g = new Gson();
            Map<String,String> map = g.fromJson(jsonMap,new TypeToken<Map<String,String>>(){}.getType());
            if (map==null)
                return;

            for(Chapter subj: subjects) {
                if (map.containsKey(subj.name)) {
                    int index = ListUtils.toInt(map.get(subj.name));
                    subj.setCurrentIndex(index);
                }
            }

            if (map.containsKey("__current_subject__")) {
                int index = ListUtils.toInt(map.get("__current_subject__"));
                setCurrentIndex(index);
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * The empty check comes first, so an empty list gets -1 instead of being raised to 0 by the
     * lower-bound branch.
     */
    public void clampIndex() {
        if (subjects.size()==0) {
            currentIndex = -1;
        }
        else if (currentIndex < 0) {
            currentIndex = 0;
        }
        else if (currentIndex >= subjects.size())
            currentIndex = subjects.size()-1;
    }
}
