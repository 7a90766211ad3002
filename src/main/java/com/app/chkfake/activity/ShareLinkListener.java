package com.app.chkfake.activity;

import c.e.a.b.k.d_2;
import c.e.a.b.k.i_2;
import c.e.b.g.f_2;

/**
 * Stores the task's link and shares with the saved share type.
 */
class ShareLinkListener implements d_2<f_2> {
    final DelayedShare delayed;

    ShareLinkListener(DelayedShare delayed) {
        this.delayed = delayed;
    }

    @Override
    public void a(i_2<f_2> task) {
        delayed.activity.shareLink = task.p().h();
        delayed.activity.shareResult(delayed.shareType);
    }
}
