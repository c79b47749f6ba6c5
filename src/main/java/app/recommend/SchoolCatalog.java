/*
 * Loads one encrypted XML catalog of schools for a chosen school type and answers course and
 * school lookups over it. The constructor reads the asset and decrypts it, then parses it and
 * builds School objects. From these it collects school names and a deduplicated list of all course
 * names, which matchCourseName uses for fuzzy matching. Static helpers read the other text assets
 * in the same folder and rank lists of CourseRequirement.
 */
package app.recommend;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.classify.TextUtils;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class SchoolCatalog {
    public static enum SchoolType {
        Degree,
        OND,
        NCE,
        IEI
    }

    /**
     * TYPE_LABELS and TYPE_VALUES are parallel by index. "Polytechnics" at index 1 pairs with OND.
     */
    public static String[] TYPE_LABELS = {"Universities", "Polytechnics", "Colleges of Education", "Innovation and Entrepreneurship Institutions"};
    public static SchoolType[] TYPE_VALUES = {SchoolType.Degree, SchoolType.OND, SchoolType.NCE, SchoolType.IEI};

    public static String DATA_DIR = "stat/";
    public ArrayList<School> schools;
    public ArrayList<String> schoolNames;

    public SchoolType type;
    public ArrayList<String> allCourseNames;

    public SchoolCatalog(SchoolType type) {
        this.type = type;
        // Degree maps to s1.xml, OND to s2.xml and NCE to s3.xml. Any other type, so IEI, falls
        // through to s4.xml.
        String file = DATA_DIR +
                (type.equals(SchoolType.Degree) ? "s1.xml" :
                (type.equals(SchoolType.OND) ? "s2.xml" :
                (type.equals(SchoolType.NCE) ? "s3.xml" : "s4.xml")));

        String content = AssetUtils.readAssetTextOrBase64(AppController.getInstance().getApplicationContext(), file, true);
        try {
            // If decryption fails, the constructor returns early and schools, schoolNames and
            // allCourseNames stay null.
            content = Crypto.decrypt(content);
        }catch (Exception e){
            return;
        }

        Document doc = PathUtils.parseXml(content);
        Element docElem = doc.getDocumentElement();

        schools = new ArrayList<>();
        schoolNames = new ArrayList<>();
        allCourseNames = new ArrayList<>();

        NodeList schoolElems = docElem.getElementsByTagName("sch");
        int len = schoolElems.getLength();
        for (int i = 0; i < len; i++) {
            Element schoolElem = (Element) schoolElems.item(i);
            School school = new School(schoolElem);
            schools.add(school);
            schoolNames.add(school.name);
            allCourseNames.addAll(school.courseNames());
        }
        // Removes exact duplicate names and keeps the order each was first seen. Names differing
        // only in case both stay.
        allCourseNames = ListUtils.toArrayList(new LinkedHashSet<>(allCourseNames));
    }

    public static boolean isDataAvailable() {
        // Checks only the degree file, as a sign that the data folder is present.
        return AssetUtils.assetExists(DATA_DIR + "s1.xml");
    }

    public static SchoolType typeFromLabel(String label) {
        // Finds the label's position in TYPE_LABELS and returns the type at the same index.
        int index = PathUtils.indexOf(TYPE_LABELS, label);
        return TYPE_VALUES[index];
    }

    public static String getCourseChoiceText() {
        return AssetUtils.readAssetText(AppController.getInstance(), DATA_DIR + "course_choice_text.txt");
    }

    public static LinkedHashMap<String, ArrayList<String>> loadSubjectMap() {
        LinkedHashMap<String, ArrayList<String>> subMap = new LinkedHashMap<>();
        try {
            String content = AssetUtils.readAssetTextOrBase64(AppController.getInstance().getApplicationContext(), DATA_DIR + "s.txt", true);
            content = Crypto.decrypt(content);
            // Any read, decrypt or parse failure is swallowed, and the empty map made above is
            // returned.
            subMap = AppConfig.gson.fromJson(content, subMap.getClass());
        } catch (Exception e) {

        }
        return subMap;
    }

    public static String getFacultiesText() {
        return AssetUtils.readAssetText(AppController.getInstance(), DATA_DIR + "faculties.txt");
    }

    public static String getJambSubjectsText() {
        return AssetUtils.readAssetText(AppController.getInstance(), DATA_DIR + "jamb_subjects.txt");
    }

    public static String getWaecSubjectsText() {
        return AssetUtils.readAssetText(AppController.getInstance(), DATA_DIR + "waec_subjects.txt");
    }

    // Descending by competitive level, then range minimum, then score type
    public static void sortByRank(List<CourseRequirement> courses) {
        Collections.sort(courses, new Comparator<CourseRequirement>() {
            @Override
            public int compare(CourseRequirement o1, CourseRequirement o2) {
                if (o1.competitiveLevel == o2.competitiveLevel) {
                    int r1 = o1.getRangeMin(), r2 = o2.getRangeMin();
                    if (r1 == r2) {
                        // Negating the difference puts higher values first. With equal level and
                        // minimum, scoreTypes 1 and 2 give -(1-2)=1, so the second one sorts
                        // first.
                        return -1 * (o1.scoreType - o2.scoreType);
                    }
                    return -(r1 - r2);
                }
                // Levels 3 and 5 give -(3-5)=2, so the level-5 course comes before the level-3
                // one.
                return -(o1.competitiveLevel - o2.competitiveLevel);
            }
        });
    }

    // Falls back to the known course name closest by edit distance
    public String matchCourseName(String courseName) {
        if (containsCourse(courseName)) return courseName;

        // Removing every non-word character means "Computer-Science " and "computer science" both
        // become "computerscience".
        Pattern nonChars = Pattern.compile("\\W+");

        String query = courseName.toLowerCase();
        query = nonChars.matcher(query).replaceAll("");
        String mn = "";
        // 100 is the starting bound. A candidate is kept only if its edit distance is smaller than
        // the best so far.
        int closest = 100;
        String closestKey = "";
        for (String cn : allCourseNames) {
            String tb = nonChars.matcher(cn.toLowerCase()).replaceAll("");
            // An exact match after normalising returns the stored spelling of the name at once.
            if (tb.equals(query)) return cn;
            int id = TextUtils.editDistance(query, tb);
            if (id < closest) {
                mn = cn;
                closestKey = tb;
                closest = id;
            }
        }

        // The best candidate is accepted only when its distance is below half its normalised
        // length, using integer division. For "computerscience" (15 letters) the bound is 7, so a
        // distance of 6 passes. With no course names, closestKey stays "", the bound is 0, and the
        // input is returned unchanged.
        if (closest < closestKey.length() / 2) return mn;
        return courseName;
    }

    public CourseRequirement findCourse(String courseName) {
        for (School school : schools) {
            // Returns the requirement from the first school in catalog order that offers the
            // course.
            if (school.hasCourse(courseName)) return school.findCourse(courseName);
        }
        return null;
    }

    public ArrayList<CourseRequirement> findCourses(String courseName, boolean sort) {
        ArrayList<CourseRequirement> courses = new ArrayList<>();
        CourseRequirement course;
        for (School school : schools) {
            course = school.findCourse(courseName);
            if (course != null) courses.add(course);
        }
        // With sort set, the matches are ordered by sortByRank. Otherwise they stay in school
        // order.
        if (sort) sortByRank(courses);
        return courses;
    }

    public School findSchool(String schoolName) {
        schoolName = schoolName.toLowerCase();
        for (School school : schools) {
            // A school matches on its full name or its abbreviation, both compared in lower case.
            if (school.name.toLowerCase().equals(schoolName) || school.abbreviation.toLowerCase().equals(schoolName)) {
                return school;
            }
        }
        return null;
    }

    public ArrayList<School> findSchoolsOffering(String courseName) {
        ArrayList<School> schools = new ArrayList<>();
        for (School school : this.schools) {
            if (school.hasCourse(courseName)) schools.add(school);
        }
        return schools;
    }

    public boolean containsCourse(String courseName) {
        courseName = courseName.toLowerCase();
        for (String currentCourse : allCourseNames) {
            if (currentCourse.toLowerCase().equals(courseName)) return true;
        }
        return false;
    }
}
