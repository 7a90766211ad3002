package com.app.chkfake.utils.validation;

import android.content.Context;
import android.widget.EditText;

import com.app.chkfake.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of a form, checked together by validate(). Rules run in the order they were added;
 * once a rule fails for a field, the field's later rules are skipped so its first error stays
 * shown.
 */
public class FormValidator {

    private final Context context;
    private final Map<String, List<Validator>> validators = new LinkedHashMap<>();

    public FormValidator(Context context) {
        this.context = context;
    }

    /**
     * Several rules may share a key.
     */
    public void addValidator(String key, Validator validator) {
        List<Validator> keyValidators = validators.get(key);
        if (keyValidators == null) {
            keyValidators = new ArrayList<>();
            validators.put(key, keyValidators);
        }
        keyValidators.add(validator);
    }

    /**
     * True when every rule passes. Otherwise the first failing field gets the focus, with the
     * keyboard hidden so its error can be seen.
     */
    public boolean validate() {
        Set<EditText> failedFields = new HashSet<>();
        EditText firstFailedField = null;
        for (List<Validator> keyValidators : validators.values()) {
            for (Validator validator : keyValidators) {
                if (failedFields.contains(validator.getField())) {
                    continue;
                }
                if (!validator.validate()) {
                    failedFields.add(validator.getField());
                    if (firstFailedField == null) {
                        firstFailedField = validator.getField();
                    }
                }
            }
        }
        if (firstFailedField != null) {
            firstFailedField.requestFocus();
            AppUtils.hideKeyboardForView(context, firstFailedField);
            return false;
        }
        return true;
    }
}
