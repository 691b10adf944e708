/*
 * Builds an about screen, with a dialog window sized on tablets, that shows app, robot, base,
 * marker and link rows from a data-bound layout. onCreateView stores the binding in a field that
 * every later step and every static access$ helper reads, and each of them throws if it is still
 * unset. onViewCreated fills the fixed rows, wires click listeners and the secondary markers
 * adapter, and observes view model LiveData. It also asks Play Core for update info; the success
 * listener toggles the app version badge. onResume registers five global layout listeners that
 * cache view sizes and screen positions in public fields, and onPause removes the same instances.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.RecyclerView;

import app.capture3.ViewModelFactoryProvider;
import app.capture3.ViewModelStoreProvider;
import kotlin.collections.CollectionsKt;
import app.databinding.HeaderBindingBase;
import app.firmware.UpdateManager;
import views.IncludeBinding;
import app.viewbinding.RowBinding;
import app.marker.MarkerSettingsFragment;
import app.ui.base2.BaseDialogFragment;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.melvofen.android.R;
import com.melvofen.android.utils.DevicePrefs;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class AboutFragment extends BaseDialogFragment {

    public static final AboutFragment Companion = null;
    public static final String TAG = AboutFragment.class.getName();
    /**
     * Data binding for the inflated layout. It is null until onCreateView, and every reader below
     * throws an uninitialized-property exception instead of returning null.
     */
    public HeaderBindingBase binding;
    /**
     * Screen coordinates [centre x, bottom y] of the secondary firmware header indicator, written
     * by headerLayoutListener. It is null until that listener first runs after onResume.
     */
    public List<Integer> headerLocation;
    /**
     * Pixel sizes cached by the layout listeners. Each stays 0 until its view has been laid out
     * while the listeners are registered.
     */
    public int pointerWidth;
    public int pointerHeight;
    public int markerTextWidth;
    public int toolbarHeight;
    /**
     * Mirrors the last value passed to access$setHasUpdates$p. It stays false until the Play Core
     * update check succeeds with an available update.
     */
    public boolean hasUpdates;
    /**
     * Resolved on the first getViewModel() call. The store and factory come from the two producer
     * classes at the end of this class, and each producer keeps a reference to this fragment.
     */
    public final Lazy viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(SettingsViewModel.class),
            new ViewModelStoreProducer(this), new ViewModelFactoryProducer(this));
    /**
     * Screen position [x, y] of the layout root, replaced with a new list on each layout pass. It
     * starts as [0, 0] so that readers before the first pass see zeros rather than null.
     */
    public List<Integer> rootLocation;
    /**
     * Holds a SettingsAdapter. Its first read comes in onViewCreated, after the fragment is
     * attached, which requireContext inside the initializer needs.
     */
    public final Lazy secondaryMarkersAdapterDelegate;
    /**
     * The five listeners are created once per fragment instance so that onPause can remove the
     * exact objects onResume added.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener pointerLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener markerTextLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener toolbarLayoutListener;

    public AboutFragment() {
        Integer[] initialLocation = new Integer[2];
        // Both slots are set to 0, because a new Integer array starts out filled with nulls and
        // listOf would keep them.
        initialLocation[1] = initialLocation[0] = 0;
        rootLocation = CollectionsKt.listOf(initialLocation);

        // Creates the secondary markers adapter on first use
        final class AdapterInitializer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                Context context = AboutFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                EmptyList emptyList = EmptyList.INSTANCE;
                // The adapter starts with no items. PrimaryMarkerUpdater is given this fragment so
                // the adapter's listener calls can reach it.
                PrimaryMarkerUpdater listener = new PrimaryMarkerUpdater(AboutFragment.this);
                return new SettingsAdapter(context, emptyList, listener);
            }

            public AdapterInitializer() {
                super(0);
            }
        }
        secondaryMarkersAdapterDelegate = LazyKt.lazy(new AdapterInitializer());

        pointerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Width and height are read again on every global layout pass, so the cached size
                // follows any later resize of the pointer icon.
                ImageView pointer = access$getViewDataBinding$p(AboutFragment.this).iconConnectMarker;
                Intrinsics.checkNotNullExpressionValue(pointer, "viewDataBinding.textConnectMarkerPointer");
                pointerWidth = pointer.getWidth();
                ImageView pointer1 = access$getViewDataBinding$p(AboutFragment.this).iconConnectMarker;
                Intrinsics.checkNotNullExpressionValue(pointer1, "viewDataBinding.textConnectMarkerPointer");
                pointerHeight = pointer1.getHeight();
            }
        };
        headerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                View header = access$getViewDataBinding$p(AboutFragment.this).includeSecondaryFirmware.indicatorUpdatesHeader;
                Intrinsics.checkNotNullExpressionValue(header, "viewDataBinding.headerSe\u2026re.indicatorUpdatesHeader");
                int[] location = new int[2];
                // Example: left 100, width 40, top 300 and height 20 give [120, 320]. width / 2 is
                // integer division, so a width of 41 also gives a centre x of 120.
                header.getLocationOnScreen(location);
                int left = location[0];
                int centerX = header.getWidth() / 2 + left;
                int top = location[1];
                int bottom = header.getHeight() + top;
                headerLocation = CollectionsKt.listOf(new Integer[]{centerX, bottom});
            }
        };
        markerTextLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                TextView markerText = access$getViewDataBinding$p(AboutFragment.this).textConnectMarker;
                Intrinsics.checkNotNullExpressionValue(markerText, "viewDataBinding.textConnectMarker");
                markerTextWidth = markerText.getWidth();
            }
        };
        rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                View root = access$getViewDataBinding$p(AboutFragment.this).getRoot();
                Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.root");
                int[] location = new int[2];
                // getLocationOnScreen fills the array as [x, y] in screen pixels, so any dialog or
                // window offset is included.
                root.getLocationOnScreen(location);
                rootLocation = CollectionsKt.listOf(new Integer[]{location[0], location[1]});
            }
        };
        toolbarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                IncludeBinding toolbar = access$getViewDataBinding$p(AboutFragment.this).toolbar;
                Intrinsics.checkNotNullExpressionValue(toolbar, "viewDataBinding.toolbar");
                ViewGroup toolbarRoot = toolbar.getRoot();
                Intrinsics.checkNotNullExpressionValue(toolbarRoot, "viewDataBinding.toolbar.root");
                // This is the height of the toolbar include's root layout, not of any child inside
                // it.
                toolbarHeight = toolbarRoot.getHeight();
            }
        };
    }

    /**
     * Shared getter that the layout listeners use for the binding. It never returns null; it
     * throws if called before onCreateView has set the field.
     */
    public static final HeaderBindingBase access$getViewDataBinding$p(AboutFragment fragment) {
        HeaderBindingBase viewDataBinding = fragment.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        return viewDataBinding;
    }

    /**
     * Stores the flag and updates the app version row. The badge text is always "1". The badge is
     * VISIBLE when there are updates and GONE otherwise. Requires the binding to be set.
     */
    public static final void access$setHasUpdates$p(AboutFragment fragment, boolean hasUpdates) {
        fragment.hasUpdates = hasUpdates;
        HeaderBindingBase viewDataBinding = fragment.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        TextView indicator = viewDataBinding.itemAppVersion.indicatorUpdatesItem;
        Intrinsics.checkNotNullExpressionValue(indicator, "viewDataBinding.itemAppV\u2026sion.indicatorUpdatesItem");
        indicator.setText("1");
        HeaderBindingBase viewDataBinding1 = fragment.binding;
        if (viewDataBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        View indicator1 = viewDataBinding1.itemAppVersion.indicatorUpdatesItem;
        Intrinsics.checkNotNullExpressionValue(indicator1, "viewDataBinding.itemAppV\u2026sion.indicatorUpdatesItem");
        indicator1.setVisibility(hasUpdates ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens marker settings for markerIndex. On large tablets it shows them as a dialog over this
     * fragment through the child fragment manager. Otherwise it adds them as a full fragment to
     * the activity's container with a back stack entry. Both branches first look up an existing
     * MarkerSettingsFragment by its TAG.
     */
    public static final void access$showMarkerSettings(AboutFragment fragment, int markerIndex) {
        if (fragment.getResources().getBoolean(R.bool.isLargeTablet)) {
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            Intrinsics.checkNotNullParameter(childFragmentManager, "fm");
            MarkerSettingsFragment.Companion companion = MarkerSettingsFragment.Companion;
            String tag = MarkerSettingsFragment.TAG;
            // A fragment already registered under the tag is used as is, so it keeps the arguments
            // it was created with. markerIndex only reaches a newly created instance.
            Fragment markerSettings = (DialogFragment) childFragmentManager.findFragmentByTag(tag);
            if (markerSettings == null) {
                Bundle arguments = new Bundle();
                arguments.putInt("Melvofen.EXTRA_MARKER_INDEX", markerIndex);
                arguments.putInt("MarkerSettingsFragment:argViewMode", 1);
                markerSettings = new MarkerSettingsFragment();
                markerSettings.setArguments(arguments);
            }

            ((MarkerSettingsFragment) markerSettings).show(fragment.getChildFragmentManager(), tag);
        } else {
            FragmentActivity activity = fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
            Intrinsics.checkNotNullParameter(supportFragmentManager, "fm");
            MarkerSettingsFragment.Companion companion = MarkerSettingsFragment.Companion;
            String tag = MarkerSettingsFragment.TAG;
            Fragment markerSettings = (DialogFragment) supportFragmentManager.findFragmentByTag(tag);
            if (markerSettings == null) {
                Bundle arguments = new Bundle();
                arguments.putInt("Melvofen.EXTRA_MARKER_INDEX", markerIndex);
                arguments.putInt("MarkerSettingsFragment:argViewMode", 1);
                markerSettings = new MarkerSettingsFragment();
                markerSettings.setArguments(arguments);
            }

            MarkerSettingsFragment markerSettingsFragment = (MarkerSettingsFragment) markerSettings;
            // addToBackStack(null) lets the back button remove the added fragment. commit only
            // schedules the transaction, so the fragment is not yet attached when this method
            // returns.
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.container, markerSettingsFragment, tag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Shows or hides the connect-marker text and its pointer together. GONE removes them from
     * layout, not just from view.
     */
    public static final void access$setConnectMarkerVisible$p(AboutFragment fragment, boolean visible) {
        HeaderBindingBase viewDataBinding = fragment.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        View markerText = viewDataBinding.textConnectMarker;
        Intrinsics.checkNotNullExpressionValue(markerText, "viewDataBinding.textConnectMarker");
        int visibleState = View.VISIBLE;
        markerText.setVisibility(visible ? View.VISIBLE : View.GONE);
        HeaderBindingBase viewDataBinding1 = fragment.binding;
        if (viewDataBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }
        View pointer = viewDataBinding1.iconConnectMarker;
        Intrinsics.checkNotNullExpressionValue(pointer, "viewDataBinding.textConnectMarkerPointer");
        pointer.setVisibility(!visible ? View.GONE : visibleState);
    }

    /**
     * Hands the view model to the layout's binding expressions. This relies on onCreateView having
     * set the binding, which the fragment lifecycle runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeaderBindingBase viewDataBinding = binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        viewDataBinding.setViewState(getViewModel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself. The inflater parameter is only null-checked; the fragment's own layout
        // inflater does the inflating.
        ViewDataBinding inflated = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.fragment_about_melvofen, container, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "DataBindingUtil.inflate(\u2026_melvofen, container, false)");
        HeaderBindingBase inflatedBinding = (HeaderBindingBase) inflated;
        this.binding = inflatedBinding;
        // Tying the binding to the view lifecycle stops its LiveData-driven expressions once the
        // view is destroyed, even while the fragment object lives on.
        inflatedBinding.setLifecycleOwner(this.getViewLifecycleOwner());
        HeaderBindingBase viewDataBinding = this.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        View root = viewDataBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.root");
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        HeaderBindingBase viewDataBinding = this.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        View root = viewDataBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.root");
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this.rootLayoutListener);
        HeaderBindingBase viewDataBinding1 = this.binding;
        if (viewDataBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        ImageView pointer = viewDataBinding1.iconConnectMarker;
        Intrinsics.checkNotNullExpressionValue(pointer, "viewDataBinding.textConnectMarkerPointer");
        pointer.getViewTreeObserver().removeOnGlobalLayoutListener(this.pointerLayoutListener);
        HeaderBindingBase viewDataBinding2 = this.binding;
        if (viewDataBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        TextView markerText = viewDataBinding2.textConnectMarker;
        Intrinsics.checkNotNullExpressionValue(markerText, "viewDataBinding.textConnectMarker");
        markerText.getViewTreeObserver().removeOnGlobalLayoutListener(this.markerTextLayoutListener);
        HeaderBindingBase viewDataBinding3 = this.binding;
        if (viewDataBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        IncludeBinding toolbar = viewDataBinding3.toolbar;
        Intrinsics.checkNotNullExpressionValue(toolbar, "viewDataBinding.toolbar");
        ViewGroup toolbarRoot = toolbar.getRoot();
        Intrinsics.checkNotNullExpressionValue(toolbarRoot, "viewDataBinding.toolbar.root");
        toolbarRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this.toolbarLayoutListener);
        HeaderBindingBase viewDataBinding4 = this.binding;
        if (viewDataBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        FrameLayout header = viewDataBinding4.includeSecondaryFirmware.indicatorUpdatesHeader;
        Intrinsics.checkNotNullExpressionValue(header, "viewDataBinding.headerSe\u2026re.indicatorUpdatesHeader");
        header.getViewTreeObserver().removeOnGlobalLayoutListener(this.headerLayoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            Context context = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            Intrinsics.checkNotNullParameter(context, "c");
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "c.resources");
            // Converts dp to pixels by multiplying by density and truncating. Density 2.0 gives
            // 1080 x 1280, and density 1.5 gives 810 x 960.
            int width = (int) (resources.getDisplayMetrics().density * 540.0F);
            Context context1 = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context1, "requireContext()");
            Intrinsics.checkNotNullParameter(context1, "c");
            Resources resources1 = context1.getResources();
            Intrinsics.checkNotNullExpressionValue(resources1, "c.resources");
            int height = (int) (resources1.getDisplayMetrics().density * 640.0F);
            // getDialog() is null when the fragment is not shown as a dialog, and the window can
            // also be null. Either case skips sizing without failing.
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(width, height);
                }
            }

            Dialog dialog1 = this.getDialog();
            if (dialog1 != null) {
                Window window = dialog1.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.bg_light_top_popup);
                }
            }
        }

        HeaderBindingBase viewDataBinding = this.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        View root = viewDataBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "viewDataBinding.root");
        // Because registration happens on each resume and removal on each pause, the cached sizes
        // and positions only update while the fragment is resumed. Values from before a pause stay
        // in the fields.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this.rootLayoutListener);
        HeaderBindingBase viewDataBinding1 = this.binding;
        if (viewDataBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        ImageView pointer = viewDataBinding1.iconConnectMarker;
        Intrinsics.checkNotNullExpressionValue(pointer, "viewDataBinding.textConnectMarkerPointer");
        pointer.getViewTreeObserver().addOnGlobalLayoutListener(this.pointerLayoutListener);
        HeaderBindingBase viewDataBinding2 = this.binding;
        if (viewDataBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        TextView markerText = viewDataBinding2.textConnectMarker;
        Intrinsics.checkNotNullExpressionValue(markerText, "viewDataBinding.textConnectMarker");
        markerText.getViewTreeObserver().addOnGlobalLayoutListener(this.markerTextLayoutListener);
        HeaderBindingBase viewDataBinding3 = this.binding;
        if (viewDataBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        IncludeBinding toolbar = viewDataBinding3.toolbar;
        Intrinsics.checkNotNullExpressionValue(toolbar, "viewDataBinding.toolbar");
        ViewGroup toolbarRoot = toolbar.getRoot();
        Intrinsics.checkNotNullExpressionValue(toolbarRoot, "viewDataBinding.toolbar.root");
        toolbarRoot.getViewTreeObserver().addOnGlobalLayoutListener(this.toolbarLayoutListener);
        HeaderBindingBase viewDataBinding4 = this.binding;
        if (viewDataBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        FrameLayout header = viewDataBinding4.includeSecondaryFirmware.indicatorUpdatesHeader;
        Intrinsics.checkNotNullExpressionValue(header, "viewDataBinding.headerSe\u2026re.indicatorUpdatesHeader");
        header.getViewTreeObserver().addOnGlobalLayoutListener(this.headerLayoutListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        HeaderBindingBase viewDataBinding = this.binding;
        if (viewDataBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        IncludeBinding headerVersion = viewDataBinding.includeVersion;
        View versionIndicator = headerVersion.indicatorUpdatesHeader;
        Intrinsics.checkNotNullExpressionValue(versionIndicator, "indicatorUpdatesHeader");
        // The version and firmware headers never show an update badge.
        versionIndicator.setVisibility(View.GONE);
        TextBindingAdapter.setTextFromResource(headerVersion.titleSettingsHeader, "titleSettingsHeader", this, R.string.version);
        HeaderBindingBase viewDataBinding1 = this.binding;
        if (viewDataBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        IncludeBinding headerFirmware = viewDataBinding1.includeFirmware;
        View firmwareIndicator = headerFirmware.indicatorUpdatesHeader;
        Intrinsics.checkNotNullExpressionValue(firmwareIndicator, "indicatorUpdatesHeader");
        firmwareIndicator.setVisibility(View.GONE);
        TextBindingAdapter.setTextFromResource(headerFirmware.titleSettingsHeader, "titleSettingsHeader", this, R.string.firmware);
        HeaderBindingBase viewDataBinding2 = this.binding;
        if (viewDataBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        IncludeBinding headerSecondaryFirmware = viewDataBinding2.includeSecondaryFirmware;
        View secondaryRoot = headerSecondaryFirmware.getRoot();
        Intrinsics.checkNotNullExpressionValue(secondaryRoot, "root");
        // The whole secondary firmware header starts hidden along with its indicator, and nothing
        // in this method shows it again.
        secondaryRoot.setVisibility(View.GONE);
        View secondaryIndicator = headerSecondaryFirmware.indicatorUpdatesHeader;
        Intrinsics.checkNotNullExpressionValue(secondaryIndicator, "indicatorUpdatesHeader");
        secondaryIndicator.setVisibility(View.GONE);
        TextBindingAdapter.setTextFromResource(headerSecondaryFirmware.titleSettingsHeader, "titleSettingsHeader", this, R.string.secondary_markers_firmware);
        // Clicks on the secondary header's indicator go to MarkerLayoutClickListener, which holds
        // this fragment.
        headerSecondaryFirmware.indicatorUpdatesHeader.setOnClickListener(new MarkerLayoutClickListener(this));
        HeaderBindingBase viewDataBinding3 = this.binding;
        if (viewDataBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding itemAppVersion = viewDataBinding3.itemAppVersion;
        TextBindingAdapter.setTextFromResource(itemAppVersion.titleSettingsItem, "titleSettingsItem", this, R.string.app_version);
        View appVersionStatus = itemAppVersion.statusSettingsItem;
        Intrinsics.checkNotNullExpressionValue(appVersionStatus, "statusSettingsItem");
        appVersionStatus.setVisibility(View.GONE);
        TextView appVersionText = itemAppVersion.versionSettingsItem;
        Intrinsics.checkNotNullExpressionValue(appVersionText, "versionSettingsItem");
        // The version label is a fixed build string in brackets. The "-prod" suffix is appended
        // when bit 2 of the application info flags is set; otherwise nothing is added.
        StringBuilder versionBuilder = new StringBuilder().append("9.6.2(1547").append(')');
        Activity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        appVersionText.setText(versionBuilder.append((activity.getApplicationInfo().flags & 2) != 0 ? "-prod" : "").toString());
        HeaderBindingBase viewDataBinding4 = this.binding;
        if (viewDataBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding appVersionRow = viewDataBinding4.itemAppVersion;
        Intrinsics.checkNotNullExpressionValue(appVersionRow, "viewDataBinding.itemAppVersion");
        // The whole app version row takes the click, not just its text.
        appVersionRow.getRoot().setOnClickListener(new AppVersionClickListener(this));
        HeaderBindingBase viewDataBinding5 = this.binding;
        if (viewDataBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding itemMelvofenRobot = viewDataBinding5.itemRobot;
        TextBindingAdapter.setTextFromResource(itemMelvofenRobot.titleSettingsItem, "titleSettingsItem", this, R.string.melvofen_robot);
        View robotStatus = itemMelvofenRobot.statusSettingsItem;
        Intrinsics.checkNotNullExpressionValue(robotStatus, "statusSettingsItem");
        robotStatus.setVisibility(View.GONE);
        TextView robotVersion = itemMelvofenRobot.versionSettingsItem;
        Intrinsics.checkNotNullExpressionValue(robotVersion, "versionSettingsItem");
        DevicePrefs devicePrefs = DevicePrefs.INSTANCE;
        // The robot row shows the name held in DevicePrefs' base entry at view creation. This
        // method does not refresh it later.
        robotVersion.setText(DevicePrefs.getBase().name);
        HeaderBindingBase viewDataBinding6 = this.binding;
        if (viewDataBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding itemBase = viewDataBinding6.itemBase;
        TextBindingAdapter.setTextFromResource(itemBase.titleSettingsItem, "titleSettingsItem", this, R.string.base);
        View baseVersion = itemBase.versionSettingsItem;
        Intrinsics.checkNotNullExpressionValue(baseVersion, "versionSettingsItem");
        // The base, primary marker and link rows hide their version text view but leave their
        // status view as laid out.
        baseVersion.setVisibility(View.GONE);
        HeaderBindingBase viewDataBinding7 = this.binding;
        if (viewDataBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding itemPrimaryMarker = viewDataBinding7.itemPrimaryMarker;
        TextBindingAdapter.setTextFromResource(itemPrimaryMarker.titleSettingsItem, "titleSettingsItem", this, R.string.primary_marker_);
        View primaryMarkerVersion = itemPrimaryMarker.versionSettingsItem;
        Intrinsics.checkNotNullExpressionValue(primaryMarkerVersion, "versionSettingsItem");
        primaryMarkerVersion.setVisibility(View.GONE);
        HeaderBindingBase viewDataBinding8 = this.binding;
        if (viewDataBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RowBinding itemLink = viewDataBinding8.itemLink;
        TextBindingAdapter.setTextFromResource(itemLink.titleSettingsItem, "titleSettingsItem", this, R.string.melvofen_link_pref_title);
        View linkVersion = itemLink.versionSettingsItem;
        Intrinsics.checkNotNullExpressionValue(linkVersion, "versionSettingsItem");
        linkVersion.setVisibility(View.GONE);
        HeaderBindingBase viewDataBinding9 = this.binding;
        if (viewDataBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        // The toolbar include's indicator view is the click target that gets DismissClickListener.
        viewDataBinding9.toolbar.indicatorUpdatesHeader.setOnClickListener(new DismissClickListener(this));
        HeaderBindingBase viewDataBinding10 = this.binding;
        if (viewDataBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        viewDataBinding10.textConnectMarker.setOnClickListener(new CollapseClickListener(this));
        HeaderBindingBase viewDataBinding11 = this.binding;
        if (viewDataBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewDataBinding");
            throw null;
        }

        RecyclerView secondaryMarkers = viewDataBinding11.recyclerSecondaryMarkers;
        Intrinsics.checkNotNullExpressionValue(secondaryMarkers, "viewDataBinding.rvSecondaryMarkers");
        // This is the first read of the lazy adapter, so it is created here while the fragment is
        // attached. Later views reuse the same adapter instance.
        secondaryMarkers.setAdapter((SettingsAdapter) this.secondaryMarkersAdapterDelegate.getValue());
        // Observers use the view lifecycle owner, so they detach when the view is destroyed, and a
        // later onViewCreated does not stack duplicates.
        this.getViewModel().title.observe(this.getViewLifecycleOwner(), new VersionObserver<>(this));
        this.getViewModel().statusItem.observe(this.getViewLifecycleOwner(), new BaseItemObserver<>(this));
        this.getViewModel().headerItem.observe(this.getViewLifecycleOwner(), new PrimaryMarkerObserver<>(this));
        this.getViewModel().linkItem.observe(this.getViewLifecycleOwner(), new LinkItemObserver<>(this));
        this.getViewModel().items.observe(this.getViewLifecycleOwner(), new SecondaryMarkersObserver<>(this));
        this.getViewModel().count.observe(this.getViewLifecycleOwner(), new IndicatorCountObserver<>(this));
        // Play Core fetches update info asynchronously. Only a success listener is added, running
        // on the main thread because it changes views. A failed query never calls
        // access$setHasUpdates$p, so the badge is left unchanged.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(requireContext());
        Intrinsics.checkNotNullExpressionValue(appUpdateManager, "AppUpdateManagerFactory.create(requireContext())");
        Task appUpdateInfo = appUpdateManager.getAppUpdateInfo();
        Intrinsics.checkNotNullExpressionValue(appUpdateInfo, "appUpdateManager.appUpdateInfo");
        UpdateInfoListener updateInfoListener = new UpdateInfoListener<>(this);
        appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateInfoListener);
        UpdateManager firmwareUpdater = UpdateManager.instance;
        // progressData is read statically from UpdateManager and observed with the view lifecycle
        // owner.
        UpdateManager.progressData.observe(this.getViewLifecycleOwner(), new DismissObserver<>(this));
    }

    /**
     * The first call creates or looks up the view model through the lazy delegate, and later calls
     * return the same instance.
     */
    public final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModelDelegate.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewDestroyed() {
    }

    /**
     * Supplies the ViewModelStore for viewModelDelegate. It is invoked only when the delegate is
     * first read, so the fragment must be attached by then.
     */
    public static final class ViewModelStoreProducer extends Lambda implements Function0 {
        public final Fragment fragment;

        @Override
        public Object invoke() {
            return ViewModelStoreProvider.obtainViewModelStore(fragment, "requireActivity()", "requireActivity().viewModelStore");
        }

        public ViewModelStoreProducer(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    /**
     * Supplies the factory for viewModelDelegate and is invoked lazily, in the same way as the
     * store producer.
     */
    public static final class ViewModelFactoryProducer extends Lambda implements Function0 {
        public final Fragment fragment;

        @Override
        public Object invoke() {
            return ViewModelFactoryProvider.obtainViewModelFactory(fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
        }

        public ViewModelFactoryProducer(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }
}
