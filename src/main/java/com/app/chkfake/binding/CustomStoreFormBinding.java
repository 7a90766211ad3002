/*
 * Turns an inflated store-form root into a binding. The public constructor has mapBindings fill 13
 * slots from the view tree using sViewsWithIds, and the private constructor casts the slots and
 * stores them through CustomStoreFormBaseBinding. After tagging the root it calls invalidateAll,
 * which marks the binding dirty and requests a rebind. executeBindings then only resets the dirty
 * flag, because the layout binds no variables.
 */
package com.app.chkfake.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.traceology.delarue.R;

/**
 * Uses the same id table and slot layout as AboutToBuyBinding. Only the edit field type differs.
 */
public class CustomStoreFormBinding extends CustomStoreFormBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slot numbers here are the indexes the private constructor reads, so changing one entry means
     * changing the matching cast. For example, edit_locality is 9 and becomes editLocality through
     * (CustomEditText) bindings[9].
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.googlemap_iv, 1);
        sViewsWithIds.put(R.id.fil_store_iv, 2);
        sViewsWithIds.put(R.id.dragView, 3);
        sViewsWithIds.put(R.id.text_input_layout_name, 4);
        sViewsWithIds.put(R.id.edit_store_name, 5);
        sViewsWithIds.put(R.id.text_input_layout_email, 6);
        sViewsWithIds.put(R.id.edit_street_address, 7);
        sViewsWithIds.put(R.id.text_input_layout_age, 8);
        sViewsWithIds.put(R.id.edit_locality, 9);
        sViewsWithIds.put(R.id.text_input_layout_password, 10);
        sViewsWithIds.put(R.id.edit_city_state, 11);
        sViewsWithIds.put(R.id.save_and_next_tv, 12);
    }

    /**
     * -1L marks every bit dirty at construction; invalidateAll later sets it to 1L and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public CustomStoreFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: index 0 for the root plus the twelve ids listed above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, sViewsWithIds));
    }

    private CustomStoreFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[3]
                , (CustomEditText) bindings[11]
                , (CustomEditText) bindings[9]
                , (CustomEditText) bindings[5]
                , (CustomEditText) bindings[7]
                , (ImageView) bindings[2]
                , (ImageView) bindings[1]
                , (SearchTextView) bindings[12]
                , (SlidingUpPanelLayout) bindings[0]
                , (TextInputLayout) bindings[8]
                , (TextInputLayout) bindings[6]
                , (TextInputLayout) bindings[4]
                , (TextInputLayout) bindings[10]
        );
        // Slot 0 is the root, so this clears the root's tag before setRootTag records this binding
        // on it.
        this.slidingPanel.setTag(null);
        setRootTag(root);

        // Must follow the field assignments, because the rebind it requests may run
        // executeBindings on this object.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1L, counts as pending.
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
        // Called outside the lock, so scheduling the rebind does not hold this object's monitor.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, resetting the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so no id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were registered, so nothing can report a change.
        return false;
    }

}
