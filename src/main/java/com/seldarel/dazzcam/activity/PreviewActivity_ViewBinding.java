/*
 * Binds the three annotated views of PreviewActivity by id from the given root view, and nulls
 * them on unbind. findRequiredViewAsType throws when a view is missing or of another type.
 */
package com.seldarel.dazzcam.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.seldarel.dazzcam.R;
import com.warkiz.widget.IndicatorSeekBar;

import butterknife.internal.Utils;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    target.glitchSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_glitch, "field 'glitchSeekBar'", IndicatorSeekBar.class);
    target.effectRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_effects, "field 'effectRecyclerView'", RecyclerView.class);
    target.tabRecyclerView = Utils.findRequiredViewAsType(source, R.id.tab_recycler_view, "field 'tabRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second unbind returns at once because the first one nulls target.
    if (target == null) return;
    target.glitchSeekBar = null;
    target.effectRecyclerView = null;
    target.tabRecyclerView = null;
    target = null;
  }
}
