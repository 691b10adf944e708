/*
 * Feeds the onboarding pager a fixed number of pages. Each page is an item_onboarding_video layout
 * whose title comes from a string array, picked by page position. The mode is fixed at
 * construction. LIVESTREAMING selects the livestreaming titles, and every other mode selects the
 * recording titles.
 */
package onboardingvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.onboarding.video.OnboardingVideoBaseFragment;

/**
 * The pages of the video onboarding; the mode picks the recording or the livestreaming texts.
 */
public final class OnboardingPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final OnboardingVideoBaseFragment.OnboardingVideoMode mode;
    /**
     * Matches the three dots of fragment_onboarding_video.
     */
    public final int pageCount = 3;

    public OnboardingPagerAdapter(OnboardingVideoBaseFragment.OnboardingVideoMode mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onboarding_video, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass. Because it holds no view
        // references, each bind looks up the title view again.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = holder.itemView.findViewById(R.id.title_onboarding_video);
        int titles = mode == OnboardingVideoBaseFragment.OnboardingVideoMode.LIVESTREAMING
                ? R.array.onboarding_video_livestreaming_titles : R.array.onboarding_video_recording_titles;
        // Position indexes the array directly, so each array needs at least pageCount entries, or
        // this throws ArrayIndexOutOfBoundsException.
        title.setText(holder.itemView.getResources().getStringArray(titles)[position]);
    }

    @Override
    public int getItemCount() {
        // TvNextClickListener reads the same pageCount to detect the last page.
        return pageCount;
    }
}
