/*
 * Keeps the edit-project screen's state across configuration changes and feeds it to observers
 * through LiveData. setProject loads the stored editing data for the signed-in user, or the cloud
 * details when none are stored, and both paths end in applyDetails, which fills the title,
 * intention, modes and Tag list. Each tag edit puts a new copy of the list into tagsData, and
 * saveTags snapshots it into tags. Frame strips for the trim controls are built on
 * ProjectRepository.executor, per orientation, once loadFrames has given a size; trim results
 * arrive through the TrimCallback methods as saveState changes.
 */
package app.trim;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.ProjectRepository;
import app.api.callback.ResultCallback;
import app.errors.TrimException;
import app.ui.project.ProjectSync;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.ProjectEditingDataDbEntity;
import com.melvofen.android.utils.KeyValueParser;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.NetworkUtils;
import com.melvofen.android.video.trim.TrimMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * State of the edit-project screen, shared by EditProjectActivity and its trim, thumbnail and tag
 * dialogs: the project, its title, intention, mode and tags (from the stored editing data), the
 * trim range with the frame strips of the controls, and the outcome of saving or trimming.
 */
public final class EditProjectViewModel extends ViewModel implements TrimWorker.TrimCallback {
    public final String logTag = "EditProjectViewModel";

    public ProjectDbEntity project;
    public boolean isNewProject;
    public boolean isMc;

    /** Trim range in ms; 0..0 means none chosen yet. */
    public int trimStart;
    public int trimEnd;
    /** Chosen thumbnail position in ms, null until one is picked. */
    public Integer thumbnailTime;
    public TrimWorker trimWorker;
    /** Set while another edit event is pending; the trim dialog is not offered then. */
    public Object pendingEvent;

    public final MutableLiveData<TrimMode> storingType = new MutableLiveData<>();
    public final MutableLiveData<EditState> saveState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isSaved = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> shouldClose = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> showConnectionError = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isAddTagVisible = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public final MutableLiveData<Bitmap[]> portraitFrames = new MutableLiveData<>();
    public final MutableLiveData<Bitmap[]> landscapeFrames = new MutableLiveData<>();
    /** True once the strip for that orientation was requested, so layout passes do not reload it. */
    public boolean portraitFramesReady;
    public boolean landscapeFramesReady;
    /**
     * Size of the strip last passed to loadFrames. It is zero until then, which makes
     * regenerateFrames do nothing.
     */
    private int framesNum;
    private int frameWidth;
    private int frameHeight;

    /** Editing data: the values stored for the project, as loaded; projectName then follows the typed title. */
    public final MutableLiveData<ProjectData> detailsData = new MutableLiveData<>();
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<String> intention = new MutableLiveData<>();
    public final MutableLiveData<Map<String, String>> modes = new MutableLiveData<>();
    public String selectedMode;
    public String projectName;
    public String description;
    public Boolean tagCreationAvailable;
    public Boolean isRequiredVideoTags;
    public Boolean extraSettings;
    public boolean isTagRequired;
    public boolean isTitleRequired;

    /** What the user typed; restored into the fields on resume. The title is projectName. */
    public String getTitleText() { return projectName; }
    public void setTitleText(String text) { projectName = text; }
    public String intentionText = "";
    public boolean isTitleEdited;
    public boolean isIntentionEdited;
    /** Set once the missing tags or title were pointed out to the user. */
    public boolean tagsLoaded;
    public boolean intentionLoaded;

    /** Tags as listed, with the tag dialog's unsaved ticks; tags is the saved copy (saveTags). */
    public final MutableLiveData<List<Tag>> tagsData = new MutableLiveData<>();
    public List<Tag> tags = new ArrayList<>();
    public String searchQuery = "";

    /**
     * Takes the project to edit and loads its stored editing data (title, intention, modes and
     * tags) for the signed-in user; with none stored, they are loaded from the cloud (and stored).
     */
    public void setProject(ProjectDbEntity projectDbEntity, int orientation) {
        // With the same id, only the entity reference is swapped and nothing reloads, so the typed
        // title and unsaved tag ticks stay. A first call or another id resets the fields and
        // starts loading.
        boolean changed = project == null || !project.getId().equals(projectDbEntity.getId());
        project = projectDbEntity;
        if (!changed) {
            return;
        }
        projectName = projectDbEntity.getName();
        title.setValue(projectDbEntity.getName());
        intention.setValue(projectDbEntity.getIntention());
        String userId = ProjectSync.currentUserId();
        String remoteId = projectDbEntity.getRemoteId();
        // Without a signed-in user or a remote id nothing loads, so the title and intention stay
        // the entity's and tagsData stays unset.
        if (userId != null && remoteId != null) {
            ProjectRepository.INSTANCE.loadEditingData(userId, remoteId,
                    new ProjectRepository.ResultCallback<ProjectEditingDataDbEntity, Void>() {
                        @Override
                        public void onSuccess(ProjectEditingDataDbEntity result) {
                            applyEditingData(result);
                        }

                        @Override
                        public void onFailure(Void error) {
                            Logger.log(Log.DEBUG, logTag, "no editing data for project " + remoteId);
                            // remoteId is read as an int for both id arguments, so it must be a
                            // decimal integer; otherwise Integer.valueOf throws
                            // NumberFormatException.
                            ProjectSync.loadProjectData(userId, Integer.valueOf(remoteId), Integer.valueOf(remoteId),
                                    new ResultCallback<ProjectData>() {
                                        @Override
                                        public void onSuccess(ProjectData details) {
                                            applyDetails(details);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Logger.log(Log.ERROR, logTag, "loading project details failed: " + e);
                                            // Uses postValue rather than setValue, so the message
                                            // can be set from whatever thread runs this callback.
                                            errorMessage.postValue(MelvofenCapture.getInstance().getString(R.string.general_internal_error_message));
                                        }
                                    });
                        }
                    });
        }
    }

    private void applyEditingData(ProjectEditingDataDbEntity data) {
        // Stored editing data keeps modes as one key-value string and tags as joined strings; here
        // they are turned back into a map and lists.
        applyDetails(new ProjectData(data.getName(), data.getDescription(), data.getIntention(),
                data.getDefaultMode(), KeyValueParser.parseKeyValueMap(data.getAvailableModes()),
                splitTags(data.getDefaultTags()), splitTags(data.getAvailableTags()),
                data.getIsTagCreationAvailable(), data.getIsRequiredVideoTags(),
                data.getIsUniqueProjectNameRequired()));
    }

    private void applyDetails(ProjectData details) {
        Map<String, String> availableModes = details.availableModes;
        // Null tag lists count as empty, so the loops below and the visibility check need no null
        // tests.
        List<String> selected = details.tags != null ? details.tags : Collections.<String>emptyList();
        List<String> available = details.availableTags != null ? details.availableTags : Collections.<String>emptyList();
        // A null name or intention keeps the value taken from the entity in setProject.
        if (details.name != null) {
            projectName = details.name;
            title.setValue(details.name);
        }
        description = details.description;
        if (details.intention != null) {
            intention.setValue(details.intention);
        }
        selectedMode = details.mode;
        tagCreationAvailable = details.isTagsCreationAvailable;
        isRequiredVideoTags = details.isRequiredVideoTags;
        extraSettings = details.isUniqueProjectNameRequired;
        isTagRequired = Boolean.TRUE.equals(details.isRequiredVideoTags);
        isTitleRequired = Boolean.TRUE.equals(details.isUniqueProjectNameRequired);
        // The add-tag control shows when new tags may be created or there is at least one tag to
        // pick.
        isAddTagVisible.setValue(Boolean.TRUE.equals(details.isTagsCreationAvailable) || !available.isEmpty());
        List<Tag> list = new ArrayList<>();
        // Ids are numbered from 1 in list order: every available tag comes first, ticked when it
        // is also selected, then any selected tags missing from the available ones, ticked. With
        // available [a, b] and selected [b, c] this gives 1 a unticked, 2 b ticked, 3 c ticked.
        int id = 1;
        for (String tag : available) {
            list.add(new Tag(id++, tag, selected.contains(tag)));
        }
        for (String tag : selected) {
            if (!available.contains(tag)) {
                list.add(new Tag(id++, tag, true));
            }
        }
        // tags gets its own list object, so tag edits, which set new lists in tagsData, leave the
        // saved copy as it was until saveTags.
        tags = new ArrayList<>(list);
        tagsData.setValue(list);
        detailsData.setValue(details);
        modes.setValue(availableModes != null ? availableModes : Collections.<String, String>emptyMap());
    }

    private static List<String> splitTags(String joined) {
        List<String> result = new ArrayList<>();
        // Splits on exactly a comma followed by a space and drops empty parts: "a, , b" gives [a,
        // b], while "a,b" stays a single tag.
        if (joined == null || joined.isEmpty()) {
            return result;
        }
        for (String part : joined.split(", ")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result;
    }

    /*
     * Checks of the title and tags
     */

    public boolean isTagsMissing() {
        // True when there is no list, an empty one, or no ticked tag.
        List<Tag> value = tagsData.getValue();
        if (value != null) {
            for (Tag tag : value) {
                if (tag.isChecked) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean requiredTagsMissed() {
        return isTagRequired && isTagsMissing();
    }

    public boolean isTitleTooShort() {
        // The title is trimmed before counting, so " a " is too short while "ab" passes; a null
        // title counts as too short.
        return projectName == null || projectName.trim().length() < 2;
    }

    public boolean isNameMissing() {
        return isTitleRequired && isTitleTooShort();
    }

    public boolean isOfflineMode() {
        return !NetworkUtils.isConnected(MelvofenCapture.getInstance().getApplicationContext());
    }

    /*
     * Tags
     */

    /** Adds a new checked tag to the listed tags, unless one with that title exists. */
    public void createTag(String query) {
        // Blank input is ignored. A title that matches an existing one without regard to case,
        // such as Foo against foo, changes nothing and leaves searchQuery as typed.
        String text = query.trim();
        if (text.isEmpty()) {
            return;
        }
        List<Tag> list = tagsData.getValue() != null ? new ArrayList<>(tagsData.getValue()) : new ArrayList<Tag>();
        int maxId = 0;
        for (Tag tag : list) {
            if (tag.title.equalsIgnoreCase(text)) {
                return;
            }
            maxId = Math.max(maxId, tag.id);
        }
        // The new id is one above the highest present: ids 1, 2 and 5 give 6, and an empty list
        // gives 1. The list was copied first, so observers receive a new list object.
        list.add(new Tag(maxId + 1, text, true));
        searchQuery = "";
        tagsData.setValue(list);
    }

    /** A tag of the list was ticked or unticked. */
    public void onTagChecked(String title, boolean checked) {
        replaceTag(title, checked);
    }

    /** A selected tag was removed from the selection. */
    public void onTagRemoved(String title) {
        replaceTag(title, false);
    }

    private void replaceTag(String title, boolean checked) {
        // tagsData must hold a list here; the ArrayList copy constructor throws
        // NullPointerException on null.
        List<Tag> list = new ArrayList<>(tagsData.getValue());
        for (int i = 0; i < list.size(); i++) {
            Tag tag = list.get(i);
            // Every tag with exactly this title, case included, is replaced by a new Tag object,
            // so the Tag objects shared with tags stay unchanged. A title not in the list changes
            // nothing, though a new list is still set.
            if (tag.title.equals(title)) {
                list.set(i, new Tag(tag.id, tag.title, checked));
            }
        }
        tagsData.setValue(list);
    }

    /** Makes the listed tags the saved ones. */
    public void saveTags() {
        // Copies the list, so later edits of tagsData do not reach the saved tags.
        tags = tagsData.getValue() != null ? new ArrayList<>(tagsData.getValue()) : new ArrayList<Tag>();
    }

    /*
     * Frames of the trim controls
     */

    /**
     * Loads the frame strip for the orientation with the control's size; a strip already requested
     * for the same size is not loaded again.
     */
    public void loadFrames(int num, int width, int height, int orientation) {
        // Zero or negative sizes, as before a view is measured, are ignored.
        if (num <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // A new size makes both orientations' strips stale, so both flags are cleared and each
        // strip reloads when regenerateFrames runs for it.
        if (num != framesNum || width != frameWidth || height != frameHeight) {
            framesNum = num;
            frameWidth = width;
            frameHeight = height;
            portraitFramesReady = false;
            landscapeFramesReady = false;
        }
        regenerateFrames(orientation);
    }

    /** Loads the frames between trimStart and trimEnd (or the whole video) off the main thread. */
    public void regenerateFrames(int orientation) {
        final boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // Once an orientation has been requested, it is not loaded again until loadFrames sees a
        // new size.
        if (portrait ? portraitFramesReady : landscapeFramesReady) {
            return;
        }
        final ProjectDbEntity current = project;
        if (current == null || framesNum <= 0) {
            return;
        }
        // The flag is set before the task is queued, so layout passes that arrive while frames
        // load do not queue more tasks.
        if (portrait) {
            portraitFramesReady = true;
        } else {
            landscapeFramesReady = true;
        }
        // The size, range and project are copied into finals, so the task uses the values of this
        // call even if the fields change meanwhile.
        final int num = framesNum;
        final int width = frameWidth;
        final int height = frameHeight;
        final int from = trimStart;
        final int to = trimEnd;
        ProjectRepository.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap[] frames = new Bitmap[num];
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(current.getVideoDbEntity().getFullFileName());
                    long end = to;
                    // With no range chosen (trimEnd not after trimStart, such as 0..0), the strip
                    // spans from trimStart to the video duration; a missing duration gives 0.
                    if (end <= from) {
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        end = duration != null ? Long.parseLong(duration) : 0L;
                    }
                    // Integer division spreads num frames evenly: from 0 to 10000 ms with 8
                    // frames, the step is 1250 and frames are taken at 0, 1250, ... 8750 ms,
                    // converted to microseconds for getFrameAtTime.
                    long step = (end - from) / num;
                    for (int i = 0; i < num; i++) {
                        Bitmap frame = retriever.getFrameAtTime((from + step * i) * 1000L,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // Each frame is scaled to the control's size; a position with no frame
                        // leaves null in the array.
                        frames[i] = frame != null ? Bitmap.createScaledBitmap(frame, width, height, true) : null;
                    }
                } catch (RuntimeException e) {
                    // After a RuntimeException is logged, the array is still posted, holding the
                    // frames made before it and null for the rest.
                    Logger.log(Log.ERROR, logTag, "loading frames failed: " + e);
                } finally {
                    try {
                        // Released in finally, so the retriever is freed on success and failure
                        // alike; the IOException that release declares is only logged.
                        retriever.release();
                    } catch (java.io.IOException e) {
                        Logger.log(Log.ERROR, logTag, "releasing the retriever failed: " + e);
                    }
                }
                (portrait ? portraitFrames : landscapeFrames).postValue(frames);
            }
        });
    }

    /*
     * TrimWorker.TrimCallback
     */

    @Override
    public void onTrimmed(ProjectDbEntity trimmedProject, TrimMode mode) {
        // Hands the trimmed project and its mode to the screen as ReadyState.
        saveState.setValue(new EditState.ReadyState(trimmedProject, mode));
    }

    @Override
    public void onProgress(int progress) {
        Logger.log(Log.DEBUG, logTag, "trim progress " + progress);
    }

    @Override
    public void onError(TrimException error) {
        // Returns the screen to IdleState and shows the generic error message.
        saveState.setValue(new EditState.IdleState());
        errorMessage.setValue(MelvofenCapture.getInstance().getString(R.string.general_internal_error_message));
    }

    @Override
    protected void onCleared() {
        trimWorker = null;
    }
}
