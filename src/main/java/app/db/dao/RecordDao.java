/*
 * Declares deletion, live and immediate reads, lookup by id, batch insert, text search and
 * deletion by ids for Record items.
 */
package app.db.dao;

import androidx.lifecycle.LiveData;

import com.qualera.db.Record;

import java.util.List;

public interface RecordDao {
   void deleteAll();

   LiveData<List<Record>> getAll();

   List<Record> getAllNow();

   Record getById(long id);

   List<Long> insertAll(List<Record> items);

   List<Record> searchByText(String text);

   void deleteByIds(List<Long> ids);
}
