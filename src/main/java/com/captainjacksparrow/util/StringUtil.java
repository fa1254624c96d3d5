package com.captainjacksparrow.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * String helpers; the hex conversions ({@code hex2byte}, {@code ByteHexToStringHex}) are the ID-copy SDK's.
 */
public class StringUtil extends com.valrevia.idcopytorcc.util.StringUtil {

    /** Whether the whole string matches the regular expression. */
    public static boolean match(String regex, String s) {
        return s != null && Pattern.compile(regex).matcher(s).matches();
    }

    /** Splits a code into groups of four separated by a space: "1234567890" gives "1234 5678 90". */
    public static String getGroupString(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i += 4) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(s, i, Math.min(i + 4, s.length()));
        }
        return sb.toString();
    }
}
