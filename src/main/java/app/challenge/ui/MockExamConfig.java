/*
 * Builds the mock-exam setup entirely in its constructor. It reads an asset file, decrypts it, and
 * parses it as a JSON map of string values, several of which hold nested JSON text. It then
 * creates one Competition per configured count, each paired with a Round from Round.createRounds.
 * An exception at any step propagates out of the constructor.
 */
package app.challenge.ui;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.Crypto;
import com.qualera.db.Round;

public class MockExamConfig {
	public String about;
	public int subjectCount;
	public int competitionCount;
	public List<String> subjects;
	public List<String> comSubjects;
	public int duration;
	public String[] paddedComSubjects;
	public List<Competition> competitions;
	
	private boolean loaded;
	
	public MockExamConfig() {
		about = "";
		subjectCount = 0;
		competitionCount = 0;
		subjects = new ArrayList<>();
		comSubjects = new ArrayList<>();
		duration = 0;
		loaded = false;
		
		String source = AppConfig.ducFile;
		String fileText = AssetUtils.readAssetTextOrBase64(AppController.c().getApplicationContext(), source, true);
		String fileTextDecrypted = null;
		try {
			// A decryption exception is caught here and leaves fileTextDecrypted null.
			fileTextDecrypted = Crypto.decrypt(fileText, "YOUR_DECRYPTION_KEY");
		}
		catch (Exception e) {
		}
		// Every value is a string. Counts are parsed with Integer.valueOf, and lists are nested
		// JSON text parsed again below.
		Map<String,String> data = AppConfig.gson.fromJson(fileTextDecrypted, new LinkedHashMap<String,String>().getClass());
		
		about = data.get("about");
		subjectCount = Integer.valueOf(data.get("no_subjects"));
		competitionCount = Integer.valueOf(data.get("no_competition"));
		subjects = AppConfig.gson.fromJson(data.get("subjects"), subjects.getClass());
		comSubjects = AppConfig.gson.fromJson(data.get("com_subjects"), comSubjects.getClass());
		List<String> competitionQuestions = AppConfig.gson.fromJson(data.get("competition"), new ArrayList<String>().getClass());
		// These are per-round start times in seconds, used as Competition.startTime. Both timeline
		// and competition need at least competitionCount entries for the loop below.
		Integer[] timeline = AppConfig.gson.fromJson(data.get("timeline"), new Integer[competitionCount].getClass());
		duration = Integer.valueOf(data.get("duration"));
		
		// Subjects are padded to subjectCount with empty strings. For example, a subjectCount of 4
		// with comSubjects [A, B] gives [A, B, "", ""].
		paddedComSubjects = new String[subjectCount];
		for (int i = 0; i < subjectCount; i++) {
			if (i < comSubjects.size()) {
				paddedComSubjects[i] = comSubjects.get(i);
			}
			else {
				paddedComSubjects[i] = "";
			}
		}
		
		competitions = new ArrayList<>();
		// Each round's Round comes from the same index in the list built from the padded subjects.
		List<Round> rounds = Round.createRounds(competitionCount, paddedComSubjects);
		for (int i = 0; i < competitionCount; i++) {
			int round = i + 1;
			Competition competition = new Competition(round, timeline[i], duration, competitionQuestions.get(i), rounds.get(i));
			competitions.add(competition);
		}
		loaded = true;
	}

	/**
	 * This is true exactly when padding added blank entries to paddedComSubjects.
	 */
	public boolean hasMissingSubjects() {
		return subjectCount > comSubjects.size();
	}
	public boolean isLoaded() {
		return loaded;
	}
}
