/*
 * Shows the stored user's favourites in a list, with an illustration when there are none, and
 * opens product details when a row is tapped. setupViews binds the refresh layout, the
 * illustration and the list before calling loadFavourites. The response listener appends results
 * to the favourites list, which the adapter shares. A pull to refresh clears that list, drops the
 * adapter and loads again, so the listener builds a fresh adapter. The page counter is reset by
 * refresh and raised by the scroll listener.
 */
package com.app.chkfake.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.adapters.FavouriteAdapter;
import com.app.chkfake.beans.favouritebean.FavouriteResponse;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.EndlessScrollListener;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class FavouritesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = FavouritesFragment.class.getSimpleName();
    ListView favouritesListView;
    SwipeRefreshLayout refreshLayout;
    com.google.android.gms.analytics.Tracker tracker;
    FirebaseAnalytics firebaseAnalytics;
    LinearLayout illustrationView;
    /**
     * Created by the first successful response and reused after that. onRefresh sets it to null so
     * the next response builds and attaches a new one.
     */
    private FavouriteAdapter favouritesAdapter;
    /**
     * Starts at 1. onRefresh resets it, and scrollListener adds 1 before each load.
     */
    private int page = 1;

    /**
     * Shared with FavouriteAdapter. Responses append to it, so only onRefresh removes old rows.
     */
    private ArrayList<FavouriteResponse.ResultEntity> favourites = new ArrayList<FavouriteResponse.ResultEntity>();


    public FavouritesFragment() {
    }

    /**
     * Fetches favourites with a GET, with user_id and token in the query string. When
     * offline, Retry calls this method again.
     */
    private void loadFavourites() {
        if (AppUtils.isNetworkConnected(activity)) {
            try {
                // Hidden again when the response listener runs.
                showProgressBar(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", AppUtils.getPreferenceString(activity, "user_id"));
                jsonObject.put("page", "" + page);

                new ApiService<FavouriteResponse>().sendRequest(
                        FavouriteResponse.class,
                        Request.Method.GET,
                        null,
                        null,
                        newFavouritesListener(),
                        createErrorListener(),
                        TAG,
                        "/wsapi/users/favorites" +
                                "?user_id=" + AppUtils.getPreferenceString(activity, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(getActivity(), "token"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            snackbar = SnackbarHelper
                    .make(findViewById(R.id.fav_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFavourites();
                        }
                    }).show();
        }
    }

    private com.android.volley.Response.Listener<FavouriteResponse> newFavouritesListener() {
        return new com.android.volley.Response.Listener<FavouriteResponse>() {
            @Override
            public void onResponse(FavouriteResponse response) {
                // Both loading indicators are cleared and the illustration is hidden before the
                // result decides whether to show it again.
                showProgressBar(false);
                illustrationView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Results are appended, not replaced: two responses of 3 items each leave
                        // 6 rows unless onRefresh cleared the list between them.
                        favourites.addAll(response.getResult());

                        if (favouritesAdapter == null) {
                            favouritesAdapter = new FavouriteAdapter(activity, favourites);
                            favouritesListView.setAdapter(favouritesAdapter);
                        } else {
                            favouritesAdapter.notifyDataSetChanged();
                        }

                        // Visibility follows the whole list, not just this response, so an empty
                        // page after earlier rows keeps the illustration hidden.
                        if (favourites.isEmpty()){
                            illustrationView.setVisibility(View.VISIBLE);
                        }else {
                            illustrationView.setVisibility(View.GONE);
                        }
                    } else if (response.getSuccess() == 204) {
                        illustrationView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null response leaves the list unchanged and shows an invalid-request
                    // snackbar.
                    snackbar = SnackbarHelper.make(findViewById(R.id.fav_parent), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_favourites;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkConnected(getContext())) {
            // The swipe spinner stops at once; the progress bar started by loadFavourites shows
            // the reload instead.
            refreshLayout.setRefreshing(false);
            page = 1;
            try {
                // The list is cleared first. If no adapter exists yet and the notify call throws,
                // the old rows are still gone and loadFavourites still runs.
                favourites.clear();
                favouritesAdapter.notifyDataSetChanged();
                favouritesAdapter = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadFavourites();
        } else {
            snackbar = SnackbarHelper
                    .make(findViewById(R.id.fav_parent), getString(R.string.no_internet_connection))
                    .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                    .setActionText(getString(R.string.retry))
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reruns the whole refresh, including the connectivity check.
                            onRefresh();
                        }
                    }).show();
        }
    }

    // Loads the next page of favourites
    EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            FavouritesFragment.this.page = FavouritesFragment.this.page + 1;
            loadFavourites();
        }
    };

    @Override
    public void setupViews() {
        try {
            //FireBase Analytics-------------------------------
            firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getResources().getString(R.string.analytics_product_favourite_title), getClass().getName());

            //Google Analytics----------------------------------
            ApplicationController app = (ApplicationController) getActivity().getApplication();
            tracker = app.getTracker(ApplicationController.TrackerType.APP_TRACKER);
            tracker.setScreenName(getResources().getString(R.string.analytics_product_favourite_title));
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressBar(false);
        // The refresh layout and the illustration must be bound before loadFavourites, because its
        // response listener uses both.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.favourite_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        illustrationView = (LinearLayout) findViewById(R.id.illustration_view);

        favouritesListView = (ListView) findViewById(R.id.favourites_list_view);

        favouritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(activity, ProductDetailActivity.class);
                // The product id goes to ProductDetailActivity, together with TAG naming this
                // screen as the sender.
                intent.putExtra("extra_string_name_key", favourites.get(position).getProductId());
                intent.putExtra("extra_string2_data", TAG);
                startActivity(intent);
            }
        });

        // Hidden until the first response shows whether there are rows.
        illustrationView.setVisibility(View.GONE);
        loadFavourites();
    }
}
