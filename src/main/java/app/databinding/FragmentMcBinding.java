/*
 * Holds typed references to the views of the multi-camera session dialog. It looks nothing up: the
 * caller passes 34 views by position, and the constructor keeps 28 of them as fields. It drops
 * imgPinBackground, imgVideocamOff, mcPinCodeTitle, mcPinCodeTitleLarge, progressBar and rootView.
 */
package app.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Bindings for the multi-camera session dialog (fragment_mc), built by MCFragment. The views are
 * passed in alphabetical order of their ids, with the root again under rootView.
 */
public final class FragmentMcBinding {
  /**
   * Set from the first constructor argument, root; the later rootView argument is not stored.
   */
  public final FrameLayout root;
  public final TextView errorBtnSignIn;
  public final TextView errorText;
  public final LinearLayout errorView;
  public final ImageView iconClose;
  public final LinearLayout mainView;
  public final ImageView mcPinCodeRefresh;
  public final ImageView mcPinCodeRefresh2;
  public final FrameLayout pinCodeView;
  public final ConstraintLayout placeholderLayout;
  public final ViewPager2 placeholderPager;
  /**
   * A FrameLayout container; the separate ProgressBar argument is not kept.
   */
  public final FrameLayout progressBarView;
  public final RecyclerView studentsListView;
  public final TabLayout tabDots;
  /**
   * The PIN is spread over five single-digit views, textPin1 to textPin5, and a second set of
   * five, textPinLarge1 to textPinLarge5. Nothing here keeps the two sets in step.
   */
  public final TextView textPin1;
  public final TextView textPin2;
  public final TextView textPin3;
  public final TextView textPin4;
  public final TextView textPin5;
  public final TextView textPinLarge1;
  public final TextView textPinLarge2;
  public final TextView textPinLarge3;
  public final TextView textPinLarge4;
  public final TextView textPinLarge5;
  public final TextView textPlaceholderTitle;
  public final TextView textScreencastLink;
  public final TextView textScreencastShare;
  public final TextView tryAgainView;

  /**
   * The 34 parameters are positional, and 18 of them are TextView, so swapping two arguments of
   * the same type still compiles and binds the wrong view. No argument is checked for null.
   */
  public FragmentMcBinding(FrameLayout root, TextView errorBtnSignIn, TextView errorText, LinearLayout errorView,
      ImageView iconClose, ImageView imgPinBackground, ImageView imgVideocamOff, LinearLayout mainView,
      ImageView mcPinCodeRefresh, ImageView mcPinCodeRefresh2, TextView mcPinCodeTitle, TextView mcPinCodeTitleLarge,
      FrameLayout pinCodeView, ConstraintLayout placeholderLayout, ViewPager2 placeholderPager, ProgressBar progressBar,
      FrameLayout progressBarView, FrameLayout rootView, RecyclerView studentsListView, TabLayout tabDots,
      TextView textPin1, TextView textPin2, TextView textPin3, TextView textPin4, TextView textPin5,
      TextView textPinLarge1, TextView textPinLarge2, TextView textPinLarge3, TextView textPinLarge4,
      TextView textPinLarge5, TextView textPlaceholderTitle, TextView textScreencastLink,
      TextView textScreencastShare, TextView tryAgainView) {
    // Assignments follow the parameter order and skip the six dropped arguments.
    this.root = root;
    this.errorBtnSignIn = errorBtnSignIn;
    this.errorText = errorText;
    this.errorView = errorView;
    this.iconClose = iconClose;
    this.mainView = mainView;
    this.mcPinCodeRefresh = mcPinCodeRefresh;
    this.mcPinCodeRefresh2 = mcPinCodeRefresh2;
    this.pinCodeView = pinCodeView;
    this.placeholderLayout = placeholderLayout;
    this.placeholderPager = placeholderPager;
    this.progressBarView = progressBarView;
    this.studentsListView = studentsListView;
    this.tabDots = tabDots;
    this.textPin1 = textPin1;
    this.textPin2 = textPin2;
    this.textPin3 = textPin3;
    this.textPin4 = textPin4;
    this.textPin5 = textPin5;
    this.textPinLarge1 = textPinLarge1;
    this.textPinLarge2 = textPinLarge2;
    this.textPinLarge3 = textPinLarge3;
    this.textPinLarge4 = textPinLarge4;
    this.textPinLarge5 = textPinLarge5;
    this.textPlaceholderTitle = textPlaceholderTitle;
    this.textScreencastLink = textScreencastLink;
    this.textScreencastShare = textScreencastShare;
    this.tryAgainView = tryAgainView;
  }
}
