package capture;

import kotlin.Unit;

/**
 * OK-button action of the storage-low dialog. It forwards the tap to the owning activity. The
 * action goes into the dialog's saved state, so the activity is transient: after a restore it is
 * null and the tap only closes the dialog.
 */
public final class CaptureAlertAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final transient CaptureBaseActivity owner;
    public CaptureAlertAction(CaptureBaseActivity captureBaseActivity) {
        super(0);
        this.owner = captureBaseActivity;
    }

    @Override 
    public Object invoke() {
        if (this.owner != null) {
            this.owner.onStorageAlertConfirmed();
        }
        return Unit.INSTANCE;
    }
}
