/*
 * Looks up each view of the fragment's layout by id, stores it in the matching fragment field, and
 * sends clicks on view_to_all_installed_app to the fragment's onClick through a debouncing
 * listener. unbind reverses this by nulling every field and the click listener. It can run only
 * once: a second call finds target null and throws IllegalStateException.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class CardManagerFragment_ViewBinding<T extends CardManagerFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener from the same view it was set on.
   */
  private View allInstalledAppView;

  @UiThread
  public CardManagerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The required lookups fail at bind time if an id is missing from the layout or has the wrong
    // type, and the quoted field name identifies which one.
    target.mCardListView = Utils.findRequiredViewAsType(source, R.id.installedAppletListView, "field 'mCardListView'", RecyclerView.class);
    target.mCardClassifyListView = Utils.findRequiredViewAsType(source, R.id.recyclerview_app_classify, "field 'mCardClassifyListView'", RecyclerView.class);
    target.tvInstalledAppDescription = Utils.findRequiredViewAsType(source, R.id.tv_installed_app_des, "field 'tvInstalledAppDescription'", TextView.class);
    target.tvCardAppCount = Utils.findRequiredViewAsType(source, R.id.tv_cardapp_count, "field 'tvCardAppCount'", TextView.class);
    target.viewInstalledAppContent = Utils.findRequiredView(source, R.id.view_installed_app_content, "field 'viewInstalledAppContent'");
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.tvEmptyViewDescription = Utils.findRequiredViewAsType(source, R.id.tv_empty_description, "field 'tvEmptyViewDescription'", TextView.class);
    target.btnEmptySubmit = Utils.findRequiredViewAsType(source, R.id.btn_empty_submit, "field 'btnEmptySubmit'", Button.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_to_all_installed_app, "method 'onClick'");
    allInstalledAppView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCardListView = null;
    target.mCardClassifyListView = null;
    target.tvInstalledAppDescription = null;
    target.tvCardAppCount = null;
    target.viewInstalledAppContent = null;
    target.emptyView = null;
    target.tvEmptyViewDescription = null;
    target.btnEmptySubmit = null;

    // Clearing the listener drops the anonymous listener's reference to the fragment.
    allInstalledAppView.setOnClickListener(null);
    allInstalledAppView = null;

    this.target = null;
  }
}
