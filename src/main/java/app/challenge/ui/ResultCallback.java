/*
 * Takes the saved exam record for a round attempt and submits the round's score, time spent and
 * per-subject stats from that record to the server, passing the reply to SubmitCallback. The
 * fragment, result and silent fields are read by SubmitCallback to finish the flow.
 */
package app.challenge.ui;

import app.quiz.TestReport;
import app.util2.PathUtils;

import api.ApiClient;

import com.qualera.db.AppDB;
import com.qualera.db.Record;
import com.qualera.db.Round;

class ResultCallback implements AppDB.Callback {

    final Round result;
    final ChallengeRoundFragment fragment;
    final boolean silent;

    ResultCallback(ChallengeRoundFragment fragment, Round result, boolean silent){
        this.fragment = fragment;
        this.result = result;
        this.silent = silent;
    }

    @Override
    public void onResult(Object record) {
        // A missing record dismisses the progress dialog and always shows a message, whatever
        // silent is.
        if (record == null){
            fragment.showProgress(false);
            PathUtils.showMessageDialog(fragment.getContext(), "Result not found", "Result");
            return;
        }
        Record rec = (Record) record;
        TestReport report = new TestReport(rec);

        ApiClient client = new ApiClient();
        client.submitResult(fragment.round, result.score, result.timeSpent,
                report.getSubjectStats(), new SubmitCallback(ResultCallback.this));
    }
}
