/*
 * Holds the icon and the two text views of a location list item as final fields.
 * LocationItemBinding's constructor sets them once, passing them in the order address, icon, name.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.SearchTextView;

public abstract class LocationItemBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final SearchTextView locationAddressTv;
    @NonNull
    public final ImageView locationIcon;
    @NonNull
    public final SearchTextView locationNameTv;

    /**
     * The two SearchTextView parameters sit on either side of the icon, so passing name and
     * address the other way round still compiles.
     */
    protected LocationItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        ,@NonNull SearchTextView locationAddressTv
        ,@NonNull ImageView locationIcon
        ,@NonNull SearchTextView locationNameTv
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.locationAddressTv = locationAddressTv;
        this.locationIcon = locationIcon;
        this.locationNameTv = locationNameTv;

    }

}
