/*
 * Holds a scrollable list screen's root layout, an IncludeBinding for its content group and the
 * NestedScrollView; the ProgressBar and RecyclerView arguments are not stored.
 */
package app.databinding;

import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import views.IncludeBinding;

/**
 * Bindings for a scrollable list layout.
 */
public final class ScrollableListBinding {
  public final ConstraintLayout root;

  public final IncludeBinding contentGroup;

  public final NestedScrollView scrollView;

  public ScrollableListBinding(ConstraintLayout rootView, IncludeBinding contentGroup,
      NestedScrollView scrollView, ProgressBar library, RecyclerView search) {
    this.root = rootView;
    this.contentGroup = contentGroup;
    this.scrollView = scrollView;
  }
}
