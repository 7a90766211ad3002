/*
 * Collects a store's name, street address, locality and city/state for the purchase report, or
 * sends the user to a map screen to pick the store. The map route runs through requestLocation,
 * which checks fine location permission, then GPS via the system settings, then a current fix,
 * re-entering itself from onRequestPermissionsResult (code 12345) and onActivityResult (code
 * 54321) until it can open the map. The four text fields share one validity check that drives the
 * save button. Saving puts a CheckInData with status 0 into ApplicationController and asks the
 * hosting WhereDidYouBuyActivity to submit the report.
 */
package com.app.chkfake.incidentreporting.ui.wheredidyoubuy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.incidentreporting.osmap.OsMapItemizedoverlay;
import com.app.chkfake.binding.CustomStoreFormBaseBinding;
import com.app.chkfake.fragments.BaseFragment;
import com.app.chkfake.incidentreporting.common.Validatable;
import com.app.chkfake.location.LocationHelper;
import com.app.chkfake.model.CheckInData;
import com.app.chkfake.model.ShopInfo;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.LocationTracker;
import com.app.chkfake.utils.SnackbarHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.traceology.delarue.R;

public class StoreFragment extends BaseFragment implements
        LocationHelper.LocationCallback, Validatable {

    CustomStoreFormBaseBinding binding;
    private LocationHelper locationHelper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    public void setupViews() {
        binding = (CustomStoreFormBaseBinding) getDataBinding();
        // Obtained here so isGpsEnabled and requestLocation can use it; isGpsEnabled also fetches
        // it lazily if it is still null.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        setupListeners();

        // Restore saved state
        restoreSavedStore();
    }

    private void restoreSavedStore() {
        CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
        // Restores only status 0; a shop whose website URL is "MAP" restarts the map flow, and any
        // other value refills the fields and opens the panel.
        if (checkInData != null && checkInData.getCheckInStatus() == 0) {
            if (checkInData.getShop().getWebsiteUrl().equalsIgnoreCase("MAP")) {
                requestLocation();
            } else {
                populateFields(checkInData);
                setPanelExpanded(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 12345 is the code requestLocation uses for its own permission request; a grant retries
        // requestLocation, while a denial or an empty result array (a cancelled request) shows a
        // toast. 1003 goes to the helper.
        switch (requestCode) {
            case 12345:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1003:
                locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates and dismisses the progress shown while waiting for a fix, both only once a
        // helper has been created.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
            showProgressDialog(false);
        }
    }

    /**
     * Checks run in order: permission, then GPS, then a location. For example, with permission
     * granted but GPS off while online, the settings dialog appears; returning from settings with
     * GPS on re-enters here and moves on to the location step.
     */
    private void requestLocation() {
        boolean isGPSEnable = isGpsEnabled();

        // Without permission, the outcome arrives in onRequestPermissionsResult with code 12345,
        // which calls back into this method.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
        } else {
            if (!isGPSEnable) {
                // The settings dialog appears only when a network connection exists; offline, a
                // snackbar offers a retry instead. The dialog can't be dismissed with back or an
                // outside tap, so the user must choose OK or cancel.
                if (AppUtils.isNetworkConnected(getActivity())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(getResources().getString(R.string.allow_location_access));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult under 54321.
                            startActivityForResult(myIntent, 54321);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), getString(R.string.gps_permission_required), Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                } else {
                    snackbar = SnackbarHelper.make(findViewById(R.id.product_detail_parent),
                            getString(R.string.no_internet_connection))
                            .setActionTextColor(getResources().getColor(R.color.app_color_primary))
                            .setActionText(getString(R.string.retry))
                            .show();
                }
            } else {
                // Opens the map at once when LocationTracker already has a location, or when there
                // is no LocationManager; otherwise a helper is created and a progress dialog stays
                // up until onLocationChanged or onPause.
                if (LocationTracker.getInstance(getActivity()).getLocation() != null || locationManager == null) {
                    // Open the location selector activity
                    Intent intent = new Intent(getContext(), OsMapItemizedoverlay.class);
                    // Started through the activity, so the result for 123 is delivered to the
                    // hosting activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 123);
                } else {
                    locationHelper = new LocationHelper(getActivity(), this, true);
                    showProgressDialog(true);
                }
            }
        }
    }

    /**
     * Called when the helper obtains a fix: opens the same map screen as requestLocation and
     * dismisses the waiting progress dialog. The fix itself is not passed on.
     */
    @Override
    public void onLocationChanged(Location currentLocation) {
        // Open the location selector activity
        Intent intent = new Intent(getContext(), OsMapItemizedoverlay.class);
        getActivity().startActivityForResult(intent, 123);
        showProgressDialog(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the GPS settings round trip is handled; if GPS is still off a toast appears,
        // otherwise the location flow resumes.
        if (requestCode == 54321) {
            if (!isGpsEnabled()) {
                Toast.makeText(getActivity(), getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
            } else {
                requestLocation();
            }
        }
    }

    TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton(isFormValid());
            }
        };
    }

    /**
     * True only when all four fields hold at least one character; spaces count, since only the
     * length is checked. Any edited field re-runs the whole check.
     */
    boolean isFormValid() {
        return binding.editStreetAddress != null &&
                binding.editStreetAddress.getText() != null &&
                binding.editStreetAddress.getText().toString().length() != 0 &&
                binding.editStoreName != null &&
                binding.editStoreName.getText() != null &&
                binding.editStoreName.getText().toString().length() != 0 &&
                binding.editCityState != null &&
                binding.editCityState.getText() != null &&
                binding.editCityState.getText().toString().length() != 0 &&
                binding.editLocality != null &&
                binding.editLocality.getText() != null &&
                binding.editLocality.getText().toString().length() != 0;
    }

    /**
     * Enabled: secondary colour, fully opaque. Disabled: indeterminate colour at 70% alpha, with
     * taps ignored.
     */
    void updateSaveButton(boolean btnEnable) {
        if (btnEnable) {
            binding.saveAndNextTv.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
            binding.saveAndNextTv.setEnabled(true);
            binding.saveAndNextTv.setAlpha(1f);
        } else {
            binding.saveAndNextTv.setBackgroundColor(getResources().getColor(R.color.app_color_indeterminate));
            binding.saveAndNextTv.setEnabled(false);
            binding.saveAndNextTv.setAlpha(0.7f);
        }
    }

    /**
     * dragView visibility mirrors the panel state and is what isValid checks.
     */
    private void setPanelExpanded(boolean expand) {
        if (expand) {
            binding.dragView.setVisibility(View.VISIBLE);
            binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            binding.dragView.setVisibility(View.GONE);
            binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        // Defaults to false, so a provider query that throws counts as GPS off.
        boolean flag = false;
        try {
            flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            // Ignore
        }
        return flag;
    }

    /**
     * Shared by setupViews, isGpsEnabled and requestLocation; a null value makes requestLocation
     * skip waiting for a fix and open the map directly.
     */
    LocationManager locationManager;

    private View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.fil_store_iv:
                        setPanelExpanded(true);
                        break;

                    case R.id.googlemap_iv:
                        requestLocation();
                        break;

                    case R.id.save_and_next_tv:
                        saveAndNext();
                        break;
                }
            }
        };
    }

    private void saveAndNext() {
        // Status 0 is what restoreSavedStore looks for.
        CheckInData checkInData = new CheckInData();
        checkInData.setCheckInStatus(0);

        ShopInfo shopInfo = new ShopInfo();
        // Most text goes to two places: store name into time and shop id, street address into note
        // and shop name, locality into userName and phone; city/state goes only to the shop
        // address, which populateFields reads back.
        if (binding.editStoreName.getText() != null) {
            checkInData.setTime(binding.editStoreName.getText().toString());
            shopInfo.setShopId(binding.editStoreName.getText().toString());
        }
        if (binding.editStreetAddress.getText() != null) {
            checkInData.setNote(binding.editStreetAddress.getText().toString());
            shopInfo.setShopName(binding.editStreetAddress.getText().toString());
        }
        if (binding.editLocality.getText() != null) {
            checkInData.setUserName(binding.editLocality.getText().toString());
            shopInfo.setPhone(binding.editLocality.getText().toString());
        }
        if (binding.editCityState.getText() != null) {
            shopInfo.setAddress(binding.editCityState.getText().toString());
        }

        // Joins the four fields with single spaces; for example "Corner Shop", "1 High St",
        // "Eastside" and "Springfield" give "Corner Shop 1 High St Eastside Springfield".
        shopInfo.setImageUrl(binding.editStoreName.getText().toString() + " " +
                binding.editStreetAddress.getText().toString() + " " +
                binding.editLocality.getText().toString() + " " +
                binding.editCityState.getText().toString());

        // "SELF" marks a hand-typed store; restoreSavedStore treats any value other than "MAP"
        // this way and refills the fields.
        shopInfo.setWebsiteUrl("SELF");

        checkInData.setShop(shopInfo);
        checkInData.setTitle("OFL");

        // The cast on the next step requires WhereDidYouBuyActivity as host; any other host throws
        // ClassCastException.
        ApplicationController.getInstance().setSelectedCheckIn(checkInData);
        ((WhereDidYouBuyActivity) getActivity()).submitPurchaseReport();
    }

    /**
     * Reverses the mapping in saveAndNext: time, note and userName on the check-in, plus the
     * shop's address.
     */
    private void populateFields(CheckInData checkInData) {
        binding.editStoreName.setText(checkInData.getTime());
        binding.editStreetAddress.setText(checkInData.getNote());
        binding.editLocality.setText(checkInData.getUserName());
        binding.editCityState.setText(checkInData.getShop().getAddress());
    }

    private void setupListeners() {
        binding.filStoreIv.setOnClickListener(createButtonClickListener());
        binding.googlemapIv.setOnClickListener(createButtonClickListener());
        binding.saveAndNextTv.setOnClickListener(createButtonClickListener());

        binding.editStoreName.addTextChangedListener(createTextWatcher());
        binding.editCityState.addTextChangedListener(createTextWatcher());
        binding.editStreetAddress.addTextChangedListener(createTextWatcher());
        binding.editLocality.addTextChangedListener(createTextWatcher());
    }

    // Collapses the panel when it is open and reports that as handled
    @Override
    public boolean isValid() {
        if (binding.dragView.getVisibility() == View.VISIBLE) {
            setPanelExpanded(false);
            return true;
        }
        return false;
    }
}
