/*
 * Binds SetFingerPwdActivity's three view fields from the inflated layout by id and type, and
 * clears them again on unbind. Butter Knife's findRequiredViewAsType throws when a view is missing
 * or has another type, so the layout must contain all three.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.view.FingerPwdView.CustomLockView;
import com.valrevia.ec.citizencard.ui.view.GridViewForFingerPwd;

public class SetFingerPwdActivity_ViewBinding<T extends SetFingerPwdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SetFingerPwdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.view_finger = Utils.findRequiredViewAsType(source, R.id.view_finger_pwd, "field 'view_finger'", CustomLockView.class);
    target.view_finger_description = Utils.findRequiredViewAsType(source, R.id.grid_view_for_finger_pwd, "field 'view_finger_description'", GridViewForFingerPwd.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After a first unbind has cleared target, any later call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_finger = null;
    target.view_finger_description = null;
    target.tv_notice = null;

    // Dropping the target reference marks the binding as released.
    this.target = null;
  }
}
