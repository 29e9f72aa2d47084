/*
 * Finds AboutActivity's version text and upgrade-button container and assigns them to its fields,
 * then clears both on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType throws when an id is absent or has another type, so the binding must be
 * made after setContentView has inflated the layout.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsano.android.bitfinder.R;

/**
 * Binds AboutActivity's version text and upgrade button container.
 */
public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'tvVersion'", TextView.class);
    target.upgradeButtons = Utils.findRequiredViewAsType(source, R.id.upgrade_buttons, "field 'upgradeButtons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.tvVersion = null;
    target.upgradeButtons = null;
  }
}
