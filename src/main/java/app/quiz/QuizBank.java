/*
 * Reads a quiz configuration XML into a tab name, a folder name and one SubsetConfig per subject
 * element. The getSelected methods go through the subjects in order and keep only those with
 * imagesEnabled. Because they all use the same test, their results line up by position: entry k of
 * each one refers to the same subject.
 */
package app.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util2.PathUtils;

public class QuizBank {

    protected static String subjectCountTag = "subjectcount";
    protected static String tabNameTag = "tabname";
    protected static String folderNameTag = "foldername";
    public int subjectCount;
    public SubsetConfig[] subjects;
    public String[] subjectNames;
    public String tabName;
    String folderName;

    public QuizBank(Context context, String configPath) {
        this.load(configPath);
    }

    private void load(String path) {
        Document doc = PathUtils.parseXml(path);
        // Integer.valueOf throws NumberFormatException if the subjectcount text is missing or not
        // a number.
        this.subjectCount = Integer.valueOf(PathUtils.getElementText(doc, subjectCountTag));
        this.tabName = PathUtils.getElementText(doc, tabNameTag);
        this.folderName = PathUtils.getElementText(doc, folderNameTag);
        // The arrays are sized from the subject count tag, capped at the number of subject
        // elements present, so the document must hold no more subject elements than that count.
        NodeList nodes = doc.getDocumentElement().getElementsByTagName(SubsetConfig.ATTR_SUBJECT);
        this.subjectCount = Math.min(this.subjectCount, nodes.getLength());
        this.subjects = new SubsetConfig[this.subjectCount];
        this.subjectNames = new String[this.subjectCount];
        for (int i = 0; i < nodes.getLength(); ++i) {
            Element elem = (Element) nodes.item(i);
            this.subjects[i] = new SubsetConfig(elem, this);
            // For the "obj" folder every subject is marked selected, whatever its own element
            // says.
            if (this.folderName.equals("obj")) {
                this.subjects[i].isSelected = true;
            }
            this.subjectNames[i] = this.subjects[i].name;
        }
    }


    /**
     * Returns true as soon as any subject has imagesEnabled. With no subjects it returns false.
     */
    public boolean hasSelected() {
        boolean retval = false;
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Each path is built under localPath/folderName by that subject's imagesPath, in subject
     * order.
     */
    public String[] getSelectedPaths(String localPath) {
        String basePath = PathUtils.joinPath(localPath, this.folderName);
        List<String> list = new ArrayList<>();
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                String path = sc.imagesPath(basePath);
                list.add(path);
            }
        }
        String[] retval = new String[list.size()];
        retval = list.toArray(retval);
        return retval;
    }

    public Boolean[] getSelectedFlags() {
        List<Boolean> list = new ArrayList<>();
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                Boolean val = sc.isRandomSubset();
                list.add(val);
            }
        }
        Boolean[] retval = new Boolean[list.size()];
        retval = list.toArray(retval);
        return retval;
    }

    /**
     * One count per enabled subject, in the same order as getSelectedPaths.
     */
    public Integer[] getSelectedCounts() {
        List<Integer> list = new ArrayList<>();
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                Integer val = Integer.valueOf(sc.getSelectedSubset());
                list.add(val);
            }
        }
        Integer[] retval = new Integer[list.size()];
        retval = list.toArray(retval);
        return retval;
    }

    /**
     * One topic array per enabled subject. Entries line up with the other getSelected results.
     */
    public List<String[]> getSelectedOptions() {
        List<String[]> list = new ArrayList<>();
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                list.add(sc.getSelectedTopics());
            }
        }
        return list;
    }

    /**
     * Loads one element per enabled subject from basePath using the given token, keeping subject
     * order.
     */
    public Element[] getSelectedElements(Context context, String localPath, String token) {
        Element[] retval;
        String basePath = PathUtils.joinPath(localPath, this.folderName);
        List<Element> list = new ArrayList<>();
        for (SubsetConfig sc : this.subjects) {
            if (sc.imagesEnabled) {
                Element iv = sc.loadElement(context, basePath, token);
                list.add(iv);
            }
        }
        retval = new Element[list.size()];
        retval = list.toArray(retval);
        return retval;
    }
}
