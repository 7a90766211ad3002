/*
 * Feeds a tabbed pager with history pages built from one history response: all entries,
 * report-later entries and reported entries, in that tab order. The three lists are taken from the
 * response once, in the constructor. Each new page fragment receives its list and tab index
 * through its arguments bundle. The page count is passed in separately, and getPageTitle indexes
 * the three-entry titles array directly, so the count must stay within three.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.fragments.ChkHistoryPageFragment;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class ChkHistoryPagerAdapter extends FragmentPagerAdapter {

    ChkHistoryPageFragment fragment;
    Context context;
    ChkHistoryResponse response;

    ArrayList<ChkHistoryResponse.ResultEntity> allItems = new ArrayList<>();
    ArrayList<ChkHistoryResponse.ResultEntity> reportedItems = new ArrayList<>();
    ArrayList<ChkHistoryResponse.ResultEntity> reportLaterItems = new ArrayList<>();

    private int pageCount;
    private String[] titles;

    /**
     * With a null response the three lists remain the empty lists created by their field
     * initializers, so pages still build, just with no data.
     */
    public ChkHistoryPagerAdapter(FragmentManager fm, int pageCount, Context context, ChkHistoryResponse response) {
        super(fm);
        this.pageCount = pageCount;
        this.context = context;
        this.response = response;

        // The title order must match the list choice in getItem: 0 is all, 1 is report later and 2
        // is reported.
        titles = new String[]{context.getString(R.string.all), context.getString(R.string.report_later), context.getString(R.string.reported)};
        loadResultLists();
    }

    private void loadResultLists() {
        if (response != null) {
            allItems = response.getAllArray();
            reportedItems = response.getReportedArray();
            reportLaterItems = response.getReportLaterArray();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment yet for the position, so each
     * call builds a new fragment. The fragment field keeps only the most recent one built.
     */
    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        // The fragment receives its tab index under "pos" and its list under "ARRAY_LIST".
        // Renaming either key changes what ChkHistoryPageFragment gets.
        args.putInt("pos", position);

        // Position 2, and any position above it, receives the reported list.
        if (position == 0) {
            args.putParcelableArrayList("ARRAY_LIST", allItems);
        } else if (position == 1) {
            args.putParcelableArrayList("ARRAY_LIST", reportLaterItems);
        } else {
            args.putParcelableArrayList("ARRAY_LIST", reportedItems);
        }

        fragment = new ChkHistoryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
