/*
 * Stores two image views, a text field and the save text view of the reason screen as final
 * fields. They are assigned once from arguments that ReasonBinding casts out of its mapped slot
 * array.
 */
package com.app.chkfake.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.app.chkfake.customUi.SearchTextView;

public abstract class ReasonBaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView dontRememberIv;
    @NonNull
    public final EditText otherReasonsEt;
    @NonNull
    public final ImageView receivedAsGiftIv;
    @NonNull
    public final SearchTextView saveAndNextTv;

    /**
     * The two ImageView parameters are interchangeable to the compiler, so their order must match
     * the subclass call.
     */
    protected ReasonBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        ,@NonNull ImageView dontRememberIv
        ,@NonNull EditText otherReasonsEt
        ,@NonNull ImageView receivedAsGiftIv
        ,@NonNull SearchTextView saveAndNextTv
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dontRememberIv = dontRememberIv;
        this.otherReasonsEt = otherReasonsEt;
        this.receivedAsGiftIv = receivedAsGiftIv;
        this.saveAndNextTv = saveAndNextTv;

    }

}
