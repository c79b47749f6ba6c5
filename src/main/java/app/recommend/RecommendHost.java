/*
 * Implemented by the activity hosting RecommendCoursesFragment. It supplies the Applicant the
 * fragment edits and receives the matched courses.
 */
package app.recommend;

import java.util.LinkedHashMap;
import java.util.List;

public interface RecommendHost
{
    Applicant getApplicant();
    void showResults(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> results);
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> getResults();
}
