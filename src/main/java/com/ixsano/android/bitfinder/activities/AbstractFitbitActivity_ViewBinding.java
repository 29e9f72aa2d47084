/*
 * Finds the device name, address and last-seen text views of AbstractFitbitActivity under a given
 * root view and assigns them to its fields. There is only a two-argument constructor, so the
 * caller chooses the root view to search. Each lookup throws if the id is missing there. unbind
 * clears the three fields and this object's target reference.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsano.android.bitfinder.R;

/**
 * Binds the views declared in AbstractFitbitActivity. Subclass bindings call it first.
 */
public class AbstractFitbitActivity_ViewBinding implements Unbinder {
  private AbstractFitbitActivity target;

  @UiThread
  public AbstractFitbitActivity_ViewBinding(AbstractFitbitActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'tvName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.deviceAddress, "field 'tvAddress'", TextView.class);
    target.tvLastSeen = Utils.findRequiredViewAsType(source, R.id.lastSeen, "field 'tvLastSeen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractFitbitActivity target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the views go even if the activity object is still held.
    target.tvName = null;
    target.tvAddress = null;
    target.tvLastSeen = null;
  }
}
