package capture;

import x8.j_2;

/**
 * OK-button action of the storage-low dialog. It forwards the tap to the owning activity.
 */
public final class CaptureAlertAction extends i9.h_2 implements h9.a_2 {
    public final CaptureBaseActivity owner;
    public CaptureAlertAction(CaptureBaseActivity captureBaseActivity) {
        super(0);
        this.owner = captureBaseActivity;
    }

    @Override 
    public Object d() {
        this.owner.onStorageAlertConfirmed();
        return j_2.a;
    }
}
