/*
 * Shows the robot's markers in a five-row list and keeps it in step with the view model's devices
 * LiveData. The MarkerAdapter is made in onCreate with an empty map and attached to the
 * RecyclerView in onViewCreated. It is fed by the observer set up in onActivityCreated, which
 * relies on both the binding from onCreateView and that adapter. On resume the fragment refreshes
 * DeviceStateStore and shows the host's bars; on view destruction it detaches the adapter.
 */
package app.device.monitor;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.BaseToolbarFragment;
import app.databinding.AppsListBinding;
import app.devicestate.DeviceStateStore;
import app.devicestate.MarkerInfo;

import com.melvofen.android.R;
import com.melvofen.android.robot.RobotEvent;
import com.melvofen.android.ui.activity.MainActivity;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import androidx.core.view.ViewKt;

import java.util.List;

public final class RobotListFragment extends BaseToolbarFragment {
    public AppsListBinding binding;
    /**
     * Created on the first getViewModel() call, using the store and factory from the two provider
     * lambdas.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(RobotViewModel.class),
            new FragmentStoreProvider(this), new FragmentFactoryProvider(this));
    /**
     * Made once per fragment instance in onCreate, so its marker map survives re-creation of the
     * view.
     */
    public MarkerAdapter markersAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppsListBinding binding = this.binding;
        binding.setViewModel(this.getViewModel());
        // Tied to the view lifecycle owner, so updates stop when the view is destroyed.
        this.getViewModel().devices.observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                List list = (List) o;
                MarkerAdapter adapter = markersAdapter;
                int index = 0;
                // Example: four stored markers and a list of three trigger the rebuild; equal or
                // larger lists take the incremental path.
                if (adapter.markerMap.size() > list.size()) {
                    // fewer markers than before: rebuild the whole map
                    adapter.markerMap.clear();

                    for (Object item : list) {
                        MarkerInfo marker = (MarkerInfo) item;
                        // List entries past the fifth have no position and are dropped.
                        Integer position = adapter.positionIndex.get(index);
                        if (position != null) {
                            adapter.markerMap.put(position, marker);
                        }
                        index++;
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    for (Object item : list) {
                        MarkerInfo marker = (MarkerInfo) item;
                        // containsValue matches by the marker's equals, so a marker already stored
                        // is handed to RobotTask2 with BATTERY_LEVEL_CHANGE instead.
                        if (!adapter.markerMap.containsValue(marker)) {
                            // A marker not found in the map is stored at its mapped position and
                            // that row refreshed.
                            adapter.invokeAt(index, new MarkerPositionCallback(adapter, marker, index));
                        } else {
                            adapter.invokeAt(index, new RobotTask2(adapter, marker, RobotEvent.BATTERY_LEVEL_CHANGE));
                        }
                        index++;
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag 1 makes the adapter build its own empty map, so the null argument is not used as
        // the map.
        markersAdapter = new MarkerAdapter(null, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDataBinding inflated = DataBindingUtil.inflate(getLayoutInflater(), R.layout.robot_fragment, container, false);
        AppsListBinding robotBinding = (AppsListBinding) inflated;
        this.binding = robotBinding;
        robotBinding.setLifecycleOwner(this.getViewLifecycleOwner());
        return this.binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity requiredActivity = requireActivity();
        // Only a MainActivity host has a tab bar shadow to hide; other hosts are skipped.
        MainActivity mainActivity = (MainActivity) (requiredActivity instanceof MainActivity ? requiredActivity : null);
        if (mainActivity != null) {
            mainActivity.setTabBarShadowVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setToolbarTitle(R.string.robot);
        this.setHomeButtonsEnabled(false);
        // Calling getViewModel() makes the lazy build the view model before the refresh if it has
        // not already.
        this.getViewModel().getClass();
        DeviceStateStore.getInstance().refresh();

        FragmentActivity requiredActivity = this.requireActivity();
        MainActivity mainActivity = (MainActivity) (requiredActivity instanceof MainActivity ? requiredActivity : null);
        if (mainActivity != null) {
            mainActivity.setTabBarShadowVisible(true);
        }

        // Either bar may be absent from the host layout; a missing view is skipped.
        View view = this.requireActivity().findViewById(R.id.toolbar_actionbar);
        if (view != null) {
            ViewKt.setVisible(view, true);
        }

        view = this.requireActivity().findViewById(R.id.bottom_navigation);
        if (view != null) {
            ViewKt.setVisible(view, true);
        }

    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppsListBinding binding = this.binding;
        RecyclerView recyclerView = binding.appsRecycler;
        recyclerView.setAdapter(markersAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.ViewHolder row = parent.getChildViewHolder(view);
                int rowId = -1;

                // left inset for every row but the first
                if ((row != null ? row.getAdapterPosition() : -1) != 0) {
                    row = parent.getChildViewHolder(view);
                    if (row != null) {
                        rowId = row.getLayoutPosition();
                    }

                    if (rowId != markersAdapter.getItemCount()) {
                        outRect.left = 90;
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the binding is dropped, so the destroyed RecyclerView no
        // longer holds the fragment's adapter.
        binding.appsRecycler.setAdapter(null);
        binding = null;
        super.onDestroyView();
    }

    public final RobotViewModel getViewModel() {
        return (RobotViewModel) this.viewModel.getValue();
    }

}
