/*
 * Adds up answer weights off the main thread and hands the total to a callback. onPreExecute
 * optionally shows a loading dialog and doInBackground sums the weights. onPostExecute then
 * dismisses the dialog and delivers the score; it runs on the main thread, like onPreExecute.
 */
package com.app.chkfake.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.customUi.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ScoreCalculationTask extends AsyncTask<Void, Void, Void> {
    /**
     * Accumulated across the loop and never reset. An AsyncTask runs only once, so each
     * calculation needs a new task.
     */
    int score = 0;
    Context context;
    LoadingDialog progressDialog;
    boolean showProgress;
    ScoreCallback callback;
    private StepsCalculationBean calculation;

    public ScoreCalculationTask(Context context, StepsCalculationBean calculation, ScoreCallback callback, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
        this.callback = callback;
        this.calculation = calculation;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<StepsCalculationBean.StepQuestionsArray> list = new ArrayList<>(this.calculation.getAnswerList().values());
        for (int i = 0; i < list.size(); i++) {
            StepsCalculationBean.StepQuestionsArray stepQuestionsArray = list.get(i);
            StepQuestionsArrayResult applicationAgentQuestionsArray = stepQuestionsArray.getQuestionsArrayResult();
            // An answered question adds its answer weight, a skipped one adds its skip weight, and
            // one with neither adds nothing. For example, weights "3" and "5" plus a skip weight
            // of "1" give 9. A weight that is not an integer throws NumberFormatException.
            if (!applicationAgentQuestionsArray.getAnswerId().isEmpty()) {
                score = score+ Integer.parseInt(applicationAgentQuestionsArray.getAnswerWeight());
            } else if (!applicationAgentQuestionsArray.getAnswerSkippedId().isEmpty()) {
                score = score+ Integer.parseInt(applicationAgentQuestionsArray.getAnswerSkippedWeight());
            }

        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = AppUtils.createLoadingDialog(context);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (showProgress)
            progressDialog.dismiss();
        // A null callback is allowed, and the score is then dropped.
        if (callback != null)
            callback.onScoreCalculated(score);
    }

    public interface ScoreCallback {
        void onScoreCalculated(int score);
    }
}
