/*
 * Connects RealNameActivity's annotated fields and its click method to the views of its layout.
 * The constructor finds each required view in source, casts it to the field's type and stores it
 * on the target. The back, submit and protocol views also get a debouncing listener that forwards
 * to target.onClick. unbind reverses all of this and can run only once, since it clears the target
 * reference at the end.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class RealNameActivity_ViewBinding<T extends RealNameActivity> implements Unbinder {
  protected T target;

  /**
   * The three view fields keep the views that received listeners, so unbind can detach them
   * without looking them up again.
   */
  private View view2131755150;

  private View view2131755175;

  private View view2131755259;

  @UiThread
  public RealNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and the message names this field and
    // method, so a missing id shows up at bind time.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    view2131755150 = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to onClick, which
    // switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEtCardNum = Utils.findRequiredViewAsType(source, R.id.et_cardNum, "field 'mEtCardNum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    view2131755175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'mTvProtocol' and method 'onClick'");
    target.mTvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'mTvProtocol'", TextView.class);
    view2131755259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mImgBack = null;
    target.mEtName = null;
    target.mEtCardNum = null;
    target.mBtnSubmit = null;
    target.mTvProtocol = null;

    view2131755150.setOnClickListener(null);
    view2131755150 = null;
    view2131755175.setOnClickListener(null);
    view2131755175 = null;
    view2131755259.setOnClickListener(null);
    view2131755259 = null;

    this.target = null;
  }
}
