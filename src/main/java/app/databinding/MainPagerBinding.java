/*
 * Holds the main pager views: the root frame, the first two images and the ViewPager2.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public final class MainPagerBinding {
  public final FrameLayout root;
  public final ImageView imgFirst;
  public final ImageView imgSecond;
  public final ViewPager2 pager;

  /**
   * Eleven arguments are accepted but only root, imgFirst, imgSecond and pager are stored; the
   * remaining images, the popup, the tab frame and the TabLayout are not kept.
   */
  public MainPagerBinding(final FrameLayout root, final ImageView imgFirst, final ImageView imgSecond, final ImageView imgThird, final ImageView imgFourth, final ImageView imgFifth, final ImageView imgSixth, final ViewPager2 pager, final ConstraintLayout noInternetPopup, final FrameLayout imgTabs, final TabLayout tabs) {
    this.root = root;
    this.imgFirst = imgFirst;
    this.imgSecond = imgSecond;
    this.pager = pager;
  }
}
