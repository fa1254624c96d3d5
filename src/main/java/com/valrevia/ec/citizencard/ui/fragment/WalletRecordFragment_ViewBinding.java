/*
 * Binds and clears the three view fields of WalletRecordFragment. The constructor looks up each
 * view by id in the source view and stores it in the fragment; required lookups fail if a view is
 * absent or of the wrong type. unbind sets those fields back to null.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class WalletRecordFragment_ViewBinding<T extends WalletRecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WalletRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mNoRecordView = Utils.findRequiredView(source, R.id.no_record, "field 'mNoRecordView'");
    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.rotate_header_grid_view_frame, "field 'mPtrFrame'", PtrClassicFrameLayout.class);
    target.recyclerView_record = Utils.findRequiredViewAsType(source, R.id.recyclerview_wallet_record, "field 'recyclerView_record'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNoRecordView = null;
    target.mPtrFrame = null;
    target.recyclerView_record = null;

    // Clearing target is what makes a second unbind throw.
    this.target = null;
  }
}
