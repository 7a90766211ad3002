/**
 * Stand-in for CleverTap's CleverTapMetaDataNotFoundException (the SDK is not served here):
 * the account id or token is missing from the manifest. Unchecked.
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends RuntimeException {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
