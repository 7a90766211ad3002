package com.app.chkfake.utils.validation;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Refuses an empty or blank field, and a value the pattern does not match.
 */
public class RequiredValidator extends Validator {

    public RequiredValidator(EditText field, Pattern pattern, String errorMessage) {
        super(field, pattern, errorMessage);
    }

    @Override
    protected boolean isValid(String text) {
        return text.trim().length() > 0 && pattern.matcher(text).matches();
    }
}
