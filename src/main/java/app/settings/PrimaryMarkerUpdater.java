/*
 * A Function1 that takes a non-null DeviceInfo and passes its index to AboutFragment's
 * showMarkerSettings accessor, or -1 when index is null, then returns Unit.
 */
package app.settings;

import com.melvofen.android.utils.DeviceInfo;

public final class PrimaryMarkerUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final AboutFragment owner;

    public PrimaryMarkerUpdater(AboutFragment aboutFragment) {
        super(1);
        this.owner = aboutFragment;
    }

    @Override
    public Object invoke(Object obj) {
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        // A null argument throws here, before showMarkerSettings is reached.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceInfo, "it");
        AboutFragment aboutFragment = this.owner;
        Integer num = deviceInfo.index;
        AboutFragment.access$showMarkerSettings(aboutFragment, num != null ? num.intValue() : -1);
        return kotlin.Unit.INSTANCE;
    }
}
