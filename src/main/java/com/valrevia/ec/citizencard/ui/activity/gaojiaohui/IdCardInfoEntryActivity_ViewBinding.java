/*
 * Binds the views of IdCardInfoEntryActivity by id and connects the next button to its onClick.
 * The constructor looks up each required view in source and assigns it to the matching field of
 * the target. Each description string names that field in the error thrown if a view is missing or
 * has the wrong type. unbind reverses this: it clears every field, detaches the click listener and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class IdCardInfoEntryActivity_ViewBinding<T extends IdCardInfoEntryActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public IdCardInfoEntryActivity_ViewBinding(final T target, View source) {
    this.target = target;

          target.mIvBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'mIvBack'", ImageView.class);
      target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
      target.mEtCardNum = Utils.findRequiredViewAsType(source, R.id.edt_cardNum, "field 'mEtCardNum'", EditText.class);
      target.mEtName = Utils.findRequiredViewAsType(source, R.id.edt_userName, "field 'mEtName'", EditText.class);
      target.mEtStart = Utils.findRequiredViewAsType(source, R.id.edt_start_num, "field 'mEtStart'", EditText.class);
      target.mEtEnd = Utils.findRequiredViewAsType(source, R.id.edt_end_num, "field 'mEtEnd'", EditText.class);
      target.mEd_RZM = Utils.findRequiredViewAsType(source, R.id.edt_bankcardNum, "field 'mEd_RZM'", EditText.class);
      // Looked up once as a plain View, so the same reference fills mBtn and keeps the listener
      // that unbind later detaches.
      View view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtn' and method 'onClick'");
      target.mBtn = Utils.castView(view, R.id.btn_next, "field 'mBtn'", Button.class);
      btnNextView = view;
      // DebouncingOnClickListener calls doClick, which forwards to the activity's onClick;
      // repeated clicks in quick succession are filtered out.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mLl_content = Utils.findRequiredViewAsType(source, R.id.ll_contentView, "field 'mLl_content'", LinearLayout.class);
    }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

          target.mIvBack = null;
      target.mTvTitle = null;
      target.mEtCardNum = null;
      target.mEtName = null;
      target.mEtStart = null;
      target.mEtEnd = null;
      target.mEd_RZM = null;
      target.mBtn = null;
      target.mLl_content = null;

    // Removing the listener stops a late click from calling onClick on a target whose fields are
    // now null.
    btnNextView.setOnClickListener(null);
    btnNextView = null;

      this.target = null;
    }
}
