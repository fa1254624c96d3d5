/*
 * Wires MyBindBankCardListActivity's RecyclerView, empty-state view and back-button handler to
 * views found under a given root, and undoes all of that on unbind.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class MyBindBankCardListActivity_ViewBinding<T extends MyBindBankCardListActivity> implements Unbinder {
  protected T target;

  private View imgBackView;

  @UiThread
  public MyBindBankCardListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerview_bank_card = Utils.findRequiredViewAsType(source, R.id.recyclerview_bank_card, "field 'recyclerview_bank_card'", RecyclerView.class);
    target.mEmptyCard = Utils.findRequiredView(source, R.id.show_no_bank_card, "field 'mEmptyCard'");
    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    imgBackView = view;
    // The debouncing listener drops rapid repeat taps before calling the activity's onClick with
    // the tapped view.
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
    // A second unbind fails fast, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview_bank_card = null;
    target.mEmptyCard = null;

    // Clearing the listener stops the back view from holding the activity through the anonymous
    // class.
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    this.target = null;
  }
}
