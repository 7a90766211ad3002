/*
 * Keeps typed references to the thirteen views of the store form layout, filled once by
 * CustomStoreFormBinding's constructor in a fixed argument order. Callers reach the views through
 * these public final fields; the class holds no other state.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Same fields as AboutToBuyBaseBinding, except that the four address fields are CustomEditText.
 */
public abstract class CustomStoreFormBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LinearLayout dragView;
    /**
     * Declared as CustomEditText, so the view in this slot must be of that class; a plain EditText
     * in the layout would fail the cast made in the subclass with ClassCastException.
     */
    @NonNull
    public final CustomEditText editCityState;
    @NonNull
    public final CustomEditText editLocality;
    @NonNull
    public final CustomEditText editStoreName;
    @NonNull
    public final CustomEditText editStreetAddress;
    @NonNull
    public final ImageView filStoreIv;
    @NonNull
    public final ImageView googlemapIv;
    @NonNull
    public final SearchTextView saveAndNextTv;
    /**
     * The subclass takes this view from slot 0, the layout root.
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
     * Arguments arrive already cast. Their order must match the subclass call, since the four
     * CustomEditText and the four TextInputLayout parameters are interchangeable to the compiler.
     */
    protected CustomStoreFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        ,@NonNull LinearLayout dragView
        ,@NonNull CustomEditText editCityState
        ,@NonNull CustomEditText editLocality
        ,@NonNull CustomEditText editStoreName
        ,@NonNull CustomEditText editStreetAddress
        ,@NonNull ImageView filStoreIv
        ,@NonNull ImageView googlemapIv
        ,@NonNull SearchTextView saveAndNextTv
        ,@NonNull SlidingUpPanelLayout slidingPanel
        ,@NonNull TextInputLayout textInputLayoutAge
        ,@NonNull TextInputLayout textInputLayoutEmail
        ,@NonNull TextInputLayout textInputLayoutName
        ,@NonNull TextInputLayout textInputLayoutPassword
        ) {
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
