/*
 * Gives a fragment its activity's ViewModelStore, so view models kept there are shared by the
 * activity's fragments and outlive each fragment's view.
 */
package app.capture3;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelStoreProvider {
   public static ViewModelStore obtainViewModelStore(Fragment fragment, String activityMessage, String storeMessage) {
      ComponentActivity activity = fragment.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, activityMessage);
      ViewModelStore store = activity.getViewModelStore();
      Intrinsics.checkNotNullExpressionValue(store, storeMessage);
      return store;
   }
}
