package app.apiurl;

import android.app.Activity;
import android.content.Context;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import app.login.AccountHelper;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.GlobalScope;

/**
 * Yes of the switch question. The action goes into the dialog's saved state, so the view is
 * transient: after a restore it is null and the tap only closes the dialog.
 */
public final class ApiUrlSwitchTask extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    @Override
    public kotlin.Unit invoke() {
        if (owner == null) {
            return kotlin.Unit.INSTANCE;
        }
        Context context = owner.getContext();
        // commit() writes synchronously, so the new URL is stored before the account is reset.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.api_url_key), url).commit();
        // May be null if the weak reference has already been cleared.
        final Activity activity = owner.activityRef.get();
        final AccountHelper account = AccountHelper.INSTANCE;
        // The reset runs after the URL is saved; the coroutine then gets the activity captured
        // above.
        account.logout(MelvofenCapture.getInstance());
        BuildersKt.launch(GlobalScope.INSTANCE, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ApiUrlSwitchCoroutine(owner, activity, null));
        return kotlin.Unit.INSTANCE;

    }
    public final transient ApiUrlView owner;
    public final String url;
    public ApiUrlSwitchTask(ApiUrlView owner, String url) {
        super(0);
        this.owner = owner;
        this.url = url;
    }
}
