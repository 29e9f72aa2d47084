/*
 * Fills a LeDeviceListAdapter.ViewHolder from a row layout. The constructor looks up seven
 * required views under source and assigns each to the holder's field, and unbind sets those fields
 * back to null. deviceDetails stays a plain View, and the other six are type-checked as TextView,
 * ImageView or Button.
 */
package com.ixsano.android.bitfinder.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsano.android.bitfinder.R;

public class LeDeviceListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeDeviceListAdapter.ViewHolder target;

  @UiThread
  public LeDeviceListAdapter$ViewHolder_ViewBinding(LeDeviceListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id throws, with the quoted field name in the message, so every field is non-null
    // once construction returns.
    target.deviceDetails = Utils.findRequiredView(source, R.id.device_details, "field 'deviceDetails'");
    // This also fails when the view found is not a TextView.
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.deviceAddress = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'deviceAddress'", TextView.class);
    target.deviceRssi = Utils.findRequiredViewAsType(source, R.id.device_rssi, "field 'deviceRssi'", TextView.class);
    target.deviceLastUpdated = Utils.findRequiredViewAsType(source, R.id.device_last_update, "field 'deviceLastUpdated'", TextView.class);
    target.deviceIcon = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'deviceIcon'", ImageView.class);
    target.deviceUnpair = Utils.findRequiredViewAsType(source, R.id.device_unpair, "field 'deviceUnpair'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeDeviceListAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDetails = null;
    target.deviceName = null;
    target.deviceAddress = null;
    target.deviceRssi = null;
    target.deviceLastUpdated = null;
    target.deviceIcon = null;
    target.deviceUnpair = null;
  }
}
