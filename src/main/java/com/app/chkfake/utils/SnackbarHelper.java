package com.app.chkfake.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a Snackbar step by step: make(view, message), then optional action and duration, and
 * show() to display it. show() returns the Snackbar so the caller can dismiss it later.
 */
public class SnackbarHelper {

    private final View view;
    private final String message;
    private int duration = Snackbar.LENGTH_LONG;
    private String actionText;
    private Integer actionTextColor;
    private View.OnClickListener actionListener;

    private SnackbarHelper(View view, String message) {
        this.view = view;
        this.message = message;
    }

    public static SnackbarHelper make(View view, String message) {
        return new SnackbarHelper(view, message);
    }

    public SnackbarHelper setActionText(String actionText) {
        this.actionText = actionText;
        return this;
    }

    public SnackbarHelper setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }

    public SnackbarHelper setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * One of Snackbar.LENGTH_INDEFINITE (-2), LENGTH_SHORT (-1) or LENGTH_LONG (0), or a time in
     * milliseconds. LENGTH_LONG when not set.
     */
    public SnackbarHelper setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * An action text without a listener still shows the action; tapping it only closes the
     * Snackbar.
     */
    public Snackbar show() {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (actionText != null) {
            View.OnClickListener listener = actionListener;
            if (listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
            }
            snackbar.setAction(actionText, listener);
            if (actionTextColor != null) {
                snackbar.setActionTextColor(actionTextColor);
            }
        }
        snackbar.show();
        return snackbar;
    }
}
