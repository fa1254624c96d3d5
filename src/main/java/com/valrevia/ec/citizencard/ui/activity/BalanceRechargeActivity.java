/*
 * Recharge screen that only supplies the activity_wallet layout to BaseActivity.
 */
package com.valrevia.ec.citizencard.ui.activity;

import com.valrevia.ec.citizencard.R;

public class BalanceRechargeActivity extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_wallet;
    }
}
