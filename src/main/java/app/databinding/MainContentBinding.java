/*
 * Abstract data-binding base that exposes an icon, a MeetingServicesBinding, a
 * ScreencastController and an IndicatorGroupBinding from the main content layout, leaving the
 * binding logic to subclasses.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.screencast.ScreencastController;

public abstract class MainContentBinding extends ViewDataBinding {

    public final ImageView icon;

    public final MeetingServicesBinding shareOptions;

    public final ScreencastController panel;

    public final IndicatorGroupBinding indicators;

    /**
     * The constructor renames its arguments: container becomes shareOptions, screencastControl
     * becomes panel, and status becomes indicators.
     */
    public MainContentBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, MeetingServicesBinding container, ScreencastController screencastControl, IndicatorGroupBinding status) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.shareOptions = container;
        this.panel = screencastControl;
        this.indicators = status;
    }

}
