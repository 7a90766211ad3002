/*
 * Runs a full-screen barcode scanner. The ScannerFragment declared in the layout delivers decoded
 * results back through ScannerCallbacks.onScanResult. The torch is driven by toggleTorch on that
 * fragment, which only flips its state. torchState mirrors that state so the button icon stays in
 * step and the torch can be switched off before the screen is left by close or back. Scanner
 * closing, torch on and successful scan are each logged to Firebase, CleverTap and the Facebook
 * app events logger. Any logger whose setup failed stays null and is skipped.
 */
package com.app.chkfake.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;

import com.app.chkfake.listeners.ScannerCallbacks;
import com.app.chkfake.fragments.ScannerFragment;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

public class DirectScanActivity extends BaseActivity implements ScannerCallbacks {
    @Override
    public int getLayoutId() {
        return R.layout.activity_direct_scan;
    }

    ScannerFragment scannerFragment;
    ImageView closeButton, torchButton;

    // 0 = torch off, 1 = torch on
    int torchState = 0;
    AppEventsLogger logger;
    com.clevertap.android.sdk.CleverTapAPI clevertap;
    FirebaseAnalytics analytics;

    @Override
    public void setupViews() {

        // All three loggers are set up in one try block. If one throws, the ones after it are
        // never created, and the null checks at each logging call cover that.
        try {
            logger = AppEventsLogger.newLogger(this);
            clevertap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);

            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, getResources().getString(R.string.analytics_scanner_screen), getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scanner fragment is looked up by id, so it must be declared in this activity's
        // layout and not added in code.
        scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentById(R.id.scanner_fragment);
        closeButton = (ImageView) findViewById(R.id.close_scanner_iv);
        torchButton = (ImageView) findViewById(R.id.show_torch_iv);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_scanner_closed));
                if (analytics != null) analytics.logEvent(getResources().getString(R.string.analytics_event_scanner_closed), bundle);
                if (clevertap != null) clevertap.event.push(getResources().getString(R.string.analytics_event_scanner_closed));
                if (logger != null) logger.logEvent(getResources().getString(R.string.analytics_event_scanner_closed));
                // toggleTorch flips the torch, so it is called only when torchState says the torch
                // is on; calling it while off would light it instead.
                if (torchState == 1) {
                    torchState = 0;
                    torchButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
                    scannerFragment.toggleTorch();
                }
                finish();
            }
        });

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching the torch on is logged; switching it off records no event.
                if (torchState == 0) {
                    torchState = 1;
                    torchButton.setImageResource(R.drawable.ic_video_flashon_bpri);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_scanner_torch_open));
                    if (analytics != null) analytics.logEvent(getResources().getString(R.string.analytics_event_scanner_torch_open), bundle);
                    if (clevertap != null) clevertap.event.push(getResources().getString(R.string.analytics_event_scanner_torch_open));
                    if (logger != null) logger.logEvent(getResources().getString(R.string.analytics_event_scanner_torch_open));
                } else {
                    torchState = 0;
                    torchButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
                }
                // Both branches flip torchState, so the fragment is toggled once after either one
                // to keep the real torch matching the flag.
                scannerFragment.toggleTorch();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as the close button, so a back press never leaves the torch burning after
        // the scanner is gone.
        if (torchState == 1) {
            torchState = 0;
            torchButton.setImageResource(R.drawable.ic_video_flashoff_bpri);
            scannerFragment.toggleTorch();
        }
        super.onBackPressed();
    }

    /**
     * On a scan, the success event is logged, the phone vibrates for 500 ms and a sound plays. The
     * string form of result.getText() is then passed to LoadingActivity under the key "raw result", with
     * a space. This screen finishes, so back does not return to the scanner.
     */
    @Override
    public void onScanResult(Result result) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.analytics_event_scan_successful));
        if (analytics != null) analytics.logEvent(getResources().getString(R.string.analytics_event_scan_successful), bundle);
        if (clevertap != null) clevertap.event.push(getResources().getString(R.string.analytics_event_scan_successful));
        if (logger != null) logger.logEvent(getResources().getString(R.string.analytics_event_scan_successful));
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        // The player is bound to the application context, not this activity, which finishes a few
        // lines later; it frees itself in the completion listener.
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.genuine_sound);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("raw result", result.getText().toString());
        startActivity(intent);
        finish();
    }
}
