/*
 * Handles the reply to sharing with a list of e-mail addresses. Success sets directSharingDialog
 * to true and clears loading. Failure clears loading and sends three known message codes to
 * errorMessage, videoProcessingDialog or teamAdminDenied. Any other error passes the addresses
 * found in its message to showInvalidEmails.
 */
package app.share;

import app.api.callback.ResultCallback;

import android.util.Patterns;

import androidx.annotation.NonNull;

import com.melvofen.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import reporting.ErrorReporter;

public final class ShareWithEmailsCallback implements ResultCallback {

    public final ShareViewModel viewModel;

    public ShareWithEmailsCallback(ShareViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onError(@NonNull Throwable t) {
        Logger.log(3, "TAG", "share with emails failure: " + t);
        viewModel.loading.setValue(Boolean.valueOf(false));
        try {
            JSONObject jsonObject = new JSONObject(t.toString());
            // getString throws when messageCode is absent, so such errors go to the catch and
            // never reach the invalid-email path.
            String messageCode = jsonObject.getString("messageCode");
            if (messageCode != null) {
                switch (messageCode) {
                    case "form.emails.valid_email_list.cannot_share_to_yourself":
                        viewModel.errorMessage.setValue(t.getMessage());
                        return;
                    case "form.project.project_shareable.invalid_project_status":
                        viewModel.videoProcessingDialog.setValue(true);
                        return;
                    case "access.denied_by_team_admin":
                        viewModel.teamAdminDenied.setValue(Boolean.valueOf(true));
                        return;
                }
            }

            // Any code not matched above falls through to here. The JSON was parsed from
            // toString(), but the addresses are taken from getMessage().
            if (t.getMessage() != null) {
                viewModel.showInvalidEmails(getInvalidEmails(t));
            }
        } catch (Exception e) {
            Logger.log(3, "TAG", "mark favorite user failure: " + t);
            ErrorReporter.report(t, "error", e.toString());

        }
    }

    @Override
    public void onSuccess(Object data) {
        Logger.log(3, "TAG", "share with emails success: " + data);
        viewModel.directSharingDialog.setValue(Boolean.valueOf(true));
        viewModel.loading.setValue(Boolean.valueOf(false));
    }

    /**
     * Collects the e-mail addresses found in the error message.
     */
    private List<String> getInvalidEmails(@NonNull Throwable t) {

        ArrayList<String> invalidEmailList = new ArrayList<>();

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = emailPattern.matcher(t.getMessage());

        while (matcher.find()) {
            String invalidEmail = matcher.group();
            invalidEmailList.add(invalidEmail);
        }
        return invalidEmailList;
    }
}
