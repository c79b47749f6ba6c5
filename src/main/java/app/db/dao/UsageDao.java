/*
 * Declares insert, update, lookup by key and full reads for TallyEntry records.
 */
package app.db.dao;

import java.util.List;

import com.qualera.db.TallyEntry;

public interface UsageDao {
  public Long insert(TallyEntry record);

  public void update(TallyEntry record);

  public TallyEntry findByKey(String key);

  public List<TallyEntry> getAll();
}
