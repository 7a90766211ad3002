/*
 * Abstract data-binding base for a store form screen. It holds final references to a map area with
 * search and current-location icons, a suggestion list, a sliding panel, a pick-location control,
 * four text fields with four input layouts, and a save-and-next control. StoreFormBinding maps the
 * layout and passes all nineteen views in, and the fields are fixed after construction.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class StoreFormBaseBinding extends ViewDataBinding {

    /**
     * Arguments are taken by position: four CustomEditText and four TextInputLayout parameters sit
     * side by side, so swapping any two within a group compiles yet binds the wrong view to a
     * field.
     */
    protected StoreFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView currentLocationIcon
        , LinearLayout dragView
        , CustomEditText cityStateEdit
        , CustomEditText localityEdit
        , CustomEditText storeNameEdit
        , CustomEditText streetAddressEdit
        , View header
        , RelativeLayout mapLayout
        , SearchTextView pickLocationView
        , RecyclerView recyclerView
        , SearchTextView saveAndNextText
        , ImageView searchMapIcon
        , TextView searchText
        , SlidingUpPanelLayout slidingPanel
        , LinearLayout suggestionView
        , TextInputLayout ageInputLayout,
                                     TextInputLayout emailInputLayout,
                                     TextInputLayout nameInputLayout,
                                     TextInputLayout passwordInputLayout) {
        // Must come first in Java; the base class receives the component, the root view and the
        // count of observed local fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.currentLocationIcon = currentLocationIcon;
        this.dragView = dragView;
        this.cityStateEdit = cityStateEdit;
        this.localityEdit = localityEdit;
        this.storeNameEdit = storeNameEdit;
        this.streetAddressEdit = streetAddressEdit;
        this.header = header;
        this.mapLayout = mapLayout;
        this.pickLocationView = pickLocationView;
        this.recyclerView = recyclerView;
        this.saveAndNextText = saveAndNextText;
        this.searchMapIcon = searchMapIcon;
        this.searchText = searchText;
        this.slidingPanel = slidingPanel;
        this.suggestionView = suggestionView;
        this.ageInputLayout = ageInputLayout;
        this.emailInputLayout = emailInputLayout;
        this.nameInputLayout = nameInputLayout;
        this.passwordInputLayout = passwordInputLayout;
    }

    public final ImageView currentLocationIcon;
    public final LinearLayout dragView;
    public final CustomEditText cityStateEdit;
    public final CustomEditText localityEdit;
    public final CustomEditText storeNameEdit;
    public final CustomEditText streetAddressEdit;
    /**
     * A plain View, so type-specific methods need a cast.
     */
    public final View header;
    public final RelativeLayout mapLayout;
    public final SearchTextView pickLocationView;
    public final RecyclerView recyclerView;
    public final SearchTextView saveAndNextText;
    public final ImageView searchMapIcon;
    public final TextView searchText;
    /**
     * In StoreFormBinding this is the root view, taken from slot 0.
     */
    public final SlidingUpPanelLayout slidingPanel;
    public final LinearLayout suggestionView;
    /**
     * The input layouts are kept apart from the CustomEditText fields, and StoreFormBinding
     * decides which view goes to each.
     */
    public final TextInputLayout ageInputLayout;
    public final TextInputLayout emailInputLayout;
    public final TextInputLayout nameInputLayout;
    public final TextInputLayout passwordInputLayout;
}
