/*
 * A bottom-anchored option dialog built on the platform DialogFragment. It inflates
 * fragment_bottom_sheet and wires three option views to onClick, and in onResume it restyles its
 * window to full width at the screen bottom with a transparent background. Each tap reports a
 * fixed code to the registered listener and then dismisses the dialog.
 */
package com.app.chkfake.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.traceology.delarue.R;

public class ReportOptionsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives 1 for no_information, 2 for check_later and 3 for another_dummy.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int response);
    }

    /**
     * Optional; when no listener is set, a tap only dismisses the dialog.
     */
    OnOptionSelectedListener listener;

    /**
     * Called from onResume, when the dialog and its window already exist.
     */
    void applyDialogWindowStyle(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The current window attributes are copied first, so only the width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.another_dummy:
                if (listener != null) {
                    listener.onOptionSelected(3);
                }
                break;
            case R.id.check_later:
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
                break;
            case R.id.no_information:
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
                break;
        }

        // Runs after every click, whether or not a listener was notified.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        applyDialogWindowStyle(getDialog());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.no_information).setOnClickListener(this);
        view.findViewById(R.id.check_later).setOnClickListener(this);
        view.findViewById(R.id.another_dummy).setOnClickListener(this);
    }
}
