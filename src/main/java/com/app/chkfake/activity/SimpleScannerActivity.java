/*
 * Hosts a ScannerFragment and hands the scanned text back to the launching activity. The fragment
 * reports results through onScanResult, which returns the text under "extra_string_name_key" with
 * RESULT_OK and finishes. The close button finishes with no result, and the torch button flips the
 * fragment's torch while this activity tracks the on/off state for its icon. The success, close
 * and torch-on events are each logged to the Firebase, CleverTap and Facebook trackers created in
 * setupViews.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;

import com.app.chkfake.fragments.ScannerFragment;
import com.app.chkfake.listeners.ScannerCallbacks;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

public class SimpleScannerActivity extends BaseActivity implements ScannerCallbacks {

    /**
     * Scanner fragment instance.
     */
    ScannerFragment scannerFragment;

    /**
     * Close scanner view.
     */
    ImageView closeButton;

    /**
     * Torch control for scanner.
     */
    ImageView torchButton;

    /**
     * Refers to tracking torch status for the scanner fragment.
     * Will keep on switching between 0 and 1.
     * 0 - Torch status off.
     * 1 - Torch status on.
     */
    int torchOn = 0;

    /**
     * Firebase analytics tracker
     */
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Clevertap analytics tracker
     */
    CleverTapAPI clevertapApi;

    /**
     * Facebook analytics tracker
     */
    AppEventsLogger facebookLogger;


    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_scanner;
    }

    @Override
    public void setupViews() {
        // An exception while creating the trackers is printed, and setup carries on to the views.
        try {
            // Initialize the Facebook Analytics
            facebookLogger = AppEventsLogger.newLogger(this);
            clevertapApi = CleverTapAPI.getDefaultInstance(this);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.analytics_scanner_screen_question_flow), getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up by id; the torch handler and the scan callback both work through this
        // instance.
        scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        closeButton = (ImageView) findViewById(R.id.close_scanner_iv);
        torchButton = (ImageView) findViewById(R.id.show_torch_iv);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing logs one event to all three trackers, then finishes without setResult,
                // so the caller gets RESULT_CANCELED and no data.
                Bundle params = new Bundle();
                params.putString("item_name", getString(R.string.analytics_event_scanner_within_flow_closed));
                firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_scanner_within_flow_closed), params);
                clevertapApi.event.push(getResources().getString(R.string.analytics_event_scanner_within_flow_closed));
                facebookLogger.logEvent(getResources().getString(R.string.analytics_event_scanner_within_flow_closed));

                finish();
            }
        });

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is flipped and the icon swapped before the fragment is told to toggle,
                // and only switching on logs an event. Example: from 0 the tap sets 1, shows the
                // flash-on icon, logs the event and toggles; the next tap sets 0, shows the
                // flash-off icon and toggles again.
                if (torchOn == 0) {

                    torchOn = 1;
                    torchButton.setImageResource(R.drawable.ic_video_flashon_bpri);

                    Bundle params = new Bundle();
                    params.putString("item_name", getString(R.string.analytics_event_scanner_torch_within_flow_open));
                    firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_scanner_torch_within_flow_open), params);
                    clevertapApi.event.push(getResources().getString(R.string.analytics_event_scanner_torch_within_flow_open));
                    facebookLogger.logEvent(getResources().getString(R.string.analytics_event_scanner_torch_within_flow_open));

                } else {
                    torchOn = 0;
                    torchButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
                }
                // The fragment is asked to toggle rather than to set a state, so torchOn matches
                // the torch only while every change goes through this handler.
                scannerFragment.toggleTorch();
            }
        });
    }

    /**
     * Asynchronous callback for scan results.
     *
     * @param rawResult the scan result.
     */
    @Override
    public void onScanResult(Result rawResult) {

        // The success event is logged before the result is built, under the same name on all three
        // trackers.
        Bundle params = new Bundle();
        params.putString("item_name", getString(R.string.analytics_event_scan_within_flow_successful));
        firebaseAnalytics.logEvent(getResources().getString(R.string.analytics_event_scan_within_flow_successful), params);
        clevertapApi.event.push(getResources().getString(R.string.analytics_event_scan_within_flow_successful));
        facebookLogger.logEvent(getResources().getString(R.string.analytics_event_scan_within_flow_successful));

        // Return the scanned text to the caller.
        Intent data = new Intent();
        // The decoded text of the scan is the only data returned; the caller reads it under this
        // key.
        data.putExtra("extra_string_name_key", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
