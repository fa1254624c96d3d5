/*
 * Screen that only shows the activity_tel_add_money layout, with no behaviour of its own.
 */
package com.valrevia.ec.citizencard.ui.activity;

import com.valrevia.ec.citizencard.R;

public class TelAddMoney extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_tel_add_money;
    }
}
