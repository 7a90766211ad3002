/*
 * Collects the store name, street address, locality and city/state for a purchase the user is
 * about to make, or sends the user to a map screen to pick the spot. setupViews wires click
 * listeners and text watchers, then restores from the check-in held by ApplicationController,
 * which is the state this screen shares with the rest of the flow. Each keystroke in any of the
 * four fields re-runs isFormValid and updates the save button. Saving writes a new CheckInData
 * back to ApplicationController and finishes the hosting activity with RESULT_OK.
 */
package com.app.chkfake.incidentreporting.ui.wheredidyoubuy;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.incidentreporting.osmap.OsMapItemizedoverlay;
import com.app.chkfake.binding.AboutToBuyBaseBinding;
import com.app.chkfake.fragments.BaseFragment;
import com.app.chkfake.incidentreporting.common.Validatable;
import com.app.chkfake.location.LocationHelper;
import com.app.chkfake.model.CheckInData;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.traceology.delarue.R;

public class AboutToBuyFragment extends BaseFragment implements
        LocationHelper.LocationCallback, Validatable {

    /**
     * Filled only by openLocationPicker from the last known location, then sent to the map screen
     * as extras.
     */
    private double latitude;
    private double longitude;

    AboutToBuyBaseBinding binding;
    private LocationHelper locationHelper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_to_buy;
    }

    @Override
    public void setupViews() {
        binding = (AboutToBuyBaseBinding) getDataBinding();
        // Created with this fragment as callback; openLocationPicker replaces it with a fresh
        // helper whenever no last location is known.
        locationHelper = new LocationHelper(getActivity(), this, true);
        setupListeners();

        // Restore saved state
        restoreSavedState();
    }

    private void restoreSavedState() {
        CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
        // Restores only a check-in with status 2; a checked-in one reopens the map picker, and any
        // other refills the four fields and opens the panel.
        if (checkInData != null && checkInData.getCheckInStatus() == 2) {
            if (checkInData.isCheckedIn()) {
                // Show map picker
                openLocationPicker();
            } else {
                populateFields(checkInData);
                setPanelExpanded(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1003 is forwarded to the helper; every code still reaches super.
        if (requestCode == 1003) {
            locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates while the screen is not visible; the null check covers a pause
        // before any helper exists.
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }

    /**
     * Ignores new fixes, so the map picker opens only from a call to openLocationPicker made once
     * LocationHelper already holds a last location.
     */
    @Override
    public void onLocationChanged(Location currentLocation) {}

    TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // A change in any of the four watched fields re-checks all four, so the button
                // reflects the whole form, not just the edited field.
                updateSaveButton(isFormValid());
            }
        };
    }

    /**
     * True only when all four fields exist and hold at least one character; a field holding just a
     * space counts as filled, since only the length is checked.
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
                binding.editLocality.getText().toString().length() != 0
                ;
    }

    /**
     * Enabled means the secondary colour at full opacity; disabled means the indeterminate colour
     * at 70% alpha, and the button ignores taps.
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
     * Expanding also makes dragView visible, which isValid reads to decide whether the panel is
     * open.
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

    private void openLocationPicker() {
        // With a known last location, its coordinates go to the map screen as user_lat and
        // user_long; because the activity starts it, the result for request code 123 is delivered
        // to the hosting activity rather than this fragment. Without one, a new helper is created
        // to obtain a fix and the picker is not opened.
        if (LocationHelper.getLastLocation() != null) {
            latitude = LocationHelper.getLastLocation().getLatitude();
            longitude = LocationHelper.getLastLocation().getLongitude();

            Intent intent = new Intent(getContext(), OsMapItemizedoverlay.class);
            intent.putExtra("user_lat", latitude);
            intent.putExtra("user_long", longitude);
            getActivity().startActivityForResult(intent, 123);
        } else {
            locationHelper = new LocationHelper(getActivity(), this, true);
        }
    }

    private View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.fil_store_iv:
                        setPanelExpanded(true);
                        break;

                    case R.id.googlemap_iv:
                        openLocationPicker();
                        break;

                    case R.id.save_and_next_tv:
                        saveAndNext();
                        break;
                }
            }
        };
    }

    private void saveAndNext() {
        // Store name is kept in time, street address in note, locality in userName and city/state
        // in imageUrl; populateFields reads the same slots, so both must change together.
        CheckInData checkInData = new CheckInData();
        checkInData.setCheckInStatus(3);
        checkInData.setQrCode("About To Buy");

        if (binding.editStoreName.getText() != null) {
            checkInData.setTime(binding.editStoreName.getText().toString());
        }
        if (binding.editStreetAddress.getText() != null) {
            checkInData.setNote(binding.editStreetAddress.getText().toString());
        }
        if (binding.editLocality.getText() != null) {
            checkInData.setUserName(binding.editLocality.getText().toString());
        }
        if (binding.editCityState.getText() != null) {
            checkInData.setImageUrl(binding.editCityState.getText().toString());
        }

        // Marks a typed entry rather than a map pick; restoreSavedState uses this flag to choose
        // between refilling the fields and reopening the picker.
        checkInData.setCheckedIn(false);
        ApplicationController.getInstance().setSelectedCheckIn(checkInData);
        // Hands control back to whoever started the hosting activity; this fragment does not
        // submit the report itself.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void populateFields(CheckInData checkInData) {
        binding.editStoreName.setText(checkInData.getTime());
        binding.editStreetAddress.setText(checkInData.getNote());
        binding.editLocality.setText(checkInData.getUserName());
        binding.editCityState.setText(checkInData.getImageUrl());
    }

    /**
     * Each view gets its own listener instance, but all of them route through the same id switch.
     */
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
