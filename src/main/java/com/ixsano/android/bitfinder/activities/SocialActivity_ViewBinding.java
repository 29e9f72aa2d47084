/*
 * Connects SocialActivity's three button fields and click methods to the views in its layout, and
 * undoes all of it in unbind. The constructor looks up each required view, casts it into the
 * target's field and installs a click listener that calls the matching handler. The views are kept
 * so that unbind can detach those listeners, and unbind may succeed only once per instance.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixsano.android.bitfinder.R;

public class SocialActivity_ViewBinding implements Unbinder {
  private SocialActivity target;

  private View rateAppView;

  private View shareAppView;

  private View buyOnAmazonView;

  @UiThread
  public SocialActivity_ViewBinding(SocialActivity target) {
    // The window's decor view is used as the root so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialActivity_ViewBinding(final SocialActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and this description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.rate_app_button, "field 'btnRateApp' and method 'rateApp'");
    target.btnRateApp = Utils.castView(view, R.id.rate_app_button, "field 'btnRateApp'", Button.class);
    rateAppView = view;
    // DebouncingOnClickListener ignores clicks that follow right after one it has just handled, so
    // a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rateApp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "field 'btnShare' and method 'shareApp'");
    target.btnShare = Utils.castView(view, R.id.share_button, "field 'btnShare'", Button.class);
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareApp(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_from_amazon, "field 'btnBuyAFitbit' and method 'buyOnAmazon'");
    target.btnBuyAFitbit = Utils.castView(view, R.id.buy_from_amazon, "field 'btnBuyAFitbit'", Button.class);
    buyOnAmazonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyOnAmazon(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialActivity target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRateApp = null;
    target.btnShare = null;
    target.btnBuyAFitbit = null;

    // Removing the listeners stops the views from holding the activity through the click handlers.
    rateAppView.setOnClickListener(null);
    rateAppView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    buyOnAmazonView.setOnClickListener(null);
    buyOnAmazonView = null;
  }
}
