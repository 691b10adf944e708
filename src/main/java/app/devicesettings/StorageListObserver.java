/*
 * Turns the observed list of storage volumes into radio-button rows for the storage selection
 * screen and hands them to the fragment's adapter. Each row carries the volume's display name and
 * a selected flag. The flag is true only for the row whose position equals the position of the
 * saved preferred volume within a freshly loaded list of writable storages.
 */
package app.devicesettings;

import android.content.Context;

import androidx.lifecycle.Observer;

import app.camera.CameraCharacteristicsUtils;
import com.google.gson.Gson;
import com.melvofen.android.R;
import com.melvofen.android.utils.StorageVolume;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class StorageListObserver<T> implements Observer<List<? extends StorageVolume>> {
    public final StorageSelectionFragment fragment;

    @Override
    public void onChanged(List<? extends StorageVolume> list) {
        RadioButtonAdapter radioButtonAdapter = (RadioButtonAdapter) this.fragment.adapter$delegate.getValue();
        Intrinsics.checkNotNullExpressionValue(list, "it");
        // The list is pre-sized to the incoming list's size. collectionSizeOrDefault falls back to
        // 10 only when the input is not a Collection.
        ArrayList<RadiobuttonSettingData> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        int index = 0;
        for (StorageVolume storageVolume : list) {
            int nextIndex = index + 1;
            StorageVolume savedVolume = null;
            // The index can turn negative only when the element count overflows int. That path
            // ends in a throw.
            if (index < 0) {
                CameraCharacteristicsUtils.throwIndexOverflow();
                throw null;
            }
            String displayName = storageVolume.getDisplayName();
            StorageSelectionViewModel viewModel = this.fragment.getViewModel();
            Context requireContext = this.fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            StorageSelectionViewModel storageSelectionViewModel = viewModel;
            Objects.requireNonNull(storageSelectionViewModel);
            Intrinsics.checkNotNullParameter(requireContext, "context");
            // An entry is selected when it is the storage saved in the preferences.
            String string = storageSelectionViewModel.preferences.getString(requireContext.getString(R.string.storage_selection_pref_key), null);
            if (string != null) {
                savedVolume = new Gson().fromJson(string, StorageVolume.class);
            }
            // Matching is by position. The saved volume is looked up by indexOf in a new
            // loadVolumes result, so StorageVolume equality decides the match. When nothing is
            // saved or no match is found, -1 never equals a row index. Example: a saved volume
            // found at position 1 marks only the second row. The preference is re-read and the
            // storages reloaded once for every row.
            boolean selected = index == (savedVolume != null ? storageSelectionViewModel.loadVolumes(requireContext).indexOf(savedVolume) : -1);
            arrayList.add(new RadiobuttonSettingData(displayName, selected));
            index = nextIndex;
        }
        // The adapter receives the whole row list in one call, after every row is built.
        radioButtonAdapter.setItems(arrayList);
    }

    public StorageListObserver(StorageSelectionFragment storageSelectionFragment) {
        this.fragment = storageSelectionFragment;
    }
}
