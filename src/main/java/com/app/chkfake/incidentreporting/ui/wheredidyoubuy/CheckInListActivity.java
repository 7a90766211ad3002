/*
 * Shows the user's earlier check-ins in a list and, when one is tapped, posts it as the purchase
 * place of the current report, then closes with RESULT_OK. setupViews wires the header and row
 * clicks, then starts a GET for the check-ins. The list listener fills the shared checkIns list,
 * marks the saved check-in, and creates or refreshes CheckInAdapter. A tap highlights the row at
 * once, then submitCheckInSelection posts that check-in's id. Its listener stores the id in the
 * application-wide selected CheckInData before finishing, while a non-200 list reply shows a
 * dialog whose OK button closes the screen.
 */
package com.app.chkfake.incidentreporting.ui.wheredidyoubuy;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.beans.checkinlistbean.CheckInListResponse;
import com.app.chkfake.beans.productpurchasebean.ProductPurchaseInfoResponse;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.network.ApiService;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.SnackbarHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.traceology.delarue.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class CheckInListActivity extends BaseActivity {
    private static final String TAG = CheckInListActivity.class.getSimpleName();
    /**
     * Holds the rows in reply order; the adapter is given this same list, so clearing and
     * refilling it here and then calling notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<CheckInListResponse.ResultEntity> checkIns = new ArrayList<CheckInListResponse.ResultEntity>();
    private ListView listView;
    private CheckInAdapter adapter;
    private ImageView headerImage;
    private TextView headerTitle;
    /**
     * Row index drawn as selected; while it is null, as before any saved check-in matches or any
     * row is tapped, no row is highlighted.
     */
    private Integer selectedPosition;

    /**
     * Set in setupViews before the list request, because the list listener logs through it.
     */
    FirebaseCrashlytics crashLogger;




    @Override
    public int getLayoutId() {
        return R.layout.activity_check_in_listview;
    }


    // Marks the row of the check-in that was stored earlier as selected.
    private void selectCheckInPosition() {
        // The stored points value holds a check-in id, as saveSelectedCheckIn writes it, so it is
        // matched against each row's id rather than used as an index; with no saved selection,
        // selectedPosition keeps its current value.
        CheckInData config = ApplicationController.getInstance().getSelectedCheckIn();
        if (config == null || config.getPoints() == null)
            return;


        // Takes the first matching row; for example, rows with ids 7, 9 and 12 and a saved 9 give
        // selectedPosition 1.
        for (int i = 0; i < checkIns.size(); i++) {
            if (checkIns.get(i).getCheckInId() == config.getPoints()) {
                selectedPosition = i;
                break;
            }
        }
    }

    /**
     * Handles the check-in list reply: the reply's success field is compared with 200 to choose
     * between filling the list and showing the no-check-in dialog.
     */
    private Response.Listener<CheckInListResponse> createCheckInListListener() {

        return new Response.Listener<CheckInListResponse>() {

            @Override
            public void onResponse(CheckInListResponse response) {
                showProgress(false);
                crashLogger.log("success in check in list api");
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        // Clearing before addAll makes a repeated load replace the rows rather
                        // than append them; the selection is worked out before the adapter draws,
                        // so the saved row is highlighted on the first pass.
                        checkIns.clear();
                        checkIns.addAll(response.getResult());
                        selectCheckInPosition();
                        // The adapter is created only on the first successful reply; later replies
                        // reuse it.
                        if (adapter == null) {
                            adapter = new CheckInAdapter(CheckInListActivity.this, checkIns);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showNoCheckInDialog();
                    }
                } else {
                    // A null reply only shows a snackbar, and the screen stays open.
                    snackbar = SnackbarHelper.make(findViewById(R.id.check_in_listview), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Builds the reply handler for a posted selection; the int it receives is the check-in id
     * passed by submitCheckInSelection, and it is saved only when success is 200, while other
     * values just hide progress and leave the list open for another tap.
     */
    private Response.Listener<ProductPurchaseInfoResponse> createPurchaseInfoListener(final int position) {

        return new Response.Listener<ProductPurchaseInfoResponse>() {

            @Override
            public void onResponse(ProductPurchaseInfoResponse response) {
                showProgress(false);
                if (response != null) {
                    if (response.getSuccess() == HttpURLConnection.HTTP_OK) {
                        saveSelectedCheckIn(position);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.check_in_listview), getString(R.string.invalid_request)).show();
                }
            }
        };
    }

    /**
     * Replaces the application-wide selection with a fresh CheckInData whose points field carries
     * the value given, here a check-in id, which selectCheckInPosition reads back.
     */
    private void saveSelectedCheckIn(int pos) {
        CheckInData checkInData = new CheckInData();
        checkInData.setPoints(pos);
        ApplicationController.getInstance().setSelectedCheckIn(checkInData);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.check_in_listview);
        headerTitle = (TextView) findViewById(R.id.header_center_image);
        headerImage = (ImageView) findViewById(R.id.image);
    }

    private void showNoCheckInDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.information_dialog);
        // Not cancelable, so the dialog can only be closed through the OK button, which dismisses
        // it and finishes the screen.
        dialog.setCancelable(false);

        TextView description = (TextView) dialog.findViewById(R.id.text_desc);
        TextView yesTv = (TextView) dialog.findViewById(R.id.ok);

        description.setText(getString(R.string.no_checkin));

        yesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Requests the user's check-ins with a GET whose user_id and token come from stored
     * preferences; offline, the snackbar's retry action calls this method again, and a throw while
     * sending hides the progress indicator.
     */
    private void loadCheckInList() {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                crashLogger.log("Get check in list api called");
                ApiService service;
                service = new ApiService<>();
                service.sendRequest(CheckInListResponse.class, Request.Method.GET, null, null
                        , createCheckInListListener(), createApiCallback(),
                        TAG, "/wsapi/check-in?user_id=" + AppUtils.getPreferenceString(CheckInListActivity.this, "user_id") +
                                "&token=" + AppUtils.getPreferenceString(CheckInListActivity.this, "token"));
            } catch (Exception e) {
                e.printStackTrace();
                showProgress(false);
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.check_in_listview), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCheckInList();
                }
            }).show();
        }
    }

    @Override
    public void setupViews() {
        // The logger must exist before loadCheckInList runs at the end of this method, because its
        // listener uses it.
        crashLogger = FirebaseCrashlytics.getInstance();
        initViews();
        headerImage.setVisibility(View.GONE);
        headerTitle.setVisibility(View.VISIBLE);
        setLeftIconResource(R.drawable.ic_back_white);

        headerTitle.setText(getString(R.string.select_from_checkins));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the position and notifying the adapter highlights the tapped row before
                // the network call; the adapter is non-null here because rows only exist after it
                // was set.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                // The row's check-in id, not its position, is what gets posted.
                final int checkinId = checkIns.get(position).getCheckInId();
                submitCheckInSelection(checkinId);
            }
        });
        loadCheckInList();
    }

    @Override
    public void handleNavigationClick() {
        finish();
        // Called after finish so the exit uses the slide animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Draws each check-in row from the list it is given and marks the row at the enclosing
     * activity's selectedPosition.
     */
    private class CheckInAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        Context context;
        private ArrayList<CheckInListResponse.ResultEntity> checkIns;

        public CheckInAdapter(Context context, ArrayList<CheckInListResponse.ResultEntity> checkIns) {
            this.context = context;
            this.checkIns = checkIns;
            this.inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public CheckInListResponse.ResultEntity getItem(int position) {
            return checkIns.get(position);
        }

        @Override
        public int getCount() {
            return checkIns.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions; the activity's click handler receives them but does not
            // use them.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckInRowHolder rowHolder;
            // Rows are reused: a view is inflated and its child views cached in a holder only when
            // no recycled view is offered; otherwise the holder is read back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_check_in_row, null);
                rowHolder = new CheckInRowHolder();
                convertView.setTag(rowHolder);
                rowHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.check_in_row);
                rowHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_img);
                rowHolder.storeNameText = (SearchTextView) convertView.findViewById(R.id.chk_in_store_name);
                rowHolder.addressText = (SearchTextView) convertView.findViewById(R.id.chk_in_address);
                rowHolder.dateText = (SearchTextView) convertView.findViewById(R.id.chk_in_date);
            } else {
                rowHolder = (CheckInRowHolder) convertView.getTag();
            }


            // Both branches set the background and the tick's visibility, since a recycled view
            // may still show another row's selected state.
            if (selectedPosition != null && position == selectedPosition) {
                rowHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.app_color_line_opacity12));
                rowHolder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                rowHolder.rowLayout.setBackgroundColor(getResources().getColor(R.color.app_color_white));
                rowHolder.selectedImage.setVisibility(View.GONE);
            }
            final CheckInListResponse.ResultEntity item = getItem(position);
            // create_time must be a decimal number string, since it is parsed to a long before
            // being formatted as day, short month, year, hours and minutes; a non-numeric value
            // throws from getView.
            String checkInDate =  AppUtils.formatTimestamp (Long.parseLong ( item.getCreate_time () ),"dd MMM yyyy, HH:mm");
                    rowHolder.dateText.setText(checkInDate);
            rowHolder.storeNameText.setText(item.getStoreName());
            rowHolder.addressText.setText(item.getFullAddress());
            return convertView;

        }

        public class CheckInRowHolder {
            RelativeLayout rowLayout;
            ImageView selectedImage;
            SearchTextView storeNameText, addressText, dateText;
        }
    }

    /**
     * Posts the tapped check-in as the report's purchase place: the JSON takes verification_id
     * from the application controller, sets every buying field to null and sends the id as
     * place_id, with ir_id naming the report in the URL; offline, the retry action reposts the
     * same id.
     */
    public void submitCheckInSelection(int checkInId) {
        if (AppUtils.isNetworkConnected(this)) {
            try {
                showProgress(true);
                ApplicationController.getInstance().getSelectedCheckIn();
                JSONObject parms = new JSONObject();
                parms.put("verification_id", ApplicationController.getInstance().submitId);
                parms.put("buying_mode", null);
                parms.put("retailer_name", null);
                parms.put("store_name", null);
                parms.put("reported_in_store", null);
                parms.put("other_modes", null);
                parms.put("other_modes_reason", null);
                parms.put("place", null);

                parms.put("place_id", checkInId);
                ApiService service;
                service = new ApiService<>();
                String url = "/wsapi/reports/purchase/info?user_id=" + AppUtils.getPreferenceString(this, "user_id") +
                        "&token=" + AppUtils.getPreferenceString(this, "token") + "&ir_id=" + ApplicationController.getInstance().reportId;
                service.sendRequest(ProductPurchaseInfoResponse.class, Request.Method.POST, null, parms
                        , createPurchaseInfoListener(checkInId), createApiCallback(),
                        TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
                showProgress(false);
            }
        } else {
            snackbar = SnackbarHelper.make(findViewById(R.id.check_in_listview), getString(R.string.no_internet_connection)).setActionTextColor(getResources().getColor(R.color.app_color_primary)).setActionText(getString(R.string.retry)).setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCheckInSelection(checkInId);
                }
            }).show();
        }
    }
}
