package app.apiurl;

import android.app.Activity;
import android.content.Context;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;

import app.login.AccountHelper;

import app.melvofen.packet.t_2;

import app.coroutines2.m0_2;

public final class ApiUrlSwitchTask extends i9.h_2 implements h9.a_2 {
    @Override
    public Object d() {
        Context context = owner.getContext();
        // commit() writes synchronously, so the new URL is stored before the account is reset.
        o0.a_2.a(context).edit().putString(context.getString(R.string.api_url_key), url).commit();
        // May be null if the weak reference has already been cleared.
        final Activity activity = owner.activityRef.get();
        final AccountHelper account = AccountHelper.INSTANCE;
        // The reset runs after the URL is saved; the coroutine then gets the activity captured
        // above.
        account.reset(MelvofenCapture.getInstance());
        t_2.v(m0_2.d, null, 0, new ApiUrlSwitchCoroutine(owner, activity, null), 3, null);
        return x8.j_2.a;

    }
    public final ApiUrlView owner;
    public final String url;
    public ApiUrlSwitchTask(ApiUrlView owner, String url) {
        super(0);
        this.owner = owner;
        this.url = url;
    }
}
