/*
 * Supplies the pages of a four-step purchase-location pager. The page count is fixed at
 * construction, and each getItem call builds a new fragment for its position and attaches a Bundle
 * holding the position under "pos" and the constructor's dataId under "data".
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.os.Bundle;

import com.app.chkfake.fragments.OnlineScreenshotUploadFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.AboutToBuyFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.OtherLocationFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.StoreFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PurchaseFlowPagerAdapter extends FragmentPagerAdapter {

    private int count;
    private Context context;
    /**
     * Passed unchanged to every page fragment under the "data" argument key.
     */
    private int dataId;
    /**
     * This placeholder instance is replaced on every call to getItem.
     */
    Fragment currentFragment = new Fragment();


    public PurchaseFlowPagerAdapter(FragmentManager fm, int pageCount, Context context, int dataId) {
        super(fm);

        this.count = pageCount;
        this.context = context;
        this.dataId = dataId;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putInt("data", dataId);

        // Only positions 0 to 3 have a case. For any other position no case matches, so
        // currentFragment keeps the fragment from the previous call, or the initial placeholder,
        // and that same instance receives this call's Bundle.
        switch (position) {
            case 0:
                currentFragment = new StoreFragment();
                break;
            case 1:
                currentFragment = new OnlineScreenshotUploadFragment();
                break;
            case 2:
                currentFragment = new OtherLocationFragment();
                break;
            case 3:
                currentFragment = new AboutToBuyFragment();
                break;
        }

        currentFragment.setArguments(bundle);
        return currentFragment;
    }
}
