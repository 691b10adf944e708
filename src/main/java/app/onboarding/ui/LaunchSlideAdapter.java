/*
 * Supplies the five onboarding slides to the pager: positions 0 to 3 use the launch layout and
 * position 4 uses the final layout. Binding fills each launch slide's text and image from resource
 * arrays indexed by position. On slide 3 it also records the holder, which MarkerStateObserver
 * later uses to refresh that slide.
 */
package app.onboarding.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;

public final class LaunchSlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int slideCount = 5;
    public final int finalViewType = 1;
    /**
     * Holder last bound at position 3, or null until then; MarkerStateObserver reads it to refresh
     * the marker slide.
     */
    public LaunchSlideHolder launchHolder;

    public LaunchSlideAdapter(Context context)
    {

    }

    @Override
    public int getItemCount() {
        return this.slideCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With five slides only position 4 maps to the final view type; every earlier position
        // returns 0, which onCreateViewHolder turns into a launch holder.
        return position == this.slideCount + -1 ? this.finalViewType : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Remember the holder of the marker slide so marker state changes can update it
        if (position == 3) {
            this.launchHolder = holder instanceof LaunchSlideHolder ? (LaunchSlideHolder) holder : null;
        }
        if (holder instanceof LaunchSlideHolder) {
            LaunchSlideHolder launchHolder = (LaunchSlideHolder) holder;
            Context context = view.getContext();
            if (context != null) {
                launchHolder.slideIndex = position;
                // Slide text and image both come from arrays indexed by position, so each array
                // needs entries for indexes 0 to 3.
                launchHolder.titleView.setText(context.getResources()
                        .getStringArray(R.array.onboarding_launch_text_robot_not_connected)[launchHolder.slideIndex]);
                TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.onboarding_launch_slide_images);
                int resourceId = obtainTypedArray.getResourceId(launchHolder.slideIndex, -1);
                // Recycling is allowed here because the resource id has already been copied into
                // an int.
                obtainTypedArray.recycle();
                ImageView imageView = launchHolder.contentImageView;
                imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, resourceId));
                int slideIndex = launchHolder.slideIndex;
                // Slide 1 shows both connection tips; slide 3 lets the holder choose its prompt
                // from the current marker state.
                if (slideIndex == 1) {
                    launchHolder.forceCableTipView.setVisibility(View.VISIBLE);
                    launchHolder.connectHereTipView.setVisibility(View.VISIBLE);
                } else if (slideIndex == 3) {
                    launchHolder.updateSlide(context);
                }
            }
        } else if (holder instanceof FinalSlideHolder) {
            FinalSlideHolder finalSlideHolder = (FinalSlideHolder) holder;
            view.getContext();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_launch_onboarding, parent, false);
            return new LaunchSlideHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_launch_onboarding_final, parent, false);
            return new FinalSlideHolder(view);
        }
    }
}
