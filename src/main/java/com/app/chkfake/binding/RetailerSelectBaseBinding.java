/*
 * Keeps final references to the seven views of the retailer selection screen. These include the
 * root RelativeLayout as a public field, so callers can reach it directly. RetailerSelectBinding
 * supplies all seven in positional order from the slots that mapBindings fills.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.activity.MyGridView;
import com.app.chkfake.customUi.SearchTextView;

public abstract class RetailerSelectBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final EditText editStoreName;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final EditText otherInfoEt;
    /**
     * The subclass casts slot 2 to MyGridView, so retailers_grid must be that class in the layout
     * or the cast fails.
     */
    @NonNull
    public final MyGridView retailersGrid;
    @NonNull
    public final SearchTextView saveAndNextTv;
    @NonNull
    public final SearchTextView yourRetailerTv;
    @NonNull
    public final SearchTextView yourSellerTv;

    /**
     * The three SearchTextView parameters and the two EditText parameters can be swapped without a
     * compile error; the subclass call fixes which slot lands in each.
     */
    protected RetailerSelectBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        ,@NonNull EditText editStoreName
        ,@NonNull RelativeLayout rootLayout
        ,@NonNull EditText otherInfoEt
        ,@NonNull MyGridView retailersGrid
        ,@NonNull SearchTextView saveAndNextTv
        ,@NonNull SearchTextView yourRetailerTv
        ,@NonNull SearchTextView yourSellerTv
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editStoreName = editStoreName;
        this.rootLayout = rootLayout;
        this.otherInfoEt = otherInfoEt;
        this.retailersGrid = retailersGrid;
        this.saveAndNextTv = saveAndNextTv;
        this.yourRetailerTv = yourRetailerTv;
        this.yourSellerTv = yourSellerTv;

    }

}
