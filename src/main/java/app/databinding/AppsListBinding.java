/*
 * Holds typed references to the views of a list screen (a header icon, the recycler of entries,
 * its scroll container and an empty-state label) so callers reach them without lookups. Subclasses
 * supply the views through the constructor and implement setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.device.monitor.RobotViewModel;

public abstract class AppsListBinding extends ViewDataBinding {
  public RobotViewModel mViewModel;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final RecyclerView appsRecycler;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final TextView emptyText;

  /**
   * Parameters are positional, and subclasses must pass them in this order; iconLayout and
   * contentLayout are accepted but not stored, so only four views become fields.
   */
  public AppsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView headerIcon, RecyclerView appsRecycler, LinearLayout iconLayout,
      LinearLayout contentLayout, NestedScrollView scrollContainer, TextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerIcon = headerIcon;
    this.appsRecycler = appsRecycler;
    this.scrollContainer = scrollContainer;
    this.emptyText = emptyText;
  }

  public abstract void setViewModel(RobotViewModel viewModel);
}
