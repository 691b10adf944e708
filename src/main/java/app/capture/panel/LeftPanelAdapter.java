/*
 * Builds the left panel's rows from four flags and turns each tap into a call of onItemClick with
 * that row's PanelItem. Every row is a padded, centred TextView made in code.
 */
package app.capture.panel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adapter of the capture screen's left panel. Items show in PanelItem order, each only when its
 * setting is on; a tap hands the item to onItemClick. isScreencast records which multi-camera
 * flow the user last picked.
 */
public final class LeftPanelAdapter extends RecyclerView.Adapter<LeftPanelAdapter.ViewHolder> {
    public final Context context;
    public final List<PanelItem> items = new ArrayList<>();
    public final Function1<PanelItem, Unit> onItemClick;
    /**
     * Starts false; the constructor's screencast flag only decides whether the row is shown.
     */
    public boolean isScreencast;

    public LeftPanelAdapter(Context context, boolean cameraSwitchEnabled, boolean timerOn,
                            boolean screencast, boolean multicamera,
                            Function1<PanelItem, Unit> onItemClick) {
        this.context = context;
        this.onItemClick = onItemClick;
        // Adding in this fixed order keeps the rows in PanelItem order, whichever flags are set.
        if (multicamera) {
            items.add(PanelItem.MULTI_CAMERA);
        }
        if (screencast) {
            items.add(PanelItem.SCREENCAST);
        }
        if (timerOn) {
            items.add(PanelItem.TIMER);
        }
        if (cameraSwitchEnabled) {
            items.add(PanelItem.SWITCH_CAMERA);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // 8dp in pixels, rounded. For example, at density 2.0 this is 16px on every side.
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A final copy, so the click hands over the item bound here. Rebinding a recycled view
        // replaces its listener, so a tap never reaches an earlier row's item.
        final PanelItem item = items.get(position);
        holder.title.setText(item.titleRes);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.invoke(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public ViewHolder(TextView view) {
            super(view);
            this.title = view;
        }
    }
}
