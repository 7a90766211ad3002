/*
 * Binds a location list item. mapBindings fills four slots from the item's view tree, the icon and
 * both text views go up to LocationItemBaseBinding, and the root FrameLayout from slot 0 is kept
 * privately here. No variables or observed fields exist, so the only state is a dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package com.app.chkfake.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

public class LocationItemBinding extends LocationItemBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.location_icon, 1);
        sViewsWithIds.put(R.id.location_name_tv, 2);
        sViewsWithIds.put(R.id.location_address_tv, 3);
    }

    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final FrameLayout rootLayout;

    public LocationItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 for the root and 1 to 3 from the id table. For example,
        // R.id.location_name_tv maps to slot 2, which becomes locationNameTv.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }

    private LocationItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (SearchTextView) bindings[3]
                , (ImageView) bindings[1]
                , (SearchTextView) bindings[2]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root's tag once mapping has used it; setRootTag then links this binding to
        // the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Schedules the first binding pass; since nothing is bound, that pass only clears
        // mDirtyFlags.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
