package com.app.chkfake.utils;

public class AppUtils {

    /**
     * Upper-cases the first letter of the text.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
