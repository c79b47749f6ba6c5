/*
 * Filters every catalogued course through an Applicant's checks and groups the survivors for
 * display. getEligiblePrograms walks each label in the lazily loaded subject map;
 * getProgramsByFaculty gathers passing courses from that label's cached SchoolCatalog, ranks them,
 * and nests them by course faculty, then course name. Labels with no match are dropped.
 */
package app.recommend;

import app.quiz.DataManager;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequirementMatcher {

	Applicant applicant;

	public RequirementMatcher(Applicant applicant) {
		this.applicant = applicant;
	}
	
	/**
	 * Static, so the map loaded on first use is shared by all matchers for the life of the
	 * process.
	 */
	static LinkedHashMap<String, ArrayList<String>> programCache;
	private static LinkedHashMap<String, ArrayList<String>> getCatalogCache(){
		if(programCache == null){
			programCache = SchoolCatalog.loadSubjectMap();
		}
		return programCache;
	}

	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> getEligiblePrograms() {

		LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> result = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>>();

		List<String> allFaculties = ListUtils.setToList(getCatalogCache().keySet());
		for (String faculty : allFaculties) {
			LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> sorted = getProgramsByFaculty(faculty);
			if (sorted.size() > 0) {
				result.put(faculty, sorted);
			}
		}
		return result;
	}

	public LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> getProgramsByFaculty(
			String faculty) {
		LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> result = 
				new LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>();
		SchoolCatalog catalog = DataManager.getCached(SchoolCatalog.typeFromLabel(faculty));
		List<CourseRequirement> all = new ArrayList<CourseRequirement>();
		for (School school : catalog.schools) {
			for (CourseRequirement course : school.courses) {
				// Courses missing either rule are skipped before any check, since both rules are
				// passed to subject matching.
				if (course.utmeRequirement == null
						|| course.directEntryRequirementRule == null) {
					continue;
				}
				if (this.isEligible(course)) {
					all.add(course);
				}
			}
		}
		
		// Grouping after the sort keeps ranked order, because LinkedHashMap holds keys in
		// first-insertion order and each list is appended in order.
		SchoolCatalog.sortByRank(all);

		for (CourseRequirement course : all) {
			// Outer keys are each course's own faculty field rather than the faculty argument.
			if (!result.containsKey(course.faculty)) {
				// create new space for this faculty department
				result.put(course.faculty,
						new LinkedHashMap<String, List<CourseRequirement>>());
			}
			if (!result.get(course.faculty).containsKey(course.courseName)) {
				result.get(course.faculty).put(course.courseName,
						new ArrayList<CourseRequirement>());
			}
			result.get(course.faculty).get(course.courseName).add(course);
		}

		return result;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure; the required subject is matched
	 * against the school's categories list.
	 */
	public boolean isEligible(CourseRequirement course) {
		if (!this.applicant.isFacultyAllowed(course.faculty)) {
			return false;
		}
		if (!this.applicant.isStateAllowed(course.school.state)) {
			return false;
		}
		if (!this.applicant.hasRequiredSubject(course.school.categories)) {
			return false;
		}
		if (!this.applicant.meetsLevel(course.competitiveLevel)) {
			return false;
		}
		if (!this.applicant.meetsUtmeRequirement(course.utmeRequirement)) {
			return false;
		}
		if (!this.applicant.meetsOLevelRequirement(course.directEntryRequirementRule,
				course.passSubjects)) {
			return false;
		}
		if (!this.applicant.isOwnerAllowed(course.school.ownership)) {
			return false;
		}
		return true;
	}

}
