/*
 * Binds ShareActivity's six view fields from the inflated layout and routes clicks on img_back,
 * ll_wx and ll_pyq to ShareActivity.onClick through Butter Knife's DebouncingOnClickListener. The
 * three clickable views are also kept in fields of their own, so unbind can detach their
 * listeners. The remaining three views are only looked up and assigned.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class ShareActivity_ViewBinding<T extends ShareActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the img_back view so that unbind can remove its click listener.
   */
  private View view2131755150;

  /**
   * Holds the ll_wx view for listener removal on unbind.
   */
  private View view2131755350;

  /**
   * Holds the ll_pyq view for listener removal on unbind.
   */
  private View view2131755351;

  @UiThread
  public ShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent. castView then checks that the view has the
    // expected type before it is assigned.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    view2131755150 = view;
    // Each listener captures target and forwards the clicked view, so one onClick switch handles
    // all three ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wx, "field 'mLlWx' and method 'onClick'");
    target.mLlWx = Utils.castView(view, R.id.ll_wx, "field 'mLlWx'", LinearLayout.class);
    view2131755350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pyq, "field 'mLlPyq' and method 'onClick'");
    target.mLlPyq = Utils.castView(view, R.id.ll_pyq, "field 'mLlPyq'", LinearLayout.class);
    view2131755351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three views get no listener, which matches the ids that ShareActivity.onClick handles.
    target.mLlQq = Utils.findRequiredViewAsType(source, R.id.ll_qq, "field 'mLlQq'", LinearLayout.class);
    target.mLlQqkj = Utils.findRequiredViewAsType(source, R.id.ll_qqkj, "field 'mLlQqkj'", LinearLayout.class);
    target.mLlWb = Utils.findRequiredViewAsType(source, R.id.ll_wb, "field 'mLlWb'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After a first unbind has cleared target, any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgBack = null;
    target.mLlWx = null;
    target.mLlPyq = null;
    target.mLlQq = null;
    target.mLlQqkj = null;
    target.mLlWb = null;

    // Removing the listeners means the views no longer hold callbacks that reach back to the
    // cleared target.
    view2131755150.setOnClickListener(null);
    view2131755150 = null;
    view2131755350.setOnClickListener(null);
    view2131755350 = null;
    view2131755351.setOnClickListener(null);
    view2131755351 = null;

    this.target = null;
  }
}
