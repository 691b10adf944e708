package app.module.common.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.capture.slides.SelectionViewModel;

import com.bumptech.glide.Glide;
import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.utils.MediaUtils;

import java.util.List;

/**
 * Shows the selected slide of a presentation at full size. The slides and the selection come from
 * the activity's SelectionViewModel, which the slide deck beside it loads and updates.
 */
public class SlidesFragment extends Fragment {
    public static final String TAG = SlidesFragment.class.getName();
    public static final String EXTRA_PRESENTATION_ID = TAG + " EXTRA_PRESENTATION_ID";
    public static final String EXTRA_IS_PREVIEW = TAG + " EXTRA_IS_PREVIEW";

    private ImageView imageView;
    private SelectionViewModel viewModel;
    private List<SlideDBEntity> slides;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(SelectionViewModel.class);
        viewModel.slides.observe(getViewLifecycleOwner(), list -> {
            slides = list;
            showSelectedSlide();
        });
        viewModel.selection.observe(getViewLifecycleOwner(), state -> showSelectedSlide());
    }

    /**
     * With slides loaded and nothing selected yet, the first slide is selected; the selection
     * observer then shows it.
     */
    private void showSelectedSlide() {
        if (slides == null || slides.isEmpty()) {
            return;
        }
        SelectionViewModel.SelectionState state = viewModel.selection.getValue();
        if (state == null) {
            viewModel.select(0, false);
            return;
        }
        if (state.index >= 0 && state.index < slides.size()) {
            Glide.with(this)
                    .load(MediaUtils.INSTANCE.getSlideImageFile(requireContext(), slides.get(state.index).getImageId()))
                    .into(imageView);
        }
    }
}
