/*
 * Shows the active countries from CountryDao in a searchable list dialog and reports the tapped
 * one to a listener. onAttach stores the context that onViewCreated later uses for the DAO, the
 * adapter and Glide, so the order of those callbacks matters. The fragment's countries list is
 * passed to CountryAdapter by reference, and every search keystroke refilters that list from a
 * copy the adapter took at construction. A row tap reads the filtered list, passes id, name, phone
 * code and flag path to the listener, and dismisses the dialog.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.database.CountryDao;
import com.google.android.material.snackbar.Snackbar;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.Locale;

public class CountryDialogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = CountryDialogFragment.class.getSimpleName();

    ListView countryListView;
    /**
     * Optional and set through setOnCountrySelectedListener; a tap with none set only dismisses
     * the dialog.
     */
    OnCountrySelectedListener listener;
    private CountryDao database;
    private View rootView;
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private Context context;
    private ArrayList<CountryResponse.ResultEntity> countries = new ArrayList<CountryResponse.ResultEntity>();

    public CountryDialogFragment() {
    }

    private CountryAdapter countryAdapter;

    /**
     * Receives the tapped country, with its string id already parsed to int.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(int countryId, String countryName, String phoneCode, String countryFlagPath);
    }

    class CountryViewHolder {
        TextView nameText;
        ImageView flagImage;
    }

    /**
     * Holds two lists. countries is the same object the caller passed and is what gets shown;
     * allCountries is a copy that serves as the base for every filter.
     */
    class CountryAdapter extends BaseAdapter {

        private ArrayList<CountryResponse.ResultEntity> allCountries;
        private LayoutInflater inflater;
        Context context;
        private ArrayList<CountryResponse.ResultEntity> countries;

        public CountryAdapter(Context context, ArrayList<CountryResponse.ResultEntity> countries) {
            inflater = LayoutInflater.from(context);
            this.countries = countries;
            this.context = context;

            // The copy is taken only once, so countries added to the shared list later are not
            // part of the filter base.
            allCountries = new ArrayList<CountryResponse.ResultEntity>();
            allCountries.addAll(countries);
        }

        // Filters by country name; an empty text shows all countries again
        public void filter(String charText) {
            // Both the query and each name are lowercased with the default locale, so matching
            // ignores case: "ger" matches "Germany" and "Niger".
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing the shared list in place changes the rows that both the ListView and the
            // item-click handler see.
            countries.clear();
            if (charText.length() == 0) {
                countries.addAll(allCountries);
            } else {
                for (CountryResponse.ResultEntity c : allCountries) {
                    if (c.getCountryName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        countries.add(c);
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
            // Ids are positions, so they shift whenever the filter changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryViewHolder holder;
            // Rows are reused. A row is inflated, with its views cached in a CountryViewHolder
            // tag, only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_country_list, null);
                holder = new CountryViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.country_name_tv);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.country_img);
                convertView.setTag(holder);
            } else {
                holder = (CountryViewHolder) convertView.getTag();
            }
            CountryResponse.ResultEntity country = getItem(position);
            holder.nameText.setText(country.getCountryName());

            // The same placeholder is shown while the flag loads and when the load fails. Glide
            // replaces any earlier load aimed at a reused ImageView.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.ic_circular_placeholder)
                    .error(R.drawable.ic_circular_placeholder);

            com.bumptech.glide.Glide.with(context)
                    .load(country.getIconPath())
                    .apply(requestOptions)
                    .into(holder.flagImage);
            return convertView;
        }

    }

    @Override
    public void onRefresh() {
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until onViewCreated has built the adapter.
     */
    public void filterCountries(String searchText){
        if (this.countryAdapter != null){
            this.countryAdapter.filter(searchText);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onViewCreated, which needs it for CountryDao and the adapter.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_country, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, when getDialog() has a window, so the layout is drawn without the
        // default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.circular_progress_bar);
        progressBar.setVisibility(View.GONE);
        rootView = view.findViewById(R.id.country_parent);
        countryListView = (ListView) view.findViewById(R.id.country_listview);
        database = new CountryDao(context);
        // Appended to the field list, which the adapter then shares.
        countries.addAll(database.getActiveCountries());

        countryAdapter = new CountryAdapter(context, countries);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's filtered list, so position matches the visible row.
                // parseInt throws if the id string is not numeric.
                if (listener != null) {
                    listener.onCountrySelected(Integer.parseInt(countryAdapter.getCountries().get(position).getCountryId()),
                            countryAdapter.getCountries().get(position).getCountryName(),
                            countryAdapter.getCountries().get(position).getPhonecode(),
                            countryAdapter.getCountries().get(position).getIconPath()
                    );
                }
                CountryDialogFragment.this.dismiss();
            }
        });

        // The cross icon closes the dialog without notifying the listener.
        view.findViewById(R.id.cross_icon_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        searchEditText = (EditText) view.findViewById(R.id.country_search_ed);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, so each keystroke refilters from the full list; an empty
                // field shows all countries again.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                filterCountries(text);

            }
        });

    }
}
