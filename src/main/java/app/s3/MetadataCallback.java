/*
 * Callback pair for one metadata request, ending in either a loaded entity or an exception.
 */
package app.s3;

import com.melvofen.android.db.greendao.S3MetadataDbEntity;

public interface MetadataCallback {
    void onSuccess(S3MetadataDbEntity metadata);

    void onError(Exception ex);
}
