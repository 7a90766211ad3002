package com.app.chkfake.utils.validation;

import android.view.ViewParent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * One rule for one input field. validate() checks the field's text and shows the rule's message
 * as the field's error when it fails, or clears the error when it passes. A field inside a
 * TextInputLayout shows the error on the layout, any other on the field itself.
 */
public abstract class Validator {

    protected final EditText field;
    protected final Pattern pattern;
    private final String errorMessage;

    protected Validator(EditText field, Pattern pattern, String errorMessage) {
        this.field = field;
        this.pattern = pattern;
        this.errorMessage = errorMessage;
    }

    public EditText getField() {
        return field;
    }

    public boolean validate() {
        boolean valid = isValid(field.getText().toString());
        showError(valid ? null : errorMessage);
        return valid;
    }

    protected abstract boolean isValid(String text);

    private void showError(String error) {
        ViewParent parent = field.getParent();
        while (parent != null) {
            if (parent instanceof TextInputLayout) {
                ((TextInputLayout) parent).setError(error);
                return;
            }
            parent = parent.getParent();
        }
        field.setError(error);
    }
}
