/*
 * Declares insert, update, lookup by tag and subject, and full reads for SubjectScore records.
 */
package app.db.dao;

import java.util.List;

import com.qualera.db.SubjectScore;

public interface ScoreDao {
  public Long insert(SubjectScore record);

  public void update(SubjectScore record);

  public SubjectScore findByTagAndSubject(String tag, String subject);

  public List<SubjectScore> getAll();
}
