/*
 * Binds LifeFunctionActivity's list, title and empty view from the source view and routes
 * back-button clicks to its onClick; unbind reverses this and can run only once.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class LifeFunctionActivity_ViewBinding<T extends LifeFunctionActivity> implements Unbinder {
  protected T target;

  private View view2131755150;

  @UiThread
  public LifeFunctionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLifeFunctionRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_life_function, "field 'mLifeFunctionRecyclerView'", RecyclerView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    // The empty view is kept as a plain View, so no cast is needed.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    // The back button has a handler but no field, so it is held only in view2131755150 for unbind
    // to detach.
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
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLifeFunctionRecyclerView = null;
    target.mTitleTv = null;
    target.mEmptyView = null;

    view2131755150.setOnClickListener(null);
    view2131755150 = null;

    this.target = null;
  }
}
