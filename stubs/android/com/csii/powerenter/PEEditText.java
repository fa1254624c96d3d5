package com.csii.powerenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * STAND-IN (stubs/): the bank secure keyboard's PEEditText (not served by
 * a registry). A numeric password EditText on the system keyboard, with no bank key:
 * - each change of the typed length is broadcast in the app as
 *   "com.csii.powerenter.action.Send_msg" with the int extra "length" (and "name", the attr name);
 * - getValue(timestamp) gives the PIN digest that the replacement server compares: the SHA-256
 *   of the typed PIN's UTF-8 bytes as upper-case hex (64 characters); the timestamp is not mixed
 *   in, so the same PIN always gives the same value; setPublicKey keeps the key and uses it for
 *   nothing;
 * - getHash() gives the same digest, for comparing two entries on the device.
 */
public class PEEditText extends EditText {

    private static final String ACTION_SEND_MSG = "com.csii.powerenter.action.Send_msg";

    private PEEditTextAttrSet mAttr = new PEEditTextAttrSet();
    private String mPublicKey;

    private final TextWatcher mLengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Intent intent = new Intent(ACTION_SEND_MSG);
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("name", mAttr.name);
            intent.putExtra("length", s.length());
            getContext().sendBroadcast(intent);
            if (mAttr.whenMaxCloseKbd && mAttr.maxLength > 0 && s.length() >= mAttr.maxLength) {
                closeKeyboard();
            }
        }
    };

    public PEEditText(Context context) {
        super(context);
    }

    public PEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PEEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(PEEditTextAttrSet attr, Activity activity) {
        mAttr = attr;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        if (attr.maxLength > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(attr.maxLength)});
        }
        removeTextChangedListener(mLengthWatcher);
        addTextChangedListener(mLengthWatcher);
    }

    public void openPEKbd() {
        if (mAttr.clearWhenOpenKbd) {
            clear();
        }
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    public String getValue(String timestamp) {
        return digest(getText().toString());
    }

    public String getHash() {
        return digest(getText().toString());
    }

    public void clear() {
        setText("");
    }

    public void onDestroy() {
        removeTextChangedListener(mLengthWatcher);
        getText().clear();
    }

    /** Upper-case hex SHA-256 of the PIN's UTF-8 bytes. */
    private static String digest(String pin) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
