/*
 * Declares insert, read-all, batch update and lookup by a list of names for Progress records.
 */
package app.db.dao;

import com.qualera.db.Progress;

import java.util.List;

public interface ProgressDao {
    Long insert(Progress progress);

    List<Progress> getAll();

    /**
     * Updates the given Progress records.
     */
    void updateAll(List<Progress> data);

    List<Progress> findByNames(List<String> names);
}
