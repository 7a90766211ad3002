package com.app.chkfake.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.n.o.i_2;
import c.b.a.r.g_2;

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
        // The image address comes from the "largerImage" extra. Without extras, imageUrl stays
        // null.
        if(getIntent().getExtras() != null){
            imageUrl = getIntent().getExtras().getString("largerImage");
        }

        // The same placeholder drawable is passed to two of the option calls.
        g_2 options = new g_2()
                .f0(R.drawable.ic_logoplaceholder)
                .n(R.drawable.ic_logoplaceholder)
                .k(i_2.d);
        c.b.a.c_2.w(this).s(imageUrl).c(options).u(productImage);

    }

}
