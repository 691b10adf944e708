/*
 * Plain holder for a groups-list layout: the constructor keeps the container, the image view, the
 * recycler view and the layout type. The text view passed in is not stored, so callers cannot
 * reach it through this holder.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class GroupsListBinding {
  public final int type;

  public final View container;

  public final ImageView imageView;

  public final RecyclerView recyclerView;

  public GroupsListBinding(View container, ImageView imageView, RecyclerView recyclerView,
      TextView textView, int type) {
    this.type = type;
    // Both layout variants keep the same views.
    if (type != 1) {
      this.container = container;
      this.imageView = imageView;
      this.recyclerView = recyclerView;
      return;
    }
    this.container = container;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
  }
}
