/*
 * Shows one product image at full size. Glide loads it from the URL in the "largerImage" intent
 * extra. The placeholder logo shows while loading and again if the load fails.
 */
package com.app.chkfake.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.traceology.delarue.R;

public class LargeProductImageActivity extends AppCompatActivity {

    ImageView  productImage;
    String imageUrl;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.larger__product_image);
        productImage = (ImageView)findViewById(R.id.largerImage);
        // Without extras imageUrl stays null, and Glide treats the null model as a failed load, so
        // only the placeholder logo appears.
        if(getIntent().getExtras() != null){
            imageUrl = getIntent().getExtras().getString("largerImage");
        }

        // RESOURCE keeps the decoded, transformed image in the disk cache, not the original
        // downloaded data.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_logoplaceholder)
                .error(R.drawable.ic_logoplaceholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        com.bumptech.glide.Glide.with(this).load(imageUrl).apply(options).into(productImage);

    }

}
