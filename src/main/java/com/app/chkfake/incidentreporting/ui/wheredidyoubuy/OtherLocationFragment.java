/*
 * Records how the user otherwise got the product, either as a gift ("GIF") or from a place they
 * don't remember ("DRP"), plus a free-text reason. Tapping an option swaps the two icons, enables
 * the save button and stores its code in receivedType. Saving puts a CheckInData with status 2
 * into ApplicationController and asks the hosting WhereDidYouBuyActivity to submit the report. On
 * setup, a saved check-in with status 2 refills the text and the highlighted option.
 */
package com.app.chkfake.incidentreporting.ui.wheredidyoubuy;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.binding.ReasonBaseBinding;
import com.app.chkfake.fragments.BaseFragment;
import com.app.chkfake.model.CheckInData;
import com.traceology.delarue.R;

public class OtherLocationFragment extends BaseFragment {

    /**
     * Holds "GIF" or "DRP"; saving without tapping an option sends "GIF".
     */
    String receivedType = "GIF"; // Default to "received as gift"

    ReasonBaseBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_location;
    }

    @Override
    public void setupViews() {
        binding = (ReasonBaseBinding ) getDataBinding();
        setupListeners();

        // Restore saved state
        restoreSavedSelection();
    }

    private void restoreSavedSelection() {
        // Only a status-2 check-in is restored, the status saveAndNext writes, so returning to
        // this screen shows the last saved choice.
        CheckInData checkInData = ApplicationController.getInstance().getSelectedCheckIn();
        if (checkInData != null && checkInData.getCheckInStatus() == 2) {
            populateSelection(checkInData);
        }
    }

    /**
     * All three callbacks are empty, so typing in the reason field changes no button state; the
     * text is read only when save is tapped.
     */
    TextWatcher createTextWatcher() {
        return  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private View.OnClickListener createOptionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.dont_remember_iv:
                        binding.dontRememberIv.setImageResource(R.drawable.ic_ir_drp_active_bpri);
                        binding.receivedAsGiftIv.setImageResource(R.drawable.ic_ir_receivedgift_inactive_grey);
                        // Either option enables save; nothing in this class disables it again.
                        binding.saveAndNextTv.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
                        binding.saveAndNextTv.setEnabled(true);
                        binding.saveAndNextTv.setAlpha(1f);
                        receivedType = "DRP";
                        break;

                    case R.id.received_as_gift_iv:
                        binding.dontRememberIv.setImageResource(R.drawable.ic_ir_drp_inactive_grey);
                        binding.receivedAsGiftIv.setImageResource(R.drawable.ic_ir_receivedgift_active_bpri);
                        binding.saveAndNextTv.setBackgroundColor(getResources().getColor(R.color.app_color_secondary));
                        binding.saveAndNextTv.setEnabled(true);
                        binding.saveAndNextTv.setAlpha(1f);
                        receivedType = "GIF";
                        break;

                    case R.id.save_and_next_tv:
                        saveAndNext();
                        break;
                }
            }
        };
    }

    private void saveAndNext() {
        CheckInData checkInData = new CheckInData();
        // Status 2 and title "OTH" tag this entry, and restoreSavedSelection acts only on status
        // 2.
        checkInData.setCheckInStatus(2);
        checkInData.setTitle("OTH");
        if (binding.otherReasonsEt.getText() != null) {
            checkInData.setMessage(binding.otherReasonsEt.getText().toString());
        }
        checkInData.setVenue(receivedType);

        // The cast on the next step requires WhereDidYouBuyActivity as host; any other host throws
        // ClassCastException.
        ApplicationController.getInstance().setSelectedCheckIn(checkInData);
        ((WhereDidYouBuyActivity) getActivity()).submitPurchaseReport();
    }

    private void populateSelection(CheckInData checkInData) {
        binding.otherReasonsEt.setText(checkInData.getMessage());
        // Matching ignores case; for "GIF", receivedType keeps its default, and any other value
        // leaves both icons and receivedType unchanged.
        if (checkInData.getVenue().equalsIgnoreCase("DRP")) {
            receivedType = "DRP";
            binding.dontRememberIv.setImageResource(R.drawable.ic_ir_drp_active_bpri);
            binding.receivedAsGiftIv.setImageResource(R.drawable.ic_ir_receivedgift_inactive_grey);
        } else if (checkInData.getVenue().equalsIgnoreCase("GIF")) {
            binding.dontRememberIv.setImageResource(R.drawable.ic_ir_drp_inactive_grey);
            binding.receivedAsGiftIv.setImageResource(R.drawable.ic_ir_receivedgift_active_bpri);
        }
    }

    private void setupListeners() {
        binding.dontRememberIv.setOnClickListener(createOptionClickListener());
        binding.receivedAsGiftIv.setOnClickListener(createOptionClickListener());
        binding.otherReasonsEt.addTextChangedListener(createTextWatcher());
        binding.saveAndNextTv.setOnClickListener(createOptionClickListener());
    }
}
