/*
 * Connects AuthenticationResultActivity's annotated view fields and click handler to views under a
 * given root, and undoes that in unbind. The constructor looks up each required view by id, checks
 * its type and assigns it to the target. Clicks on the submit button and the complete text are
 * routed to target.onClick. Those two views are kept so unbind can remove their listeners, and
 * unbind works only once.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class AuthenticationResultActivity_ViewBinding<T extends AuthenticationResultActivity> implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * Submit button view, kept only so unbind can detach its click listener.
   */
  private View view2131755175;

  /**
   * Complete text view, kept only so unbind can detach its click listener.
   */
  private View view2131755169;

  @UiThread
  public AuthenticationResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type fails here, with the quoted field name in the
    // error message.
    target.mIvResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'mIvResult'", ImageView.class);
    target.mTvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTvResult'", TextView.class);
    target.mTvPersonalCode = Utils.findRequiredViewAsType(source, R.id.tv_personal_code, "field 'mTvPersonalCode'", TextView.class);
    target.mLlPersonalCode = Utils.findRequiredViewAsType(source, R.id.ll_personal_code, "field 'mLlPersonalCode'", LinearLayout.class);
    // Looked up once and used for both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    view2131755175 = view;
    // The debouncing listener suppresses rapid repeated taps before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_complete, "field 'mTvComplete' and method 'onClick'");
    target.mTvComplete = Utils.castView(view, R.id.tv_complete, "field 'mTvComplete'", TextView.class);
    view2131755169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No cast is needed, because the divider field is a plain View.
    target.mVDivider = Utils.findRequiredView(source, R.id.v_divider, "field 'mVDivider'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mIvResult = null;
    target.mTvResult = null;
    target.mTvPersonalCode = null;
    target.mLlPersonalCode = null;
    target.mBtnSubmit = null;
    target.mTvComplete = null;
    target.mVDivider = null;

    // Removing the listeners means the views no longer call into the activity after unbinding.
    view2131755175.setOnClickListener(null);
    view2131755175 = null;
    view2131755169.setOnClickListener(null);
    view2131755169 = null;

    this.target = null;
  }
}
