/*
 * Abstract data-binding base for a preview screen that keeps final references to a comment field
 * and its layout, a large preview image, five rounded product images, a tick image and a toolbar
 * view. PreviewBinding maps the layout and passes these in, and the fields never change
 * afterwards.
 */
package com.app.chkfake.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PreviewBaseBinding extends ViewDataBinding {

    /**
     * Arguments are taken by position, and the five product images share a type, so a caller
     * swapping two still compiles but binds them to the wrong fields.
     */
    protected PreviewBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.app.chkfake.customUi.CustomEditText commentEdit
        , android.widget.RelativeLayout commentLayout
        , android.widget.ImageView previewImage
        , com.makeramen.roundedimageview.RoundedImageView productImage1
        , com.makeramen.roundedimageview.RoundedImageView productImage2
        , com.makeramen.roundedimageview.RoundedImageView productImage3
        , com.makeramen.roundedimageview.RoundedImageView productImage4
        , com.makeramen.roundedimageview.RoundedImageView productImage5
        , android.widget.ImageView tickImage
        , android.view.View uploadToolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.commentEdit = commentEdit;
        this.commentLayout = commentLayout;
        this.previewImage = previewImage;
        this.productImage1 = productImage1;
        this.productImage2 = productImage2;
        this.productImage3 = productImage3;
        this.productImage4 = productImage4;
        this.productImage5 = productImage5;
        this.tickImage = tickImage;
        this.uploadToolbar = uploadToolbar;
    }

    public final com.app.chkfake.customUi.CustomEditText commentEdit;
    public final android.widget.RelativeLayout commentLayout;
    public final android.widget.ImageView previewImage;
    public final com.makeramen.roundedimageview.RoundedImageView productImage1;
    public final com.makeramen.roundedimageview.RoundedImageView productImage2;
    public final com.makeramen.roundedimageview.RoundedImageView productImage3;
    public final com.makeramen.roundedimageview.RoundedImageView productImage4;
    public final com.makeramen.roundedimageview.RoundedImageView productImage5;
    public final android.widget.ImageView tickImage;
    /**
     * Typed only as View, so code needing type-specific methods must cast it first.
     */
    public final android.view.View uploadToolbar;
}
