/*
 * Callback through which a place list reports the list position the user tapped.
 */
package com.app.chkfake.incidentreporting.osmap;

public interface OnPlaceSelectedListener {

    void onPlaceSelected(int position);

}
