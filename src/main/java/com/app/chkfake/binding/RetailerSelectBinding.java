/*
 * Creates the retailer selection binding. mapBindings fills seven slots, and the private
 * constructor casts all of them, root included, into RetailerSelectBaseBinding. Because the root
 * is stored in an inherited public field, this class keeps no root field of its own. The layout
 * binds no variables, so after setup the only work is the dirty-flag cycle of invalidateAll,
 * executeBindings and hasPendingBindings.
 */
package com.app.chkfake.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.activity.MyGridView;
import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

public class RetailerSelectBinding extends RetailerSelectBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 1 to 6. Note that other_info maps to slot 3, which the base class stores as
     * otherInfoEt.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.your_retailer_tv, 1);
        sViewsWithIds.put(R.id.retailers_grid, 2);
        sViewsWithIds.put(R.id.other_info, 3);
        sViewsWithIds.put(R.id.your_seller_tv, 4);
        sViewsWithIds.put(R.id.edit_store_name, 5);
        sViewsWithIds.put(R.id.save_and_next_tv, 6);
    }

    /**
     * -1L keeps the binding pending until executeBindings first clears it.
     */
    private long mDirtyFlags = -1L;

    public RetailerSelectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 for the root and 1 to 6 from the ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
    }

    private RetailerSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[5]
                , (RelativeLayout) bindings[0]
                , (EditText) bindings[3]
                , (MyGridView) bindings[2]
                , (SearchTextView) bindings[6]
                , (SearchTextView) bindings[1]
                , (SearchTextView) bindings[4]
        );
        // rootLayout is the inherited field filled from slot 0, so this clears the root's tag
        // before setRootTag links the binding to it.
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Schedules the first pass; with nothing bound, it only resets mDirtyFlags.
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
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so nothing is ever reported changed.
        return false;
    }

}
