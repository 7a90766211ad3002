/*
 * Wires the reason screen's views. mapBindings fills five slots from the inflated tree; four go to
 * ReasonBaseBinding and the root RelativeLayout from slot 0 stays here. Nothing is data-bound, so
 * the only state is mDirtyFlags. invalidateAll sets it, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package com.app.chkfake.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

public class ReasonBinding extends ReasonBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Fills slots 1 to 4. For example, other_reasons_et is 3, so (EditText) bindings[3] becomes
     * otherReasonsEt.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.received_as_gift_iv, 1);
        sViewsWithIds.put(R.id.dont_remember_iv, 2);
        sViewsWithIds.put(R.id.other_reasons_et, 3);
        sViewsWithIds.put(R.id.save_and_next_tv, 4);
    }

    /**
     * -1L means the binding is pending from construction until the first executeBindings.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public ReasonBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, sViewsWithIds));
    }

    private ReasonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in the base constructor's order, slots 2, 3, 1, 4, not in slot order.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (EditText) bindings[3]
                , (ImageView) bindings[1]
                , (SearchTextView) bindings[4]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then links this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Called last, so the pass it schedules sees every field assigned.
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
            // Nothing is bound, so only the flag resets.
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
