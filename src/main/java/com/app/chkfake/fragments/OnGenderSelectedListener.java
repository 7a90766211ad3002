/*
 * Callback that receives the chosen gender id and its displayed label.
 */
package com.app.chkfake.fragments;

public interface OnGenderSelectedListener {
    void onGenderSelected(int genderId, String name);
}
