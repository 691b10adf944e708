package app.devicesettings;

public final class AppUpdateListener<ResultT> implements com.google.android.play.core.tasks.OnSuccessListener {

    public final DeviceViewModel viewModel;

    public AppUpdateListener(final DeviceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    // Counts one pending update when an app update is available
    @Override
    public void onSuccess(final Object o) {
        final com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo = (com.google.android.play.core.appupdate.AppUpdateInfo) o;
        // An updateAvailability() of 2 (UPDATE_AVAILABLE) counts as one update; any other value resets updateReady to 0.
        viewModel.updateReady = ((appUpdateInfo.updateAvailability() == 2) ? 1 : 0);
        viewModel.updateSummary();
    }
}
