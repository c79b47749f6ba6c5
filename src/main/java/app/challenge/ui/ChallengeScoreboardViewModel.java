/*
 * Builds a ranked scoreboard for one round and subject, publishing rankings, loading and error
 * flags through LiveData. load resets state and reads local results; if there are none, it asks
 * the server once and then reads local results again with no further retry. buildRanking filters
 * by school, keeps results that hold a score for the subject code, sorts and numbers them, and
 * records the current user's rank. Each path that completes ends in setFailed, which clears the
 * loading flag.
 */
package app.challenge.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;
import com.qualera.db.AppDB;
import com.qualera.db.QuizResult;
import com.qualera.db.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.quiz.RankEntry;
import app.util2.ListUtils;
import app.util2.NetworkUtils;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;

public class ChallengeScoreboardViewModel extends ViewModel {
    /**
     * Holds the value returned by requestScoreboard and starts empty.
     */
    public String requestHandle = "";

    public ChallengeScoreboardViewModel(){
        // Loading starts as FALSE because load unboxes this value, and a null there would throw.
        loadingLiveData.setValue(Boolean.FALSE);
        errorState = new MutableLiveData<>();
        errorState.setValue(Boolean.FALSE);
        rawResults = new ArrayList<>();
    }

    private String errorMessage = "";
    public String getErrorMessage(){
        return errorMessage;
    }


    private int round;
    private int userRank = 0;
    public int getUserRank(){
        return userRank;
    }
    private String subjectCode = "";
    private String subjectFilter = "";
    private List<QuizResult> rawResults;

    private MutableLiveData<List<RankEntry>> rankingsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorState;

    public MutableLiveData<List<RankEntry>> getRankings() {
        return rankingsLiveData;
    }

    public MutableLiveData<Boolean> getErrorState() {
        return errorState;
    }
    public MutableLiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    /**
     * canRetry is true only for the first read started by load, which bounds the server refresh to
     * one request.
     */
    private void loadResults(final boolean canRetry){
        QuizResult.loadByRound(round, new AppDB.Callback() {
            @Override
            public void onResult(Object data) {
                // The callback data is cast to a list, and size() is called on it directly.
                rawResults = (List<QuizResult>) data;
                if (rawResults.size() == 0){
                    if (canRetry){
                        fetchFromServer();
                    } else {
                        errorMessage = "No result is available.";
                        setFailed(true);
                    }
                    return;
                } else {
                    buildRanking();
                }
            }
        });
    }

    private void fetchFromServer(){
        if (!NetworkUtils.isOnline()){
            errorMessage = AppController.getAppContext().getString(R.string.error_fetching_scoreboard);
            setFailed(true);
            return;
        }

        ApiClient client = new ApiClient();
        requestHandle = client.requestScoreboard(round, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (resp.isSuccess()) {
                    loadResults(false);
                } else {
                    errorMessage = resp.getMessage();
                    setFailed(true);
                }
            }
        });
    }


    private void buildRanking(){
        List<QuizResult> subset = new ArrayList<>();

        // A null or empty filter keeps every result.
        if (subjectFilter == null || subjectFilter.length() == 0){
            subset = rawResults;
        } else {
            for ( QuizResult result : rawResults){
                // The filter matches the school field, ignoring case.
                if (result.school.equalsIgnoreCase(subjectFilter)) {
                    subset.add(result);
                }
            }
        }

        List<RankEntry> rankings = new ArrayList<>();

        for (QuizResult result : subset){
            // Only results with a parsed entry for subjectCode are ranked; the 1 passed to
            // RankEntry is overwritten by the numbering below.
            if (result.getParsedResults().containsKey(subjectCode)){
                RankEntry entry = new RankEntry(1, result, subjectCode);
                entry.subjectCombo = ListUtils.join(result.getPlayerNames(), ", ");
                rankings.add(entry);
            }
        }

        // Higher score comes first, and scores within 0.00001 tie and are ordered by shorter
        // timeSpent. For example, 70 in 250 s ranks above 70 in 300 s.
        Collections.sort(rankings, new Comparator<RankEntry>() {
            @Override
            public int compare(RankEntry rankEntry, RankEntry t1) {
                if (t1.score > rankEntry.score) return 1;
                if ((Math.abs(rankEntry.score.doubleValue() - t1.score.doubleValue()) < 0.00001)){
                    return rankEntry.timeSpent.compareTo(t1.timeSpent);
                }
                return -1;
            }
        });

        // Ranks run 1..n in sorted order, and tied entries still get distinct ranks. userRank
        // keeps the last case-insensitive username match, or 0 when there is none or the profile
        // has no username.
        userRank = 0;
        int rank = 0;
        int count = rankings.size();
        UserProfile profile = UserProfile.getInstance();
        for (int i = 0; i < count; i++){
            rank++;
            rankings.get(i).rank = rank;
            if (profile.hasUsername()){
                if (rankings.get(i).username.equalsIgnoreCase(profile.username)){
                    userRank = rankings.get(i).rank;
                }
            }
        }

        // The list is posted even when empty, before the error flag is set.
        rankingsLiveData.setValue(rankings);
        if (rankings.size() == 0) {
            errorMessage = "No result is available.";
            setFailed(true);
        }  else {
            setFailed(false);
        }
    }


    private void setFailed(boolean state ){
        loadingLiveData.setValue(Boolean.FALSE);
        errorState.setValue(state);
    }

    public void load(int round, String subjectCode, String subjectFilter){
        // A call made while loading is ignored, so two loads never interleave their callbacks.
        if (loadingLiveData.getValue()) return;
        errorState.setValue(Boolean.FALSE);
        loadingLiveData.setValue(Boolean.TRUE);
        userRank = 0;
        // Old rankings and rank are cleared before the new round, subject code and filter are
        // stored.
        rankingsLiveData.setValue(new ArrayList<>());
        this.round = round;
        this.subjectCode = subjectCode;
        this.subjectFilter = subjectFilter;
        loadResults(true);
    }
}
