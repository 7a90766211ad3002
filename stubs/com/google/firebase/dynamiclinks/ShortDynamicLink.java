/**
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink (the service is not reachable here): the
 * short link and its preview link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}
