/*
 * Retrofit endpoint that fetches the firmware catalog from update.json, relative to the base URL.
 */
package app.firmware;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UpdateApi {
    @GET("update.json")
    Call<FirmwareCatalog> fetchUpdateInfo();
}
