/*
 * Pages product-image fragments, one ProductImagesFragment per position, titled from the image
 * text of the matching metadata entry. instantiateItem records each fragment it hands to the pager
 * in cachedFragments and destroyItem removes it, so getCachedFragment lets callers reach the
 * fragment currently live at a position.
 */
package com.app.chkfake.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.fragment.ProductImagesFragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Page count comes from the constructor, but titles come from metaResults, so count must not
 * exceed metaResults.size(). Otherwise getPageTitle throws IndexOutOfBoundsException for the higher
 * positions.
 */
public class PurchaseMetaPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private List<PurchaseMetaResponse.MetaResultEntity> metaResults = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    int count;

    // Fragments currently instantiated, keyed by page position
    SparseArray<Fragment> cachedFragments = new SparseArray<>();

    public PurchaseMetaPagerAdapter(FragmentManager fm, int pageCount,
                                    List<PurchaseMetaResponse.MetaResultEntity> resultEntities) {
        super(fm);

        this.count = pageCount;
        this.metaResults = resultEntities;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing before the superclass detaches the fragment keeps the cache from handing out a
        // fragment that has left the pager.
        cachedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return metaResults.get(position).getImage_text();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass first looks for a fragment the FragmentManager already holds and calls
        // getItem only if none exists. Caching here rather than in getItem therefore also captures
        // fragments restored after a configuration change.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        cachedFragments.put(position, fragment);
        return fragment;
    }


    @Override
    public Fragment getItem(int position) {

        // Only the position is passed, so the fragment receives no entry from metaResults.
        return ProductImagesFragment.newInstance(position);
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public Fragment getCachedFragment(int position) {
        return cachedFragments.get(position);
    }
}
