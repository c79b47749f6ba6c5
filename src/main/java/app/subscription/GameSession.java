/*
 * Builds one subject from a JSON config string and the encrypted settings file that config points
 * to. The constructor reads counts, the content path and the merge info from the config, then
 * derives an 8-character key from the merge info. It decrypts the settings with that key and
 * copies their values into fields. The objective and theory sections, and the lecture set when
 * present, are then built from the same base path. The exam options start from the settings'
 * defaults; the public working copies can be changed afterwards.
 */
package app.subscription;

import android.content.Context;
import android.graphics.Bitmap;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.PathUtils;

public class GameSession {
    public String contentName;
    public String contentVersion;
    public String contentId;
    public String authorId;
    public String basePath;
    public String revision;
    private boolean examModeEnabled;
    private boolean examTimeEnabled;
    private boolean shuffleOptionEnabled;
    private boolean shuffleQuestionEnabled;
    private String defaultExamMode;
    private String defaultExamTime;
    private boolean defaultShuffleQuestion;
    private boolean defaultShuffleOption;
    private String defaultExamUsername;
    public String examTime;
    public String examMode;
    public boolean shuffleQuestion;
    public boolean shuffleOption;
    public String subtitle;
    public static String[] MODES;
    public String iconPath;
    public Bitmap icon;
    public int questionCount;
    public int objectiveQuestionCount;
    public int theoryQuestionCount;
    public SubjectDocument objectiveSection;
    public SubjectDocument theorySection;
    public LectureSet learnSection;
    public String mergeKey;
    private String objectiveJson;
    private String theoryJson;
    private String season;
    public String companyName;

    static {
        MODES = new String[]{"Practice", "Study", "Mock"};
    }

    /**
     * Only a case-insensitive match of Objective returns the objective section. Any other string,
     * including an unknown one, returns the theory section, which may be null.
     */
    public SubjectDocument getSection(String type) {
        return type.equalsIgnoreCase(GameSession.QuestionType.Objective.toString()) ? this.objectiveSection : this.theorySection;
    }

    public enum QuestionType {
        Objective,
        Theory
    }

    public GameSession(String configJson, String baseDir) {
        this.season = "Year";
        this.subtitle = "";
        this.iconPath = "";
        this.icon = null;
        this.questionCount = 0;
        this.objectiveQuestionCount = 0;
        this.theoryQuestionCount = 0;
        this.objectiveSection = null;
        this.theorySection = null;
        this.learnSection = null;
        Context context = AppController.getInstance().getApplicationContext();
        // Values are read as Strings, so each one used below must be a JSON string. A JSON number
        // would reach Integer.valueOf as a Double and fail with ClassCastException.
        Map<String, String> config = AppConfig.gson.fromJson(configJson, (new LinkedHashMap<String, String>()).getClass());
        // An icon is loaded only when the icon entry is present and non-empty, from
        // baseDir/miscDir/icon.
        if (config.containsKey("icon") && !"".equals(config.get("icon"))) {
            this.iconPath = PathUtils.join(baseDir, AppConfig.miscDir, config.get("icon"));
            this.icon = AssetUtils.loadBitmap(context, this.iconPath);
        }

        this.questionCount = Integer.valueOf(config.get("questioncount"));
        this.objectiveQuestionCount = Integer.valueOf(config.get("objective_questioncount"));
        this.theoryQuestionCount = Integer.valueOf(config.get("theory_questioncount"));
        // Backslashes in path become slashes, so a path of sub\maths under baseDir gives
        // baseDir/sub/maths.
        this.basePath = PathUtils.join(baseDir, config.get("path").replace("\\", "/"));
        String configPath = PathUtils.join(this.basePath, AppConfig.settingsFile);
        String mergeInfo = config.get("mergeinfo");
        // The first 8 characters of the checksum of mergeinfo form the key for both the settings
        // file and the sections.
        this.mergeKey = Crypto.checksum(mergeInfo).substring(0, 8);
        String encrypted = AssetUtils.readAssetTextOrBase64(context, configPath, true);
        String dec = "";

        // On a failed decryption dec stays empty. Gson returns null for empty input, so details is
        // null and the reads below throw NullPointerException.
        try {
            dec = Crypto.decryptContent(encrypted, this.mergeKey);
        } catch (Exception e) {
        }

        Map<String, String> details = AppConfig.gson.fromJson(dec, config.getClass());
        this.contentName = details.get("contentname");
        this.contentVersion = details.get("contentversion");
        this.contentId = details.get("contentid");
        this.companyName = details.get("companyname");
        this.authorId = details.get("authorid");
        this.revision = details.get("revision");
        this.examModeEnabled = Boolean.parseBoolean(details.get("enableexammode"));
        this.examTimeEnabled = Boolean.parseBoolean(details.get("enableexamtime"));
        this.shuffleQuestionEnabled = Boolean.parseBoolean(details.get("enableshufflequestion"));
        this.shuffleOptionEnabled = Boolean.parseBoolean(details.get("enableshuffleoption"));
        this.defaultExamMode = details.get("defaultexammode");
        this.defaultExamTime = details.get("defaultexamtime");
        this.defaultShuffleQuestion = Boolean.valueOf(details.get("defaultshufflequestion"));
        this.defaultShuffleOption = Boolean.valueOf(details.get("defaultshuffleoption"));
        this.defaultExamUsername = details.get("defaultexampleusername");
        if (details.containsKey("seasonname")) {
            this.season = details.get("seasonname");
        }

        // The working exam options start as copies of the defaults. The private default fields are
        // assigned only in this constructor.
        this.examTime = this.defaultExamTime;
        this.examMode = this.defaultExamMode;
        this.shuffleQuestion = this.defaultShuffleQuestion;
        this.shuffleOption = this.defaultShuffleOption;
        this.objectiveJson = details.get("objective");
        this.theoryJson = details.get("theory");
        // Both the objective and theory entries must be present, since length() is called on them.
        // An empty string skips that section and leaves it null.
        if (this.objectiveJson.length() > 0) {
            this.objectiveSection = new SubjectDocument(this.objectiveJson, this.basePath, this, true, this.mergeKey);
        }

        if (this.theoryJson.length() > 0) {
            this.theorySection = new SubjectDocument(this.theoryJson, this.basePath, this, false, this.mergeKey);
        }

        if (details.containsKey("learn")) {
            // Only the presence of learn matters. Its password is the first 32 characters of the
            // digest of mergeinfo followed by its upper-case form; for example, ab is digested as
            // abAB.
            String learnPassword = Crypto.digest(mergeInfo + mergeInfo.toUpperCase()).substring(0, 32);
            this.learnSection = new LectureSet(this.basePath, learnPassword);
        }

    }

    public boolean hasObjective() {
        return this.objectiveSection != null;
    }

    public boolean hasBothSections() {
        return this.hasObjective() && this.hasTheory();
    }

    public boolean hasTheory() {
        return this.theorySection != null;
    }

    /**
     * Collects the subject ids of the objective section, then those of the theory section, keeping
     * first-seen order and dropping duplicates. A missing section adds nothing.
     */
    public List<String> getTopics() {
        List<String> topics = new ArrayList<>();
        if (this.objectiveSection != null) {
            String[] ids = this.objectiveSection.subjectIds;
            int count = ids.length;

            for(int i = 0; i < count; ++i) {
                String topic = ids[i];
                if (!topics.contains(topic)) {
                    topics.add(topic);
                }
            }
        }

        if (this.theorySection != null) {
            String[] ids = this.theorySection.subjectIds;
            int count = ids.length;

            for(int i = 0; i < count; ++i) {
                String topic = ids[i];
                if (!topics.contains(topic)) {
                    topics.add(topic);
                }
            }
        }

        return topics;
    }
}
