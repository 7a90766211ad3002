/*
 * Completion listener that DelayedShare attaches to a link build still running. On success with a
 * result, it stores the short link in the activity and shares with the saved type; a failure does
 * nothing.
 */
package com.app.chkfake.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

class ShareLinkListener implements OnCompleteListener<ShortDynamicLink> {
    final DelayedShare delayed;

    ShareLinkListener(DelayedShare delayed) {
        this.delayed = delayed;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        delayed.activity.shareLink = task.getResult().getShortLink();
        delayed.activity.shareResult(delayed.shareType);
    }
}
