/*
 * Binds a RobotViewModel to a robot screen layout: the status LiveData sets the header icon's
 * image and padding and the empty-text string, and the primaryConnected LiveData decides whether
 * the app list or the empty text is shown. setViewModel sets dirty bit 4, and LiveData changes
 * reach onFieldChange, which sets bit 1 or 2. Each of these requests or awaits a rebind.
 * executeBindings copies and clears dirtyFlags, then recomputes only the groups whose bits are
 * set. dirtyFlags is shared state and is read and written under synchronized(this).
 */
package app.databinding;

import android.content.res.Resources;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.device.monitor.RobotViewModel;
import com.melvofen.android.R;
import com.melvofen.android.robot.ConnectionState;

public class RobotBindingImpl extends AppsListBinding {

    /**
     * Maps the two untagged layout views to slots 4 and 5 of the array that mapBindings fills.
     */
    public static final SparseIntArray viewIdIndices = new SparseIntArray();
    static {
        viewIdIndices.put(R.id.rootLayout, 4);
        viewIdIndices.put(R.id.robotStateLayout, 5);
    }

    /**
     * Bit 1 means status changed, bit 2 means primaryConnected changed, bit 4 means the view model
     * was replaced, and bit 8 means the first full bind.
     */
    public long dirtyFlags = -1;

    public RobotBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdIndices));
    }

    private RobotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] ids) {
        // The local field count of 2 matches the LiveData registration slots 0 and 1, and ids[0]
        // is the root NestedScrollView.
        super(bindingComponent, root, 2, (ImageView) ids[2], (RecyclerView) ids[3], (LinearLayout) ids[5], (LinearLayout) ids[4], (NestedScrollView) ids[0], (TextView) ids[1]);

        this.headerIcon.setTag(null);
        this.appsRecycler.setTag(null);
        this.scrollContainer.setTag(null);
        this.emptyText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 8 is in masks 13, 14 and 15, so the first executeBindings binds every group.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        int status = 0;
        boolean isPrimaryConnected = false;
        float iconStart = 0f;
        float iconEnd = 0f;
        boolean notPrimary = false;
        // Copying and clearing the flags under the lock means a change that arrives during the
        // bind sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String iconTextValue = null;
        RobotViewModel viewModel = this.mViewModel;
        int recyclerViewVisibility = 0;
        int iconImageValueRes = 0;
        boolean iconStateValue = false;
        ConnectionState iconImageValue = null;
        Boolean primaryBoolean = false;
        if ((dirtyFlags & 15) != 0) {
            // 13 is 1|4|8, which covers a status change, a new view model or the first bind. For
            // example, flags of 2 (primaryConnected only) give 2&13=0, so this block is skipped.
            if ((dirtyFlags & 13) != 0) {
                LiveData<ConnectionState> statusVal = null;
                if(viewModel != null)
                    statusVal = viewModel.status;
                // Registering slot 0 makes later status changes arrive in onFieldChange with
                // localFieldId 0.
                updateLiveDataRegistration(0, statusVal);
                if(statusVal != null)
                    iconImageValue = statusVal.getValue();

                // A null view model, LiveData or value leaves connected false and the icon
                // resource at 0.
                if(iconImageValue != null) {
                    iconStateValue = iconImageValue.connected;
                    iconImageValueRes = iconImageValue.iconRes;
                }

                if ((dirtyFlags & 13) != 0)
                    dirtyFlags |= iconStateValue ? 32 : 16;

                iconTextValue = this.emptyText.getResources().getString(iconStateValue ? R.string.connect_primary_marker : R.string.robot_fragment_title);
                notPrimary = !iconStateValue;

                if ((dirtyFlags & 13) != 0) {
                    if (notPrimary)
                        dirtyFlags |= 128 | 512;
                    else
                        dirtyFlags |= 64 | 256;
                }

                Resources res = headerIcon.getResources();
                // Connected gives start padding of the connected shift and end padding of zero;
                // not connected gives start zero and end padding of the shift.
                iconStart = notPrimary ? res.getDimension(R.dimen.fragment_robot_zero) : res.getDimension(R.dimen.fragment_robot_connected_shift);

                res = headerIcon.getResources();
                iconEnd = notPrimary ? res.getDimension(R.dimen.fragment_robot_shift) : res.getDimension(R.dimen.fragment_robot_zero);
            }
            // 14 is 2|4|8, which covers a primaryConnected change, a new view model or the first
            // bind.
            if ((dirtyFlags & 14) != 0) {

                LiveData<Boolean> isPrimaryConnectedVal = null;
                if(viewModel != null)
                    isPrimaryConnectedVal = viewModel.primaryConnected;
                updateLiveDataRegistration(1,isPrimaryConnectedVal);

                Boolean connected = null;
                if(isPrimaryConnectedVal != null)
                    connected = isPrimaryConnectedVal.getValue();

                // A missing Boolean stays false, so the empty text is shown and the list is
                // hidden.
                if(connected != null)
                    primaryBoolean = connected;

                if ((dirtyFlags & 14) != 0) {
                    dirtyFlags |= primaryBoolean ? 2048 : 1024;
                }
                isPrimaryConnected = primaryBoolean;
                // The list and the empty text are never shown together.
                recyclerViewVisibility = isPrimaryConnected ? View.VISIBLE : View.GONE;
                status = isPrimaryConnected ? View.GONE : View.VISIBLE;

                if ((dirtyFlags & 14) != 0) {
                    dirtyFlags |= isPrimaryConnected ? 4096 : 8192;
                }
            }
        }
        if ((dirtyFlags & 13) != 0) {
            // Padding, image and text are applied only when the status group was dirty, so a
            // primaryConnected-only change leaves them as they are.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.headerIcon, iconStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.headerIcon, iconEnd);
            ImageView imageView = headerIcon;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "imageView");
            imageView.setImageResource(iconImageValueRes);
            TextView textView = emptyText;
            CharSequence oldText = textView.getText();
            // Only touch the TextView when the text actually changed
            if (iconTextValue != oldText && (iconTextValue != null || oldText.length() != 0)) {
                if ((Object) iconTextValue instanceof Spanned) {
                    if (!iconTextValue.equals(oldText)) {
                        textView.setText(iconTextValue);
                    }
                } else {
                    // The content is compared character by character, so old text "abc" and new
                    // "abc" have equal length and equal characters and give no setText call.
                    boolean changed = (iconTextValue == null) != (oldText == null);
                    if (!changed && iconTextValue != null) {
                        int length = iconTextValue.length();
                        if (length != oldText.length()) {
                            changed = true;
                        } else {
                            for (int i = 0; i < length; i++) {
                                if (iconTextValue.charAt(i) != oldText.charAt(i)) {
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (changed) {
                        textView.setText(iconTextValue);
                    }
                }
            }
        }
        if ((dirtyFlags & 14) != 0) {
            // Runs only for mask 14, so a status-only change leaves both visibilities alone.
            this.appsRecycler.setVisibility(recyclerViewVisibility);
            this.emptyText.setVisibility(status);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot used in executeBindings: 0 for status, 1 for
        // primaryConnected.
        switch (localFieldId) {
            case 0 :
                return onChangeStatus((LiveData) object, fieldId);
            case 1 :
                return onChangePrimaryConnected((LiveData) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means "all properties changed"
    private boolean onChangeStatus(LiveData<ConnectionState> ConnectionStateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as onChangeStatus but for slot 1, and it marks bit 2.
     */
    private boolean onChangePrimaryConnected(LiveData<Boolean> BooleanLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(RobotViewModel viewModel) {
        // Bit 4 is in both masks 13 and 14, so a new view model re-reads both LiveData values and
        // re-registers both slots.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        requestRebind();
    }

}
