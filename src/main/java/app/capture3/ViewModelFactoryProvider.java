/*
 * Gives a fragment its activity's default ViewModel factory. requireActivity throws when the
 * fragment is detached, and the two messages only label the null checks.
 */
package app.capture3;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactoryProvider {
   public static ViewModelProvider.Factory obtainViewModelFactory(Fragment fragment, String activityMessage, String factoryMessage) {
      ComponentActivity activity = fragment.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, activityMessage);
      ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
      Intrinsics.checkNotNullExpressionValue(factory, factoryMessage);
      return factory;
   }
}
