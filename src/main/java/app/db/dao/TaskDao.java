/*
 * Declares batch insert and update, LiveData-backed reads of Task rows and of a count, and a full
 * clear.
 */
package app.db.dao;

import androidx.lifecycle.LiveData;

import com.qualera.db.Task;

import java.util.List;

public interface TaskDao {
  List<Long> insertAll(List<Task> tasks);

  void updateAll(List<Task> tasks);

  LiveData<List<Task>> observeAll();

  LiveData<Integer> observeCount(Boolean done);

  void deleteAll();
}
