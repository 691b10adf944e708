/*
 * Builds the radio list for video quality. loadVideoOptions finds the stored quality among
 * videoSizes.sizes, records that index as the default once, and posts one RadiobuttonSettingData
 * per label with only the matching index checked. videoSizes must be set before loadVideoOptions
 * runs.
 */
package app.devicesettings;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import app.video.VideoQualityOption;

public final class VideoQualityViewModel extends androidx.lifecycle.ViewModel {
    public final androidx.lifecycle.MutableLiveData<List<RadiobuttonSettingData>> videoOptions = new androidx.lifecycle.MutableLiveData<>();
    public SharedPreferences preferences;
    public VideoQualityOption videoSizes;

    public VideoQualityViewModel() {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MelvofenCapture.getInstance().getApplicationContext());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "PreferenceManager.getDef\u2026ation.applicationContext)");
        this.preferences = sharedPreferences;
    }

    public final void loadVideoOptions(Context context) {
        VideoQualityOption option = this.videoSizes;
        // Throws NullPointerException if videoSizes was never assigned.
        kotlin.jvm.internal.Intrinsics.checkNotNull(option);
        String[] sizes = option.sizes;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sizes, "videoSizes!!.sizes");
        // The index of the stored quality in sizes, matched by equals, or -1 when it is not there.
        int selectedIndex = kotlin.collections.ArraysKt.indexOf(sizes, AppPreferences.getVideoQuality(context));
        // -1 marks an unset default, so only the first call writes it; if selectedIndex was itself
        // -1, the stored -1 lets the next call write again.
        if (this.preferences.getInt(context.getString(R.string.default_video_quality_pref_key), -1) == -1) {
            this.preferences.edit().putInt(context.getString(R.string.default_video_quality_pref_key), selectedIndex).apply();
        }

        option = this.videoSizes;
        String[] options = option != null ? option.labels : null;
        Iterable items;
        if (options != null) {
            items = kotlin.collections.ArraysKt.toList(options);
        } else {
            items = null;
        }

        androidx.lifecycle.MutableLiveData<List<RadiobuttonSettingData>> liveData = this.videoOptions;
        List<RadiobuttonSettingData> list = null;
        if (items != null) {
            list = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
            int index = 0;
            for (Object item : items) {
                int nextIndex = index + 1;
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }

                String size = (String) item;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(size, "it");
                // Labels and sizes are paired by position. For example, sizes {720p, 1080p} with a
                // stored 1080p give selectedIndex 1, so labels {HD, Full HD} become HD unchecked
                // and Full HD checked.
                list.add(new RadiobuttonSettingData(size, index == selectedIndex));
                index = nextIndex;
            }
        }

        // A null labels array posts null rather than an empty list.
        liveData.setValue(list);
    }
}
