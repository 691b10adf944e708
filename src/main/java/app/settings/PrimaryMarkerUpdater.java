package app.settings;

import com.melvofen.android.utils.DeviceInfo;

public final class PrimaryMarkerUpdater extends i9.h_2 implements h9.l_2 {
    public final AboutFragmentInner owner;

    public PrimaryMarkerUpdater(AboutFragmentInner aboutFragmentInner) {
        super(1);
        this.owner = aboutFragmentInner;
    }

    @Override
    public Object k(Object obj) {
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        g2.e_2.h(deviceInfo, "it");
        AboutFragment aboutFragment = this.owner.this$0;
        Integer num = deviceInfo.index;
        AboutFragment.showMarkerSettings(aboutFragment, num != null ? num.intValue() : -1);
        return x8.j_2.a;
    }
}
