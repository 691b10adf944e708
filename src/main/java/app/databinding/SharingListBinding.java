/*
 * Holds the views of a sharing list: the root layout, empty-state text, action-bar title and
 * recycler view. The image view and title passed to the constructor are not kept, so callers
 * cannot reach them through this holder.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class SharingListBinding {
  public final ConstraintLayout rootView;

  public final TextView emptyText;

  public final TextView textActionbarTitle;

  public final RecyclerView recyclerView;

  public SharingListBinding(ConstraintLayout rootView, TextView emptyText,
      TextView textActionbarTitle, ImageView imageView, RecyclerView recyclerView,
      TextView title) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.textActionbarTitle = textActionbarTitle;
    this.recyclerView = recyclerView;
  }
}
