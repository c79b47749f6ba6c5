/*
 * Gives the UI a LiveData count from the task DAO's observeCount(false) query, built once in the
 * constructor and returned unchanged by getCount.
 */
package app.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

public class CountViewModel extends ViewModel {
    LiveData<Integer> countLive = null;

    public CountViewModel() {
        super();
        countLive = AppDB.getInstance().taskDao().observeCount(Boolean.FALSE);
    }

    public LiveData<Integer> getCount() {
        return countLive;
    }


}
