package com.app.chkfake.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.chkfake.listeners.ScannerCallbacks;

import c.e.e.q;

/**
 * Full-screen scanner. Each decoded result goes to the host activity's ScannerCallbacks.
 */
public class ScannerFragment extends b.l.a.d_2 implements ProductScannerView.ResultHandler {

    private ScannerCallbacks callbacks;

    private ProductScannerView scannerView;

    private Activity activity;

    public void stopScanner(){
        scannerView.g();
    }

    @Override
    public void M0() {
        super.M0();
        // The handler and autofocus are reapplied every time M0 runs, before scannerView.d() is
        // called.
        scannerView.setResultHandler(this);
        scannerView.setAutoFocus(true);
        scannerView.d();
    }

    @Override
    public void handleResult(q rawResult) {
        // The flash is turned off as soon as a result arrives, before the result is passed on.
        if (scannerView.getFlash()) {
            scannerView.setFlash(false);

        }

        callbacks.onScanResult(rawResult);

    }

    @Override
    public void o0(Activity activity) {
        super.o0(activity);
        this.activity = activity;
        try {
            // handleResult calls callbacks without a null check, so the host must implement
            // ScannerCallbacks.
            callbacks = (ScannerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ScannerCallbacks.");
        }
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // scannerView is created only here, so stopScanner, M0 and handleResult all need w0 to
        // have run first.
        scannerView = new ProductScannerView(t());
        scannerView.setBorderColor(Color.WHITE);
        scannerView.setBorderLineLength(50);
        scannerView.setBorderStrokeWidth(8);
        return scannerView;

    }


}
