/*
 * Holds one tutor chat message and offers static helpers that delete, load or insert a thread's
 * messages through AppDB's syncDao(). Each helper runs its database call in an AsyncRunner's
 * onBackground and invokes the caller's optional callback from onComplete.
 */
package app.db.dao;

import com.qualera.db.AppDB;
import app.util2.AsyncRunner;
import app.util2.ResultCallback2;

import java.util.ArrayList;
import java.util.List;

public class TutorChat {
	public long id;
	public String threadCode;
	public String materialCode;
	public String message;
	public boolean isTutor = false;
	public long entryDate = 0L;

	public static void deleteThread(String threadCode, Runnable onDone) {
		new AsyncRunner(new AsyncRunner.TaskCallback() {
			@Override
			public void onBefore() {
			}

			@Override
			public void onBackground() {
				AppDB.getInstance().syncDao().deleteByThread(threadCode);
			}

			@Override
			public void onComplete() {
				if (onDone != null) {
					onDone.run();
				}
			}
		}).execute();
	}

	public static void loadThread(String threadCode, ResultCallback2<List<TutorChat>> onLoad) {
		// Filled in onBackground and handed to onLoad in onComplete; it is final so that both
		// callbacks can capture it.
		final List<TutorChat> list = new ArrayList<>();
		new AsyncRunner(new AsyncRunner.TaskCallback() {
			@Override
			public void onBefore() {
			}

			@Override
			public void onBackground() {
				List<TutorChat> all = AppDB.getInstance().syncDao().findByThread(threadCode);
				// Only last 500
				int size = all.size();
				// Keeps only the final 500 rows in query order. With 620 rows, subList(120, 620)
				// yields the last 500; with 500 or fewer rows, the whole list is kept.
				List<TutorChat> newList = (size > 500) ? all.subList(size - 500, size) : all;
				list.addAll(newList);
			}

			@Override
			public void onComplete() {
				if (onLoad != null) {
					onLoad.onResult(list);
				}
			}
		}).execute();
	}

	public static void insertAll(List<TutorChat> list, Runnable onDone) {
		new AsyncRunner(new AsyncRunner.TaskCallback() {
			@Override
			public void onBefore() {
			}

			@Override
			public void onBackground() {
				AppDB.getInstance().syncDao().insertAll(list);
			}

			@Override
			public void onComplete() {
				if (onDone != null) {
					onDone.run();
				}
			}
		}).execute();
	}
}
