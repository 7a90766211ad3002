package com.app.chkfake.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.fragment.ProductImagesFragment;

import java.util.ArrayList;
import java.util.List;

import b.l.a.d_2;
import b.l.a.i_2;
import b.l.a.n;

/**
 * Page count comes from the constructor, but titles come from metaResults, so count must not
 * exceed metaResults.size(). Otherwise f throws IndexOutOfBoundsException for the higher
 * positions.
 */
public class PurchaseMetaPagerAdapter extends n {

    private final List<d_2> fragments = new ArrayList<>();
    private List<PurchaseMetaResponse.MetaResultEntity> metaResults = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    int count;

    // Fragments currently instantiated, keyed by page position
    SparseArray<d_2> cachedFragments = new SparseArray<>();

    public PurchaseMetaPagerAdapter(i_2 fm, int pageCount,
                                    List<PurchaseMetaResponse.MetaResultEntity> resultEntities) {
        super(fm);

        this.count = pageCount;
        // The caller's list is stored by reference, not copied, so later changes to it show up in
        // page titles.
        this.metaResults = resultEntities;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The entry is dropped before delegating, so getCachedFragment(position) returns null
        // after this call.
        cachedFragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public int d() {
        return count;
    }

    @Override
    public CharSequence f(int position) {
        String data = metaResults.get(position).getImage_text();
        return data;
    }

    @Override
    public Object h(ViewGroup container, int position) {
        // Whatever super returns for this position replaces any earlier cached entry.
        d_2 fragment = (d_2) super.h(container, position);
        cachedFragments.put(position, fragment);
        return fragment;
    }


    @Override
    public d_2 t(int position) {

        // Only the position is passed, so the page content must be looked up from it.
        return ProductImagesFragment.newInstance(position);
    }

    /**
     * Returns null for positions never cached or already removed.
     */
    public d_2 getCachedFragment(int position) {
        return cachedFragments.get(position);
    }
}
