/*
 * Binds MainActivity's views and the unpair button's click handler by ID, and undoes both in
 * unbind. It has no binding superclass, so it clears every field itself. A second unbind throws
 * because target is nulled on the first.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.ixsano.android.bitfinder.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View unpairView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_help, "field 'tvEmpty'", TextView.class);
    target.btnBtOff = Utils.findRequiredViewAsType(source, R.id.turn_off_bluetooth, "field 'btnBtOff'", Button.class);
    target.btnBtOn = Utils.findRequiredViewAsType(source, R.id.turn_on_bluetooth, "field 'btnBtOn'", Button.class);
    // The unpair view is looked up once and used both for the field, after a type check, and for
    // the click listener. Keeping it in unpairView lets unbind detach that listener.
    view = Utils.findRequiredView(source, R.id.unpair_fitbit, "field 'btnUnpair' and method 'unpairOnClick'");
    target.btnUnpair = Utils.castView(view, R.id.unpair_fitbit, "field 'btnUnpair'", Button.class);
    unpairView = view;
    // DebouncingOnClickListener passes clicks to unpairOnClick and filters out rapid repeated
    // taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.unpairOnClick(clicked);
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmpty = null;
    target.btnBtOff = null;
    target.btnBtOn = null;
    target.btnUnpair = null;
    target.adView = null;
    target.listView = null;

    // Removing the listener drops its reference to the activity.
    unpairView.setOnClickListener(null);
    unpairView = null;
  }
}
