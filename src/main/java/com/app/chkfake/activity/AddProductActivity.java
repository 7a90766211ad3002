/*
 * Shows a screen that hosts an AddProductFragment under a simple header. The screen is logged to
 * Firebase Analytics, the header's toggle becomes a back arrow that closes the activity, and the
 * header image is swapped for a text title. An optional "cat_name" extra is passed on unchanged to
 * the fragment as an argument under the same key, and the fragment is then placed into the
 * container.
 */
package com.app.chkfake.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;

import com.app.chkfake.database.CountryDao;
import com.app.chkfake.fragments.AddProductFragment;
import com.app.chkfake.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

public class AddProductActivity extends AppCompatActivity {

    private ImageView drawerToggleView;
    FirebaseAnalytics analytics;
    String catName = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        // An analytics failure is caught so the screen still builds; analytics then stays null.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, getResources().getString(R.string.analytics_add_product_title), getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawerToggleView = (ImageView) findViewById(R.id.drawer_toggle);
        drawerToggleView.setImageResource(R.drawable.ic_back_white);

        ImageView imageView = (ImageView) findViewById(R.id.image);

        new CountryDao(this).getCountryImageById(AppUtils.getPreferenceString(this, "prefs_region_country_id"));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            catName = bundle.getString("cat_name");
        }

        TextView centerImage = (TextView) findViewById(R.id.header_center_image);
        imageView.setVisibility(View.INVISIBLE);
        centerImage.setVisibility(View.VISIBLE);
        centerImage.setText(getResources().getString(R.string.search_another_product_text));

        Fragment fragment = new AddProductFragment();
        // Arguments are attached only when the extra was present, so without it the fragment gets
        // no arguments bundle at all.
        if (catName != null) {
            Bundle fBundle = new Bundle();
            fBundle.putString("cat_name", catName);
            fragment.setArguments(fBundle);
        }


        // The fragment is tagged with its simple class name so it can later be found by tag in the
        // fragment manager.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, AddProductFragment.class.getSimpleName())
                .commit();

        drawerToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen directly instead of going through onBackPressed.
                finish();
            }
        });

    }

}
