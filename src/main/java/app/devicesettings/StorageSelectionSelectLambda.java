/*
 * Click callback for the storage radio list. It maps the picked display name back to a volume and
 * saves that volume as JSON under the storage preference key. StorageListObserver later reads that
 * key to mark the selected row. The result is always Unit.
 */
package app.devicesettings;

import android.content.Context;

import com.google.gson.Gson;
import com.melvofen.android.R;
import com.melvofen.android.utils.StorageVolume;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Stores the storage whose title was picked as the preferred one. */
public final class StorageSelectionSelectLambda extends Lambda implements Function1 {
    /**
     * Held only to reach its fragment, and through the fragment the view model and the context.
     */
    public final StorageSelectionFragment.StorageSelectionAdapterProvider provider;

    @Override
    public Object invoke(Object obj) {
        String titleItem = (String) obj;
        StorageSelectionFragment fragment = provider.fragment;
        StorageSelectionViewModel viewModel = fragment.getViewModel();
        Context context = provider.fragment.requireContext();
        List list = viewModel.volumes.getValue();
        int index;
        // Finds the first observed volume whose display name equals the picked title, then gets
        // its position with indexOf. With no match, indexOf(null) gives -1 unless the list holds a
        // null. A null list gives -1 as well.
        if (list != null) {
            Iterator iterator = list.iterator();
            while (true) {
                Object selected;
                if (iterator.hasNext()) {
                    selected = iterator.next();
                    if (!Intrinsics.areEqual(((StorageVolume) selected).getDisplayName(), titleItem)) {
                        continue;
                    }
                } else {
                    selected = null;
                }
                index = CollectionsKt.indexOf(list, selected);
                break;
            }
        } else {
            index = -1;
        }
        // The position found in the observed list is used to index a freshly loaded storage list,
        // so both lists must share their order. An index of -1 makes get throw
        // IndexOutOfBoundsException. Example: titles [Internal, SD] and a click on SD give index
        // 1, so the second loaded volume is saved.
        String json = new Gson().toJson(((CopyOnWriteArrayList) viewModel.loadVolumes(context)).get(index)).toString();
        // apply() writes to disk asynchronously, but the in-memory preferences return the new
        // value at once.
        viewModel.preferences.edit().putString(context.getString(R.string.storage_selection_pref_key), json).apply();
        return Unit.INSTANCE;
    }

    public StorageSelectionSelectLambda(StorageSelectionFragment.StorageSelectionAdapterProvider provider) {
        super(1);
        this.provider = provider;
    }
}
