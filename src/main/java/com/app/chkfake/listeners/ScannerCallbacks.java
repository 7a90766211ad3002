package com.app.chkfake.listeners;

import c.e.e.q;

/**
 * The host activity implements this to receive each scan result.
 */
public interface ScannerCallbacks {

    public void onScanResult(q qrCodeText);

}
