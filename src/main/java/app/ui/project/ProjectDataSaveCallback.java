/*
 * Stores project settings fetched from the server into the local editing-data table once the
 * repository lookup for that project finishes. The constructor captures the target project ID, the
 * user ID and the fetched data. onSuccess overwrites the found record and saves it, while
 * onFailure builds a fresh record and inserts it. Both paths flatten the data the same way: tag
 * lists become comma-joined strings, the mode map becomes its String.valueOf text and missing
 * flags become false. Database writes are handed to ProjectRepository.executor rather than run on
 * the calling thread.
 */
package app.ui.project;

import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity;
import com.melvofen.android.utils.Logger;

import app.data.InsertEditingDataTask;
import app.data.ProjectRepository;
import app.data.SaveProjectEditingDataTask;
import app.trim.ProjectData;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ProjectDataSaveCallback implements ProjectRepository.ResultCallback {
    /**
     * Local project ID used for the record. It may be null, which stores a null project ID.
     */
    public final Integer projectId;
    public final ProjectData projectData;
    /**
     * Numeric user ID as text. Long.parseLong throws NumberFormatException if it is null or not a
     * decimal number.
     */
    public final String userId;

    public ProjectDataSaveCallback(Integer projectId, String userId, ProjectData projectData) {
        this.projectId = projectId;
        this.userId = userId;
        this.projectData = projectData;
    }

    /**
     * Called when loading the existing record failed. It builds a new entity from the captured
     * values and queues an insert.
     */
    @Override // app.data.ProjectRepository.ResultCallback
    public void onFailure(Object o) {
        Logger.log(3, "c", "load data project from db failed. Project ID: " + this.projectId);
        // Parsed first, so a non-numeric user ID throws before anything is queued.
        Long userIdValue = Long.parseLong(this.userId);
        Integer num = this.projectId;
        Long projectIdValue = num != null ? Long.valueOf(num.intValue()) : null;
        ProjectData data = this.projectData;
        String name = data != null ? data.name : null;
        String description = data != null ? data.description : null;
        String intention = data != null ? data.intention : null;
        String mode = data != null ? data.mode : null;
        // String.valueOf turns a null map into the text "null", so that is what gets stored when
        // the data or its modes are missing.
        String availableModes = String.valueOf(data != null ? data.availableModes : null);
        List<String> tags;
        String joinedTags;
        if (data != null && (tags = data.tags) != null) {
            // Joins with ", " and no limit, so [drone, night] becomes "drone, night". An empty
            // list gives an empty string.
            joinedTags = kotlin.collections.CollectionsKt.joinToString(tags, ", ", "", "", -1, "...", null);
        } else {
            joinedTags = null;
        }
        List<String> availableTags;
        String joinedAvailableTags;
        if (data != null && (availableTags = data.availableTags) != null) {
            joinedAvailableTags = kotlin.collections.CollectionsKt.joinToString(availableTags, ", ", "", "", -1, "...", null);
        } else {
            joinedAvailableTags = null;
        }
        // Comparing with Boolean.TRUE maps both null and false to false.
        boolean tagsCreationAvailable = Intrinsics.areEqual(data != null ? data.isTagsCreationAvailable : null, Boolean.TRUE);
        boolean requiredVideoTags = Intrinsics.areEqual(data != null ? data.isRequiredVideoTags : null, Boolean.TRUE);
        boolean uniqueProjectNameRequired = Intrinsics.areEqual(data != null ? data.isUniqueProjectNameRequired : null, Boolean.TRUE);
        ProjectEditingDataDbEntity entity = new ProjectEditingDataDbEntity(null, userIdValue, projectIdValue, name, description, intention, mode, availableModes, joinedTags, joinedAvailableTags, tagsCreationAvailable, requiredVideoTags, uniqueProjectNameRequired);
        Intrinsics.checkNotNullParameter(entity, "dataProjectDbEntity");
        ProjectRepository.executor.execute(new InsertEditingDataTask(entity));
    }

    /**
     * Called with the loaded record, which may be null. Every field is then overwritten from the
     * captured data, so the fetched values replace the local ones.
     */
    @Override // app.data.ProjectRepository.ResultCallback
    public void onSuccess(Object o) {
        ProjectEditingDataDbEntity entity = (ProjectEditingDataDbEntity) o;
        Logger.log(3, "c", "load data project from db successfully. Project ID: " + this.projectId);
        if (entity != null) {
            // Only reached with a non-null entity, so a bad user ID throws here only when a record
            // exists.
            entity.setUserId(Long.parseLong(this.userId));
        }
        if (entity != null) {
            Integer num = this.projectId;
            entity.setProjectId(num != null ? Long.valueOf(num.intValue()) : null);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setName(data != null ? data.name : null);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setDescription(data != null ? data.description : null);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setIntention(data != null ? data.intention : null);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setDefaultMode(data != null ? data.mode : null);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            // Same String.valueOf rule as onFailure: missing modes are stored as "null".
            entity.setAvailableModes(String.valueOf(data != null ? data.availableModes : null));
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            List<String> tags;
            String joinedTags;
            if (data != null && (tags = data.tags) != null) {
                joinedTags = kotlin.collections.CollectionsKt.joinToString(tags, ", ", "", "", -1, "...", null);
            } else {
                joinedTags = null;
            }
            entity.setDefaultTags(joinedTags);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            List<String> availableTags;
            String joinedAvailableTags;
            if (data != null && (availableTags = data.availableTags) != null) {
                joinedAvailableTags = kotlin.collections.CollectionsKt.joinToString(availableTags, ", ", "", "", -1, "...", null);
            } else {
                joinedAvailableTags = null;
            }
            entity.setAvailableTags(joinedAvailableTags);
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setIsTagCreationAvailable(Intrinsics.areEqual(data != null ? data.isTagsCreationAvailable : null, Boolean.TRUE));
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setIsRequiredVideoTags(Intrinsics.areEqual(data != null ? data.isRequiredVideoTags : null, Boolean.TRUE));
        }
        if (entity != null) {
            ProjectData data = this.projectData;
            entity.setIsUniqueProjectNameRequired(Intrinsics.areEqual(data != null ? data.isUniqueProjectNameRequired : null, Boolean.TRUE));
        }
        // A null record means nothing is saved and, unlike onFailure, no new record is inserted.
        if (entity != null) {
            Intrinsics.checkNotNullParameter(entity, "projectDbEntity");
            ProjectRepository.executor.execute(new SaveProjectEditingDataTask(entity));
        }
    }
}
