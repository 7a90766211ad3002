/*
 * Holds typed references to the thirteen views of the about-to-buy screen, so callers read them as
 * fields instead of looking each one up by id. The abstract class only stores what its constructor
 * receives. AboutToBuyBinding finds the views in the inflated tree, casts them and passes them in
 * here, in a fixed parameter order that must match the order of its own arguments.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.SearchTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Every view field is final and assigned once in the constructor, so the references never change
 * for the life of the binding.
 */
public abstract class AboutToBuyBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LinearLayout dragView;
    @NonNull
    public final EditText editCityState;
    @NonNull
    public final EditText editLocality;
    @NonNull
    public final EditText editStoreName;
    @NonNull
    public final EditText editStreetAddress;
    @NonNull
    public final ImageView filStoreIv;
    @NonNull
    public final ImageView googlemapIv;
    @NonNull
    public final SearchTextView saveAndNextTv;
    /**
     * slidingPanel is the layout root in AboutToBuyBinding.
     */
    @NonNull
    public final SlidingUpPanelLayout slidingPanel;
    @NonNull
    public final TextInputLayout textInputLayoutAge;
    @NonNull
    public final TextInputLayout textInputLayoutEmail;
    @NonNull
    public final TextInputLayout textInputLayoutName;
    @NonNull
    public final TextInputLayout textInputLayoutPassword;

    /**
     * Parameters are positional and several share a type, so swapping two EditText or two
     * TextInputLayout arguments at the call site still compiles but wires the wrong view to a
     * field; the subclass picks each argument by slot number.
     */
    protected AboutToBuyBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        ,@NonNull LinearLayout dragView
        ,@NonNull EditText editCityState
        ,@NonNull EditText editLocality
        ,@NonNull EditText editStoreName
        ,@NonNull EditText editStreetAddress
        ,@NonNull ImageView filStoreIv
        ,@NonNull ImageView googlemapIv
        ,@NonNull SearchTextView saveAndNextTv
        ,@NonNull SlidingUpPanelLayout slidingPanel
        ,@NonNull TextInputLayout textInputLayoutAge
        ,@NonNull TextInputLayout textInputLayoutEmail
        ,@NonNull TextInputLayout textInputLayoutName
        ,@NonNull TextInputLayout textInputLayoutPassword
        ) {
        // _localFieldCount is the number of observed fields the binding tracks. AboutToBuyBinding
        // passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.dragView = dragView;
        this.editCityState = editCityState;
        this.editLocality = editLocality;
        this.editStoreName = editStoreName;
        this.editStreetAddress = editStreetAddress;
        this.filStoreIv = filStoreIv;
        this.googlemapIv = googlemapIv;
        this.saveAndNextTv = saveAndNextTv;
        this.slidingPanel = slidingPanel;
        this.textInputLayoutAge = textInputLayoutAge;
        this.textInputLayoutEmail = textInputLayoutEmail;
        this.textInputLayoutName = textInputLayoutName;
        this.textInputLayoutPassword = textInputLayoutPassword;

    }

}
