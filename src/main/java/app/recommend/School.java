/*
 * Builds one school from an XML element. Short attribute names fill the contact and ownership
 * fields, "ca" is split into categories, and each "cs" descendant becomes a CourseRequirement
 * linked back to this school. Its lookup methods match course names without regard to case.
 */
package app.recommend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class School {
    /**
     * Splits on commas together with any whitespace around them, so "A , B" gives "A" and "B".
     */
    public static Pattern COMMA_PATTERN = Pattern.compile("\\s*,\\s*");
    public static String[] OWNERSHIP_TYPES = {"FEDERAL", "STATE", "PRIVATE"};

    public String
            name = "",
            abbreviation = "",
            email = "",
            phone = "",
            state = "",
            website = "",
            ownership = "", categoriesText = "";

    public List<String> categories = new ArrayList<>();
    public ArrayList<CourseRequirement> courses;

    public School(Element schoolElement) {
        name = schoolElement.getAttribute("n");
        ownership = schoolElement.getAttribute("own");
        email = schoolElement.getAttribute("em");
        phone = schoolElement.getAttribute("pn");
        state = schoolElement.getAttribute("st");
        website = schoolElement.getAttribute("ws");
        // Upper-cased so abbreviation lookups can compare case-insensitively.
        abbreviation = schoolElement.getAttribute("ab").toUpperCase();

        categoriesText = schoolElement.getAttribute("ca");
        // If "ca" is empty, categories keeps its initial empty list.
        if (!PathUtils.isEmpty(categoriesText))
            categories = ListUtils.arrayToList(COMMA_PATTERN.split(categoriesText));

        courses = new ArrayList<>();
        // getElementsByTagName finds "cs" elements at any depth below the school, not only direct
        // children.
        NodeList coursesElems = schoolElement.getElementsByTagName("cs");
        int len = coursesElems.getLength();

        for (int i = 0; i < len; i++) {
            Element courseElem = (Element) coursesElems.item(i);
            // Each requirement gets this school, so it can refer back to the school that offers
            // it.
            courses.add(new CourseRequirement(courseElem, this));
        }
    }

    /**
     * Compares whole names after lower-casing both sides. Returns the first match in document
     * order, or null.
     */
    public CourseRequirement findCourse(String courseName) {
        courseName = courseName.toLowerCase();
        for (CourseRequirement course : courses) {
            if (course.courseName.toLowerCase().equals(courseName)) return course;
        }
        return null;
    }

    public ArrayList<String> courseNames() {
        ArrayList<String> names = new ArrayList<>();
        for (CourseRequirement course : courses) {
            names.add(course.courseName);
        }
        return names;
    }

    public boolean hasCourse(String courseName) {
        courseName = courseName.toLowerCase();
        for (CourseRequirement course : courses) {
            if (course.courseName.toLowerCase().equals(courseName)) return true;
        }
        return false;
    }
}
