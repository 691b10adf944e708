/*
 * Dialog-style screen that lists writable storage volumes as radio buttons so one can be chosen as
 * the preferred storage. onCreateView builds the binding. onViewCreated attaches the lazily
 * created adapter and observes the view model's volumes LiveData through StorageListObserver,
 * which renders the rows. onResume loads the writable storages and publishes them when the list is
 * not empty. A click is saved to shared preferences by StorageSelectionSelectLambda. Between
 * onStart and onStop the fragment listens on MediaMountReceiver.listeners and closes itself on an
 * "sd_card_removed" event.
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

import app.camera.CameraCharacteristicsUtils;
import app.databinding.GroupsListBinding;
import app.events.Event;
import app.events.EventListener;
import app.media.MediaMountReceiver;
import app.melvofen.packet.MelvofenPacketUtils;
import app.ui.base2.BaseDialogFragment;
import androidx.viewbinding.ViewBindings;
import com.google.gson.Gson;
import com.melvofen.android.R;
import com.melvofen.android.utils.StorageVolume;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class StorageSelectionFragment extends BaseDialogFragment implements EventListener {
    public static final StorageSelectionFragment Companion = null;
    public static final String TAG = StorageSelectionFragment.class.getName();
    /**
     * Built on first use, with the selection callback wired in. onViewCreated and
     * StorageListObserver both read this same Lazy instance.
     */
    public final Lazy adapter$delegate = MelvofenPacketUtils.lazyValue(new StorageSelectionAdapterProvider(this));
    /**
     * Assigned in onCreateView. onViewCreated throws if it is still unset.
     */
    public GroupsListBinding binding;
    /**
     * Created lazily on the first getViewModel call, from the store and factory that the two
     * nested providers return.
     */
    public final Lazy viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(StorageSelectionViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));

    /**
     * Lazy factory for the list adapter. It keeps the fragment so that the click callback can
     * reach the view model and the context.
     */
    static final class StorageSelectionAdapterProvider extends Lambda implements Function0 {
        final StorageSelectionFragment fragment;

        @Override
        public Object invoke() {
            return new RadioButtonAdapter(new StorageSelectionSelectLambda(this));
        }

        StorageSelectionAdapterProvider(StorageSelectionFragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    public StorageSelectionFragment() {
    }

    @Override
    public void onEvent(Object obj) {
        // The cast is unchecked. Events of any type other than "sd_card_removed" are ignored.
        Event event = (Event) obj;
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.type, "sd_card_removed")) {
            // Leaves the screen once the SD card is removed, so the list is not left showing a
            // volume that is gone.
            dismissDialogOrBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with no parent and attachToRoot set to false, so no layout params from a
        // container are applied here.
        View view = layoutInflater.inflate(R.layout.fragment_storage_selection, null, false);
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon_toolbar_back);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.rvStorageSelection);
        // Only the RecyclerView is required. The back icon and the title are looked up too, but
        // may be absent and are then stored as null.
        if (recyclerView == null) {
            String resourceName = view.getResources().getResourceName(R.id.rvStorageSelection);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text_toolbar_title);
        GroupsListBinding inflate = new GroupsListBinding(view, imageView, recyclerView, textView, 0);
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
                Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.rvStorageSelection");
                recyclerView.setAdapter((RadioButtonAdapter) this.adapter$delegate.getValue());
                // The observer fills the adapter attached just above. It is bound to the view
                // lifecycle, so it stops with the view, and a new one is added each time the view
                // is recreated.
                getViewModel().volumes.observe(getViewLifecycleOwner(), new StorageListObserver<>(this));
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
    public void onStart() {
        super.onStart();
        // The fragment is registered while started and removed again in onStop. addIfAbsent
        // prevents a duplicate registration across restarts.
        MediaMountReceiver.listeners.addIfAbsent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaMountReceiver.listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.storage_selection_pref_title);
        StorageSelectionViewModel viewModel = getViewModel();
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        StorageSelectionViewModel storageSelectionViewModel = viewModel;
        Objects.requireNonNull(storageSelectionViewModel);
        Intrinsics.checkNotNullParameter(requireContext, "context");
        List<StorageVolume> loadVolumes = storageSelectionViewModel.loadVolumes(requireContext);
        // The cast throws ClassCastException if getWritableStorages returns any list type other
        // than CopyOnWriteArrayList.
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) loadVolumes;
        // With no writable storages the LiveData is left unchanged, so any earlier list stays on
        // screen.
        if (!copyOnWriteArrayList.isEmpty()) {
            CharSequence[] names = new CharSequence[copyOnWriteArrayList.size()];
            CharSequence[] values = new CharSequence[copyOnWriteArrayList.size()];
            int index = 0;
            for (Object item : copyOnWriteArrayList) {
                int nextIndex = index + 1;
                if (index >= 0) {
                    StorageVolume storageVolume = (StorageVolume) item;
                    names[index] = storageVolume.getDisplayName();
                    values[index] = new Gson().toJson(storageVolume);
                    index = nextIndex;
                } else {
                    CameraCharacteristicsUtils.throwIndexOverflow();
                    throw null;
                }
            }
            // Publishing the list triggers StorageListObserver, which rebuilds the rows and marks
            // the saved selection.
            storageSelectionViewModel.volumes.setValue(loadVolumes);
        }
    }

    /**
     * Accessor for the lazily created view model. StorageListObserver and the selection callback
     * reach the view model through it too.
     */
    public final StorageSelectionViewModel getViewModel() {
        return (StorageSelectionViewModel) this.viewModel$delegate.getValue();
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
     * Supplies the factory the view model lazy uses to create StorageSelectionViewModel. It gets
     * the factory from a helper that is given this fragment.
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
}
