package app.settings2;

import kotlin.jvm.internal.Lambda;

import app.login.AccountHelper;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class FlagAndRefreshAction extends Lambda implements Function0 {
    public final MainSettingsFragment fragment;

    public FlagAndRefreshAction(MainSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // Sets the flag first, then refreshes the settings shown by the fragment.
        AccountHelper.INSTANCE.setAutoUpload(true);
        this.fragment.refreshUploadingList();
        return Unit.INSTANCE;
    }
}
