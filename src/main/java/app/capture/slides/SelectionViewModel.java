/*
 * Holds the slide list and the current slide selection for the slides screen. Writers call
 * select() or set slides; readers observe selection, which is a read-only view of the same
 * LiveData object as selectionLive.
 */
package app.capture.slides;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvofen.android.db.greendao.SlideDBEntity;

import java.util.List;

public final class SelectionViewModel extends ViewModel {

    public final MutableLiveData<SelectionState> selectionLive = new MutableLiveData<>();

    public final LiveData<SelectionState> selection = this.selectionLive;

    public final MutableLiveData<List<SlideDBEntity>> slides = new MutableLiveData<>();
    public boolean pending;

    /**
     * A new state is posted only when the index changes: if index 3 is selected with fromUser
     * false, select(3, true) posts nothing, so the flag of a repeat selection is dropped.
     */
    public final void select(int index, boolean z) {
        SelectionState current = this.selectionLive.getValue();
        if (current == null || current.index != index) {
            this.selectionLive.setValue(new SelectionState(index, z));
        }
    }

    /**
     * Immutable pair of the selected position and whether the selection came from a user action.
     */
    public static final class SelectionState {

        public final int index;
        public final boolean fromUser;

        public SelectionState(int index, boolean fromUser) {
            this.index = index;
            this.fromUser = fromUser;
        }
    }
}
