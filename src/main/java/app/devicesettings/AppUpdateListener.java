package app.devicesettings;

public final class AppUpdateListener<ResultT> implements w2.b_2 {

    public final DeviceViewModel viewModel;

    public AppUpdateListener(final DeviceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    // Counts one pending update when an app update is available
    @Override
    public void onSuccess(final Object o) {
        final n2.a_2 appUpdateInfo = (n2.a_2) o;
        // A result of 2 from m() counts as one update; any other value resets updateReady to 0.
        viewModel.updateReady = ((appUpdateInfo.m() == 2) ? 1 : 0);
        viewModel.updateSummary();
    }
}
