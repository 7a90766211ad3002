package com.app.chkfake.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the retriever started by ApplicationController.initSmsRetriever has
 * retrieved, and hands its 4-digit code to the code screens as the broadcast
 * "com.app.chkfake.VERIFY_OTP", with the code in the extra "message".
 */
public class SmsRetrievedReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\b(\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && message != null) {
            Matcher otpMatcher = OTP.matcher(message);
            if (otpMatcher.find()) {
                Intent verify = new Intent("com.app.chkfake.VERIFY_OTP");
                verify.setPackage(context.getPackageName());
                verify.putExtra("message", otpMatcher.group(1));
                context.sendBroadcast(verify);
            }
        }
    }
}
