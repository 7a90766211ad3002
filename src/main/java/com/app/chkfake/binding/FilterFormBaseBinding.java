/*
 * Abstract data-binding base for a filter form screen that holds final references to the form's
 * search fields, promo-code field, row and bottom layouts, icons and submit button. A concrete
 * subclass finds the views and passes them to the constructor, and the fields are fixed from then
 * on. Screen code reads these fields directly instead of looking views up by id.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.customUi.SearchTextView;

public abstract class FilterFormBaseBinding extends ViewDataBinding {

    /**
     * Ten parameters share the SearchTextView type, so a subclass that passes arguments in the
     * wrong order still compiles but binds the wrong view to a field. The order here must match
     * the order the subclass passes.
     */
    protected FilterFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SearchTextView searchCountry
        , CustomEditText promoCodeEdit
        , SearchTextView searchState
        , SearchTextView searchZip
        , SearchTextView searchAddressOne
        , SearchTextView searchAddressTwo
        , SearchTextView searchCategory
        , SearchTextView searchBrand
        , SearchTextView searchModel
        , SearchTextView searchSeries
        , LinearLayout firstRowLayout
        , LinearLayout secondRowLayout
        , ImageView firstIcon
        , SearchTextView searchKeyword
        , ImageView secondIcon
        , LinearLayout firstBottomLayout
        , LinearLayout secondBottomLayout
        , LinearLayout thirdBottomLayout
        , Button submitButton
        , ImageView firstFooterIcon
        , ImageView secondFooterIcon
        , ImageView thirdFooterIcon) {
        // Java requires the superclass call first; it receives the component, the root view and
        // the number of local observable fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.searchCountry = searchCountry;
        this.promoCodeEdit = promoCodeEdit;
        this.searchState = searchState;
        this.searchZip = searchZip;
        this.searchAddressOne = searchAddressOne;
        this.searchAddressTwo = searchAddressTwo;
        this.searchCategory = searchCategory;
        this.searchBrand = searchBrand;
        this.searchModel = searchModel;
        this.searchSeries = searchSeries;
        this.firstRowLayout = firstRowLayout;
        this.secondRowLayout = secondRowLayout;
        this.firstIcon = firstIcon;
        this.searchKeyword = searchKeyword;
        this.secondIcon = secondIcon;
        this.firstBottomLayout = firstBottomLayout;
        this.secondBottomLayout = secondBottomLayout;
        this.thirdBottomLayout = thirdBottomLayout;
        this.submitButton = submitButton;
        this.firstFooterIcon = firstFooterIcon;
        this.secondFooterIcon = secondFooterIcon;
        this.thirdFooterIcon = thirdFooterIcon;
    }
    /**
     * Public and final: each is assigned once in the constructor and read directly by screen code,
     * and a null argument leaves the field null for the life of the binding.
     */
    public final SearchTextView searchCountry;
    public final CustomEditText promoCodeEdit;
    public final SearchTextView searchState;
    public final SearchTextView searchZip;
    public final SearchTextView searchAddressOne;
    public final SearchTextView searchAddressTwo;
    public final SearchTextView searchCategory;
    public final SearchTextView searchBrand;
    public final SearchTextView searchModel;
    public final SearchTextView searchSeries;
    public final LinearLayout firstRowLayout;
    public final LinearLayout secondRowLayout;
    public final ImageView firstIcon;
    public final SearchTextView searchKeyword;
    public final ImageView secondIcon;
    public final LinearLayout firstBottomLayout;
    public final LinearLayout secondBottomLayout;
    public final LinearLayout thirdBottomLayout;
    public final Button submitButton;
    public final ImageView firstFooterIcon;
    public final ImageView secondFooterIcon;
    public final ImageView thirdFooterIcon;
}
