package com.app.chkfake.activity;

/**
 * Shares immediately when a link exists. Otherwise it starts a link build (again after a failed
 * one), uses a finished task's link, or waits for the task to complete.
 */
class DelayedShare implements Runnable {
    final EducationalResultScreen activity;
    final int shareType;

    DelayedShare(EducationalResultScreen activity, int shareType) {
        this.activity = activity;
        this.shareType = shareType;
    }

    @Override
    public void run() {
        if (activity.shareLink != null && activity.shareLink.toString().length() > 0) {
            activity.shareResult(shareType);
        } else {
            if (activity.dynamicLinkTask == null || activity.dynamicLinkTask.isComplete() && !activity.dynamicLinkTask.isSuccessful()) {
                activity.buildDynamicLinkAndShare(shareType);
            } else if (activity.dynamicLinkTask.isSuccessful() && activity.dynamicLinkTask.getResult() != null && activity.dynamicLinkTask.getResult().getShortLink() != null) {
                activity.shareLink = activity.dynamicLinkTask.getResult().getShortLink();
                activity.shareResult(shareType);
            } else {
                activity.dynamicLinkTask.addOnCompleteListener(new ShareLinkListener(this));
            }
        }
    }
}
