/*
 * The drawer's host implements this to receive section numbers, drawer-state numbers and chosen
 * entries.
 */
package com.app.chkfake.listeners;

public interface NavigationCallbacks {

    public void onSectionSelected(int numbers);

    public void onDrawerStateChanged(int currentState);

    public void onNavDrawerItemSelected(NavDrawerEnum item);
}
