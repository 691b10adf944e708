/*
 * Derives a numeric upload status and ownership checks from a ProjectDbEntity's uploaded date,
 * linked video and presentation entities, and remote user id.
 */
package com.melvofen.android.utils;

import android.text.TextUtils;

import com.melvofen.android.db.greendao.ProjectDbEntity;

import java.util.Objects;

/**
 * Util class for {@link ProjectDbEntity}
 */
public final class ProjectUtils {

    public static int getUploadStatus(final ProjectDbEntity project) {

        if (project == null) {
            return 0;
        }

        // Checked first: an uploaded date with no video gives 4 even when a presentation exists.
        // After that, presentation only gives 2, video only 1, both 3, neither 0.
        if (project.getCloudUploadedDate() != null && project.getVideoDbEntity() == null) {
            return 4;
        } else if (project.getVideoDbEntity() == null && project.getPresentationDbEntity() != null) {
            return 2;
        } else if (project.getVideoDbEntity() != null && project.getPresentationDbEntity() == null) {
            return 1;
        } else {
            return (project.getVideoDbEntity() != null && project.getPresentationDbEntity() != null) ? 3 : 0;
        }
    }

    public static boolean isRemoteUserIdEmpty(ProjectDbEntity project) {
        return project != null && TextUtils.isEmpty(project.getRemoteUserId());
    }

    public static boolean belongsToUser(ProjectDbEntity project, String userId) {
        // A null or empty remote id never matches, even when userId is null or empty too.
        return project != null && !TextUtils.isEmpty(project.getRemoteUserId()) && Objects.equals(project.getRemoteUserId(), userId);
    }

}
