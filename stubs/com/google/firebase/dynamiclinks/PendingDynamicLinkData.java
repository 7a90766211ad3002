/**
 * Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (the service is not reachable
 * here): the deep link a dynamic link opened the app with.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
