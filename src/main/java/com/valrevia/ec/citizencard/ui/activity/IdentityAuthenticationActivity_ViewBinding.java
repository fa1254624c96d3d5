/*
 * Binds IdentityAuthenticationActivity's annotated fields to views found in the given source view
 * and routes clicks on the back button and the three rows to its onClick. The constructor fills
 * the fields and installs the listeners, and unbind clears both and can run only once.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class IdentityAuthenticationActivity_ViewBinding<T extends IdentityAuthenticationActivity> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is kept in one of these fields so unbind can remove the listener installed
   * on it.
   */
  private View view2131755150;

  private View view2131755282;

  private View view2131755285;

  private View view2131755289;

  @UiThread
  public IdentityAuthenticationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source view, and the quoted text names
    // the field and handler in that error.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    view2131755150 = view;
    // DebouncingOnClickListener drops clicks on any debounced view until it re-enables on the next
    // main-loop pass, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are looked up and cast in a single call.
    target.mIvResult1 = Utils.findRequiredViewAsType(source, R.id.iv_result1, "field 'mIvResult1'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_realNameIdentification, "field 'mRlRealNameIdentification' and method 'onClick'");
    target.mRlRealNameIdentification = Utils.castView(view, R.id.rl_realNameIdentification, "field 'mRlRealNameIdentification'", RelativeLayout.class);
    view2131755282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvResult2 = Utils.findRequiredViewAsType(source, R.id.iv_result2, "field 'mIvResult2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_faceIdentification, "field 'mRlFaceIdentification' and method 'onClick'");
    target.mRlFaceIdentification = Utils.castView(view, R.id.rl_faceIdentification, "field 'mRlFaceIdentification'", RelativeLayout.class);
    view2131755285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvResult3 = Utils.findRequiredViewAsType(source, R.id.iv_result3, "field 'mIvResult3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_bankCardIdentification, "field 'mRlBankCardIdentification' and method 'onClick'");
    target.mRlBankCardIdentification = Utils.castView(view, R.id.rl_bankCardIdentification, "field 'mRlBankCardIdentification'", RelativeLayout.class);
    view2131755289 = view;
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
    // target is nulled at the end of unbind, so a second call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgBack = null;
    target.mIvResult1 = null;
    target.mRlRealNameIdentification = null;
    target.mIvResult2 = null;
    target.mRlFaceIdentification = null;
    target.mIvResult3 = null;
    target.mRlBankCardIdentification = null;

    // Listeners are detached so the views stop holding anonymous listeners that reference target.
    view2131755150.setOnClickListener(null);
    view2131755150 = null;
    view2131755282.setOnClickListener(null);
    view2131755282 = null;
    view2131755285.setOnClickListener(null);
    view2131755285 = null;
    view2131755289.setOnClickListener(null);
    view2131755289 = null;

    this.target = null;
  }
}
