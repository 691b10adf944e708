/*
 * Handles the Retrofit response carrying the firmware catalog. A successful response with a body
 * has its missing catalog fields counted and reported as a warning, then is handed to
 * DownloadLatestFirmwareTask with a PostponeCheckCallback, which clears checkInProgress when the
 * downloads end. Failed calls and unsuccessful responses are logged, reported and clear
 * checkInProgress here, leaving nextCheckTime unchanged.
 */
package app.firmware;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melvofen.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import reporting.ErrorReporter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class UpdateInfoCallback
        implements Callback<FirmwareCatalog>
{
    @NonNull
    public final Context appContext;

    public UpdateInfoCallback(@NonNull Context appContext)
    {
        this.appContext = appContext;
    }

    @Override
    public void onFailure(@NonNull Call<FirmwareCatalog> call, @NonNull Throwable error)
    {
        Logger.log(Log.ERROR, "j",
                "Retrofit error message: " + error.getMessage());

        // Do nothing, will try next time
        if (!(error instanceof IOException)) {
            // Only failures that are not IOExceptions reach ErrorReporter; IOExceptions are just
            // logged above.
            ErrorReporter.report("Retrofit error message: "
                                            + error.getMessage(), "info"
            );

        }

        // Allow new checks
        FirmwareKeeper.UpdateChecker.checkInProgress = false;
    }

    @Override
    public void onResponse(
            @NonNull Call<FirmwareCatalog> call,
            @NonNull Response<FirmwareCatalog> response
    )
    {
        FirmwareCatalog firmwareCatalog = response.body();
        // Taken up front but used only in the error message.
        String url = response.raw().request().url().toString();
        // A successful status with an empty body also goes to the error branch.
        if (response.isSuccessful() && firmwareCatalog != null) {
            // This branch leaves checkInProgress set; the PostponeCheckCallback given to the
            // download task clears it once the task ends.
            Logger.log(Log.DEBUG, "j",
                    "successfully downloaded updateinfo");

                    // Notifying that some errors occurred
                    int numErrors;
                    // Gathers the ten catalog fields so the null ones can be counted; the list may
                    // hold nulls, which is why only non-null entries are copied below.
                    List unsafe = Arrays.asList(new FirmwareCloudInfo[]
               {firmwareCatalog.baseFirmware0,
                firmwareCatalog.baseFirmware1,
                firmwareCatalog.baseFirmware2,
                firmwareCatalog.dectFirmware0,
                firmwareCatalog.dectFirmware1,
                firmwareCatalog.dectFirmware2,
                firmwareCatalog.bootloaderFirmware,
                firmwareCatalog.markerFirmware1,
                firmwareCatalog.markerFirmware2,
                firmwareCatalog.markerDectFirmware1});

                    numErrors = unsafe.size();
            
                    List<FirmwareCloudInfo> safe = new ArrayList<>();
                    for (Object e: unsafe) { if (e != null) safe.add((FirmwareCloudInfo) e); }
                    numErrors -= safe.size();

                    // numErrors is the number of null fields, ten minus the non-null ones, so
                    // three missing fields report 3; the download task still runs either way.
                    if (numErrors > 0) {
                        ErrorReporter.report("MelvofenFirmwareKeeper: errors while processing "
                                                        + numErrors
                                                        + " fields", "warning"
                        );

                    }

            // Initiating downloading of best firmware
            new FirmwareKeeper.UpdateChecker.DownloadLatestFirmwareTask(firmwareCatalog, appContext, new PostponeCheckCallback()
            ).execute();

        } else {
            // Built from the raw HTTP status code and message, since there is no usable catalog
            // body.
            String errorMessage = "Retrofit error while accessing " + url +
                    ", code: " + response.raw().code() +
                    ", message: " + response.raw().message();

            Logger.log(Log.ERROR, "j", errorMessage);

            ErrorReporter.report(errorMessage, "info");

            // Allow new checks
            FirmwareKeeper.UpdateChecker.checkInProgress = false;
        }
    }
}
