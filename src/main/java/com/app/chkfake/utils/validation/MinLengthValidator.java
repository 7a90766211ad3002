package com.app.chkfake.utils.validation;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Refuses a value the pattern does not match; the pattern sets the least length and the allowed
 * characters, for example at least six characters for a password.
 */
public class MinLengthValidator extends Validator {

    public MinLengthValidator(EditText field, Pattern pattern, String errorMessage) {
        super(field, pattern, errorMessage);
    }

    @Override
    protected boolean isValid(String text) {
        return pattern.matcher(text).matches();
    }
}
