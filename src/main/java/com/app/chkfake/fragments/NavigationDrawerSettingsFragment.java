/*
 * The host activity is cast to NavigationCallbacks in onAttach and receives three kinds of events:
 * section numbers and drawer-state numbers from the drawer toggle, and the chosen NavDrawerEnum.
 * setupViews wires up the list, the greeting and the adapter, then fills the menu through
 * updateHeader. The host calls setupDrawer separately with its DrawerLayout and Toolbar, and it
 * must do so before any row or greeting tap, because both click listeners close drawerLayout. The
 * items list is shared by reference with the adapter, so updateHeader refills it in place and
 * notifies the adapter rather than replacing it.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.beans.navdrawer.NavDrawerItem;
import com.app.chkfake.listeners.NavDrawerEnum;
import com.app.chkfake.listeners.NavigationCallbacks;
import com.app.chkfake.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.util.ArrayList;

/**
 * Left navigation drawer: a greeting header above a menu list. A tapped item is held until the onDrawerClosed()
 * drawer callback fires, and only then passed to the host through NavigationCallbacks.
 */
public class NavigationDrawerSettingsFragment extends BaseFragment {

    /**
     * Greeting view, bound in setupViews and rewritten by updateHeader from stored preferences.
     */
    TextView helloText;
    /**
     * The activity saved in onAttach. buildMenuItems reads all its labels through it.
     */
    Context context;
    com.google.android.gms.analytics.Tracker analyticsTracker;
    FirebaseAnalytics firebaseAnalytics;
    private LinearLayout drawerContainer;
    private NavDrawerAdapter adapter;
    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    private NavigationCallbacks callbacks;
    /**
     * pendingItem holds the last tapped entry, and pendingSelection marks it as not yet delivered.
     * Both are set by the row click listener and consumed in onDrawerClosed.
     */
    private NavDrawerEnum pendingItem;
    private boolean pendingSelection = false;

    /**
     * This same list object is given to NavDrawerAdapter, so it is only changed in place with
     * clear and addAll.
     */
    ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, the drawer callbacks skip every host call, and any pending pick stays
        // undelivered.
        callbacks = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav_category_drawer;
    }

    public void updateHeader() {
        // A prefs_guest_user value of "1" marks a guest, who gets the guest greeting whatever name
        // is stored.
        if (AppUtils.getPreferenceString(getActivity(), "prefs_guest_user").equals("1")) {
            helloText.setText(R.string.hello_guest);
        } else {
            String userName = AppUtils.getPreferenceString(getActivity(), "prefs_name");
            // For a stored name N, the text becomes the hello string, a space, then N. A null or
            // empty name falls back to the hello string alone.
            if (null != userName && userName.length() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.hello)).append(" ").append(userName);
                helloText.setText(builder.toString());
            } else {
                helloText.setText(R.string.hello);
            }
        }
        // The menu is rebuilt as well, because its last entry switches between login and logout
        // with the same guest flag.
        items.clear();
        items.addAll(buildMenuItems());
        adapter.notifyDataSetChanged();

    }

    /**
     * The order is fixed: history, favourites, language, edit profile, about us, then one login or
     * logout entry last. It reads context, which is assigned in onAttach, so onAttach must have run first.
     */
    public ArrayList<NavDrawerItem> buildMenuItems() {
        ArrayList<NavDrawerItem> list = new ArrayList<>();
        list.add(new NavDrawerItem.
                NavDrawerItemBuilder(context.getString(R.string.history), R.drawable.selector_hamburger_history_item,
                        true, NavDrawerEnum.HISTORY).build());

        list.add(new NavDrawerItem.
                NavDrawerItemBuilder(context.getString(R.string.favourites), R.drawable.selector_hamburger_fav_item,
                        true, NavDrawerEnum.FAVORITES).build());
        list.add(new NavDrawerItem.
                NavDrawerItemBuilder(context.getString(R.string.choose_lang), R.drawable.selector_hamburger_choose_lang_item,
                        true, NavDrawerEnum.CHOOSE_LANGUAGE).build());
        list.add(new NavDrawerItem.
                NavDrawerItemBuilder(context.getString(R.string.edit_profile), R.drawable.selector_hamburger_edit_item,
                        true, NavDrawerEnum.EDIT_PROFILE).build());
        list.add(new NavDrawerItem.
                NavDrawerItemBuilder(context.getString(R.string.about_us), R.drawable.selector_hamburger_about_item,
                        true, NavDrawerEnum.ABOUT_US).build());

        NavDrawerItem logoutOrLogin;
        // This is the same guest test as in updateHeader: "1" gives the LOGIN entry, and any other
        // value gives LOGOUT.
        if (AppUtils.getPreferenceString(getActivity(), "prefs_guest_user").equals("1")) {
            logoutOrLogin = new NavDrawerItem.
                    NavDrawerItemBuilder(context.getString(R.string.login), R.drawable.selector_hamburger_login_item,
                            true, NavDrawerEnum.LOGIN).build();
        } else {
            logoutOrLogin = new NavDrawerItem.
                    NavDrawerItemBuilder(context.getString(R.string.logout), R.drawable.selector_hamburger_logout_item, true,
                            NavDrawerEnum.LOGOUT).build();
        }

        list.add(logoutOrLogin);
        return list;
    }

    /**
     * Attaches a listener to drawerLayout. The onDrawerOpened() callback rebuilds the header and reports
     * section 3. The onDrawerClosed() callback reports state 3 and delivers any pending pick.
     */
    public void setupDrawer(int gravity,DrawerLayout drawerLayout,Toolbar toolbar) {
        // Stored so the row and greeting click listeners can close this drawer.
        this.drawerLayout = drawerLayout;


        // The toggle ties the drawer to the toolbar's navigation button. The two strings serve as
        // accessibility descriptions for the open and closed states.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Returns early when isAdded() is false, before touching the keyboard, the header or
                // the callbacks.
                if (!isAdded()) {
                    return;
                }

                AppUtils.hideKeyboard(getContext());

                // The header is rebuilt on every onDrawerOpened() call, so name or guest changes made elsewhere
                // show up here.
                if (null != callbacks) {
                    updateHeader();
                    callbacks.onSectionSelected(3);
                }
            }


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                AppUtils.hideKeyboard(getContext());

                if (null != callbacks) {
                    callbacks.onDrawerStateChanged(3);
                }

                // Deliver the item picked while the drawer was closing.
                if (null != callbacks && pendingSelection) {
                    // The flag is cleared before the host is called, so a drawer close triggered
                    // from inside onNavDrawerItemSelected cannot deliver the same item twice. If
                    // callbacks is null, the pick stays pending for a later close.
                    pendingSelection = false;
                    callbacks.onNavDrawerItemSelected(pendingItem);
                }
            }
        };

        // post defers drawerToggle.syncState() until the view is attached and the current UI work has
        // finished.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any listener already set on drawerLayout, so this toggle
        // becomes its only listener.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void setupViews() {
        try {
            // Firebase errors are ignored so the rest of the view setup still runs.
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getResources().getString(R.string
                    .analytics_settings_title), getClass().getName());
        } catch (Exception e) {
        }


        // The tracker is fetched here, but this method sends no screen hit through it.
        analyticsTracker = ((ApplicationController) getActivity().getApplication()).
                getTracker(ApplicationController.TrackerType.APP_TRACKER);

        //  Before API 21, pad the drawer below the status bar.
        if(Build.VERSION.SDK_INT<21){
            drawerContainer = (LinearLayout)findViewById(R.id.home_left_drawer_container);
            AppUtils utils = new AppUtils();
            drawerContainer.setPadding(0,utils.getStatusBarHeight(getActivity()),0,0);
        }

        ListView lv = (ListView) findViewById(R.id.navigation_drawer_left_listview);
        // Single-choice mode lets the list keep the tapped row marked as checked.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is only recorded here, and the onDrawerClosed() callback delivers it later. A second
                // tap before then overwrites pendingItem, so only the last tap is sent.
                drawerLayout.closeDrawer(Gravity.LEFT);
                // position indexes the adapter's list, which is the same object as items, so it
                // matches the rows on screen.
                pendingItem = adapter.getItems().get(position).getNavDrawerEnum();
                pendingSelection = true;
            }
        });

        helloText = (TextView) findViewById(R.id.settings);
        helloText.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the greeting calls drawerLayout.closeDrawer without queuing any item.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        // The adapter is assigned inside this call, and updateHeader right after relies on it
        // being non-null.
        lv.setAdapter(adapter = new NavDrawerAdapter(items));
        updateHeader();


    }

    /**
     * Wraps the shared items list. getItem returns null and getItemId returns 0, so the click
     * listener reads entries through getItems instead.
     */
    class NavDrawerAdapter extends BaseAdapter {


        ArrayList<NavDrawerItem> items;

        public NavDrawerAdapter(ArrayList<NavDrawerItem> items) {
            this.items = items;
        }

        public ArrayList<NavDrawerItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in. Its ViewHolder is stored
            // as the view's tag so later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_drawer_row, null);

                viewHolder = new ViewHolder();

                viewHolder.title = (TextView) convertView.findViewById(R.id.side_menu_text);
                viewHolder.notificationsToggle = (CheckBox) convertView.findViewById(R.id.notifications_toggle);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // The checkbox is shown only for a NOTIFICATIONS entry. It is set on every call,
            // because recycled rows keep whatever visibility they had before.
            viewHolder.notificationsToggle.setVisibility(items.get(position).getNavDrawerEnum() == NavDrawerEnum.NOTIFICATIONS ?
                    View.VISIBLE : View.GONE);
            viewHolder.title.setText(items.get(position).getName());
            // The item's icon is drawn to the left of its title, and each row is given the
            // margin_48 dimension as its height.
            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(items.get(position).getResId()), null, null, null);
            viewHolder.title.setHeight(getResources().getDimensionPixelSize(R.dimen.margin_48));

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            CheckBox notificationsToggle;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // If the host does not implement NavigationCallbacks, attaching fails with a
            // ClassCastException that carries a readable message.
            callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }


}
