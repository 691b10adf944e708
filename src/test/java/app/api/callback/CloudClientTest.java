/*
 * Drives the app's Retrofit cloud client against a local CloudServer whose address is written into
 * the API URL preference before each test. The tests cover sign-up through login, salted-hash
 * sign-in with its parameter signature, the headers each session call carries, and how each
 * response-parsing callback turns a failed answer into an ApiException or error text. The
 * asynchronous login is awaited by idling the paused main looper between sleeps. The other calls
 * run execute synchronously and hand the Response to a callback directly.
 */
package app.api.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import app.api.ApiException;
import app.api.ApiResponse;
import app.api.ApiSalt;
import app.api.ApiShareGroup;
import app.api.ApiUser;
import app.api.ApiUserEmail;
import app.login.AccountScreens;
import app.login.UserProfile;

import com.melvofen.android.R;
import com.melvofen.android.login.PlanType;

import java.util.Map;

import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import retrofit2.Call;

import standin.cloud.CloudServer;

/** The cloud client (MelvofenCloudApiHelper's Retrofit client) against the cloud stand-in, reached through the API URL preference. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudClientTest {
    /** One server for the class: the app's singletons (AccountHelper) keep the first test's context and its API URL. */
    private static CloudServer server;
    private Application app;

    /** Keeps what a ResultCallback received. */
    private static final class Result<T> implements ResultCallback<T> {
        /**
         * Volatile because the callback may be answered on a network thread while the test polls
         * from its own thread.
         */
        volatile T value;
        volatile Throwable error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }
    }

    @Before
    public void pointTheAppAtTheStandIn() {
        app = RuntimeEnvironment.getApplication();
        // Started once and reused by later tests through the static field; the client id and
        // secret come from the app's own string resources.
        if (server == null) server = CloudServer.start(app.getString(R.string.client_id), app.getString(R.string.client_secret_key));
        // commit writes synchronously, so the preference already holds the server URL when the
        // test body starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.api_url_key), server.baseUrl()).commit();
    }

    /**
     * A request with only email and password set; sign-up adds a first name and sign-in adds the
     * salt.
     */
    private static MelvofenCloudApiHelper.LoginRequest request(String email, String password) {
        MelvofenCloudApiHelper.LoginRequest request = new MelvofenCloudApiHelper.LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        return request;
    }

    @Test
    public void signUpFromTheAppGetsTheNewAccountsProfile() throws Exception {
        MelvofenCloudApiHelper.LoginRequest request = request("ann@school.test", "secret1");
        request.setFirstName("ann");
        Result<UserProfile> result = new Result<>();
        MelvofenCloudApiHelper.INSTANCE.login(app, request, result);
        // Up to 1200 polls of 25 ms. The main looper is idled each round so a callback posted to
        // it can run, and the loop ends on the first value or error.
        for (int i = 0; i < 1200 && result.value == null && result.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(result.error);
        assertEquals("ann@school.test", result.value.getEmail());
        assertEquals("ann", result.value.getFirstName());
        // accounts carry no paid plan
        assertEquals(PlanType.UNKNOWN, result.value.getPlanType());
    }

    @Test
    public void signInSendsTheSaltedHashUnderAValidSignature() throws Exception {
        // Creates the account on the server; the token it returns is not needed, because this test
        // signs in itself.
        AccountScreens.account("bob@school.test", "right-pass");
        // A null token gives a client with no session, which is what a sign-in goes through.
        CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(app, null);
        java.util.HashMap<String, String> saltParams = new java.util.HashMap<>();
        saltParams.put("email", "bob@school.test");
        saltParams.put("client_id", MelvofenCloudApiHelper.clientId);
        // The salt request is signed as well: signParams derives the signature from the parameter
        // map and passes it as a separate argument.
        ApiSalt salt = api.getSalt(saltParams, MelvofenCloudApiHelper.INSTANCE.signParams(saltParams)).execute().body().getSuccess();

        MelvofenCloudApiHelper.LoginRequest good = request("bob@school.test", "right-pass");
        good.setHashSalt(salt);
        // first holds the parameters to send and second holds their signature.
        Pair<Map<String, String>, String> params = good.buildParams();
        assertFalse("the password itself stays on the phone", params.first.containsKey("password"));
        // A correct hash yields a session token in the success part of the answer.
        assertNotNull(api.signIn(params.first, params.second).execute().body().getSuccess().getToken());

        MelvofenCloudApiHelper.LoginRequest wrong = request("bob@school.test", "wrong-pass");
        wrong.setHashSalt(salt);
        Pair<Map<String, String>, String> wrongParams = wrong.buildParams();
        // A wrong password still gets a body, with error code 101 in its error part.
        assertTrue(api.signIn(wrongParams.first, wrongParams.second).execute().body().getError().isCode101());

        // a value changed after signing no longer matches its sig
        params.first.put("device_name", "other phone");
        // The map from buildParams can be altered after signing, and the server checks the old
        // signature against what actually arrives.
        assertTrue(api.signIn(params.first, params.second).execute().body().getError().isBadRequest());
    }

    @Test
    public void sessionCallsCarryTheTokenUserAgentAndJsonAccept() throws Exception {
        String token = AccountScreens.account("cid@school.test", "pass");
        // A client built with a token attaches it to each request it sends.
        ApiUser user = MelvofenCloudApiHelper.INSTANCE.createApi(app, token).getUserProfile().execute().body().getSuccess();
        assertEquals("cid@school.test", user.getEmail());
        java.util.List<CloudServer.Recorded> profiles = server.posted("user/profile.json");
        // The server keeps every recorded post for the whole class, so the last one is this
        // request.
        CloudServer.Recorded sent = profiles.get(profiles.size() - 1);
        assertEquals("Token token=\"" + token + "\"", sent.authorization);
        // Only the product token and version are fixed, while the device part may vary; passing
        // the value as the message shows it on failure.
        assertTrue(sent.userAgent, sent.userAgent.matches("Melvofen/9\\.6\\.2 \\(.*; Android .*\\)"));
        assertEquals("application/json", sent.accept);

        // The region call needs no session, so it shows what a client built without a token sends.
        MelvofenCloudApiHelper.INSTANCE.createApi(app, null).getDectRegion().execute();
        java.util.List<CloudServer.Recorded> regions = server.posted("dect_region.json");
        assertNull("no session, no Authorization header", regions.get(regions.size() - 1).authorization);
    }

    @Test
    public void failedAnswersReachTheCallbacksAsTheirApiErrors() throws Exception {
        // an unknown token: the wrapped call's callback turns the 401 into its internal-error text
        Result<ApiUser> profile = new Result<>();
        // Forwards into a Result so the ApiException can be inspected once onResponse returns.
        CloudApiCallback<ApiUser> profileCallback = new CloudApiCallback<ApiUser>() {
            @Override
            public void onSuccess(ApiUser result) {
                profile.onSuccess(result);
            }

            @Override
            public void onError(Throwable error) {
                profile.onError(error);
            }
        };
        Call<ApiResponse<ApiUser>> profileCall = MelvofenCloudApiHelper.INSTANCE.createApi(app, "not-a-session").getUserProfile();
        // execute runs the call synchronously, and onResponse is then called directly with its
        // Response.
        profileCallback.onResponse(profileCall, profileCall.execute());
        ApiException unauthorized = (ApiException) profile.error;
        assertTrue(unauthorized.isUnauthorized());
        // The screen gets the generic internal-error text instead of the server's message, while
        // isUnauthorized still marks the 401.
        assertEquals(app.getString(R.string.general_internal_error_message), unauthorized.getMessage());

        // the same 401 on a raw call: the top-level code becomes the messageCode
        Result<Object> members = new Result<>();
        Call<ApiUserEmail> membersCall = MelvofenCloudApiHelper.INSTANCE.createApi(app, "not-a-session").getMembers();
        new ProjectResponseParsingCallback(members).onResponse(membersCall, membersCall.execute());
        assertTrue(members.error.toString(), members.error.toString().contains("auth.invalid_token"));

        // plan-gated: an unpaid account's groups answer 403, read from the top level
        String token = AccountScreens.account("dee@school.test", "pass");
        CloudApi api = MelvofenCloudApiHelper.INSTANCE.createApi(app, token);
        Result<Object> groups = new Result<>();
        Call<ApiShareGroup> groupsCall = api.getGroups(1);
        new JsonResponseParsingCallback(groups).onResponse(groupsCall, groupsCall.execute());
        assertTrue(groups.error.toString().contains("service_level.not_enough"));
        // After the upgrade the same client and token reach the groups, without signing in again.
        server.setPlan("dee@school.test", "pro");
        Call<ApiShareGroup> paidCall = api.getGroups(1);
        // The same Result is reused: its value is filled now, and its earlier error stays set.
        new JsonResponseParsingCallback(groups).onResponse(paidCall, paidCall.execute());
        assertNotNull(((ApiShareGroup) groups.value).getItems());

        // a 404 on a raw call: the first "errors" entry
        Result<Object> share = new Result<>();
        Call<ResponseBody> shareCall = api.shareByEmail("404", "a@b.test");
        new ErrorArrayCallback(share).onResponse(shareCall, shareCall.execute());
        assertTrue(share.error.toString().contains("project.not_found"));
    }
}
