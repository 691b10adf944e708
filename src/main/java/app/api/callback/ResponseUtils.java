package app.api.callback;

public final class ResponseUtils {

    /**
     * Returns response.a(). callName and responseName are only passed along with call and
     * response.
     */
    public static boolean checkSuccess(ua.b_2 call, String callName, ua.z_2 response, String responseName) {

        g2.e_2.h(call, callName);
        g2.e_2.h(response, responseName);

        return response.a();
    }
}
