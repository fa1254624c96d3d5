package com.valrevia.ec.citizencard.ui.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Password transformation that shows each character as the given mask (e.g. "●") instead of
 * the platform's dot, and at once, without showing the last typed character.
 */
public class CustomPasswordTransformationMethod extends PasswordTransformationMethod {

    private final char mask;

    public CustomPasswordTransformationMethod(String mask) {
        this.mask = mask.charAt(0);
    }

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return mask;
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return toString().subSequence(start, end);
            }

            @Override
            public String toString() {
                char[] chars = new char[source.length()];
                Arrays.fill(chars, mask);
                return new String(chars);
            }
        };
    }
}
