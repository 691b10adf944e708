/*
 * Shows a short popup with an icon and a message for a FlashStatus. The constructor inflates the
 * layout, caches the icon and title views and makes a tap on the content dismiss the popup.
 * showStatus picks the text and image for the status, then hides the popup and shows it again
 * through showAtLocationWithDelay with a fixed duration of 3000.
 */
package app.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvofen.android.R;

import app.popup.AutoDismissPopup;
import kotlin.jvm.internal.Intrinsics;

public final class FlashPopup extends AutoDismissPopup {

    public final long duration;

    public final Context context;

    public final TextView titleView;

    public final ImageView iconView;

    @SuppressLint({"InflateParams"})
    public FlashPopup(Context context) {
        // -2 is the WRAP_CONTENT value, so the popup sizes to its content; the real content view
        // is set further down.
        super((View) null, -2, -2);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.duration = 3000L;
        View inflate = LayoutInflater.from(context).inflate(R.layout.flash_message_popup, null);
        View findViewById = inflate.findViewById(R.id.icon);
        Intrinsics.checkNotNullExpressionValue(findViewById, "contentView.findViewById(R.id.icon)");
        this.iconView = (ImageView) findViewById;
        View findViewById2 = inflate.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "contentView.findViewById(R.id.title)");
        this.titleView = (TextView) findViewById2;
        setContentView(inflate);
        // Outside touches are not reported; the content click listener set below is what dismisses
        // the popup on tap.
        setOutsideTouchable(false);
        inflate.setOnClickListener(new ContentClickListener());
    }

    private final class ContentClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            FlashPopup.this.dismiss();
        }
    }

    /**
     * Looks the string up through the given context and sets the drawable directly; both ints are
     * resource ids.
     */
    public final void bind(Context context, int i, int i2) {
        TextView textView = this.titleView;
        textView.setText(context.getString(i));
        this.iconView.setImageResource(i2);
    }

    public final void showStatus(View view, FlashStatus flashStatus) {
        // Cases follow FlashStatus declaration order, so reordering that enum changes which
        // message is shown. UNKNOWN, at ordinal 0, returns without touching the popup.
        int ordinal = flashStatus.ordinal();
        if (ordinal != 0) {
            switch (ordinal) {
                case 1:
                    bind(this.context, R.string.robot_connected, R.drawable.ic_robot_connected);
                    break;
                case 2:
                    bind(this.context, R.string.robot_disconnected, R.drawable.ic_robot_disconnected);
                    break;
                case 3:
                    bind(this.context, R.string.connecting, R.drawable.ic_robot_disconnected);
                    break;
                case 4:
                    bind(this.context, R.string.configuring, R.drawable.ic_robot_connected);
                    break;
                case 5:
                    bind(this.context, R.string.could_not_connect_to_melvofen, R.drawable.ic_robot_disconnected);
                    break;
                case 6:
                    bind(this.context, R.string.marker_connected, R.drawable.ic_marker_connected);
                    break;
                case 7:
                    bind(this.context, R.string.marker_disconnected, R.drawable.ic_marker_disconnected);
                    break;
                case 8:
                    bind(this.context, R.string.tracking_on, R.drawable.ic_tracking_on);
                    break;
                case 9:
                    bind(this.context, R.string.tracking_off, R.drawable.ic_tracking_off);
                    break;
            }
            // A popup that is already showing is hidden before it is shown again with the new text
            // and icon.
            dismiss();
            showAtLocationWithDelay(view, this.duration);
        }
    }
}
