package com.captainjacksparrow.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds the application context for the other helpers, and masks personal data for display.
 */
public class UiUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Keeps the last character of a name: "张三丰" gives "**丰". */
    public static String hideName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return mask(name, 0, name.length() - 1);
    }

    /** Keeps the first 3 and the last 4 characters of an ID number. */
    public static String hideIdNum(String idNum) {
        if (TextUtils.isEmpty(idNum)) {
            return "";
        }
        if (idNum.length() <= 7) {
            return idNum;
        }
        return mask(idNum, 3, idNum.length() - 4);
    }

    /** Keeps the first 3 and the last 4 digits: "13812345678" gives "138****5678". */
    public static String hidePhoneNum(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.length() <= 7) {
            return phone;
        }
        return mask(phone, 3, phone.length() - 4);
    }

    private static String mask(String s, int from, int to) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = from; i < to; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
