/**
 * Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not available here): reads
 * the result the sign-in activity answered with.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    /**
     * Null when there is no answer.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
