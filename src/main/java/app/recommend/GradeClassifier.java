/*
 * Maps a grade, ignoring case, to Fail for F, Pass for D or E, and Credit for anything else.
 */
package app.recommend;

public class GradeClassifier {
	public static String[] grades = new String[] { "A", "B", "C", "D", "E" };

	public static String classifyGrade(String grade) {
		String fixedGrade = grade.toUpperCase();
		if (fixedGrade.equals("F")) {
			return "Fail";
		} else if (fixedGrade.equals("E") || fixedGrade.equals("D")) {
			return "Pass";
		} else {
			return "Credit";
		}
	}
}
