/*
 * Declares data access for Round objects: read all, insert one, update many.
 */
package app.db.dao;

import java.util.List;

import com.qualera.db.Round;

public interface RoundDao {
  List<Round> getAll();

  Long insert(Round record);

  void updateAll(List<Round> contacts);

}
