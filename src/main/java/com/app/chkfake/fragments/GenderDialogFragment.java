/*
 * Shows a dialog with two gender rows and reports the tapped one to an OnGenderSelectedListener
 * before dismissing. Male sends id 0 and female id 1, each with the row's displayed text. With no
 * listener set, a tap only closes the dialog.
 */
package com.app.chkfake.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.traceology.delarue.R;

public class GenderDialogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set through setListener before the dialog is shown; it may stay null.
     */
    OnGenderSelectedListener listener;
    private Context context;

    public GenderDialogFragment() {
    }

    @Override
    public void onRefresh() {

    }

    public void setListener(OnGenderSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gender, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, once the dialog window exists, so only the layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.gender_male_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is cast to TextView, so the label sent is exactly the row's
                // current text.
                TextView textView = (TextView) v;
                if (listener != null) {
                    listener.onGenderSelected(0, textView.getText().toString());
                }
                dismiss();
            }
        });

        view.findViewById(R.id.gender_female_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                if (listener != null) {
                    listener.onGenderSelected(1, textView.getText().toString());
                }
                dismiss();
            }
        });
    }
}
