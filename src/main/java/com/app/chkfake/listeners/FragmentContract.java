/*
 * Pairs a layout resource id with a setupViews hook, and both shown fragments override both
 * methods.
 */
package com.app.chkfake.listeners;

public interface FragmentContract {
    void setupViews();

    public int getLayoutId();
}
