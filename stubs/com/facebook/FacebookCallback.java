/**
 * Stand-in for the Facebook SDK's FacebookCallback (Facebook's services are not reachable here):
 * told how a Facebook operation ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
