/*
 * Connects RegisterActivity's annotated fields and its click method to the views of its layout.
 * The constructor finds each required view in source, casts it and stores it on the target. The
 * code button, the protocol text, the register button and the back image also get a debouncing
 * listener that forwards to target.onClick. The two phone inputs, the password input and the
 * checkbox get only field assignments. unbind nulls the fields, removes the listeners and clears
 * the target.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  /**
   * Each of the four view fields holds a view that received a click listener, so unbind can remove
   * it; the EditText and CheckBox fields get no listener and need no such reference.
   */
  private View view2131755245;

  private View view2131755333;

  private View view2131755249;

  private View view2131755150;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_get_phoneCode, "field 'tv_getPhoneCode' and method 'onClick'");
    target.tv_getPhoneCode = Utils.castView(view, R.id.tv_get_phoneCode, "field 'tv_getPhoneCode'", TextView.class);
    view2131755245 = view;
    // Every listener forwards to the same target.onClick, which switches on the view id; the
    // debouncing wrapper suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edt_phoneNum = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edt_phoneNum'", EditText.class);
    target.edt_phoneCode = Utils.findRequiredViewAsType(source, R.id.edt_phoneCode, "field 'edt_phoneCode'", EditText.class);
    target.edt_pwd = Utils.findRequiredViewAsType(source, R.id.edt_pwd, "field 'edt_pwd'", EditText.class);
    target.checkBox_deal = Utils.findRequiredViewAsType(source, R.id.checkBox_deal, "field 'checkBox_deal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_appProtocol, "field 'tv_appProtocol' and method 'onClick'");
    target.tv_appProtocol = Utils.castView(view, R.id.tv_appProtocol, "field 'tv_appProtocol'", TextView.class);
    view2131755333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btn_regist' and method 'onClick'");
    target.btn_regist = Utils.castView(view, R.id.btn_register, "field 'btn_regist'", Button.class);
    view2131755249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back image is looked up only to attach the listener; the activity has no field for it,
    // so unbind has no field to null for it.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    view2131755150 = view;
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
    // Because target is cleared last, a second unbind throws here rather than touching view fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tv_getPhoneCode = null;
    target.edt_phoneNum = null;
    target.edt_phoneCode = null;
    target.edt_pwd = null;
    target.checkBox_deal = null;
    target.tv_appProtocol = null;
    target.btn_regist = null;

    view2131755245.setOnClickListener(null);
    view2131755245 = null;
    view2131755333.setOnClickListener(null);
    view2131755333 = null;
    view2131755249.setOnClickListener(null);
    view2131755249 = null;
    view2131755150.setOnClickListener(null);
    view2131755150 = null;

    this.target = null;
  }
}
