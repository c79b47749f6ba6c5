/*
 * Tracks a learner's work on the lectures of one chapter: reading and watching time, completion
 * percentage, per-lecture notes, exam attempts, cached exam sessions and tutor chat threads. Most
 * per-lecture calls accept a null lecture and then use the chapter's current lecture. Time, notes
 * and completion live in Progress records held in progressByLecture, which loadProgress fills.
 * Methods that read or write that map expect it to hold an entry for the lecture. Exam sessions
 * are written to and read from the entry store on a background AsyncRunner under the same
 * cacheKey.
 */
package app.tutor;

import com.google.gson.Gson;
import com.qualera.db.AppDB;
import com.qualera.db.Progress;
import com.qualera.db.UserProfile;

import app.storage.StoredEntry;
import app.storage.EntryStore;
import app.db.dao.LectureTest;
import app.db.dao.TutorChat;
import app.quiz.DataManager;
import app.subscription.Chapter;
import app.subscription.ExamResult;
import app.subscription.ExamSession;
import app.subscription.GameSession;
import app.subscription.LectureEntry;
import app.util2.AppPreferences;
import app.util2.AsyncRunner;
import app.util2.Crypto;
import app.util2.PathUtils;
import app.util2.ResultCallback2;
import app.util2.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LectureController {
	private GameSession course;
	private Chapter chapter;
	private String title = "";
	private List<String> chapterNames = new ArrayList<>();
	private String userKey = "";
	/**
	 * Lectures grouped by their location value, rebuilt by regroupByChapter. The keys match the
	 * entries of chapterNames.
	 */
	private Map<String, List<LectureEntry>> chapterLectures = new HashMap<>();
	/**
	 * One Progress record per lecture. loadProgress replaces the whole map, so it stays empty
	 * until that callback runs.
	 */
	private Map<LectureEntry, Progress> progressByLecture = new HashMap<>();

	/**
	 * Start, in seconds, of the current reading interval. A value of 0 means no interval has
	 * started, and the accumulate methods then only set a new start.
	 */
	private int lectureStart = 0;
	/**
	 * Start of the current watching interval, set by resume and moved forward by
	 * accumulateWatchTime.
	 */
	private int sessionStart = 0;
	/**
	 * While true, persistProgress also adds watching time. pause clears it and resume sets it.
	 */
	private boolean timing = true;

	/**
	 * Keeps the first 15 characters of the hash of the context. uploadLectureData and
	 * fetchLectureData both key the entry store this way from a lecture key, so a fetch looks up
	 * the key an upload wrote.
	 */
	public static String cacheKey(String context) {
		String hash = Crypto.hash(context);
		return hash.substring(0, 15);
	}

	/**
	 * Restores the learn section from the JSON that saveState stores under the same preferences
	 * key, then selects the chapter. chapterName is still empty here, so lectures are loaded for
	 * the empty name until setChapterName is called.
	 */
	public LectureController(GameSession course, Chapter chapter) {
		userKey = UserProfile.getInstance().name;
		this.course = course;
		lectures = chapter.getLectures(chapterName);
		AppPreferences prefs = AppPreferences.getInstance();
		course.learnSection.restoreProgress(prefs.getString("lecture_state_data"));
		chapter.select();
		this.chapter = chapter;
	}
	
	/**
	 * Opens a watching interval. The reading interval is started only on the first resume, because
	 * lectureStart keeps a non-zero value afterwards.
	 */
	public void resume()
	{
		timing = true;
		this.sessionStart = (int)TimeFormatter.nowSeconds();
		if (lectureStart == 0) {
			lectureStart = sessionStart;
		}
	}
	
	/**
	 * Closes both intervals against the current lecture and saves its progress record. timing
	 * stays false until resume, so persistProgress skips watching time meanwhile.
	 */
	public void pause()
	{
		timing = false;
		TimeFormatter.nowSeconds();
		LectureEntry current = chapter.getCurrentLecture();
		
		accumulateReadTime(current);
		accumulateWatchTime(current);
		
		Progress.saveAndRun(progressByLecture.get(current), null);
	}
	
	/**
	 * Saves the progress of the learn section's current entry, then stores the learn section as
	 * JSON for the constructor to restore.
	 */
	public void saveState()
	{
		Progress.saveAndRun(progressByLecture.get(course.learnSection.getCurrentEntry()), null);
		
		String s = course.learnSection.toJson();
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.putString("lecture_state_data", s);
	}
	
	/**
	 * Records an exam result in the lecture's test record and reports two flags to the callback.
	 * Index 0 is true on a first attempt, and index 1 is true when this result became the best
	 * one.
	 */
	public void loadSyncState(ExamResult result, LectureEntry lecture, ResultCallback2<Boolean[]> callback)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		Boolean[] stat = new Boolean[] { false, false};

		// stat is an array so that the load lambda can set flags which the delivery lambda then
		// passes on.
		LectureTest.loadOrCreate(lecture,
				ob -> fillSyncState(result, stat, ob), ob -> deliverSyncState(callback, stat, ob));
	}

	/**
	 * Example: a third attempt on a record with attemptCount 2 leaves the first-attempt fields
	 * alone and raises the count to 3. If isBetterScore accepts the result, it is copied into the
	 * best fields with bestAttemptNumber 3.
	 */
	private static void fillSyncState(ExamResult result, Boolean[] stat, LectureTest ob) {
		String json = new Gson().toJson(result.toMap(false));
		// attemptCount is read before the increment, so only a record with no attempts counts as a
		// first attempt.
		stat[0] = (ob.attemptCount == 0);
		ob.attemptCount++;

		if (stat[0]) {
			ob.firstResult = json;
			ob.firstDate = TimeFormatter.nowSeconds();
			ob.firstScore = result.getScoreInt();
			ob.firstTimeSpent = result.getTotalTime();
		}

		// A first attempt becomes the best result without consulting isBetterScore, because the or
		// short-circuits.
		if (stat[0]
				|| ob.isBetterScore(result.getScoreInt(), result.getTotalTime())) {
			ob.bestResult = json;
			ob.bestDate = TimeFormatter.nowSeconds();
			ob.bestScore = result.getScoreInt();
			ob.bestTimeSpent = result.getTotalTime();
			ob.bestAttemptNumber = ob.attemptCount;
			stat[1] = true;
		}

		ob.lastDate = TimeFormatter.nowSeconds();
	}

	private static void deliverSyncState(ResultCallback2<Boolean[]> callback,
										 Boolean[] stat, LectureTest ob) {
		if (callback != null) {
			callback.onResult(stat);
		}
	}

	/**
	 * Serialises the exam with toMap(true) and saves it off the main thread under cacheKey of the
	 * lecture key. Nothing is reported when the write finishes.
	 */
	public void uploadLectureData(ExamSession exam, LectureEntry lecture)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		// Copied to a local that is never reassigned so the anonymous task can capture it, since
		// lecture may be reassigned above.
		LectureEntry target = lecture;
		
		new AsyncRunner(new AsyncRunner.TaskCallback(){
				@Override public void onBefore()
				{
				}
				
				@Override public void onBackground()
				{
					EntryStore helper = DataManager.getHelper();
					
					Map data = exam.toMap(true);
					String code = cacheKey(target.getKey());
					helper.save(new StoredEntry(code, data, 0));
				}

				@Override public void onComplete()
				{
				}
			}).execute();
	}
	
	public void setProgress(ProgressData data)
	{
		setProgressFor(data, null);
	}
	
	/**
	 * Stores the data as JSON in the note field of the lecture's progress record. The record
	 * changes only in memory until one of the save methods runs.
	 */
	public void setProgressFor(ProgressData data, LectureEntry lecture)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		
		Progress r = progressByLecture.get(lecture);
		String json = data.toJson();
		r.note = json;
	}
	
	/**
	 * Turns each message into a TutorChat row tied to the thread and to the current lecture's key,
	 * then inserts all rows in one call. An empty or null thread id falls back to getDefaultKey.
	 */
	public void saveTopics(List<ChatMessage> messages, String threadId, Runnable onComplete) {
		
		if (PathUtils.isNullOrEmpty(threadId)) {
			threadId = getDefaultKey();
		}
		
		List<TutorChat> records = new ArrayList<>();

		for (ChatMessage m: messages) {
			TutorChat r = new TutorChat();
			r.threadCode = threadId;
			r.materialCode = chapter.getCurrentLecture().getKey();
			r.message = m.text;
			r.isTutor = m.fromAssistant;
			r.entryDate = TimeFormatter.nowSeconds();
			records.add(r);
		}
		
		// save records
		TutorChat.insertAll(records, onComplete);
	}
	
	/**
	 * Changing the name reloads the lecture list and rebuilds the groups.
	 */
	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
		regroupByChapter();
	}
	
	/**
	 * Groups lectures by location in first-seen order. For example, locations A, B, A give
	 * chapterNames [A, B], with two lectures under A.
	 */
	private void regroupByChapter()
	{
		chapterLectures.clear();
		chapterNames.clear();
		
		lectures = chapter.getLectures(chapterName);
		
		for (LectureEntry lecture: lectures) {
			String cname = lecture.location;
			if (!chapterNames.contains(cname)) {
				chapterNames.add(cname);
				chapterLectures.put(cname, new ArrayList<>());
			}
			chapterLectures.get(cname).add(lecture);
		}
	}
	
	/**
	 * Writes the lecture's progress record, and Progress.saveAndRun is handed onComplete.
	 */
	public void flushProgress(LectureEntry lecture, Runnable onComplete)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		Progress.saveAndRun(progressByLecture.get(lecture), onComplete);
	}

	public void flushAll(Runnable onComplete) {
		// An empty id makes flush use the current lecture's default thread.
		flush("", onComplete);
	}
	
	/**
	 * Deletes a tutor chat thread. An empty id means the current lecture's default thread, the
	 * same key that getDefaultKey and loadTopics use.
	 */
	public void flush(String threadId, Runnable onComplete)
	{
		if (PathUtils.isNullOrEmpty(threadId)) {
			threadId = makeKey("");
		}
		TutorChat.deleteThread(threadId, onComplete);
	}
	
	public ProgressData getCurrentProgress()
	{
		return getProgressFor(null);
	}
	
	/**
	 * Rebuilds ProgressData from the note that setProgressFor stored as JSON.
	 */
	public ProgressData getProgressFor(LectureEntry lecture)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		
		Progress r = progressByLecture.get(lecture);
		String html = r.note;
		ProgressData data = new ProgressData(html);
		return data;
	}
	
	/**
	 * Loads a chat thread and converts each TutorChat row into a ChatMessage in the order
	 * returned. An empty id selects the current lecture's default thread.
	 */
	public void loadTopics(ResultCallback2<List<ChatMessage>> callback, String threadId)
	{
		if (PathUtils.isNullOrEmpty(threadId)) {
			threadId = makeKey("");
		}
		final String threadId2 = threadId;
		TutorChat.loadThread(threadId2, 
			entries -> convertAndDeliver(callback, entries));
	}

	/**
	 * Takes raw types because the loader hands back an untyped list. Each element is treated as a
	 * TutorChat as it is read.
	 */
	private static void convertAndDeliver(ResultCallback2 callback, List list) {
		List<ChatMessage> messages = new ArrayList<>();
		List<TutorChat> entries = list;
		for (TutorChat m: entries) {
			messages.add(new ChatMessage(m.message, m.isTutor));
		}
		if (callback != null) {
			callback.onResult(messages);
		}
	}

	public String getDefaultKey()
	{
		return makeKey("");
	}

	/**
	 * Hashes the user key, the current lecture's key and the extra text, then keeps 20 characters.
	 * The key therefore differs per user and per lecture, and the same inputs give the same key.
	 */
	public String makeKey(String random) {
		String key = Crypto.hash(userKey + chapter.getCurrentLecture().getKey() + random);
		key = key.substring(0, 20);
		return key;
	}

	public List<LectureEntry> getLectures() {
		return lectures;
	}
	
	public Map<LectureEntry, Progress> getProgressMap() {
		return progressByLecture;
	}

	public Map<String, List<LectureEntry>> getChapterLectures() {
		return chapterLectures;
	}

	private String chapterName = "";
	private List<LectureEntry> lectures = new ArrayList<>();

	/**
	 * Looks up the exam session that uploadLectureData saved, on a background task, and delivers
	 * it on completion. The callback gets null when no entry exists under the key or the entry's
	 * value is null.
	 */
	public void fetchLectureData(LectureEntry lecture, ResultCallback2<ExamSession> callback)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		ExamSession[] data = new ExamSession[1];
		LectureEntry lecture2 = lecture;
		
		new AsyncRunner(new AsyncRunner.TaskCallback(){
				@Override public void onBefore()
				{
				}
				@Override public void onBackground()
				{
					EntryStore helper = DataManager.getHelper();

					String key = cacheKey(lecture2.getKey());
					if (!helper.exists(key)) {
						data[0] = null;
						return;
					}
					StoredEntry r = helper.load(key);
					Map map = (Map)r.value;
					
					if (map == null) {
						data[0] = null;
						return;
					}
					
					ExamSession exam = new ExamSession(map);
					data[0] = exam;
				}

				@Override public void onComplete()
				{
					callback.onResult(data[0]);
				}
			}).execute();
	}

	public String getLectureInfo()
	{
		return chapter.getCurrentLecture().getKey();
	}

	public Chapter getChapter()
	{
		return chapter;
	}

	public List<String> getChapterNames()
	{
		return chapterNames;
	}

	public String getUserKey()
	{
		return userKey;
	}
	
	/**
	 * Loads progress for the current lecture list, replaces the whole map and regroups before
	 * running onComplete. Call setChapterName first if the list should reflect a chapter name.
	 */
	public void loadProgress(Runnable onComplete)
	{
		Progress.loadProgress(lectures, new AppDB.Callback() {
				@Override public void onResult(Object ob)
				{
					progressByLecture = (Map)ob;
					regroupByChapter();
					if (onComplete != null) {
						onComplete.run();
					}
				}
			});
	}

	/**
	 * indexOf gives -1 for a lecture outside the list, so the result is then false.
	 */
	public boolean isFirstLecture() {
		return lectures.indexOf(chapter.getCurrentLecture()) == 0;
	}

	/**
	 * With an empty list both sides are -1, so the result is true.
	 */
	public boolean isLastLecture() {
		return lectures.indexOf(chapter.getCurrentLecture()) == lectures.size() - 1;
	}
	
	public void saveProgress(LectureEntry lecture) {
		persistProgress(lecture, null);
	}
	
	/**
	 * Adds reading time, and watching time only while timing, to the given lecture. It then
	 * increments the current lecture's streak and saves the current record, plus the given
	 * lecture's record when that is a different lecture.
	 */
	public void persistProgress(LectureEntry lecture, Runnable onComplete) {

		TimeFormatter.nowSeconds();
		LectureEntry current = chapter.getCurrentLecture();
		Progress currentProgress = progressByLecture.get(current);

		// A null lecture adds no time, but it still restarts the intervals through the else
		// branches.
		accumulateReadTime(lecture);
		if (timing) {
			accumulateWatchTime(lecture);
		}

		currentProgress.streak++;
		List<Progress> list = new ArrayList<>();
		list.add(currentProgress);
		if (lecture != null && lecture != current) {
			list.add(progressByLecture.get(lecture));
		}
		Progress.saveAll(list, onComplete);
	}

	/**
	 * Example: lectureStart 1000 and now 1060 add 60 seconds to the correct field and move
	 * lectureStart to 1060. With no interval started, or a null lecture, only the start is set.
	 */
	private void accumulateReadTime(LectureEntry lecture) {
		if (lectureStart != 0 && lecture != null) {
			Progress pg = progressByLecture.get(lecture);
			int now = (int)TimeFormatter.nowSeconds();
			int spent = now - lectureStart;
			pg.correct = pg.correct + spent;
			lectureStart = now;
		}
		else {
			lectureStart = (int)TimeFormatter.nowSeconds();
		}
	}

	/**
	 * Uses the same scheme for the total field, based on sessionStart.
	 */
	private void accumulateWatchTime(LectureEntry lecture) {
		if (sessionStart != 0 && lecture != null) {
			Progress pg = progressByLecture.get(lecture);
			int now = (int)TimeFormatter.nowSeconds();
			int spent = now - sessionStart;
			pg.total += spent;
			sessionStart = now;
		}
		else {
			sessionStart = (int)TimeFormatter.nowSeconds();
		}
	}

	public boolean markProgress(int rate)
	{
		return setCompletionFor(rate, null);
	}
	
	/**
	 * Caps the rate at 100 and returns true only when it raised the recorded rank. For example,
	 * rate 150 on rank 80 stores 100, and a later 90 returns false. Nothing is saved here.
	 */
	public boolean setCompletionFor(int rate, LectureEntry lecture)
	{
		if (lecture == null) {
			lecture = chapter.getCurrentLecture();
		}
		
		// never lower a recorded completion
		int p = Math.min(100, rate);
		Progress r = progressByLecture.get(lecture);
		if (r.rank >= p) {
			return false;
		}
		
		r.rank = p;
		return true;
	}
	
	/**
	 * On a background task, sums progress, content counts and first and best test scores over the
	 * lectures, then delivers one LectureProgress. Lectures missing from the progress map still
	 * count in lectureCount. So three lectures, two of them with ranks 100 and 50, give completion
	 * 150 / 3 = 50. The division needs a non-empty list.
	 */
	public static void computeChapterStats(List<LectureEntry> lectures, String chapter,
										   Map<LectureEntry, Progress> all, ResultCallback2<LectureProgress> callback)
	{		
		List<String> keys = new ArrayList<>();
		
		for (LectureEntry m: lectures) {
			keys.add(m.getKey());
		}
		
		LectureProgress[] statArr = new LectureProgress[1];
		
		new AsyncRunner(new AsyncRunner.TaskCallback(){
			@Override public void onBefore()
			{
			}
			@Override public void onBackground()
			{
				AppDB appDB = AppDB.getInstance();
				List<LectureTest> all2 = appDB.tagDao().findByMaterialCodes(keys);
				
				Map<String, LectureTest> lectureScores = new HashMap<>();
				
				// If several test rows share a material code, the later row in the result wins.
				for (LectureTest sr: all2) {
					lectureScores.put(sr.materialCode, sr);
				}
				
				LectureProgress stat = new LectureProgress();
				stat.name = chapter;
				stat.lectureCount = lectures.size();

				for (LectureEntry m: lectures) {
					String key = m.getKey();
					if (!all.containsKey(m)) {
						continue;
					}

					Progress r = all.get(m);

					stat.completion += r.rank;
					stat.totalTime += r.total;
					stat.totalCorrect += r.correct;

					// Entries are split by isFile. Files add pages and duration, and every other
					// entry counts as a test with its obtainable marks.
					if (m.isFile()) {
						stat.fileCount++;
						stat.pageCount += m.fileAttribute.PageCount;
						stat.duration += m.fileAttribute.Duration;
					}
					else {
						stat.testCount++;
						stat.obtainableMarks += m.testAttribute.ObtainableMark;
					}

					if (r.rank >= 100) {
						if (m.isFile()) {
							stat.filesCompleted++;
						}
						else {
							stat.testsCompleted++;
						}
					}

					ProgressData data = new ProgressData(r.note);
					stat.pageViews += data.pageViewCount;
					stat.watchTime += data.watchTime;

					if (lectureScores.containsKey(key)) {
						LectureTest lr = lectureScores.get(key);
						stat.firstScoreTotal += lr.firstScore;
						stat.bestScoreTotal += lr.bestScore;
					}
				}

				stat.completion /= stat.lectureCount;

				statArr[0] = stat;
			}
			@Override public void onComplete()
			{
				if (callback != null) {
					callback.onResult(statArr[0]);
				}
			}
		}).execute();
	}
}
