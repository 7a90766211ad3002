/*
 * Lets the user pick one of the active countries that CountryDao returns and hands the choice back
 * to the caller as an activity result. Each text change filters the list through CountryAdapter,
 * which keeps a full copy of the countries and rewrites the shared visible list in place. Tapping
 * a row returns its country_id and country_name with RESULT_OK and closes the screen.
 */
package com.app.chkfake.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.Locale;

public class SelectCountryActivity extends BaseActivity {

    private static final String TAG = SelectCountryActivity.class.getSimpleName();

    private CountryAdapter countryAdapter;
    private View parentView;
    ListView countryListView;
    private AutoCompleteTextView searchEditText;
    private Button backButton;
    private ImageView clearButton;

    /**
     * This is the list handed to CountryAdapter. The adapter's filter clears and refills this same
     * object, so after filtering it holds only the matching countries.
     */
    private ArrayList<CountryResponse.ResultEntity> countries = new ArrayList<>();
    private CountryDao database;
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_country;
    }

    @Override
    public void setupViews() {
        progressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
        progressBar.setVisibility(View.GONE);

        parentView = findViewById(R.id.select_country_parent);
        countryListView = (ListView) findViewById(R.id.select_country_listview);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.search_country_actv);
        backButton = (Button) findViewById(R.id.back_btn);
        clearButton = (ImageView) findViewById(R.id.clear_text_iv);

        database = new CountryDao(SelectCountryActivity.this);
        countries.addAll(database.getActiveCountries());

        countryAdapter = new CountryAdapter(SelectCountryActivity.this, countries);
        countryListView.setAdapter(countryAdapter);

        // position indexes the adapter's current filtered list, so the returned id and name belong
        // to the tapped row even while a filter is active.
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.putExtra("country_id", countryAdapter.getCountries().get(position).getCountryId());
                i.putExtra("country_name", countryAdapter.getCountries().get(position).getCountryName());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            // Every change refilters. Emptying the box, including through the clear button, passes
            // an empty string, which restores all countries.
            public void afterTextChanged(Editable s) {
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                filterCountries(text);
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard and is consumed; filtering has already happened as
                // the text changed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboardForView(SelectCountryActivity.this, searchEditText);
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText != null) {
                    searchEditText.setText("");
                }
            }
        });
    }

    /**
     * Does nothing while countryAdapter is null.
     */
    public void filterCountries(String searchQuery) {
        if (null != countryAdapter)
            countryAdapter.filter(searchQuery);
    }

    /**
     * countries is the caller's own list object, while allCountries is a copy taken at
     * construction. Filtering always rebuilds the visible list from that copy, so the full set can
     * be restored after any query.
     */
    class CountryAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        private ArrayList<CountryResponse.ResultEntity> countries;

        private ArrayList<CountryResponse.ResultEntity> allCountries;

        public CountryAdapter(Context context, ArrayList<CountryResponse.ResultEntity> countries) {
            this.inflater = LayoutInflater.from(context);
            this.countries = countries;
            this.context = context;

            this.allCountries = new ArrayList<>();
            this.allCountries.addAll(countries);
        }

        /**
         * Matching is a case-insensitive substring test in the default locale. "IN" becomes "in",
         * and "Spain" lowercased to "spain" contains it, so Spain is kept. The visible list is
         * cleared first, so a query that matches nothing leaves it empty.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            countries.clear();
            if (charText.length() == 0) {
                countries.addAll(allCountries);
            } else {
                for (CountryResponse.ResultEntity country : allCountries) {
                    if (country.getCountryName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        countries.add(country);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public ArrayList<CountryResponse.ResultEntity> getCountries() {
            return countries;
        }

        @Override
        public CountryResponse.ResultEntity getItem(int position) {
            return countries.get(position);
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the current filtered list, so they shift whenever filtering
            // changes that list.
            return position;
        }

        /**
         * A row is inflated, and its views cached in a CountryViewHolder tag, only when
         * convertView is null; reused rows read the holder back from the tag. Glide loads the flag
         * from the icon path and shows the same circular placeholder while loading and on error.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CountryViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_country_list, null);

                holder = new CountryViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.country_name_tv);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.country_img);
                convertView.setTag(holder);
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }
            final CountryResponse.ResultEntity rowItem = getItem(position);
            holder.nameText.setText(rowItem.getCountryName());
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_circular_placeholder)
                    .error(R.drawable.ic_circular_placeholder);
            com.bumptech.glide.Glide.with(context).load(rowItem.getIconPath()).apply(options).into(holder.flagImage);
            return convertView;
        }
    }

    /**
     * Kept as the row's tag, so findViewById runs only once per inflated row.
     */
    class CountryViewHolder {
        TextView nameText;
        ImageView flagImage;
    }
}
