/*
 * Holds an applicant's O-Level grades, optional UTME subjects and search filters, and answers the
 * per-course checks RequirementMatcher makes. The list filters and requiredSubject let every
 * course through while empty. Both subject checks build a list of qualifying subjects and pass it
 * to meetsSubjectRequirement, which tests it against a Question rule made of fixed subjects plus
 * SubjectGroup options.
 */
package app.recommend;

import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Applicant {
	public LinkedHashMap<String, String> oLevelGrades = new LinkedHashMap<String, String>();
	public List<String> utmeSubjects = new ArrayList<String>();

	public List<String> faculties = new ArrayList<String>();
	public List<String> states = new ArrayList<String>();
	public List<String> owners = new ArrayList<String>();
	public String requiredSubject = "";
	/**
	 * Courses whose competitive level is above this are rejected: with 5, level 6 fails while
	 * level 0 passes.
	 */
	public int maxLevel = 5;

	/**
	 * An empty string means valid; zero UTME subjects is allowed but one or two is not. isComplete
	 * encodes the same two rules as a boolean.
	 */
	public String getValidationError() {
		if (oLevelGrades.size()<5) {
			return "You must provide at least 5 O-Level subjects";
		}
		if (utmeSubjects.size() > 0 && utmeSubjects.size() < 3) {
			return "You must provide at least 3 UTME subjects";
		}
		
		 return "";
	}

	public boolean hasRequiredSubject(List<String> subjectList) {
		return PathUtils.isEmpty(requiredSubject) ? true : PathUtils.listContains(subjectList, requiredSubject, true);
	}

	public boolean meetsLevel(int level) {
		return this.maxLevel >= level;
	}

	public boolean isFacultyAllowed(String faculty) {
		if (this.faculties.size() == 0) {
			return true;
		}
		return PathUtils.listContains(this.faculties, faculty, true);
	}

	public boolean isStateAllowed(String state) {
		if (this.states.size() == 0) {
			return true;
		}
		return PathUtils.listContains(this.states, state, true);
	}

	public boolean meetsUtmeRequirement(Question questionSubjectRule) {
		List<String> subjectList = new ArrayList<String>();
		// With no UTME subjects the UTME rule is not checked at all; otherwise English Language is
		// always counted alongside the entered subjects.
		if (this.utmeSubjects.size() == 0) {
			return true;
		}
		subjectList.add("English Language");
		subjectList.addAll(utmeSubjects);

		return this.meetsSubjectRequirement(subjectList, questionSubjectRule);
	}

	public boolean meetsOLevelRequirement(Question question,
			List<String> passSubjects) {
		List<String> subjectList = new ArrayList<String>();

		// Grades are read in insertion order: credits always count, but only the first D or E
		// grade in a subject listed in passSubjects is kept, so Physics D then Chemistry E, both
		// listed, adds only Physics.
		boolean acceptPass = passSubjects != null && passSubjects.size() > 0;
		for (String subject : this.oLevelGrades.keySet()) {
			String grade = this.oLevelGrades.get(subject);
			String level = GradeClassifier.classifyGrade(grade);
			if (level.equals("Credit")) {
				subjectList.add(subject);
			} else if (level.equals("Pass") && acceptPass && passSubjects.contains(subject)) {
				// only subjects that can take passes are added here
				subjectList.add(subject);
				acceptPass = false; // only one pass is allowed
			}
		}

		return this.meetsSubjectRequirement(subjectList, question);
	}

	public boolean isOwnerAllowed(String owner) {
		if (this.owners.size() == 0 || PathUtils.isEmpty(owner)) {
			return true;
		}
		return PathUtils.listContains(this.owners, owner, true);
	}

	/**
	 * Needs every subject in question.comments, then exactly option.count picks from each option.
	 * E.g. number 4, comments [Maths], one option count 2 of [Physics, Chemistry, Biology], list
	 * Maths, Chemistry, Biology, English: three are taken, fewer than 4, so false.
	 */
	public boolean meetsSubjectRequirement(List<String> subjectList,
			Question question) {
		if (question == null)
			return false;
		int totalRequired = question.number;
		if (totalRequired > subjectList.size()) {
			return false;
		}

		List<String> added = new ArrayList<String>();

		// first extract subjects directly specified
		for (String e : question.comments) {
			if (subjectList.contains(e)) {
				added.add(e);
			} else {
				return false;
			}
		}

		if (added.size() >= totalRequired) { // all subjects have been
												// added
			return true;
		}

		// now we start extracting those with options
		LinkedHashMap<String, List<String>> substitutes = question
				.buildMutualMap();
		List<String> avoid = new ArrayList<String>();
		for (SubjectGroup option : question.options) {
			int thisCount = 0;
			for (String e : option.subjects) {
				if (avoid.contains(e)) {
					continue;
				}
				if (subjectList.contains(e)) { // subject exists in list
												// to be searched
					added.add(e);
					thisCount++;
					if (substitutes.containsKey(e)) { // subject has substitutes
						List<String> others = substitutes.get(e);
						avoid.addAll(others); // we dont want to
													// consider his substitutes anymore
					}
				}
				if (thisCount == option.count) { // maximum has been
													// extracted for this option
					break;
				}
			}

			if (thisCount != option.count) {
				return false;
			}
		}

		return added.size() >= totalRequired;
	}

	public boolean isComplete() {
		return oLevelGrades.size() >= 5 && (utmeSubjects.size() <= 0 || utmeSubjects.size() >= 3);
	}

}
