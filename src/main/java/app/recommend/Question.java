/*
 * Builds one question from an XML element: the integer "no" attribute, a comma-split "coms" text,
 * one SubjectGroup for each "or" element and one comma-split subject list for each "muts" element.
 * buildMutualMap then indexes the mutual groups by subject.
 */
package app.recommend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class Question {
    public String prompt = "";
    public int number = 0;
    public List<String> comments = new ArrayList<>();
    public List<SubjectGroup> options = new ArrayList<>();
    public List<List<String>> mutualGroups = new ArrayList<>();

    public Question(Element questionElem) {
        // The "no" attribute must hold an integer, or Integer.valueOf throws and the constructor
        // fails.
        number = Integer.valueOf(questionElem.getAttribute("no"));
        comments = ListUtils.arrayToList(PathUtils.getChildText(questionElem, "coms").split(","));

        NodeList optionsElems = questionElem.getElementsByTagName("or");
        int len = optionsElems.getLength();
        for (int i = 0; i < len; i++) {
            Element optionElem = (Element) optionsElems.item(i);
            options.add(new SubjectGroup(optionElem));
        }

        NodeList mutualsElems = questionElem.getElementsByTagName("muts");
        len = mutualsElems.getLength();

        for (int i = 0; i < len; i++) {
            Element mutsElem = (Element) mutualsElems.item(i);
            // The whole text is trimmed before splitting, but single items are not, so "A, B"
            // gives "A" and " B".
            mutualGroups.add(ListUtils.arrayToList(mutsElem.getTextContent().trim().split(",")));
        }
    }

    /**
     * Maps each subject to the whole group list it belongs to, not a copy. For groups [A,B] and
     * [B,C], put replaces B's entry, giving A→[A,B], B→[B,C], C→[B,C]. B keeps its first insertion
     * position in the LinkedHashMap.
     */
    public LinkedHashMap<String, List<String>> buildMutualMap() {
        LinkedHashMap<String, List<String>> mutMap = new LinkedHashMap<>();
        for (List<String> subjects : mutualGroups) {
            for (String subject : subjects) {
                mutMap.put(subject, subjects);
            }
        }
        return mutMap;
    }
}
