/*
 * Parses a JSON object of group name to subject list, then sorts each group in place and merges
 * all groups into one alphabetically sorted list of subjects. If parsing throws, the empty map
 * stays and the subject list is empty.
 */
package app.recommend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SubjectList {

    LinkedHashMap<String, List<String>> subjectGroups = new LinkedHashMap<>();
    List<String> subjects;

    public SubjectList(String subjectsText) {
        try {
            subjectGroups = new Gson().fromJson(subjectsText, subjectGroups.getClass());
        } catch (Exception e) {

        }

        subjects = new ArrayList<>();
        for (String groupName : subjectGroups.keySet()) {
            // Sorts the group's own list in place, so subjectGroups keeps the sorted order too.
            Collections.sort(subjectGroups.get(groupName));
            subjects.addAll(subjectGroups.get(groupName));
        }

        Collections.sort(subjects);
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public List<String> getSubjectsWithoutEnglish() {
        // Works on a copy, so the shared subjects list is unchanged. remove drops only the first
        // "English Language" entry.
        List<String> subjectsWithoutEnglish = new ArrayList<>(subjects);
        subjectsWithoutEnglish.remove("English Language");
        return subjectsWithoutEnglish;
    }
}
