/*
 * Binds DetailActivity's six subclass-specific views by ID after the superclass constructor binds
 * the shared ones, and clears them again in unbind before the superclass clears its own.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.ixsano.android.bitfinder.R;

public class DetailActivity_ViewBinding extends AbstractFitbitActivity_ViewBinding {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target) {
    // With no explicit source view, lookups run against the window's decor view, so setContentView
    // must already have been called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvRssiLast = Utils.findRequiredViewAsType(source, R.id.lastRssi, "field 'tvRssiLast'", TextView.class);
    target.tvMinMaxRssi = Utils.findRequiredViewAsType(source, R.id.rssiMinMax, "field 'tvMinMaxRssi'", TextView.class);
    target.tvRssiCount = Utils.findRequiredViewAsType(source, R.id.countRssi, "field 'tvRssiCount'", TextView.class);
    target.tvTxPower = Utils.findRequiredViewAsType(source, R.id.txPower, "field 'tvTxPower'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'tvDistance'", TextView.class);
    target.gauge = Utils.findRequiredViewAsType(source, R.id.gauge, "field 'gauge'", ProgressiveGauge.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRssiLast = null;
    target.tvMinMaxRssi = null;
    target.tvRssiCount = null;
    target.tvTxPower = null;
    target.tvDistance = null;
    target.gauge = null;

    super.unbind();
  }
}
