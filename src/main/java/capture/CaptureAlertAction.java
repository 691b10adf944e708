package capture;

import kotlin.Unit;

/**
 * OK-button action of the storage-low dialog. It forwards the tap to the owning activity.
 */
public final class CaptureAlertAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final CaptureBaseActivity owner;
    public CaptureAlertAction(CaptureBaseActivity captureBaseActivity) {
        super(0);
        this.owner = captureBaseActivity;
    }

    @Override 
    public Object invoke() {
        this.owner.onStorageAlertConfirmed();
        return Unit.INSTANCE;
    }
}
