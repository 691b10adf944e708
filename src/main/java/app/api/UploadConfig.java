/*
 * Gson-mapped upload target: a region, bucket, host, folder and file name, plus identifiers for
 * the upload, presentation and project and a free quota. No constructor is declared, so
 * deserialization fills the fields. Getters expose every field but the free quota and the upload
 * id, which appear only through equals, hashCode and toString, and toString renders the object as
 * JSON.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class UploadConfig {
  @SerializedName("region")
  private String region;
  @SerializedName("bucket")
  private String bucket;
  @SerializedName("file")
  private String file;
  @SerializedName("folder")
  private String folder;
  @SerializedName("free_quota")
  private long freeQuota;
  @SerializedName("host")
  private String host;
  @SerializedName("id")
  private long id;
  @SerializedName("presentation_id")
  private String presentationId;
  @SerializedName("project_id")
  private long projectId;
  /**
   * The JSON key is uploadID with a capital ID, unlike the snake_case keys of the other fields.
   */
  @SerializedName("uploadID")
  private String uploadId;

  public final String getBucket() {
    return bucket;
  }

  public final String getFile() {
    return file;
  }

  public final String getFolder() {
    return folder;
  }

  public final String getHost() {
    return host;
  }

  public final long getId() {
    return id;
  }

  public final String getPresentationId() {
    return presentationId;
  }

  public final long getProjectId() {
    return projectId;
  }

  public final String getRegion() {
    return region;
  }

  public String toString() {
    // Builds a new Gson on each call and returns the JSON of the annotated fields; the intrinsic
    // check throws if Gson returns null.
    String json = (new Gson()).toJson(this);
    Intrinsics.checkExpressionValueIsNotNull(json, "Gson().toJson(this)");
    return json;
  }

  @Override
  public boolean equals(Object other) {
    // Identity returns true at once. Otherwise the fields are compared in declaration order and
    // the first mismatch returns false; strings use null-safe equality and the longs use ==.
    if (this != other) {
      if (!(other instanceof UploadConfig)) {
        return false;
      }

      final UploadConfig regionOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(region, regionOther.region)) {
        return false;
      }

      final UploadConfig bucketOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(bucket, bucketOther.bucket)) {
        return false;
      }

      final UploadConfig fileOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(file, fileOther.file)) {
        return false;
      }

      final UploadConfig folderOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(folder, folderOther.folder)) {
        return false;
      }

      final UploadConfig freeQuotaOther = (UploadConfig) other;
      if (freeQuota != freeQuotaOther.freeQuota) {
        return false;
      }

      final UploadConfig hostOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(host, hostOther.host)) {
        return false;
      }

      final UploadConfig idOther = (UploadConfig) other;
      if (id != idOther.id) {
        return false;
      }

      final UploadConfig presentationIdOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(presentationId, presentationIdOther.presentationId)) {
        return false;
      }

      final UploadConfig projectIdOther = (UploadConfig) other;
      if (projectId != projectIdOther.projectId) {
        return false;
      }

      final UploadConfig uploadIdOther = (UploadConfig) other;
      if (!Intrinsics.areEqual(uploadId, uploadIdOther.uploadId)) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    String value = region;
    int uploadIdHash = 0;
    int fieldHash;
    if (value != null) {
      fieldHash = region.hashCode();
    } else {
      fieldHash = 0;
    }

    // Each string contributes its hash, or 0 for null, folded with the multiplier 31, and the long
    // fields enter through Long.hashCode. Example: a null region and a null bucket give (0*31 +
    // 0)*31 = 0 before the file's hash is added.
    int result = fieldHash * 31;
    value = bucket;
    if (value != null) {
      fieldHash = bucket.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result + fieldHash) * 31;
    value = file;
    if (value != null) {
      fieldHash = file.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result + fieldHash) * 31;
    value = folder;
    if (value != null) {
      fieldHash = folder.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result + fieldHash) * 31 + Long.hashCode(freeQuota);
    value = host;
    if (value != null) {
      fieldHash = host.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result * 31 + fieldHash) * 31 + Long.hashCode(id);
    value = presentationId;
    if (value != null) {
      fieldHash = presentationId.hashCode();
    } else {
      fieldHash = 0;
    }

    result = (result * 31 + fieldHash) * 31;
    // projectId's hash waits in fieldHash and is added on the return line, before the final
    // multiply by 31 and uploadId's hash.
    fieldHash = Long.hashCode(projectId);
    value = uploadId;
    if (value != null) {
      uploadIdHash = uploadId.hashCode();
    }

    return (result + fieldHash) * 31 + uploadIdHash;
  }
}
