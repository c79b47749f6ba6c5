/*
 * Declares bulk insert, delete by thread and lookup by thread for TutorChat rows.
 */
package app.db.dao;

import java.util.List;

public interface TutorChatDao {

  public List<Long> insertAll(List<TutorChat> chat);

  public void deleteByThread(String threadCode);

  public List<TutorChat> findByThread(String threadCode);
}
