/*
 * Finishes a result submission: it dismisses the fragment's progress dialog, locks and saves the
 * round result on success, then shows the server message unless the submission was silent.
 */
package app.challenge.ui;

import app.util2.PathUtils;

import api.ApiCallback;
import api.ApiResponse;

import com.qualera.db.Round;

class SubmitCallback implements ApiCallback {

    final ResultCallback resultCallback;

    SubmitCallback(ResultCallback resultCallback){
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResponse(ApiResponse resp) {
        resultCallback.fragment.showProgress(false);
        if (resp.isSuccess()) {
            // A locked result makes later checkResult calls return early, so an accepted score is
            // not sent again.
            resultCallback.result.locked = true;
            Round.update(resultCallback.result, null);
        }
        // On a silent submission, the server's message is dropped whether or not it succeeded.
        if (resultCallback.silent) return;
        PathUtils.showMessageDialog(resultCallback.fragment.getContext(), resp.getMessage(), "Result");
    }
}
