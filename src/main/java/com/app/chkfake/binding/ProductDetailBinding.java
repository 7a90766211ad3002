/*
 * Builds the product detail binding from an inflated root. mapBindings fills 23 slots, and the
 * private constructor casts slots 1 to 22 and passes them to FilterFormBaseBinding's constructor.
 * The root RelativeLayout from slot 0 is kept in this class's own field. Ids in sViewsWithIds
 * cover slots 2 to 22. Slot 1 has no id entry, so only a binding tag in the layout can fill it.
 * There are no variables, so executeBindings only clears the dirty flag that invalidateAll sets.
 */
package com.app.chkfake.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

public class ProductDetailBinding extends FilterFormBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Three rows repeat the same pattern of row, index, description and tick, at slots 9–12, 13–16
     * and 17–20. For example, the second row's description is slot 15.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.prod_detail_layout, 2);
        sViewsWithIds.put(R.id.prod_image, 3);
        sViewsWithIds.put(R.id.resultIcon, 4);
        sViewsWithIds.put(R.id.prod_name, 5);
        sViewsWithIds.put(R.id.compny_name, 6);
        sViewsWithIds.put(R.id.brand_name, 7);
        sViewsWithIds.put(R.id.date_tv, 8);
        sViewsWithIds.put(R.id.row_first, 9);
        sViewsWithIds.put(R.id.index_first, 10);
        sViewsWithIds.put(R.id.description_first, 11);
        sViewsWithIds.put(R.id.tick_first, 12);
        sViewsWithIds.put(R.id.row_second, 13);
        sViewsWithIds.put(R.id.index_second, 14);
        sViewsWithIds.put(R.id.description_second, 15);
        sViewsWithIds.put(R.id.tick_second, 16);
        sViewsWithIds.put(R.id.row_third, 17);
        sViewsWithIds.put(R.id.index_third, 18);
        sViewsWithIds.put(R.id.description_third, 19);
        sViewsWithIds.put(R.id.tick_third, 20);
        sViewsWithIds.put(R.id.comment_box_et, 21);
        sViewsWithIds.put(R.id.submit_btn, 22);
    }

    /**
     * -1L keeps the binding pending until the first executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public ProductDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots: the root at 0, slot 1 without an id entry, and ids at 2 through 22.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, includes, sViewsWithIds));
    }

    private ProductDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. The casts are the only
        // type check, so a slot holding another view class throws ClassCastException here.
        super(bindingComponent, root, 0
                , (SearchTextView) bindings[7]
                , (CustomEditText) bindings[21]
                , (SearchTextView) bindings[6]
                , (SearchTextView) bindings[8]
                , (SearchTextView) bindings[11]
                , (SearchTextView) bindings[15]
                , (SearchTextView) bindings[19]
                , (SearchTextView) bindings[10]
                , (SearchTextView) bindings[14]
                , (SearchTextView) bindings[18]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[3]
                , (SearchTextView) bindings[5]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[17]
                , (Button) bindings[22]
                , (ImageView) bindings[12]
                , (ImageView) bindings[16]
                , (ImageView) bindings[20]
        );
        // The inherited firstRowLayout is read here, so it must be non-null after the super call
        // or this line throws NullPointerException.
        this.firstRowLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view after both tags are cleared.
        setRootTag(root);

        // Requested last, once rootLayout and all inherited fields are set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No variables exist, so clearing the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so a change is never reported.
        return false;
    }

}
