/*
 * Holds one immutable navigation drawer entry: a display name, an int resource id, a visibility
 * flag and a NavDrawerEnum value. The constructor is private, so code outside the class gets items
 * only through NavDrawerItemBuilder. The builder takes all four values at once and copies them
 * into a new item on each build call.
 */
package com.app.chkfake.beans.navdrawer;

import com.app.chkfake.listeners.NavDrawerEnum;

public class NavDrawerItem {

    private final boolean isShow;
    private final String name;
    private final int resId;
    private final NavDrawerEnum navDrawerEnum;

    private NavDrawerItem(String name, int resId, boolean isShow, NavDrawerEnum navDrawerEnum) {
        this.name = name;
        this.resId = resId;
        this.isShow = isShow;
        this.navDrawerEnum = navDrawerEnum;
    }

    public String getName() {
        return name;
    }

    public NavDrawerEnum getNavDrawerEnum() {
        return navDrawerEnum;
    }

    public int getResId() {
        return resId;
    }

    public boolean isShow() {
        return isShow;
    }

    public static class NavDrawerItemBuilder {

        private final boolean isShow;
        final String name;
        final int resId;
        private final NavDrawerEnum navDrawerEnum;

        public NavDrawerItemBuilder(String name, int resId, boolean isShow, NavDrawerEnum navDrawerEnum) {
            this.isShow = isShow;
            this.name = name;
            this.resId = resId;
            this.navDrawerEnum = navDrawerEnum;
        }

        /**
         * Each call makes a fresh item from the same captured values, so one builder can yield
         * several equal but distinct items.
         */
        public NavDrawerItem build() {
            return new NavDrawerItem(name, resId, isShow, navDrawerEnum);
        }
    }

}
