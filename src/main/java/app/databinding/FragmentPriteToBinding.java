/*
 * Gives typed access to the views of the multi-marker panel. inflate inflates the layout against
 * an optional parent and can attach it; it then calls bind. bind looks up the five required ids in
 * IDS in order and throws on the first missing one. The constructor reads the found views by array
 * position, so IDS and the constructor must keep the same order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

/**
 * Bindings for the multi-marker panel (fragment_prite_to), built by PriteToFragment.
 */
public final class FragmentPriteToBinding {
  public final ConstraintLayout root;

  // The root itself, under its id; the colour panel is added to it.
  public final ConstraintLayout layoutRoot;

  public final BatteryView baseBatteryView;

  public final ImageView icClose;

  public final ImageView imgBatteryIndicator;

  public final ConstraintLayout layoutMain;

  public final RecyclerView recyclerMarkers;

  private FragmentPriteToBinding(ConstraintLayout rootView, View[] views) {
    this.root = rootView;
    this.layoutRoot = rootView;
    this.baseBatteryView = (BatteryView) views[0];
    this.icClose = (ImageView) views[1];
    this.imgBatteryIndicator = (ImageView) views[2];
    this.layoutMain = (ConstraintLayout) views[3];
    this.recyclerMarkers = (RecyclerView) views[4];
  }

  // Same order as the constructor reads them.
  private static final int[] IDS = {
      R.id.base_battery_view, R.id.ic_close, R.id.img_battery_indicator, R.id.layout_main,
      R.id.recycler_markers
  };

  public ConstraintLayout getRoot() {
    return this.root;
  }

  public static FragmentPriteToBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root its layout params from
    // parent, while the actual add waits for the next step.
    View root = inflater.inflate(R.layout.fragment_prite_to, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPriteToBinding bind(View rootView) {
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // Searches below rootView only. A missing id, such as recycler_markers at i = 4, throws even
      // though the first four were found.
      views[i] = androidx.viewbinding.ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // Names the first required view that is missing.
        String resourceName = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
    }
    // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
    // even when all five ids were found.
    return new FragmentPriteToBinding((ConstraintLayout) rootView, views);
  }
}
