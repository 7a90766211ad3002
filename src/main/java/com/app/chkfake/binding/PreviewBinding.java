/*
 * Concrete binding for the preview layout. A static table maps each view id to a slot in the array
 * that mapBindings fills, and the private constructor casts those slots into the base-class
 * fields. There are no variables or observable fields, so binding work only clears a dirty flag.
 */
package com.app.chkfake.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.traceology.delarue.R;

public class PreviewBinding extends PreviewBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keys are view ids and values are slots in the bindings array; slot 0 is left for the root
     * layout.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upload_tolbar, 1);
        sViewsWithIds.put(R.id.preview_iv, 2);
        sViewsWithIds.put(R.id.comment_rel_layout, 3);
        sViewsWithIds.put(R.id.comment_et, 4);
        sViewsWithIds.put(R.id.tick_img, 5);
        sViewsWithIds.put(R.id.product_img1, 6);
        sViewsWithIds.put(R.id.product_img2, 7);
        sViewsWithIds.put(R.id.product_img3, 8);
        sViewsWithIds.put(R.id.product_img4, 9);
        sViewsWithIds.put(R.id.product_img5, 10);
    }
    private final android.widget.RelativeLayout rootLayout;

    public PreviewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for 11 slots: 0 for the root plus the ten ids in the table, numbered 1 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PreviewBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots must match the table; for example, comment_et was put at 4, so bindings[4] becomes
        // commentEdit. A mismatch fails with ClassCastException or binds the wrong view.
        super(bindingComponent, root, 0
            , (com.app.chkfake.customUi.CustomEditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[6]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[7]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[8]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[9]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (android.view.View) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag("layout/activity_preview_0");
        // setRootTag links this binding to the root view, and markDirty then flags the bindings as
        // pending and requests the first rebind.
        setRootTag(root);
        markDirty();
    }
    /**
     * Starts at -1 so pending is reported until executeBindings() clears it; markDirty then sets it to 1.
     */
    private long mDirtyFlags = -1;
    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that markDirty and executeBindings write under, so it sees the
        // latest flag.
        synchronized (this) {
                return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    // Flags the bindings as pending and asks for a rebind.
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are supported, so every id is reported as unhandled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields passed to the base class there is nothing to observe, and false
        // reports no change.
        return false;
    }
}
