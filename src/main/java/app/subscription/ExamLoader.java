/*
 * Loads the catalogue of subjects from an encoded mconf.tdl file and keeps one GameSession per
 * entry. The file decodes to a JSON map whose data value is itself a JSON array of strings. Each
 * string is a subject config, handed to GameSession with the same root folder. The query methods
 * walk that list in load order, so they need a constructor that got past decoding.
 */
package app.subscription;

import android.content.Context;

import com.google.gson.Gson;
import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.PathUtils;

public class ExamLoader {
    public String rootPath;
    public String folder;
    String data = "";
    static ExamLoader instance;
    private boolean loaded = false;
    List<GameSession> subjects;

    public ExamLoader(String baseRoot, String productName, boolean directRoot) {
        this.folder = productName;
        // With directRoot false the root becomes baseRoot/productName/res. getInstance passes
        // true, so AppConfig.resDir is used as is.
        if (!directRoot) {
            baseRoot = PathUtils.join(baseRoot, productName, "res");
        }
        String metaPath = PathUtils.join(baseRoot, "mconf.tdl");
        Context ctx = AppController.getInstance().getApplicationContext();
        String metaEnc = AssetUtils.readAssetTextOrBase64(ctx, metaPath, true);
        try {
            String metaDec = Crypto.decodeBase(metaEnc);

            // A null decode returns early, leaving subjects, data and rootPath unset and loaded
            // false. Any later exception is swallowed the same way, possibly with a partly filled
            // subjects list.
            if (metaDec == null) {
                return;
            }

            Gson gson = new Gson();
            Map<String, String> conf = gson.fromJson(metaDec, (new LinkedHashMap<String, String>()).getClass());
            this.data = conf.get("data");
            this.rootPath = baseRoot;
            ArrayList<String> list = new ArrayList<>();
            List<String> blocks = gson.fromJson(this.data, list.getClass());
            this.subjects = new ArrayList<>();

            for(String block : blocks) {
                this.subjects.add(new GameSession(block, baseRoot));
            }

            this.loaded = true;
        } catch (Exception e) {
        }
    }

    public static ExamLoader getInstance() {
        if (instance == null) {
            // The instance is created on the first call and reused by every later one.
            instance = new ExamLoader(AppConfig.resDir, AppConfig.productShortName, true);
        }

        return instance;
    }

    public int getSubjectCount() {
        return this.subjects.size();
    }

    public GameSession getFirstSubject() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return this.subjects.get(0);
    }

    /**
     * Joins the topics of all subjects, keeping first-seen order and dropping repeats. Because of
     * contains, the cost grows quadratically with the topic count.
     */
    public List<String> getAllTopics() {
        List<String> allTopics = new ArrayList<>();

        for(GameSession subject : this.subjects) {
            for(String topic : subject.getTopics()) {
                if (!allTopics.contains(topic)) {
                    allTopics.add(topic);
                }
            }
        }

        return allTopics;
    }

    /**
     * The names of every objective paper, each once, in load order.
     */
    public List<String> getExamNames() {
        List<String> names = new ArrayList<>();

        for(GameSession subject : this.subjects) {
            if (subject.objectiveSection == null) continue;
            for(ExamPaper paper : subject.objectiveSection.subjects) {
                if (!names.contains(paper.name)) {
                    names.add(paper.name);
                }
            }
        }

        return names;
    }

    /**
     * Matches contentName case-insensitively and returns the first hit, or null when none matches.
     */
    public GameSession findSubject(String subjectName) {
        for(GameSession subject : this.subjects) {
            if (subject.contentName.equalsIgnoreCase(subjectName)) {
                return subject;
            }
        }

        return null;
    }
}
