/*
 * Checks sign-in fields and returns a Validator that holds either success with no message or
 * failure with the string-resource message to show. Each check stops at the first rule broken.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.cabe.rider.R;
import com.jalnoria.eber.models.validations.Validator;

public class ValidationUtils {
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static Validator validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return new Validator(false, context.getString(R.string.msg_enter_password));
        }
        // Only a minimum length of six is enforced: abcde fails here, while any six characters
        // pass.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_password));
        }
        return new Validator(true, null);
    }

    public static Validator validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_email));
        }
        return new Validator(true, null);
    }
}
