package app.quiz;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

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

/**
 * Loads ranked leaderboard rows into observable holders; the first load connects a client, then
 * repeats itself to fetch.
 */
public class LeaderboardViewModel extends ViewModel {
    private int userRank =0;

    public String requestKey ="";
    private boolean loaded =false;
    private String errorMessage ="";
    private s_2<List<RankEntry>> entries;
    private s_2<Boolean> loading;
    private  s_2<Boolean> failed;

    public LeaderboardViewModel() {
        this.entries = new s_2<>();
        this.loading = new s_2<>();
        this.loading.m(false);
        failed = new s_2<>();
        failed.m(false);
    }

    /**
     * The connect callback clears loading before calling load again, since load returns at once
     * while loading is true.
     */
    private void fetchAndLoad(String subject,String slice) {
        ApiClient client = new ApiClient();
        client.connect(new  ApiCallback(){
            @Override
            public void onResponse(ApiResponse res) {
                loaded=true;
                loading.m(false);
                load(subject,slice);
            }
        });
    }

    public void load(String subject,String slice) {
        // Ignores calls while a fetch is in flight, so at most one request runs at a time.
        if (loading.e()) return;
        userRank=0;
        // Empties the list before each attempt so a failure never leaves old rows on screen.
        entries.m(new ArrayList<>());//clear earlier entries
        if(!NetworkUtils.isNetworkAvailable()){
            errorMessage= AppController.c().getString(R.string.error_fetching_leaderboard);
            failed.m(true);
            loading.m(false);
            return;
        }
        //connect before the first fetch
        if(!loaded){
            failed.m(false);
            loading.m(true);
            fetchAndLoad(subject,slice);
            return;
        }
        ApiCallback cb = new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (!resp.isSuccessful()) {
                    errorMessage = resp.getMessage();
                    failed.m(true);
                }
                else {
                    failed.m(false);
                    List<RankEntry> packed = new ArrayList<>();
                    // Rank comes from row order in the response, starting at 1. The user's rank
                    // stays 0 when no row matches their username.
                    List<LinkedTreeMap> table = (List) resp.get("data");
                    int rank = 0;
                    userRank=0;
                    UserProfile user = UserProfile.getInstance();
                    for (LinkedTreeMap row : table) {
                        rank++;
                        RankEntry packer = new RankEntry(rank,row);
                        packed.add(packer);
                        if(user.hasUsername() && packer.username.equalsIgnoreCase(user.username)){
                            userRank = packer.rank;
                        }
                    }
                    entries.m(packed);
                    // The key is blanked only on success; after a failure it keeps the failed
                    // request's key.
                    requestKey="";//reset request key
                }
                loading.m(false);
            }
        };
        failed.m(false);
        loading.m(true);
        requestKey= new ApiClient().fetchLeaderboard(subject,slice,cb);
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public int getUserRank() {
        return userRank;
    }

    public s_2<List<RankEntry>> getEntries() {
        return entries;
    }
    public s_2<Boolean> getFailed(){return failed;}
    public s_2<Boolean> getLoading() {
        return loading;
    }


}
