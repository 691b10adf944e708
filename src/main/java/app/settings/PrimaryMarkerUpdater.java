package app.settings;

import com.melvofen.android.utils.DeviceInfo;

public final class PrimaryMarkerUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final AboutFragmentInner owner;

    public PrimaryMarkerUpdater(AboutFragmentInner aboutFragmentInner) {
        super(1);
        this.owner = aboutFragmentInner;
    }

    @Override
    public Object invoke(Object obj) {
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceInfo, "it");
        AboutFragment aboutFragment = this.owner.this$0;
        Integer num = deviceInfo.index;
        AboutFragment.showMarkerSettings(aboutFragment, num != null ? num.intValue() : -1);
        return kotlin.Unit.INSTANCE;
    }
}
