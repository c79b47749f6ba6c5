/*
 * Loads a ranked leaderboard for a subject and slice from the API and exposes it as LiveData: the
 * entry list, a loading flag and a failure flag. The first load goes through fetchAndLoad, which
 * connects the client and then calls load again; later loads fetch directly. Each response row
 * becomes a RankEntry numbered from 1, and the signed-in user's rank is found by matching the
 * username.
 */
package app.quiz;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;
import com.qualera.db.UserProfile;

import app.util2.NetworkUtils;
import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardViewModel extends ViewModel {
    /**
     * The current user's rank in the last loaded list, or 0 when the user was not found or nothing
     * is loaded.
     */
    private int userRank =0;

    /**
     * Key returned by fetchLeaderboard for the pending request; it is cleared after a successful
     * response.
     */
    public String requestKey ="";
    /**
     * Becomes true once the client has connected, after which load skips the connect step.
     */
    private boolean loaded =false;
    private String errorMessage ="";
    private MutableLiveData<List<RankEntry>> entries;
    private MutableLiveData<Boolean> loading;
    private  MutableLiveData<Boolean> failed;

    public LeaderboardViewModel() {
        this.entries = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        // loading and failed start as false so that load can unbox loading.getValue() without
        // meeting a null.
        this.loading.setValue(false);
        failed = new MutableLiveData<>();
        failed.setValue(false);
    }

    private void fetchAndLoad(String subject,String slice) {
        ApiClient client = new ApiClient();
        client.connect(new  ApiCallback(){
            @Override
            public void onResponse(ApiResponse res) {
                loaded=true;
                // loading must be cleared before load is called again, because load returns at
                // once while loading is true.
                loading.setValue(false);
                load(subject,slice);
            }
        });
    }

    public void load(String subject,String slice) {
        // Blocks overlapping requests: a load called while another is in progress is dropped.
        if (loading.getValue()) return;
        userRank=0;
        entries.setValue(new ArrayList<>());//clear earlier entries
        if(!NetworkUtils.isNetworkAvailable()){
            errorMessage= AppController.c().getString(R.string.error_fetching_leaderboard);
            failed.setValue(true);
            loading.setValue(false);
            return;
        }
        //connect before the first fetch
        if(!loaded){
            failed.setValue(false);
            loading.setValue(true);
            fetchAndLoad(subject,slice);
            return;
        }
        ApiCallback cb = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (!resp.isSuccessful()) {
                    errorMessage = resp.getMessage();
                    failed.setValue(true);
                }
                else {
                    failed.setValue(false);
                    List<RankEntry> packed = new ArrayList<>();
                    // The data field is read as a list of Gson maps, one per row, taken in the
                    // order they arrive.
                    List<LinkedTreeMap> table = (List) resp.get("data");
                    int rank = 0;
                    userRank=0;
                    UserProfile user = UserProfile.getInstance();
                    for (LinkedTreeMap row : table) {
                        // Ranks follow list order, starting at 1.
                        rank++;
                        RankEntry packer = new RankEntry(rank,row);
                        packed.add(packer);
                        // The match ignores case; if no row matches, userRank stays 0.
                        if(user.hasUsername() && packer.username.equalsIgnoreCase(user.username)){
                            userRank = packer.rank;
                        }
                    }
                    entries.setValue(packed);
                    requestKey="";//reset request key
                }
                loading.setValue(false);
            }
        };
        failed.setValue(false);
        loading.setValue(true);
        requestKey= new ApiClient().fetchLeaderboard(subject,slice,cb);
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public int getUserRank() {
        return userRank;
    }

    public MutableLiveData<List<RankEntry>> getEntries() {
        return entries;
    }
    public MutableLiveData<Boolean> getFailed(){return failed;}
    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }


}
