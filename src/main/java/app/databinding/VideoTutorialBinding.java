/*
 * Holds a video tutorial layout's root, hint title and video view. The constructor takes seven
 * further views, including the panels, hint text and titles, and keeps none of them as fields.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class VideoTutorialBinding {
  public final ConstraintLayout rootView;

  public final TextView hintTitle;

  public final VideoView videoView;

  public VideoTutorialBinding(ConstraintLayout rootView, TextView hintText,
      TextView hintTitle, ConstraintLayout leftPanel, ImageView titleImage,
      LinearLayout rightPanel, LinearLayout bottomPanel, TextView subtitle,
      TextView title, VideoView videoView) {
    this.rootView = rootView;
    this.hintTitle = hintTitle;
    this.videoView = videoView;
  }
}
