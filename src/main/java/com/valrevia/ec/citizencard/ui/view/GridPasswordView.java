/*
 * Six-cell numeric PIN entry. Only the first cell, an EditText inflated from a layout, takes
 * keyboard input. The other five are TextViews, and 3-pixel dividers sit between the cells. The
 * EditText keeps the first digit. When a second character appears in it, the text watcher moves
 * that digit into the first empty slot of passwords, shows it in that cell, and resets the
 * EditText to the first digit. The delete key clears the last filled slot. After each change
 * onDateChanged toggles the cursor and reports the joined digits to the listener. Tapping the
 * container opens the soft keyboard on the EditText.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 *  输入密码控件
 */

public class GridPasswordView extends LinearLayout {

    /**
     * Both arrays below are sized from this at field initialisation, so the cell count follows
     * from this one value.
     */
    private int passwordCount = 6;

    /**
     * Each slot holds one digit as a string, or null when empty. Additions go to the first null
     * slot and deletions clear the highest filled one, so the filled slots stay contiguous from
     * index 0.
     */
    private String[] passwords = new String[passwordCount];


    private TextView[] tvs = new TextView[passwordCount];

    private PasswordCompleteListener pwComListener;

    private EditText inputEditText;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        flateViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyBoard();
            }
        });
        setBackgroundResource(R.drawable.gridpassword);
    }

    private void flateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.edt, this);
        inputEditText = findViewById(R.id.edttt);
        // Cell 0 is the EditText itself, so passwords[0] is shown by the input field.
        tvs[0] = inputEditText;
        inputEditText.setCursorVisible(true);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(textWatcher);
        inputView(inputEditText);
        for (int i = 1; i < passwordCount; i++) {
            View v = new View(getContext());
            v.setBackgroundColor(getResources().getColor(R.color.gray6C));
            // Each divider is 3 pixels wide. Each text cell has zero width and weight 1, so the
            // cells share the remaining width equally.
            LayoutParams dividerParams = new LayoutParams(3, LayoutParams.MATCH_PARENT);
            addView(v, dividerParams);
            TextView tv = new TextView(getContext());
            LayoutParams textParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tv.setGravity(Gravity.CENTER);
            addView(tv, textParams);
            tvs[i] = tv;
            tv.setTextColor(getResources().getColor(android.R.color.black));
            inputView(tv);
        }
    }


    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of delete is handled. Returning true consumes it, so the EditText
            // does not delete its own character, and the last filled slot is cleared instead.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                for (int i = passwordCount - 1; i >= 0; i--) {
                    if (passwords[i] != null) {
                        passwords[i] = null;
                        tvs[i].setText(null);
                        break;
                    }
                }
                onDateChanged();
                return true;
            }
            return false;
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();
            // The first digit typed goes to slot 0 and stays visible in the EditText.
            if (length == 1) {
                passwords[0] = s.toString();
            } else {
                // Example: after typing 1, the EditText holds "1". Typing 2 makes it "12". Slot 0
                // is filled, so the EditText is reset to "1". Slot 1 is empty, so it gets "2".
                // With all six slots filled, every pass resets the EditText and the extra digit is
                // dropped.
                if (length == 2) {
                    for (int i = 0; i < passwordCount; i++) {
                        if (passwords[i] == null) {
                            passwords[i] = s.toString().substring(1);
                            tvs[i].setText(passwords[i]);
                            break;
                        } else {
                            // The watcher is removed while the text is reset so this setText does
                            // not re-enter onTextChanged. Selection 1 puts the cursor after the
                            // single character.
                            tvs[0].removeTextChangedListener(this);
                            tvs[0].setText(passwords[0]);
                            ((EditText) tvs[0]).setSelection(1);
                            tvs[0].addTextChangedListener(this);
                        }
                    }
                }
            }
            onDateChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void onDateChanged() {
        // The cursor shows only while slot 0 is empty.
        if (TextUtils.isEmpty(passwords[0])) {
            inputEditText.setCursorVisible(true);
        } else {
            inputEditText.setCursorVisible(false);
        }

        if (pwComListener != null) {
            // The listener gets the filled cells joined on every change, not only when the entry
            // is complete.
            StringBuilder sb = new StringBuilder();
            // Empty slots are skipped, so the string holds only the digits entered, in order.
            for (int i = 0; i < passwordCount; i++) {
                if (passwords[i] != null) {
                    sb.append(passwords[i]);
                }
            }
            pwComListener.passwordCompleteCallback(sb.toString());
        }
    }


    public void setPasswordCompleteListener(PasswordCompleteListener p) {
        pwComListener = p;
    }

    /**
     * 密码输入变化回调
     */
    public interface PasswordCompleteListener {
        void passwordCompleteCallback(String password);
    }

    private void inputView(TextView v) {
        v.setTextSize(15);
        v.setInputType(InputType.TYPE_CLASS_NUMBER);
        v.setTransformationMethod(new CustomPasswordTransformationMethod("●"));
    }

    /**
     * Makes the EditText focusable and focused before asking for the keyboard, so the typed digits
     * arrive in cell 0.
     */
    public void showKeyBoard() {
        tvs[0].setFocusable(true);
        tvs[0].setFocusableInTouchMode(true);
        tvs[0].requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tvs[0], InputMethodManager.SHOW_IMPLICIT);
    }
}
