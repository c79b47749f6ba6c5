/*
 * Describes one section of a QuizBank parsed from an XML element: its subset names, question-count
 * options, defaults, folder, optional topic list and flags. The user's subset and count choices
 * are kept as text and fall back to the defaults when unset. loadElement turns the current subset
 * into a parsed XML element by decrypting its .tdx file. When the subset is RANDOM, it instead
 * decrypts every subset's file and merges their contents.
 */
package app.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class SubsetConfig
{
    //region ATTRIBUTES
    static String
        ATTR_REVISION = "revision",
        ATTR_DEFAULT = "default",
        ATTR_DEFAULT_SUBSET_INDEX = "ds",
        ATTR_DEFAULT_COUNT_INDEX = "dq",
        ATTR_TOPICS = "topics",
        FILE_EXTENSION = ".tdx",
        ATTR_IMAGES = "imgs",
        ATTR_NAME = "name",
        ATTR_SUBSET = "subset",
        ATTR_FOLDER = "folder",
        ATTR_NO_QUESTIONS = "noque",
        ATTR_COMPULSORY = "compulsary",
        ATTR_ID = "id";

    public static String ATTR_SUBJECT = "subject";
    //endregion

    //region INSTANCE DATA
    private String selectedSubsetName, selectedCountName;
    public String name, folder, id, revision;
    public boolean isSelected = false;
    /**
     * Replaced in the constructor by the parsed noque attribute.
     */
    public int[] subsetCounts = new int[] { 10, 20, 30, 40, 50 }; // question count options
    /**
     * Built from subsetCounts on the first getCountOptions call and reused afterwards.
     */
    private String[ ] cachedCounts; // count options as text
    public boolean isCompulsory = false;
    public String defaultSubsetName = "", // default subset to load
                    defaultSubsetValue = ""; // default no of questions to load
    public int defaultSubsetIndex = 0,
                defaultCountIndex = 0;
    public String[] topics;
    public String[] subsets;

    // the bank this subset belongs to
    public QuizBank section;

    // content manager settings
    public boolean imagesEnabled = false;

    // to hold list of names for topics bank
    private List<String> topicList = new ArrayList<>();
    //endregion

    public SubsetConfig(Element section, QuizBank parent)
    {
        // fill the metadata info
        name = PathUtils.getAttr(section, ATTR_NAME);
        // The names are comma-separated and not trimmed, so "2019,2020" gives two names.
        subsets = PathUtils.getAttr(section, ATTR_SUBSET).split(",");

        // noque is trimmed and then split, so "10,20,30" becomes {10, 20, 30}.
        subsetCounts = ListUtils.toIntArray(
                PathUtils.getAttr(section, ATTR_NO_QUESTIONS).trim().split(","));
        isCompulsory = Boolean.valueOf(PathUtils.getAttr(section, ATTR_COMPULSORY));
        folder = PathUtils.getAttr(section, ATTR_FOLDER).trim();

        // Both indexes come from getAttrWithDefault with the ds and dq names. With subsets
        // "2019,2020,2021" and index 1 the default subset is "2020"; with noque "10,20,30" and
        // index 2 the default count is "30". A non-numeric index throws NumberFormatException, and
        // an out-of-range one throws ArrayIndexOutOfBoundsException.
        defaultSubsetName = subsets[defaultSubsetIndex =
                Integer.valueOf(PathUtils.getAttrWithDefault(section, ATTR_DEFAULT, ATTR_DEFAULT_SUBSET_INDEX))];
        defaultSubsetValue = String.valueOf(subsetCounts[defaultCountIndex =
                Integer.valueOf(PathUtils.getAttrWithDefault(section, ATTR_DEFAULT, ATTR_DEFAULT_COUNT_INDEX))]);

        id = PathUtils.getAttr(section, ATTR_ID);
        revision = PathUtils.getAttr(section, ATTR_REVISION);
        // imagesEnabled follows the compulsory flag, and it also decides whether loadXmlText reads
        // a file at all.
        imagesEnabled = isCompulsory;

        // get the list of topics for the section (if available)
        final String topicsSet = PathUtils.getAttr(section, ATTR_TOPICS);
        if (topicsSet != null && topicsSet.length() > 0)
        {
            // A pipe is a regex operator, so Pattern.quote makes the split use the literal
            // character. Once any pipe is present, commas stay inside topics, so "a|b,c" gives "a"
            // and "b,c".
            if (topicsSet.contains("|"))
                topics = topicsSet.split(Pattern.quote("|"));
            else
                topics = topicsSet.split(",");

            // convert it to a list
            topicList = ListUtils.asList(topics);
        }

        this.section = parent;
    }

    //region PRIVATE METHODS
    private String topicFilePath(String folderName, String topic) {
        // For example, folder "sec1" and topic "2020" give the path of 2020.tdx under quizPath and
        // sec1.
        return PathUtils.join(folderName, folder, topic + FILE_EXTENSION);
    }
    //endregion

    public String loadDecryptedXml(final Context context,
                                            final String xmlPath, final String decryptKey)
    {
        final String xmls = AssetUtils.readAssetTextOrBase64(context, xmlPath, true);
        String loadedXml = "";

        // Returns the empty string when decryption throws.
        try {
            loadedXml = Crypto.decrypt(xmls, decryptKey);
        }
        catch (Exception ignored) {
        }

        return loadedXml;
    }

    public String[] getSelectedTopics()
    {
        // null means no filtering: there are no topics, nothing is chosen, or every topic is
        // chosen. With 5 topics and 2 chosen, the 2 come back as an array.
        if (topics == null || topics.length == 0 ||
                topics.length == topicList.size() || topicList.size() == 0)
            return null;

        return ListUtils.toArray(topicList);
    }

    public boolean hasMultipleSubsets() {
        return subsets != null && subsets.length > 1;
    }

    public String imagesPath(String quizPath) {
        return !imagesEnabled ? "" : PathUtils.join(quizPath, folder, ATTR_IMAGES);
    }

    public Boolean isRandomSubset() {
        return "RANDOM".equals(getCurrentSubset());
    }

    public String[ ] getCountOptions() {
        // Because of the cache, later changes to subsetCounts are not reflected here.
        if (cachedCounts == null)
            cachedCounts = ListUtils.toStringArray(subsetCounts);
        return cachedCounts;
    }

    public Element loadElement(Context context, String quizPath, String decryptKey)
    {
        final String rawXml;

        if ("RANDOM".equals(getCurrentSubset())) { // there are multiple files to load that needs decrypting
            String topicText = "";
            for (String topic : subsets) {
                final String topicXml = loadDecryptedXml(
                        context, topicFilePath(quizPath, topic), decryptKey).trim();
                // Each trimmed file loses its first 5 and last 11 characters before joining, so a
                // 40-character file contributes characters 5 to 28. A file shorter than 16
                // characters throws StringIndexOutOfBoundsException.
                topicText += topicXml.substring(5, topicXml.length() - 11);
            }

            // The joined pieces get one shared root element so that the result parses as a single
            // document.
            rawXml = "<xml>" + topicText + "</xml>";
        }
        else rawXml = loadXmlText(context, quizPath, decryptKey);

        return PathUtils.parseXml(rawXml).getDocumentElement();
    }

    /**
     * Returns the empty string without reading anything when imagesEnabled is false; otherwise it
     * decrypts quizPath/folder/<current subset>.tdx.
     */
    public String loadXmlText(Context context, String quizPath, String decryptKey) {
        return imagesEnabled ? loadDecryptedXml(context,
                PathUtils.join(quizPath, folder, getCurrentSubset( ) + FILE_EXTENSION), decryptKey) : "";
    }

    public int indexOfSelectedCount() {
        return PathUtils.indexOf( getCountOptions( ), getSelectedSubset( ));
    }
    /**
     * Returns the chosen count text, falling back to defaultSubsetValue when none is chosen.
     */
    public String getSelectedSubset() {
        return selectedCountName == null || selectedCountName.length() == 0 ?
                    defaultSubsetValue : selectedCountName;
    }

    public void selectCount(int index) {
        // An index at or past the end is ignored and the earlier choice stays.
        if (index >= subsetCounts.length)
            return;

        selectedCountName = getCountOptions()[index];
    }

    public String getCurrentSubset() {
        return selectedSubsetName == null || selectedSubsetName.length() == 0 ?
                defaultSubsetName : selectedSubsetName;
    }

    public void selectSubset(int index) {
        // Any index past the last subset selects RANDOM, so with 3 subsets, index 3 picks the
        // merged set.
        selectedSubsetName = index >= subsets.length ? "RANDOM" : subsets[index];
    }

    public int countSubsets() {
        final String topic = getCurrentSubset();
        // For RANDOM this gives the number of subsets; otherwise it gives the current subset's
        // position in subsets.
        return topic.equals("RANDOM") ? subsets.length : PathUtils.indexOf(subsets, topic);
    }

    public List<String> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<String> topicList) {
        this.topicList = topicList;
    }

    public String[ ] getTopics() {
        return topics;
    }
    //endregion
}
