/*
 * Declares insert, bulk update and first-row lookup for UserProfile records.
 */
package app.db.dao;

import java.util.List;

import com.qualera.db.UserProfile;

public interface UserProfileDao {
  public Long insert(UserProfile student);

  public void updateAll(List<UserProfile> students);

  public UserProfile getFirst();
}
