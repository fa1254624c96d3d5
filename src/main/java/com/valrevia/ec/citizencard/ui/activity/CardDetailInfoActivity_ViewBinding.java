/*
 * Connects CardDetailInfoActivity to its layout. The constructor looks up each view by id, stores
 * it in the matching activity field, and attaches debouncing listeners so taps on the download
 * button and the back image reach target.onClick. unbind reverses this by clearing those fields
 * and listeners and dropping the target, and it may run only once.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrevia.ec.citizencard.R;

public class CardDetailInfoActivity_ViewBinding<T extends CardDetailInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Download button kept so that unbind can remove its click listener.
   */
  private View view2131755216;

  /**
   * Back image kept for the same reason; it has no field on the activity.
   */
  private View view2131755150;

  @UiThread
  public CardDetailInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception, with the quoted description, when the id is
    // missing or the view has the wrong type.
    target.tv_cardIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_card_introduce, "field 'tv_cardIntroduce'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.tv_updateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tv_updateTime'", TextView.class);
    target.tv_useRage = Utils.findRequiredViewAsType(source, R.id.tv_use_range, "field 'tv_useRage'", TextView.class);
    target.tv_appName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tv_appName'", TextView.class);
    target.tv_appProvider = Utils.findRequiredViewAsType(source, R.id.tv_app_provider, "field 'tv_appProvider'", TextView.class);
    target.tv_app_downloadCount = Utils.findRequiredViewAsType(source, R.id.tv_app_download_count, "field 'tv_app_downloadCount'", TextView.class);
    // The description names both the field and the click method because this view serves both.
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btn_download' and method 'onClick'");
    target.btn_download = Utils.castView(view, R.id.btn_download, "field 'btn_download'", Button.class);
    view2131755216 = view;
    // The debouncing listener ignores taps that repeat before the previous tap has been handled,
    // so one press cannot start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.img_appIcon = Utils.findRequiredViewAsType(source, R.id.img_app_icon, "field 'img_appIcon'", ImageView.class);
    target.recyclerViewAppPictures = Utils.findRequiredViewAsType(source, R.id.recyclerview_app_pictures, "field 'recyclerViewAppPictures'", RecyclerView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    view2131755150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_cardIntroduce = null;
    target.tv_version = null;
    target.tv_updateTime = null;
    target.tv_useRage = null;
    target.tv_appName = null;
    target.tv_appProvider = null;
    target.tv_app_downloadCount = null;
    target.btn_download = null;
    target.img_appIcon = null;
    target.recyclerViewAppPictures = null;
    target.tv_title = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // activity.
    view2131755216.setOnClickListener(null);
    view2131755216 = null;
    view2131755150.setOnClickListener(null);
    view2131755150 = null;

    this.target = null;
  }
}
