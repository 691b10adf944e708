/*
 * Dialog-style screen that lists video quality options as radio buttons. onCreateView builds the
 * binding. onViewCreated attaches the lazily created adapter, observes the view model's
 * videoOptions LiveData through a ListObserver, and calls applyQuality(null) to seed the view
 * model from the current camera. Device messages that carry a VideoQualityOption also go through
 * applyQuality, which stores the option on the view model and reloads the options. Clicks are
 * handled by VideoQualitySelectLambda.
 */
package app.devicesettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.internal.CaptureCamera2;
import app.capture2.DeviceMessageListener;
import app.databinding.GroupsListBinding;
import app.melvofen.packet.MelvofenPacketUtils;
import app.ui.base2.BaseDialogFragment;
import app.video.VideoQualityOption;
import androidx.viewbinding.ViewBindings;
import com.melvofen.android.R;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class VideoQualityFragment extends BaseDialogFragment implements DeviceMessageListener {
    public static final VideoQualityFragment Companion = null;
    public static final String TAG = VideoQualityFragment.class.getName();
    /**
     * Built on first use with the quality selection callback. onViewCreated attaches this same
     * instance to the list.
     */
    public final Lazy adapter$delegate = MelvofenPacketUtils.lazyValue(new VideoQualityAdapterProvider(this));
    /**
     * Assigned in onCreateView. onViewCreated throws if it is still unset.
     */
    public GroupsListBinding binding;
    /**
     * Created lazily on the first getViewModel call, from the store and factory that the nested
     * providers return.
     */
    public final Lazy viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(VideoQualityViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));

    /**
     * Lazy factory for the list adapter. It keeps the fragment so that the click callback can
     * reach it.
     */
    public static final class VideoQualityAdapterProvider extends Lambda implements Function0 {
        final VideoQualityFragment fragment;

        @Override
        public Object invoke() {
            return new RadioButtonAdapter(new VideoQualitySelectLambda(this));
        }

        VideoQualityAdapterProvider(VideoQualityFragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    public VideoQualityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fragment_video_quality, null, false);
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_toolbar_back);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.rvVideoQuality);
        // Only the RecyclerView is required. The back icon and the title may be absent and are
        // then stored as null.
        if (recyclerView == null) {
            String resourceName = view.getResources().getResourceName(R.id.rvVideoQuality);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_toolbar_title);
        GroupsListBinding inflate = new GroupsListBinding(view, imageView, recyclerView, textView, 1);
        this.binding = inflate;
        View root = inflate.container;
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        GroupsListBinding groupsListBinding = this.binding;
        if (groupsListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else {
            ImageView imageView = groupsListBinding.imageView;
            // The back icon is optional in the layout, so its click handler is set only when the
            // icon exists.
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialogOrBack();
                    }
                });
            }
            GroupsListBinding groupsListBinding2 = this.binding;
            if (groupsListBinding2 != null) {
                RecyclerView recyclerView = groupsListBinding2.recyclerView;
                Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.rvVideoQuality");
                recyclerView.setAdapter((RadioButtonAdapter) this.adapter$delegate.getValue());
                // The observer is bound to the view lifecycle and is removed with the view.
                // applyQuality(null) follows, so the view model is seeded from the camera and its
                // options are reloaded each time the view is created.
                getViewModel().videoOptions.observe(getViewLifecycleOwner(), new ListObserver<>(this));
                applyQuality(null);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.video_quality_pref_title);
    }

    /**
     * A null argument means the size is taken from the current camera through the capture
     * singleton. A non-null option, such as one sent by onMessage, replaces the size directly. In
     * both cases the options are then reloaded with the fragment's context.
     */
    public final void applyQuality(VideoQualityOption videoQualityOption) {
        if (videoQualityOption != null) {
            getViewModel().videoSizes = videoQualityOption;
        } else {
            // The singleton's instance field is read directly. The not-null check throws if the
            // field is not set yet.
            CaptureCamera2 captureCameraInstance = CaptureCamera2.SingletonHolder.instance;
            Intrinsics.checkNotNullExpressionValue(captureCameraInstance, "CaptureHelper.getCaptureCameraInstance()");
            getViewModel().videoSizes = captureCameraInstance.getVideoSizeForCurrentCamera();
        }
        VideoQualityViewModel viewModel = getViewModel();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // requireContext throws IllegalStateException when the fragment is not attached. This
        // applies to calls that arrive through onMessage too.
        viewModel.loadVideoOptions(requireContext);
    }

    /**
     * Accessor for the lazily created view model. It is used by applyQuality and by the observer
     * registration.
     */
    public final VideoQualityViewModel getViewModel() {
        return (VideoQualityViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Supplies the ViewModelStore for the view model lazy. It gets the store from a helper that is
     * given this fragment.
     */
    public static final class ViewModelStoreProvider extends Lambda implements Function0 {
        public final Fragment fragment;

        @Override
        public Object invoke() {
            return app.capture3.ViewModelStoreProvider.obtainViewModelStore(fragment, "requireActivity()", "requireActivity().viewModelStore");
        }

        public ViewModelStoreProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    /**
     * Supplies the factory the view model lazy uses to create VideoQualityViewModel. It gets the
     * factory from a helper that is given this fragment.
     */
    public static final class ViewModelFactoryProvider extends Lambda implements Function0 {
        public final Fragment fragment;

        @Override
        public Object invoke() {
            return app.capture3.ViewModelFactoryProvider.obtainViewModelFactory(fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
        }

        public ViewModelFactoryProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    @Override
    public void onMessage(VideoQualityOption videoQualityOption) {
        applyQuality(videoQualityOption);
    }
}
