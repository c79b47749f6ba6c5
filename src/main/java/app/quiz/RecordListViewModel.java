/*
 * Holds the record DAO's getAll LiveData list. The field initialisers run in order, dao before
 * items, so the query is taken once and getItems returns it.
 */
package app.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;
import com.qualera.db.Record;

import java.util.List;

import app.db.dao.RecordDao;

public class RecordListViewModel extends ViewModel {
    private RecordDao dao = AppDB.getInstance().recordDao();
    private LiveData<List<Record>> items = dao.getAll();

    public LiveData<List<Record>> getItems() {
        return items;
    }

}
