/*
 * Implemented by the scanner's host; ScannerFragment passes each ZXing decode Result to it.
 */
package com.app.chkfake.listeners;

import com.google.zxing.Result;

public interface ScannerCallbacks {

    public void onScanResult(Result qrCodeText);

}
