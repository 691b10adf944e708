package app.settings2;

import kotlin.jvm.internal.Lambda;

import app.login.AccountHelper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * OK of the storage-saver question. The action goes into the dialog's saved state, so the fragment
 * is transient: after a restore it is null and the tap only sets the flag.
 */
public final class FlagAndRefreshAction extends Lambda implements Function0 {
    public final transient MainSettingsFragment fragment;

    public FlagAndRefreshAction(MainSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // Sets the flag first, then refreshes the settings shown by the fragment.
        AccountHelper.INSTANCE.setAutoUpload(true);
        if (this.fragment != null) {
            this.fragment.refreshUploadingList();
        }
        return Unit.INSTANCE;
    }
}
