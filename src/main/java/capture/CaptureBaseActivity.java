/*
 * Base capture screen that stays subscribed to the capture manager singleton from onCreate to
 * onDestroy. It turns storage status events into warning dialogs and passes captured project
 * metadata to the project repository. Events arrive in onEvent, are narrowed to the storage type,
 * and are dispatched by error ordinal in handleStorageStatus. onStorageAlertConfirmed and
 * onProjectsReady are empty hooks, reached from the dialog action and the repository callback, for
 * subclasses to fill.
 */
package capture;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.activity.BaseActivity;
import app.dialog.StorageFullDialog;
import app.capture.status.ErrorCode;
import app.capture.status.EventType;
import app.metadata.PresentationInfo;
import com.melvofen.android.R;
import com.melvofen.android.capture.multitrack.CaptureManager;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.utils.Logger;
import app.capture.CaptureFragment;
import app.data.ProjectRepository;
import app.dialog2.ConfirmDialogFragment;
import app.capture.event.CaptureEvent;
import app.events2.EventSubscriber;
import app.login.AccountHelper;
import app.result.CaptureResult;
import app.capture2.EventSource;

import java.util.List;

public abstract class CaptureBaseActivity extends BaseActivity implements EventSubscriber, CaptureFragment.CaptureListener {
    public static final String MULTIPART_VIDEO_ALERT_KEY;
    public static final String PRESENTATION_INFO_KEY;
    public EventSource captureManager;
    public PresentationInfo presentationInfo;
    public boolean storageAlertShown;

    static {
        // Both keys are prefixed with the simple class name, which gives
        // CaptureBaseActivityEXTRA_PRESENTATION_INFO and
        // CaptureBaseActivity_MULTIPART_VIDEO_ALERT.
        String simpleName = CaptureBaseActivity.class.getSimpleName();
        PRESENTATION_INFO_KEY = simpleName + "EXTRA_PRESENTATION_INFO";
        MULTIPART_VIDEO_ALERT_KEY = simpleName + "_MULTIPART_VIDEO_ALERT";
    }

    public void handleStorageStatus(CaptureEvent captureEvent) {
        // The payload is cast unchecked. A null error code shows nothing, and ordinals other than
        // 0, 1 and 2 are ignored.
        ErrorCode errorCode = (ErrorCode) captureEvent.payload;
        if (errorCode != null) {
            int ordinal = errorCode.ordinal();
            if (ordinal == 0) {
                showStorageAlert(R.string.storage_space_low_alert_text0);
            } else if (ordinal == 1) {
                showStorageAlert(R.string.storage_space_low_alert_text1);
            } else if (ordinal == 2 && !isFinishing()) {
                // The first two cases check isFinishing inside showStorageAlert, but this branch
                // checks it in its own condition before showing the full-storage dialog under the
                // multipart alert tag.
                showDialogSafely(new StorageFullDialog(), MULTIPART_VIDEO_ALERT_KEY);
            }
        }
    }

    public final void showStorageAlert(int messageRes) {
        // Does nothing if the activity is already finishing, so no dialog is shown on a closing
        // screen.
        if (!isFinishing()) {
            this.storageAlertShown = true;
            ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.storage_space_low), null);
            ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(messageRes), null);
            ConfirmDialogFragment.StringDescriptor positiveButton = new ConfirmDialogFragment.StringDescriptor(Integer.valueOf(R.string.ok), null);
            CaptureAlertAction positiveButtonAction = new CaptureAlertAction(this);
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            // The arguments are dialog id 0, no negative button, cancelable, and the serializable
            // OK action that calls back into onStorageAlertConfirmed.
            bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, 0);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
            bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, positiveButton);
            bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, true);
            bundle.putSerializable(ConfirmDialogFragment.EXTRA_POSITIVE_CLICK, positiveButtonAction);
            dialog.setArguments(bundle);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            dialog.showDialog(supportFragmentManager);
        }
    }

    @Override 
    public void onCaptured(CaptureResult result) {
        Logger.log(3, "ORBIT!", "BCA.onCaptured(): capturedInfo.getProjectMetadatas().size() = " + ((List) result.projectMetadatas).size());
        ProjectRepository projectRepository = ProjectRepository.INSTANCE;
        List projectMetadatas = (List) result.projectMetadatas;
        // The repository receives the metadata together with the current account session. On
        // success, ProjectsLoadCallback passes the resulting list to onProjectsReady; failures are
        // dropped.
        projectRepository.addNewVideoFiles(projectMetadatas, AccountHelper.INSTANCE.getSession(), new ProjectsLoadCallback(this));
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureManager captureManager2 = CaptureManager.InstanceHolder.instance;
        // The CaptureManager singleton is stored in a field typed EventSource, and subscribe and
        // unsubscribe cast it back to CaptureManager.
        this.captureManager = captureManager2;
        // FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(128);
        ((CaptureManager) this.captureManager).subscribe(this);
        // presentationInfo stays null when the intent has no extra under PRESENTATION_INFO_KEY.
        if (getIntent() != null) {
            this.presentationInfo = (PresentationInfo) getIntent().getParcelableExtra(PRESENTATION_INFO_KEY);
        }
    }

    /**
     * Unsubscribing here balances the subscribe in onCreate, so the singleton stops delivering
     * events to a destroyed screen.
     */
    @Override 
    public void onDestroy() {
        ((CaptureManager) this.captureManager).unsubscribe(this);
        super.onDestroy();
    }

    @Override 
    public void onEvent(CaptureEvent in) {
        // The type is cast unchecked, and a null type is skipped.
        EventType eventType = (EventType) in.type;
        // ordinal 14 is the storage status event
        if (eventType != null && eventType.ordinal() == 14) {
            handleStorageStatus(in);
        }
    }

    /**
     * Empty hook, run when the OK button of the low-storage dialog is tapped.
     */
    public void onStorageAlertConfirmed() {
    }

    /**
     * Empty hook that receives the projects loaded after onCaptured.
     */
    public void onProjectsReady(List<? extends ProjectDbEntity> list) {
    }
}
