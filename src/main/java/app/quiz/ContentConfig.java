/*
 * Loads one content package's settings. The constructor reads a small JSON descriptor, derives a
 * key from its merge info, decrypts the package's settings file and copies its values into fields,
 * keeping the user-editable exam options apart from their defaults. loadSets must run before
 * startSession, because startSession reads objectiveSet or theorySet to build a QuizSession or
 * TestSession for the set named by activeSetType. A started exam bumps counters in AppPreferences,
 * and getExamTakenCount reads one of them back under the same key.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import app.util2.ActivationCodes;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.SessionState;

public class ContentConfig
{
    //region ATTRIBUTES
    public static String KEY_CONTENT_NAME = "contentname";
    /**
     * These keys name entries in the decrypted settings map, except KEY_MERGE_INFO, which the
     * constructor reads from the descriptor JSON instead.
     */
    public static String KEY_CONTENT_VERSION = "contentversion";
    public static String KEY_CONTENT_ID = "contentid";
    public static String KEY_COMPANY_NAME = "companyname";
    public static String KEY_AUTHOR_ID = "authorid";
    public static String KEY_REVISION = "revision";
    public static String KEY_DEFAULT_EXAM_MODE = "defaultexammode";
    public static String KEY_DEFAULT_EXAM_TIME = "defaultexamtime";
    public static String KEY_ENABLE_EXAM_MODE = "enableexammode";
    public static String KEY_ENABLE_EXAM_TIME = "enableexamtime";
    public static String KEY_ENABLE_SHUFFLE_QUESTION = "enableshufflequestion";
    public static String KEY_ENABLE_SHUFFLE_OPTION = "enableshuffleoption";
    public static String KEY_DEFAULT_SHUFFLE_QUESTION = "defaultshufflequestion";
    public static String KEY_DEFAULT_SHUFFLE_OPTION = "defaultshuffleoption";
    public static String KEY_DEFAULT_EXAM_USERNAME = "defaultexampleusername";
    public static String KEY_SEASON_NAME = "seasonname";
    public static String KEY_MERGE_INFO = "mergeinfo";

    /**
     * Holds the same three names in the same order as ExamMode; getModeIndex looks examMode up
     * here.
     */
    public static String[] EXAM_MODE_NAMES = new String[]{ "Practice", "Study", "Mock" };

    public enum ExamMode {
        Practice,
        Study,
        Mock
    }

    //endregion

    //region INSTANCE DATA
    // meta data info
    public String contentPath, contentName, contentVersion,
            contentId, authorId, companyName,
            revision;

    private boolean examModeEnabled, examTimeEnabled, shuffleQuestionEnabled, shuffleOptionEnabled;
    private boolean defaultShuffleQuestion, defaultShuffleOption;
    /**
     * These are the defaults from the settings file. examMode, examTime, shuffleQuestion and
     * shuffleOption start as copies of them and may change later, while these keep the values as
     * read.
     */
    private String defaultExamMode, defaultExamTime, defaultExamUsername;

    // data display properties
    public String username = "";
    public String iconPath = "";
    public Bitmap icon = null;
    /**
     * These counts come from the descriptor JSON, not from the decrypted settings.
     */
    public int questionCount = 0, objectiveQuestionCount = 0, theoryQuestionCount = 0;
    /**
     * examMode must exactly match an ExamMode name, since startSession parses it with
     * ExamMode.valueOf; startSession also turns the examTime text into the session's total time.
     */
    public String examMode, examTime;
    /**
     * startSession applies these only when the app is activated.
     */
    public boolean shuffleQuestion, shuffleOption;
    //endregion

    //region INSTANCE DATA FOR QUESTION SET
    private String objectiveJson, theoryJson;
    public QuizBank objectiveSet, theorySet,  // quiz sections for objective and theory sets respectively
            currentSet; // current quiz section in use
    /**
     * Stays "Year" unless the settings contain KEY_SEASON_NAME.
     */
    public String seasonName = "Year";
    /**
     * In startSession, 1 selects the objective set and 2 the theory set. loadSets treats every
     * other value, including the initial 0, as the theory set.
     */
    public int activeSetType = 0;
    /**
     * First 8 characters of Crypto.hash over the merge info. It decrypts both the settings file
     * here and the question files read through getSelectedElements.
     */
    private String decryptKey;
    //endregion

    public ContentConfig(Context context, String json)
    {
        // parse the content info JSON
        final Gson gson = new Gson();
        // The descriptor must hold path and the three count entries; icon is optional and is
        // skipped when absent or empty.
        final Map<String, String> json2obj = gson.fromJson( json, new HashMap<String, String>().getClass());

        // parse the JSON data to extract settings info
        if (json2obj.containsKey("icon") && !"".equals(json2obj.get("icon")))
            icon = AssetUtils.loadBitmap(context, iconPath =
                PathUtils.join(AppConfig.resDir, AppConfig.miscDir, json2obj.get("icon")));
        // Integer.valueOf throws NumberFormatException when a count is missing or not a whole
        // number.
        questionCount = Integer.valueOf(json2obj.get("questioncount"));
        objectiveQuestionCount = Integer.valueOf(json2obj.get("objective_questioncount"));
        theoryQuestionCount = Integer.valueOf(json2obj.get("theory_questioncount"));

        // get the path to the content folder
        contentPath = PathUtils.join(AppConfig.resDir, json2obj.get("path").replace("\\", "/"));

        // contentPath has its backslashes turned into forward slashes before joining, so a
        // descriptor path written as sets\bio resolves as sets/bio. The settings file sits
        // directly inside that folder.
        String assetPath = PathUtils.join(contentPath, AppConfig.settingsFile);
        // The key depends only on the descriptor's merge info, so a different value there changes
        // which settings and question files can be read.
        decryptKey = Crypto.hash(json2obj.get(KEY_MERGE_INFO)).substring(0, 8);

        String xmls = AssetUtils.readAssetTextOrBase64(context, assetPath, true), cells = "";
        try {
            // If decryption throws, the exception is dropped and cells stays the empty string.
            cells = Crypto.decrypt(xmls, decryptKey);
        }
        catch (Exception ignored) {
        }

        // Uses the same map type as the descriptor; every value assigned below comes from this
        // decrypted map.
        final Map<String, String> meta = gson.fromJson(cells, json2obj.getClass());
        contentName = meta.get(KEY_CONTENT_NAME);
        contentVersion = meta.get(KEY_CONTENT_VERSION);
        contentId = meta.get(KEY_CONTENT_ID);
        companyName = meta.get(KEY_COMPANY_NAME);
        authorId = meta.get(KEY_AUTHOR_ID);
        revision = meta.get(KEY_REVISION);
        // Boolean.parseBoolean yields false for a missing key or for any text other than "true",
        // ignoring case.
        examModeEnabled = Boolean.parseBoolean(meta.get(KEY_ENABLE_EXAM_MODE));
        examTimeEnabled = Boolean.parseBoolean(meta.get(KEY_ENABLE_EXAM_TIME));
        shuffleQuestionEnabled = Boolean.parseBoolean(meta.get(KEY_ENABLE_SHUFFLE_QUESTION));
        shuffleOptionEnabled = Boolean.parseBoolean(meta.get(KEY_ENABLE_SHUFFLE_OPTION));
        defaultExamMode = meta.get(KEY_DEFAULT_EXAM_MODE);
        defaultExamTime = meta.get(KEY_DEFAULT_EXAM_TIME);
        // Boolean.valueOf(String) follows the same rule, so a missing default also means no
        // shuffling.
        defaultShuffleQuestion = Boolean.valueOf(meta.get(KEY_DEFAULT_SHUFFLE_QUESTION));
        defaultShuffleOption= Boolean.valueOf(meta.get(KEY_DEFAULT_SHUFFLE_OPTION));
        defaultExamUsername = meta.get(KEY_DEFAULT_EXAM_USERNAME);
        // Overrides the default whenever the key is present, whatever its value.
        if (meta.containsKey(KEY_SEASON_NAME))
            seasonName = meta.get(KEY_SEASON_NAME);

        // set default values with respect to the parsed data
        examTime = defaultExamTime;
        // The working copies start equal to the defaults; later edits change only the copies.
        examMode = defaultExamMode;
        shuffleQuestion = defaultShuffleQuestion;
        shuffleOption = defaultShuffleOption;

        // capture the json strings for question sets
        objectiveJson = meta.get("objective");
        // Raw JSON for each question set, kept unparsed until loadSets builds a QuizBank from it.
        theoryJson = meta.get("theory");
    }

    //region PRIVATE METHODS

    private void markExamStarted(Context context) {
        // Passes 1 to addInt for three keys: one per content name and set type, one per username,
        // and one overall. The keys are concatenated, so contentName "Biology" with activeSetType
        // 1 gives "__exam__Biology1".
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addInt(
                "__exam__" + contentName + activeSetType,
                1, true
        );
        prefs.addInt(
                "__user__" + username,
                1, true
        );
        prefs.addInt(
                "total_exam_taken",
                1, true
        );
    }
    //endregion

    //region PUBLIC METHODS

    public int getExamTakenCount(Context context)
    {
        // Reads the same per-content key that markExamStarted writes, so the count depends on both
        // contentName and the current activeSetType.
        return AppPreferences.getInstance()
                .getInt("__exam__" + contentName + activeSetType);
    }

    // creates a new session for the exam
    public ExamSession startSession(Context context)
    {
        // At most one of these two is built, chosen by activeSetType. ExamMode.valueOf below
        // throws IllegalArgumentException unless examMode is exactly Practice, Study or Mock.
        // premium is true only when the stored activation key equals
        // ActivationCodes.activationCode.
        QuizSession objectiveSession = null;
        TestSession theorySession = null;

        // get the exam mode
        final ExamMode mode = ExamMode.valueOf(examMode);

        // check whether the app is activated
        final boolean premium = AppPreferences.getInstance().getActKey()
                                    .equals(ActivationCodes.activationCode);

        // only initiate the active set
        if (activeSetType == 1 && objectiveSet.hasSelected()) {
            // The question elements are decrypted with the same key as the settings file.
            final Element[] objectiveData = objectiveSet.getSelectedElements(context, contentPath, decryptKey);

            // Without activation, both shuffle flags go in as false and the flags argument as
            // null, whatever the user chose.
            objectiveSession = new QuizSession(
                    objectiveData, objectiveSet.getSelectedCounts(),
                    objectiveSet.getSelectedPaths(contentPath),
                    shuffleQuestion && premium, shuffleOption && premium, mode,
                    objectiveSet.getSelectedOptions(),
                    premium ? objectiveSet.getSelectedFlags() : null);

            // A failed build shows its error and returns null before markExamStarted runs, so the
            // attempt is not counted.
            if (objectiveSession.failed) {
                Toast.makeText(context, objectiveSession.errorMessage, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        else if (activeSetType == 2 && theorySet.hasSelected()) {
            // This branch gathers the same selection data as the objective one but builds a
            // TestSession, which takes no shuffle flags.
            final Element[] theoryData = theorySet.getSelectedElements(context, contentPath, decryptKey);
            final Integer[] theoryCounts = theorySet.getSelectedCounts();
            final String[] theoryPaths = theorySet.getSelectedPaths(contentPath);
            final List theoryOptions = theorySet.getSelectedOptions();
            if (premium)
                theorySet.getSelectedFlags();

            theorySession = new TestSession(
                    theoryData, theoryCounts,
                    theoryPaths,
                    mode, theoryOptions);

            // As in the objective branch, an error returns null before anything is counted.
            if (theorySession.hasError) {
                Toast.makeText(context, theorySession.errorMessage, Toast.LENGTH_LONG).show();
                return null;
            }
        }

        // initialize completion states
        if (objectiveSession != null) {
            // The activation status is recorded on whichever session was built.
            objectiveSession.premium = premium;
            objectiveSession.usage = SessionState.getMaxLevel( );
        }
        if (theorySession != null) {
            theorySession.unlocked = premium;
            theorySession.usedCount = SessionState.getMinLevel();
        }

        // mark the exam mode as started
        markExamStarted(context);

        // examTime goes through ListUtils.normalizeNumber before Integer.valueOf. The username
        // becomes the session's subject name, which ExamSession upper-cases. If activeSetType is
        // neither 1 nor 2, or the chosen set has nothing selected, both sessions passed here are
        // null.
        return new ExamSession(username, Integer.valueOf(ListUtils.normalizeNumber(examTime)),
                objectiveSession, theorySession, mode, contentName);
    }

    public boolean hasObjectiveAndTheory() {
        return hasObjective() && hasTheory();
    }

    public boolean hasObjective() {
        // These read the raw set JSON captured in the constructor, so they give answers before
        // loadSets runs.
        return objectiveJson.length() > 0;
    }

    public boolean hasTheory() {
        return theoryJson.length() > 0;
    }

    /**
     * Position of examMode in EXAM_MODE_NAMES, whose order matches ExamMode.
     */
    public int getModeIndex() {
        return PathUtils.indexOf(EXAM_MODE_NAMES, examMode);
    }

    /**
     * Builds a QuizBank only for a set whose JSON is non-empty and leaves the other field null.
     * currentSet becomes objectiveSet when activeSetType is 1 and theorySet otherwise, so with the
     * default 0 it is theorySet.
     */
    public void loadSets(Context context)
    {
        if (objectiveJson.length() > 0)
            objectiveSet = new QuizBank(context, objectiveJson);

        if (theoryJson.length() > 0)
            theorySet = new QuizBank(context, theoryJson);

        currentSet = activeSetType == 1 ? objectiveSet : theorySet;
    }

    //endregion

}
