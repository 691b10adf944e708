/*
 * Holds the storage screen's state: the default shared preferences where the chosen volume is
 * stored, and a LiveData list of volumes. The fragment publishes that list and the list observer
 * renders it. loadVolumes queries the writable storages afresh on each call and never touches the
 * LiveData.
 */
package app.devicesettings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.StorageUtils;
import com.melvofen.android.utils.StorageVolume;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class StorageSelectionViewModel extends ViewModel {
    public SharedPreferences preferences;
    public final MutableLiveData<List<StorageVolume>> volumes = new MutableLiveData<>();

    public final List<StorageVolume> loadVolumes(Context context) {
        return StorageUtils.getWritableStorages(context);
    }

    public StorageSelectionViewModel() {
        // Preferences are read through the application context, so the view model keeps no
        // reference to an activity.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance().getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "PreferenceManager.getDef…ation.applicationContext)");
        this.preferences = defaultSharedPreferences;
    }
}
