package com.app.chkfake.adapters;

import android.content.Context;
import android.os.Bundle;

import com.app.chkfake.fragments.OnlineScreenshotUploadFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.AboutToBuyFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.OtherLocationFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.StoreFragment;

import b.l.a.d_2;
import b.l.a.i_2;
import b.l.a.n;

/**
 * Every page gets the same dataId and learns its tab from "pos".
 */
public class PurchaseFlowPagerAdapter extends n {

    private int count;
    private Context context;
    private int dataId;
    /**
     * This placeholder instance is replaced on every call to t.
     */
    d_2 currentFragment = new d_2();


    public PurchaseFlowPagerAdapter(i_2 fm, int pageCount, Context context, int dataId) {
        super(fm);

        this.count = pageCount;
        this.context = context;
        this.dataId = dataId;
    }

    @Override
    public int d() {
        return count;
    }

    @Override
    public d_2 t(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putInt("data", dataId);

        // Only positions 0 to 3 are mapped, so pageCount is expected to be at most 4.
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

        currentFragment.u1(bundle);
        return currentFragment;
    }
}
