/*
 * Shows a camera barcode scanner and forwards each decoded result to the host activity.
 * onCreateView builds a bordered ProductScannerView. onResume registers this fragment as its
 * result handler and starts the camera, and onPause stops it. handleResult turns the flash off,
 * then passes the ZXing Result to the ScannerCallbacks host.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.chkfake.listeners.ScannerCallbacks;

import com.google.zxing.Result;

public class ScannerFragment extends androidx.fragment.app.Fragment implements ProductScannerView.ResultHandler {

    /**
     * Set in onAttach. handleResult calls it without a null check, so a result should only arrive
     * while the fragment is attached.
     */
    private ScannerCallbacks callbacks;

    private ProductScannerView scannerView;

    private Activity activity;

    public void toggleTorch(){
        // Flips the scanner's flash on or off. Like the other members, this needs scannerView from
        // onCreateView.
        scannerView.toggleFlash();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler and autofocus are reapplied every time onResume runs, before scannerView.startCamera() is
        // called.
        scannerView.setResultHandler(this);
        scannerView.setAutoFocus(true);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped whenever the fragment leaves the foreground, and onResume starts
        // it again.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The flash is switched off before the result is passed on, so the light does not stay on
        // after a successful scan.
        if (scannerView.getFlash()) {
            scannerView.setFlash(false);

        }

        // The raw ZXing Result is passed through unchanged, and reading its text is left to the
        // host.
        callbacks.onScanResult(rawResult);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // If the host does not implement ScannerCallbacks, attaching fails with a
            // ClassCastException that carries a readable message.
            callbacks = (ScannerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ScannerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // scannerView is created only here, so toggleTorch, onResume and handleResult all need onCreateView to
        // have run first.
        scannerView = new ProductScannerView(getActivity());
        // These three settings only change how the scan frame is drawn.
        scannerView.setBorderColor(Color.WHITE);
        scannerView.setBorderLineLength(50);
        scannerView.setBorderStrokeWidth(8);
        return scannerView;

    }


}
