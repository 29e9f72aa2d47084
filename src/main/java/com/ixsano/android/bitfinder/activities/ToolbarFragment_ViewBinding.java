/*
 * Connects the toolbar layout to a ToolbarFragment. The constructor looks up six required buttons
 * under the given root view and stores the sound and favorite buttons in the fragment as
 * ToggleImageButton. Each button gets a debouncing click listener that forwards to the fragment's
 * matching onClick handler. The views are also kept here so that unbind can detach the listeners
 * after it drops the fragment. Construct on the UI thread and unbind once.
 */
package com.ixsano.android.bitfinder.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixsano.android.bitfinder.R;

public class ToolbarFragment_ViewBinding implements Unbinder {
  private ToolbarFragment target;

  /**
   * Kept only so that unbind can remove the click listener. The other view fields serve the same
   * purpose.
   */
  private View viewSound;

  private View viewFavorite;

  private View viewInfo;

  private View viewSearch;

  private View viewMap;

  private View viewShare;

  @UiThread
  public ToolbarFragment_ViewBinding(final ToolbarFragment target, View source) {
    this.target = target;

    View view;
    // Fails if the id is absent under source. The quoted text names the field and method in that
    // failure message.
    view = Utils.findRequiredView(source, R.id.imageButtonSound, "field 'imageButtonSound' and method 'onClickSound'");
    // The cast fails with a similar message if the view at this id is not a ToggleImageButton.
    target.imageButtonSound = Utils.castView(view, R.id.imageButtonSound, "field 'imageButtonSound'", ToggleImageButton.class);
    viewSound = view;
    // Debouncing drops a click that arrives while an earlier debounced click is still pending, so
    // a fast double tap reaches onClickSound once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSound(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonFavorite, "field 'imageButtonFavorite' and method 'onClickFavorite'");
    target.imageButtonFavorite = Utils.castView(view, R.id.imageButtonFavorite, "field 'imageButtonFavorite'", ToggleImageButton.class);
    viewFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFavorite(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonInfo, "method 'onClickInfo'");
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickInfo(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonSearch, "method 'onClickSearch'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSearch(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonMap, "method 'onClickMap'");
    viewMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMap(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButtonShare, "method 'onClickShare'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShare(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolbarFragment target = this.target;
    // Clearing target before the cleanup makes a second unbind throw here instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageButtonSound = null;
    target.imageButtonFavorite = null;

    viewSound.setOnClickListener(null);
    viewSound = null;
    viewFavorite.setOnClickListener(null);
    viewFavorite = null;
    viewInfo.setOnClickListener(null);
    viewInfo = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewMap.setOnClickListener(null);
    viewMap = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
