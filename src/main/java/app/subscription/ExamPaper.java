/*
 * Describes one exam paper read from an XML element and loads its question files. The constructor
 * copies the element's child values into fields and derives the default mode and question count
 * from pairs of indices. The decryption key comes from the parent document. Question files live
 * under resourceFolder as name.tdx and are decrypted with that key. getMode and getQuestionCount
 * pick which file to load and how many questions to use, and the override setters can replace the
 * defaults.
 */
package app.subscription;

import android.content.Context;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class ExamPaper {
    public String name;
    public boolean randomized = false;
    public String[] subsets;
    public int[] questionCounts = new int[]{10, 20, 30, 40, 50};
    public boolean compulsory = false;
    public boolean objective = false;
    public String defaultMode = "";
    public int defaultQuestionCount = 0;
    public int defaultSubsetIndex = 0;
    public int defaultQuestionIndex = 0;
    public String revisionNo = "1";
    public String quizId;
    public String[] topics;
    public int[] subQuestionCounts = null;
    public boolean compulsoryCopy = false;
    /**
     * getSelectedTopics returns this list itself, so callers change it directly.
     */
    private List<String> selectedTopics = new ArrayList<>();
    public String folder;
    public String resourceFolder = "";
    private String cryptKey = "";
    private boolean hasQuiz = false;
    private String overrideMode;
    /**
     * 0 means no override, so setOverrideQuestion(0) restores defaultQuestionCount.
     */
    private int overrideQuestion;
    public SubjectDocument parent;
    /** Set on a paper of the examiners' report, whose catalogue is read from AppConfig.reportDir. */
    public boolean examinerReport = false;

    public ExamPaper(Element node, SubjectDocument parentDoc) {
        this.parent = parentDoc;
        this.cryptKey = parentDoc.mode.mergeKey;
        this.name = PathUtils.childText(node, "name").trim();
        String modesCsv = PathUtils.childText(node, "subset").trim();
        this.subsets = modesCsv.split(",");
        String countsCsv = PathUtils.childText(node, "noque").trim();
        this.questionCounts = ListUtils.toIntArray(countsCsv.split(","));
        boolean isCompulsary = Boolean.valueOf(PathUtils.childText(node, "compulsary").trim());
        this.compulsory = isCompulsary;
        this.folder = PathUtils.childText(node, "folder").trim();
        int defaultSubIndex = Integer.valueOf(PathUtils.nestedChildText(node, "default", "ds").trim());
        this.defaultSubsetIndex = defaultSubIndex;
        int defaultQIndex = Integer.valueOf(PathUtils.nestedChildText(node, "default", "dq").trim());
        this.defaultQuestionIndex = defaultQIndex;
        // The default indices select from the parsed lists. A subset of A,B,C with ds 1 gives mode
        // B, and noque 10,20,30 with dq 2 gives 30. An index past either list throws
        // ArrayIndexOutOfBoundsException.
        this.defaultMode = this.subsets[this.defaultSubsetIndex];
        this.defaultQuestionCount = this.questionCounts[this.defaultQuestionIndex];
        this.quizId = PathUtils.childText(node, "id").trim();
        String rev = PathUtils.childText(node, "revision").trim();
        this.revisionNo = rev;
        this.compulsoryCopy = isCompulsary;
        String topicsCsv = PathUtils.childText(node, "topics").trim();
        if (topicsCsv != null && topicsCsv.length() > 0) {
            // A pipe takes precedence over commas, so x|y,z splits into x and y,z. An empty topics
            // value leaves topics null.
            if (topicsCsv.contains("|")) {
                this.topics = topicsCsv.split(Pattern.quote("|"));
            } else {
                this.topics = topicsCsv.split(",");
            }
        }

        // These checks use getElementsByTagName, which searches all descendants. The quiz text is
        // not trimmed before Boolean.valueOf.
        if (node.getElementsByTagName("quiz").getLength() > 0) {
            this.hasQuiz = Boolean.valueOf(PathUtils.childText(node, "quiz"));
        }

        if (node.getElementsByTagName("sqcount").getLength() > 0) {
            String sqCountsCsv = PathUtils.childText(node, "sqcount").trim();
            this.subQuestionCounts = ListUtils.toIntArray(sqCountsCsv.split(","));
        }

        this.resourceFolder = PathUtils.join(parentDoc.fullName, this.folder);
    }

    /**
     * Returns null when the read or the decryption throws, so loadXml and loadAll receive null for
     * a missing or unreadable file.
     */
    private String readDecrypted(String filePath) {
        String content = null;

        try {
            Context ctx = AppController.getInstance().getApplicationContext();
            String enc = AssetUtils.readAssetTextOrBase64(ctx, filePath, true);
            content = Crypto.decryptContent(enc, this.cryptKey);
        } catch (Exception e) {
        }

        return content;
    }

    private String resolveFile(String key) {
        return PathUtils.join(this.resourceFolder, key + ".tdx");
    }

    public Element loadXml(String key) {
        String xmlString = this.readDecrypted(this.resolveFile(key));
        Document doc = PathUtils.parseXml(xmlString);
        return doc.getDocumentElement();
    }

    public String getImageDir() {
        return PathUtils.join(this.resourceFolder, "imgs");
    }

    public boolean isParentValid() {
        return this.parent.isObjective();
    }

    public boolean isObjective() {
        return this.objective;
    }

    public boolean isQuiz() {
        return this.hasQuiz;
    }

    /**
     * Uses getMode, so an override set to RANDOM counts.
     */
    public boolean isRandom() {
        return this.getMode().equals("RANDOM");
    }

    /**
     * Finds the mode's position in subsets and returns the sqcount entry at that position: subsets
     * A,B with sqcount 5,7 give 7 for B. Returns 0 when there is no sqcount, when the mode is
     * unknown, or when sqcount is shorter than subsets.
     */
    public int getNumberFor(String mode) {
        if (this.subQuestionCounts == null) {
            return 0;
        } else {
            int index = PathUtils.indexOf(this.subsets, mode);
            if (index >= 0 && index < this.subQuestionCounts.length) {
                return this.subQuestionCounts[index];
            } else {
                return 0;
            }
        }
    }

    public Element loadAll() {
        String loadedData;
        // RANDOM and ALL, including overridden modes, merge every subset file. Any other mode
        // loads only its own file.
        if ("RANDOM".equals(this.getMode()) || "ALL".equals(this.getMode())) {
            StringBuilder sb = new StringBuilder();

            // joins the inner parts of every subset file into one document
            for(String mode : this.subsets) {
                String content = this.readDecrypted(this.resolveFile(mode));
                // Each decrypted file loses its first 5 and last 11 characters before joining, so
                // each must be at least 16 characters long. A null from a failed read throws here.
                sb.append(content.substring(5, content.length() - 11));
            }

            loadedData = "<xml>" + sb.toString() + "</xml>";
        } else {
            loadedData = this.loadSelected();
        }

        Document doc = PathUtils.parseXml(loadedData);
        return doc.getDocumentElement();
    }

    public String loadSelected() {
        String filePath = this.resolveFile(this.getMode());
        return this.readDecrypted(filePath);
    }

    public int getQuestionCount() {
        return this.overrideQuestion == 0 ? this.defaultQuestionCount : this.overrideQuestion;
    }

    /**
     * Returns the value it stores, so a caller can set it and use it in one expression.
     */
    public int setOverrideQuestion(int count) {
        this.overrideQuestion = count;
        return count;
    }

    public String getMode() {
        return this.overrideMode != null && this.overrideMode.length() != 0 ? this.overrideMode : this.defaultMode;
    }

    public String setOverrideMode(String mode) {
        this.overrideMode = mode;
        return mode;
    }


    public List<String> getSelectedTopics() {
        return this.selectedTopics;
    }
}
