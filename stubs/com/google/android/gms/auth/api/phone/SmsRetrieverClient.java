/**
 * Stand-in for play-services-auth-api-phone's SmsRetrieverClient (Google Play services are not
 * available here): starts listening for one SMS message; see SmsRetriever.deliver.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        SmsRetriever.listen(context);
        return Tasks.forResult(null);
    }
}
