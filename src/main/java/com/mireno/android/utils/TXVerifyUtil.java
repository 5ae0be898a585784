package com.mireno.android.utils;

import android.widget.EditText;

import com.mireno.android.R;

import java.util.regex.Pattern;

public class TXVerifyUtil {

    private static final Pattern CELLPHONE = Pattern.compile("^\\+?\\d{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Checks the trimmed text as a phone number (an optional '+' and 5 to 15 digits, as numbers of
     * any country code are accepted); on failure the field shows the reason.
     */
    public static boolean checkCellphone(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            editText.setError(editText.getContext().getString(R.string.notnull));
            return false;
        }
        if (!CELLPHONE.matcher(text).matches()) {
            editText.setError(editText.getContext().getString(R.string.telphoneformat));
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
