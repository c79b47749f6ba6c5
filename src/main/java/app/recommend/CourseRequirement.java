/*
 * Parses one course offering at a school from an XML element and renders it as HTML or plain text.
 * The constructor fills score statistics, cutoffs, two Question rules and free-text requirement
 * sections; RequirementMatcher reads the rules and filter fields, while the build methods read the
 * text and score fields. scoreType drives both the band label and which statistic starts the
 * displayed score range. The public build methods return an activation message instead of their
 * content when AppConfig reports the app is not activated.
 */
package app.recommend;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import app.util2.AppConfig;
import app.util2.ListUtils;
import app.util2.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CourseRequirement {
	public String courseName = "";
	/**
	 * Drives the thresholds in getScoreBand, getCandidateTier and the score-range choice; 0 yields
	 * the Unknown band.
	 */
	public int scoreType = 0;
	public int minScore = 0;
	public int maxScore = 0;
	public int meanScore = 0;
	public int medianScore = 0;
	public int score50 = 0;
	public int score20 = 0;
	public int score100 = 0;
	/**
	 * Read from attribute r; stays 0 when the element has no min attribute, and the renderers
	 * index level names with this value minus one.
	 */
	public int competitiveLevel = 0;
	public School school;
	public String utmeSubjects = "";
	public String oLevelRequirement = "";
	public String utmeConsideration = "";
	public String directEntryRequirement = "";
	public String directEntryConsideration = "";
	public String faculty = "";
	/**
	 * Subjects in which a D or E pass is acceptable for the O-Level check; empty unless a pas
	 * element exists.
	 */
	public List<String> passSubjects = new ArrayList<String>();

	/**
	 * Holds the rule whose Question number is 4; any other sreq rule goes to
	 * directEntryRequirementRule, which RequirementMatcher applies to O-Level grades.
	 */
	public Question utmeRequirement = null;
	public Question directEntryRequirementRule = null;

	/**
	 * Set only when attribute c1 exists, and then c2 to c4 must also parse; otherwise all stay 0.
	 */
	public int cutoff1,cutoff2,cutoff3,cutoff4;

	public CourseRequirement(Element element, School school) {
		this.school = school;
		this.courseName = element.getAttribute("n");
		// Attribute t is required: an absent attribute reads as an empty string, which
		// Integer.valueOf rejects with NumberFormatException.
		this.scoreType = Integer.valueOf(element.getAttribute("t"));
        if(element.hasAttribute("c1")){
            cutoff1=Integer.valueOf(element.getAttribute("c1"));
            cutoff2=Integer.valueOf(element.getAttribute("c2"));
            cutoff3=Integer.valueOf(element.getAttribute("c3"));
            cutoff4=Integer.valueOf(element.getAttribute("c4"));
        }
		// min signals the whole statistics block, so max, mean, median, s20, s50, s100 and r must
		// all be present and numeric.
		if (element.hasAttribute("min")) {
			this.minScore = Integer.valueOf(element.getAttribute("min"));
			this.maxScore = Integer.valueOf(element.getAttribute("max"));
			this.meanScore = Integer.valueOf(element.getAttribute("mean"));
			this.medianScore = Integer.valueOf(element.getAttribute("median"));
			this.score20 = Integer.valueOf(element.getAttribute("s20"));
			this.score50 = Integer.valueOf(element.getAttribute("s50"));
			this.score100 = Integer.valueOf(element.getAttribute("s100"));
			this.competitiveLevel = Integer.valueOf(element
					.getAttribute("r"));
		}
		if (element.hasAttribute("fac")) {
			this.faculty = element.getAttribute("fac").trim();
		}
		// getElementsByTagName also matches nested sreq elements; if several fall into the same
		// kind, the last one read wins.
		NodeList statementList = element.getElementsByTagName("sreq");
		int statementTotal = statementList.getLength();
		for (int i = 0; i < statementTotal; i++) {
			Element item = (Element) statementList.item(i);
			Question statement = new Question(item);
			if (statement.number == 4) {
				// this statement relates to utme
				this.utmeRequirement = statement;
			} else {
				this.directEntryRequirementRule = statement;
			}
		}

		statementList = element.getElementsByTagName("pas");
		if (statementList.getLength() > 0) {
			Element item = (Element) statementList.item(0);
			// Only the first pas element is used; its text is split on a literal comma.
			this.passSubjects = ListUtils.arrayToList(item.getTextContent().trim().split(Pattern.quote(",")));
		}
		// getChildText results are trimmed; these sections stay plain strings that the renderers
		// test by length.
		directEntryRequirement = PathUtils.getChildText(element, "dr").trim();
		oLevelRequirement = PathUtils.getChildText(element, "ur").trim();
		// English Language is prefixed to the displayed UTME list, matching
		// Applicant.meetsUtmeRequirement, which always counts it.
		utmeSubjects = "English Language, " + PathUtils.getChildText(element, "us").trim();
		directEntryConsideration = PathUtils.getChildText(element, "dc").trim();
		utmeConsideration = PathUtils.getChildText(element, "uc").trim();
	}

	/**
	 * Returns title, range and note keys; the range runs from a top-N score to maxScore, e.g.
	 * scoreType 75 uses score50 while 20 uses minScore, since each test is strictly greater.
	 */
	private Map<String, String> buildScoreSummary()
	{
		Map<String, String> result = new HashMap<String, String>();
		String llevel = CompetitiveLevels.getScoreNote(this.courseName, this.school.name);
		int level = this.getCandidateTier();

		String scoreRange = "";
		String title = "";
		if (this.scoreType > 100) {
			scoreRange = this.score100 + " - " + this.maxScore;
			title ="UTME Score Range of Top 100 Candidates";
		} else if (this.scoreType > 50) {
			scoreRange = this.score50 + " - " + this.maxScore;
			title ="UTME Score Range of Top 50 Candidates";
		} else if (this.scoreType > 20) {
			scoreRange = this.score20 + " - " + this.maxScore;
			title ="UTME Score Range of Top 20 Candidates";
		} else {
			scoreRange = this.minScore + " - " + this.maxScore;
			title ="UTME Score Range of All Candidates";
		}
		result.put("title", title);
		result.put("range", scoreRange);
		result.put("note", llevel);
		return result;
	}

	public String getIntroduction() {
		return String.format("Below are the requirements to study %s", this.courseName)
				+ " in " + this.school.name;
	}

	/**
	 * scoreType 0 is Unknown and other values fall into half-open bands, except 5000, which still
	 * reads 2000-5000; 49 gives 0-50 and 50 gives 50-100.
	 */
	public String getScoreBand() {
		String x = this.scoreType == 0 ? "Unknown"
				: this.scoreType < 50 ? "0-50"
						: this.scoreType < 100 ? "50-100"
								: this.scoreType < 500 ? "100-500"
										: this.scoreType < 1000 ? "500-1000"
												: this.scoreType < 2000 ? "1000-2000"
														: this.scoreType <= 5000 ? "2000-5000"
																: "Above 5000";
		return "" + x;
	}

	/**
	 * Same lower bound as the range in buildScoreSummary, e.g. scoreType 150 gives score100.
	 */
	public int getRangeMin() {
		int x = this.minScore;
		if (this.scoreType > 100) {
			x = this.score100;
		} else if (this.scoreType > 50) {
			x = this.score50;
		} else if (this.scoreType > 20) {
			x = this.score20;
		}
		return x;
	}

	public String buildHtmlSummary() {
		String html = "";

		html += String.format(
				"<h2 style='text-align:center' >%1$s</h2><h3 style='text-align:center' >%2$s</h3>",
				this.courseName, this.school.name) + "<hr>";
		
		// levelNames and levelColors are indexed with competitiveLevel minus one, so level 1 uses
		// the first entry.
		int level = this.competitiveLevel;
		String llevel = CompetitiveLevels.levelNames[level - 1];
		// Only the inner style string is a format pattern, hence its 100%% escape; the styles
		// passed as arguments are inserted verbatim, so their single % is fine.
		html += String
				.format("<div>"
						+ "<h3 %1$s>Competitive Level</h3>" +

						"<p %2$s>%3$s</p>" +

								"<p>%4$s</p>" +

								"</div>",
						" style='width:100%;color:#616161' ",
						String.format(
								" style='width:100%%;color:#000000;background-color:%1$s;padding:6px;font-size:16px;font-style:bold;' ",
								CompetitiveLevels.levelColors[level - 1]), llevel,
						CompetitiveLevels.getLevelNote(level, this.courseName,
								this.school.name));

		Map<String, String> sres = this.buildScoreSummary();

		html += String.format(
						"<div>"
						+ "<h3 %1$s>%2$s</h3>"
						+ "<p %3$s>%4$s</p>"
						+ "<p>%5$s</p>" +

						"</div>", 

				" style='width:100%;color:#616161' ",
						sres.get("title"),
						" style='color:#388E3C;font-weight:bold;font-size:16px;' ",
						sres.get("range"),
						sres.get("note")
						);

		// The activation message replaces all content built so far but still goes through the
		// html/body wrapper below.
		if(!AppConfig.isActivatedFlag())
			html = "You need to activate this app to view requirement or competitiveness.";
		
		html = String
				.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'>"
						+ "<div style='margin:0;padding:0;'>%1$s</div></body></html>",
						html);
		return html;

	}

	/**
	 * True only when competitiveLevel is at least 1 and scoreType at least 2, e.g. level 3 with
	 * scoreType 1 gives false.
	 */
	public boolean hasCompetitiveLevel() {
		return !(this.competitiveLevel <= 0 || this.scoreType <= 1);
	}

	public String buildPlainText(boolean includeProductName) {
		// When not activated, returns the message alone, without the footer.
		if(!AppConfig.isActivatedFlag())
			return "You need to activate this app to view requirement or competitiveness.";
		String text = this.courseName + "\n" + this.school.name;
		text += "\n\n";
		int level = this.competitiveLevel;
		String llevel = CompetitiveLevels.levelNames[level - 1];
		String note = CompetitiveLevels.getLevelNote(level, this.courseName,
				this.school.name);
		text += "Competitive Level: " + llevel + "\n" + note + "\n\n";

		Map<String, String> sres = this.buildScoreSummary();

		text += sres.get("title") + "\n" + sres.get("range") + "\n"
				+ sres.get("note");

		if (includeProductName)
			text +=AppConfig.replacePlaceholders("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]");
		// Stripping runs after the footer is appended, so any <b> tags anywhere in the text are
		// removed.
		text = text.replace("<b>", "").replace("</b>", "");
		
		return text;
	}

	/**
	 * Full details with school info and product footer.
	 */
	public String getPlainText() {
		return this.buildDetailedText(true, true);
	}

	public String buildDetailedText(boolean includeSchoolDetails,
			boolean includeProductName) {
		if(!AppConfig.isActivatedFlag())
			return "You need to activate this app to view requirement or competitiveness.";
		
		String text = String.format("Below are the requirements to study %s",
				this.courseName)
				+ (includeSchoolDetails ? " in the " + this.school.name : "");
		text += "\n\n";
		text += "UTME Subjects:\n" + this.utmeSubjects;
		text += "\n\nO-Level Requirement:\n" + this.oLevelRequirement;

		if (this.utmeConsideration.length() > 0) {
			// Pipe characters separate consideration entries; each becomes its own line.
			text += "\n\nUTME Special Consideration:\n"
					+ this.utmeConsideration.replace("|", "\n");
		}
		text += "\n\nDirect Entry Requirement:\n" + this.directEntryRequirement;
		if (this.directEntryConsideration.length() > 0) {
			text += "\n\nDirect Entry Special Consideration:\n"
					+ this.directEntryConsideration.replace("|", "\n");
		}
		// Catchment area appears whenever categoriesText is non-empty, even when
		// includeSchoolDetails is false.
		if (this.school.categoriesText.length() > 0) {
			text += "\n\nCatchment Area:\n" + this.school.categoriesText;
		}
		if (includeSchoolDetails) {
			text += "\n\nSchool Info:";
			text += "\nAbbreviation: " + this.school.abbreviation;
			text += "\nOwned By: " + this.school.ownership;
			if (this.school.state.length() > 0) {
				text += "\nState: " + this.school.state;
			}
			if (this.school.website.length() > 0) {
				text += "\nWebsite: " + this.school.website;
			}
			if (this.school.email.length() > 0) {
				text += "\nEmail Address: " + this.school.email;
			}
			if (this.school.phone.length() > 0) {
				text += "\nPhone Number: " + this.school.phone;
			}
		}
		if (includeProductName)
			text += AppConfig.replacePlaceholders("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]");

		return text;
	}

	public String getSubtitle() {
		return String.format("Below are the requirements to study %s",
				this.courseName) + " in " + this.school.name;
	}

	/**
	 * Same thresholds as getScoreBand but numbered 1 to 7, with scoreType 0 falling in tier 1
	 * rather than Unknown; e.g. 700 gives 4.
	 */
	public int getCandidateTier() {
		return this.scoreType < 50 ? 1 : this.scoreType < 100 ? 2
				: this.scoreType < 500 ? 3 : this.scoreType < 1000 ? 4
						: this.scoreType < 2000 ? 5
								: this.scoreType <= 5000 ? 6 : 7;
	}

	/**
	 * Returns a new WebView loaded through PathUtils; as an Android view it must be created on the
	 * UI thread with a valid Context.
	 */
	public View createWebView(Context c, String html) {
		WebView webView = new WebView(c);
		PathUtils.loadHtml(webView, html);
		return webView;
	}

	/**
	 * Each section is appended only when its source text is longer than one character, in a fixed
	 * order ending with school info.
	 */
	public String buildHtmlDetails() {
		String html = "";

		String owner = this.school.ownership;
		String state = this.school.state;
		String website = this.school.website;
		String emails = this.school.email;
		// Upper-cased only for the special-requirement headings; the abbreviation line shows the
		// value as stored.
		String abbreviation = this.school.abbreviation.toUpperCase();
		String phones = this.school.phone;

		String dec = this.directEntryConsideration;

		// Direct-entry considerations become list items split on |, keeping blank pieces as empty
		// items; the UTME loop below drops them.
		String dc = "";
		for (String e : dec.split(Pattern.quote("|"))) {
			dc += String.format("<li>%s</li>", e);
		}
		dc = String.format(
				"<ul %s >%s</ul>",
				" style='margin-left:16px;padding:0;' ",
				dc);

		String uc2 = "";
		for (String e : this.utmeConsideration.split(Pattern.quote("|"))) {
			if (e.trim().length() != 0)
				uc2 += String.format("<li>%s</li>", e);
		}
		uc2 = String.format(
				"<ul %s >%s</ul>",
				" style='margin-left:16px;padding:0;' ", uc2);

		html += String.format(
				"<h2 style='text-align:center' >%s</h2><h3 style='text-align:center' >%s</h3>",
				this.courseName, this.school.name) + "<hr>";

		String abbreviationInfo = String.format("<p><span %s >Abbreviation: %s</span></p>",
				" style='position:relative;top:-5px;left:2px;' ",
				this.school.abbreviation);

		// Icon paths come from PathUtils.getFilePath; %2$s supplies both width and height.
		String ownerInfo = String
				.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s institution</span></p>",
						PathUtils.getFilePath("app", "building.png"), "20px", owner,
						" style='position:relative;top:-5px;left:2px;' ");

		String stateInfo = String.format(
				"<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s state</span></p>",
				PathUtils.getFilePath("app", "place.png"), "20px", state,
				" style='position:relative;top:-5px;left:2px;' ");

		String emailInfo = String
				.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
						PathUtils.getFilePath("app", "email.png"), "20px", emails,
						" style='position:relative;top:-5px;left:2px;' ");

		String phoneInfo = String
				.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
						PathUtils.getFilePath("app", "phone.png"), "20px", phones,
						" style='position:relative;top:-5px;left:2px;' ");

		String websiteInfo = String
				.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>",
						PathUtils.getFilePath("app", "web.png"), "20px", this.school.website,
						" style='position:relative;top:-5px;left:2px;' ");

		// info1 always starts with the abbreviation line, so the School Info block is always
		// added; each other line needs more than one character of text.
		String info1 = "" + abbreviationInfo;
		
		if(owner.length() > 1){
			info1 += ownerInfo;
		}
		     
		if(state.length() > 1){
			info1 += stateInfo;
			}
		if(emails.length() > 1){
			info1 += emailInfo;
			}
		
		if(website.length() > 1){
			info1 += websiteInfo;
			}
		     	
		if(phones.length() > 1){
			info1 += phoneInfo;
			}

		String summary = String
				.format("<div><h3 %s >School Info</h3>%s</div>",
						" style='width:100%;color:#616161' ", info1);

		String summary2 = String
				.format("<div><h3 %s >UTME Subject Combination</h3>%s</div>",
						" style='width:100%;color:#616161' ", this.utmeSubjects);

		String summary3 = String
				.format("<div><h3 %s >UTME O-Level Requirement</h3>%s</div>",
						" style='width:100%;color:#616161' ",
						this.oLevelRequirement);

		String summary5 = String
				.format("<div><h3 %s >%s Special Requirement For UTME Candidates</h3>%s</div>",
						" style='width:100%;color:#616161' ", abbreviation, uc2);

		String summary6 = String
				.format("<div><h3 %s >Direct Entry Requirement</h3>%s</div>",
						" style='width:100%;color:#616161' ",
						this.directEntryRequirement);

		String summary7 = String
				.format("<div><h3 %s >%s Special Requirement For Direct Entry Candidates</h3>%s</div>",
						" style='width:100%;color:#616161' ", abbreviation, dc);

		String summary8 = String.format(
				"<div><h3 %s >Catchment Area</h3>%s</div>",
				" style='width:100%;color:#616161' ",
				this.school.categoriesText);
		if(this.utmeSubjects.length() > 1){
			html += summary2;
		}
		if(this.oLevelRequirement.length() > 1){
			html += summary3;
		}
		if(this.utmeConsideration.length() > 1){
			html += summary5;
		}
		if(this.directEntryRequirement.length() > 1){
			html += summary6;
		}
		if(this.directEntryConsideration.length() > 1){
			html += summary7;
		}
		if(this.school.categoriesText.length() > 1){
			html += summary8;
		}
		if(info1.length() > 1){
			html += summary;
		}

		// As in buildHtmlSummary, the message replaces the content but keeps the page wrapper.
		if(!AppConfig.isActivatedFlag())
			html = "You need to activate this app to view requirement or competitiveness.";
		
		html = String
				.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'>"
						+ "<div style='margin:0;padding:0;'>%s</div></body></html>",
						html);

		return html;
	}

}
