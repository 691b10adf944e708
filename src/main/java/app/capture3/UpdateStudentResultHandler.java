/*
 * Handles session result callbacks as a two-argument function taking a result code and a Bundle.
 * For code 1001 with a student payload, it may refresh the multi-camera session and merges the
 * student into the shared participant list. Every call then posts the code and bundle to the
 * status LiveData.
 */
package app.capture3;

import android.os.Bundle;

import kotlin.jvm.internal.Lambda;

import com.melvofen.android.capture.multitrack.CaptureManager;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public final class UpdateStudentResultHandler extends Lambda implements Function2 {


    public final CaptureViewModel viewModel;
    public UpdateStudentResultHandler(CaptureViewModel viewModel) {
        super(2);
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(Object num, Object bundle) {
        StudentState studentState;
        List<StudentState> participants;
        int resultCode = ((Number) num).intValue();
        Bundle resultData = (Bundle) bundle;
        Intrinsics.checkNotNullParameter(resultData, "resultData");
        if (resultCode == 1001 && resultData.containsKey(
                "com.melvofen.android.capture.mc.UPDATE_STUDENT_RESULT_DATA")) {
            studentState = (StudentState) resultData.getParcelable("com.melvofen.android.capture.mc.UPDATE_STUDENT_RESULT_DATA");
            // Both capturing and hasPendingStateChange are checked against the list before this
            // student is merged. The session is refreshed even when the payload parcel is null.
            if (((CaptureManager) viewModel.captureManager).capturing &&
                    !viewModel.hasPendingStateChange()) {
                MCSessionManager mcController = viewModel.mcController;
                if (mcController != null) {
                    mcController.updateSession(null, true,
                            null);
                }
            }
            // A null student or null list leaves the participants unchanged.
            if (studentState != null && (participants = viewModel.participantsLiveData.getValue()) != null) {
                Iterator<StudentState> it = participants.iterator();
                int index = 0;
                while (true) {
                    if (!it.hasNext()) {
                        // At most four entries: the last one is replaced when full.
                        if (participants.size() != 4) {
                            participants.add(studentState);
                        } else {
                            participants.set(participants.size() - 1, studentState);
                        }
                        viewModel.participantsLiveData.setValue(participants);
                        break;
                    } else {
                        Object next = it.next();
                        int nextIndex = index + 1;
                        // index goes negative only after the count passes Integer.MAX_VALUE, and
                        // throwIndexOverflow then throws.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        StudentState studentState2 = (StudentState) next;
                        // Matching is by studentIndex. With entries whose indices are [0, 2] and
                        // an incoming index 2, position 1 is replaced and the list size stays 2.
                        if (studentState2 != null && studentState2.studentIndex == studentState.studentIndex) {
                            participants.set(index, studentState);
                            // The same list instance is posted again after in-place mutation, so
                            // observers get notified even though the reference is unchanged.
                            viewModel.participantsLiveData.setValue(participants);
                            break;
                        }
                        index = nextIndex;
                    }
                }
            }
        }
        // Runs for every result code, including codes other than 1001.
        viewModel.statusLiveData.setValue(new McEventInfo(resultCode, resultData));
        return Unit.INSTANCE;
    }
}
