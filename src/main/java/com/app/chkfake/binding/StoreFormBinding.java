/*
 * Concrete binding for the store form layout. A static table maps view ids to slots 2 to 19 of the
 * array filled by mapBindings, and the private constructor casts each slot into the matching
 * base-class field. Slot 0 is the sliding panel at the root, and slot 1 is the app bar, which has
 * no entry in the table. There are no variables or observed fields, so binding work only clears a
 * dirty flag.
 */
package com.app.chkfake.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.traceology.delarue.R;

public class StoreFormBinding extends StoreFormBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keys are view ids and values are array slots; a second put for the same id would replace its
     * earlier slot.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.map_layout, 3);
        sViewsWithIds.put(R.id.search_map, 4);
        sViewsWithIds.put(R.id.currentLocation, 5);
        sViewsWithIds.put(R.id.suggestion_view, 6);
        sViewsWithIds.put(R.id.search_tv, 7);
        sViewsWithIds.put(R.id.recycler_view, 8);
        sViewsWithIds.put(R.id.pickLocation, 9);
        sViewsWithIds.put(R.id.dragView, 10);
        sViewsWithIds.put(R.id.text_input_layout_name, 11);
        sViewsWithIds.put(R.id.edit_store_name, 12);
        sViewsWithIds.put(R.id.text_input_layout_email, 13);
        sViewsWithIds.put(R.id.edit_street_address, 14);
        sViewsWithIds.put(R.id.text_input_layout_age, 15);
        sViewsWithIds.put(R.id.edit_locality, 16);
        sViewsWithIds.put(R.id.text_input_layout_password, 17);
        sViewsWithIds.put(R.id.edit_city_state, 18);
        sViewsWithIds.put(R.id.save_and_next_tv, 19);
    }
    private final com.google.android.material.appbar.AppBarLayout appBar;

    public StoreFormBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Asks for 20 slots: the root at 0, the app bar at 1 and the eighteen ids numbered 2 to
        // 19.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private StoreFormBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Input layouts and edit texts alternate in the table: text_input_layout_name is slot 11
        // and becomes nameInputLayout, while edit_store_name is slot 12 and becomes storeNameEdit.
        // The argument order follows the base constructor, not the slot numbers.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (com.app.chkfake.customUi.CustomEditText) bindings[18]
            , (com.app.chkfake.customUi.CustomEditText) bindings[16]
            , (com.app.chkfake.customUi.CustomEditText) bindings[12]
            , (com.app.chkfake.customUi.CustomEditText) bindings[14]
            , (android.view.View) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.app.chkfake.customUi.SearchTextView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (com.app.chkfake.customUi.SearchTextView) bindings[19]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            , (com.google.android.material.textfield.TextInputLayout) bindings[17]
            );
        this.appBar = (com.google.android.material.appbar.AppBarLayout) bindings[1];
        // Both views taken from slots 1 and 0 get their tags set to null, and the app bar is kept
        // only in this private field because the base class has no slot for it.
        this.appBar.setTag(null);
        this.slidingPanel.setTag(null);
        // setRootTag links this binding to the root view, and markDirty then flags the bindings as
        // pending and requests the first rebind.
        setRootTag(root);
        markDirty();
    }
    /**
     * Starts at -1, not 0, so hasPendingBindings is true from construction until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1;
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
                return mDirtyFlags != 0;
        }
    }

    /**
     * After this, hasPendingBindings() returns false until markDirty sets the flag again.
     */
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
        // Every variable id is reported as unhandled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
