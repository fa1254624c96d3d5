/*
 * Shows a pattern-lock view. Each time a pattern is completed, it highlights the chosen cells in
 * the companion grid and writes the sequence of cell indexes into the notice text.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.view.FingerPwdView.CustomLockView;
import com.valrevia.ec.citizencard.ui.view.GridViewForFingerPwd;

public class SetFingerPwdActivity extends BaseActivity {
    @BindView(R.id.view_finger_pwd)
    CustomLockView view_finger;
    @BindView(R.id.grid_view_for_finger_pwd)
    GridViewForFingerPwd view_finger_description;
    @BindView(R.id.tv_notice)
    TextView tv_notice;
    @Override
    public int getContentViewId() {
        return R.layout.xmactivity_set_finger_pwd;
    }

    @Override
    protected void init() {
        super.init();
        view_finger.setOnCompleteListener(new CustomLockView.OnCompleteListener() {
            @Override
            public void onComplete(String password,int[] indexs) {
                // The indexes are joined with no separator, so a pattern through cells 0, 4 and 8
                // is shown as "048".
                StringBuilder sb = new StringBuilder();
                for (int index : indexs) {
                    sb.append(index);
                }

                view_finger_description.setSelectedItems(indexs);
                tv_notice.setText("密码为" + sb.toString());
            }
        });
    }
}
