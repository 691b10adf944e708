/*
 * Shows the project list and ties each visible row to the upload system. onCreateViewHolder builds
 * a ProjectViewHolder with three callbacks: confirm-and-delete, forwarding an action to the
 * constructor's callback, and a retry dialog on upload failure. onBindViewHolder fills the row
 * from the project at its position, picks widget visibility by the project's upload state, and
 * registers the holder in UploadManager's listener registry under the project id. onViewRecycled
 * removes that registration again. The activity is held weakly, so every dialog path checks that
 * it still exists first.
 */
package app.projectlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.ConfirmDialogFragment;
import reporting.ErrorReporter;

import com.melvofen.android.R;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.S3MetadataDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.utils.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A weak reference, so the adapter does not keep the activity reachable; each use checks get()
     * for null.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Receives every call made to ActionForwarder, with the action object and the id string
     * unchanged.
     */
    public final Function2<Object, String, Unit> actionCallback;
    public final FragmentManager fragmentManager;
    /**
     * Row data, where the list index equals the adapter position; it starts empty and nothing in
     * this class adds to it, so the count stays 0 until a caller fills it.
     */
    public final ArrayList<ProjectDbEntity> projects;
    /**
     * Positions whose next bind should shake the upload/share button; a bind removes its entry, so
     * each entry causes one shake.
     */
    public final List<Integer> selectedPositions;

    public ProjectListAdapter(WeakReference<Activity> weakReference, FragmentManager fragmentManager, Function2<Object, ? super String, Unit> function2) {
        this.activityRef = weakReference;
        this.fragmentManager = fragmentManager;
        // Unchecked cast that drops the "? super String" wildcard; it holds because the only
        // caller here, ActionForwarder, always passes a String id.
        this.actionCallback = (Function2<Object, String, Unit>) function2;
        this.projects = new ArrayList<>();
        this.selectedPositions = new ArrayList();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so a holder is reused only for the same position;
        // onCreateViewHolder does not look at the type.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        Intrinsics.checkNotNullExpressionValue(from, "layoutInflater");
        // These two are copied into the holder now, while the callbacks below read the adapter
        // fields again at call time.
        WeakReference<Activity> weakReference = this.activityRef;
        FragmentManager fragmentManager = this.fragmentManager;
        // Asks for confirmation before deleting the project
        final class DeleteRequestHandler extends Lambda<Unit> implements Function1<ProjectDbEntity, Unit> {
            DeleteRequestHandler() {
                super(1);
            }

            @Override
            public Unit invoke(ProjectDbEntity projectDbEntity) {
                // The project passed in must not be null, or this Kotlin check throws.
                Intrinsics.checkNotNullParameter(projectDbEntity, "it");
                Activity activity = ProjectListAdapter.this.activityRef.get();
                // If the activity is already gone, no dialog appears and the project is not
                // deleted.
                if (activity != null) {
                    Context applicationContext = activity.getApplicationContext();
                    if (applicationContext != null) {
                        ConfirmDialogFragment.ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogFragment.ConfirmDialogBuilder();
                        confirmDialogBuilder.cancelable = true;
                        confirmDialogBuilder.setTitle(R.string.confirm_dialog_title);
                        String name = projectDbEntity.getName();
                        // Without a name, no message is set on the builder.
                        if (name != null) {
                            String string = applicationContext.getResources().getString(R.string.deletion_confirm_dialog_text);
                            Intrinsics.checkNotNullExpressionValue(string, "context.resources.getStr…tion_confirm_dialog_text)");
                            // Every literal "this video" in the resource text becomes the project
                            // name; quoteReplacement keeps any $ or \ in the name from being read
                            // as a group reference, so a name like "Demo $1" is inserted exactly
                            // as written.
                            String message = Pattern.compile("this video").matcher(string).replaceAll(Matcher.quoteReplacement(name));
                            confirmDialogBuilder.setMessage(message);
                        }
                        confirmDialogBuilder.setPositiveButton(R.string.delete);
                        // The id is captured now, and DeleteProjectAction deletes that project
                        // when the builder runs its positive callback.
                        confirmDialogBuilder.setPositiveCallback(new DeleteProjectAction(projectDbEntity.getId()));
                        confirmDialogBuilder.setNegativeButton(R.string.cancel);
                        // Shown through the adapter's FragmentManager rather than the one copied
                        // for the holder.
                        confirmDialogBuilder.build().showDialog(ProjectListAdapter.this.fragmentManager);
                    }
                }
                return Unit.INSTANCE;
            }
        }
        DeleteRequestHandler deleteHandler = new DeleteRequestHandler();
        final class ActionForwarder extends Lambda<Unit> implements Function2<Object, String, Unit> {
            ActionForwarder() {
                super(2);
            }

            @Override
            public Unit invoke(Object obj, String str) {
                // Both arguments must be non-null; they then reach actionCallback unchanged.
                Intrinsics.checkNotNullParameter(obj, "action");
                Intrinsics.checkNotNullParameter(str, "id");
                ProjectListAdapter.this.actionCallback.invoke(obj, str);
                return Unit.INSTANCE;
            }
        }
        ActionForwarder actionHandler = new ActionForwarder();
        // Offers a retry when an upload failed
        final class UploadFailureHandler extends Lambda<Unit> implements Function2<CloudUploader.FailureType, ProjectViewHolder, Unit> {
            UploadFailureHandler() {
                super(2);
            }

            @Override
            public Unit invoke(CloudUploader.FailureType failureType, ProjectViewHolder projectViewHolder) {
                // The failure type is null-checked but otherwise ignored, so every failure gets
                // the same title and message.
                Intrinsics.checkNotNullParameter(failureType, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(projectViewHolder, "viewHolder");
                Activity activity = ProjectListAdapter.this.activityRef.get();
                if (activity != null) {
                    // Retry hands the holder to RetryClickListener, which clicks the holder's
                    // pause icon; cancel has no listener, so it only closes the dialog.
                    AlertDialog create = new AlertDialog.Builder(activity).setTitle(R.string.could_not_upload_video).setMessage(R.string.error_different_time_settings).setPositiveButton(R.string.retry, new RetryClickListener(projectViewHolder)).setNegativeButton(R.string.cancel, null).create();
                    Intrinsics.checkNotNullExpressionValue(create, "AlertDialog.Builder(acti…ll)\n            .create()");
                    create.show();
                }
                return Unit.INSTANCE;
            }
        }
        UploadFailureHandler failureHandler = new UploadFailureHandler();
        // The holder builds its own row view from the inflater and parent and keeps the three
        // callbacks.
        return new ProjectViewHolder(from, parent, weakReference, fragmentManager, deleteHandler, actionHandler, failureHandler);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The flag is read before the entry is removed, so a selected position shakes on this bind
        // only.
        final boolean contains = this.selectedPositions.contains(Integer.valueOf(position));
        if (contains) {
            // Boxing is required here: remove(int) would drop the element at that index instead of
            // the value equal to the position.
            this.selectedPositions.remove(Integer.valueOf(position));
        }
        // Holders of any other type get nothing beyond the selection removal above.
        if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
            ProjectDbEntity projectDbEntity = this.projects.get(position);
            Intrinsics.checkNotNullExpressionValue(projectDbEntity, "projects[position]");
            // The holder keeps the bound project; the upload-state switch further down reads it
            // back from there.
            projectViewHolder.project = projectDbEntity;
            projectViewHolder.nameText.setText(projectDbEntity.getName());
            // A new formatter is made on each bind, using the device locale for month names.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            Date creationDate = projectDbEntity.getCreationDate();
            Intrinsics.checkNotNullExpressionValue(creationDate, "project.creationDate");
            // format(Object) takes the boxed Long as milliseconds since the epoch; a null creation
            // date has already failed the check above.
            projectViewHolder.dateText.setText(dateFormat.format(Long.valueOf(creationDate.getTime())));
            projectViewHolder.updateSlidesCount();
            ImageView thumbnailView = projectViewHolder.thumbnail;
            byte[] thumbData = projectDbEntity.getThumbData();
            // decodeByteArray returns null for bytes it cannot decode, so a missing thumbnail and
            // a corrupt one both fall back to the mask drawable.
            Bitmap bitmap = thumbData == null ? null : BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
            if (bitmap == null) {
                thumbnailView.setImageResource(R.drawable.library_thumb_mask);
            } else {
                thumbnailView.setImageBitmap(bitmap);
            }
            // Ownership by the current user shows the cloud icon and its spacer; a local video
            // shows the device-storage icon.
            projectViewHolder.cloudIcon.setVisibility(projectViewHolder.isOwnedByCurrentUser() ? View.VISIBLE : View.GONE);
            projectViewHolder.gapSpace.setVisibility(projectViewHolder.isOwnedByCurrentUser() ? View.VISIBLE : View.GONE);
            projectViewHolder.deviceStorageIcon.setVisibility(projectViewHolder.hasVideo() ? View.VISIBLE : View.GONE);
            // Storage label: local video and not owned gives device_storage, local video and owned
            // gives device_and_web, and no local video gives teams_web whatever the ownership.
            projectViewHolder.statusText.setText(projectViewHolder.hasVideo() && !projectViewHolder.isOwnedByCurrentUser() ? R.string.device_storage
                    : projectViewHolder.hasVideo() && projectViewHolder.isOwnedByCurrentUser() ? R.string.device_and_web
                    : R.string.teams_web);
            TextView uploadShareButton = projectViewHolder.uploadShareButton;
            // A finished local recording that is not on the web yet can be uploaded, anything else is shared
            if (!projectViewHolder.isOwnedByCurrentUser() && projectViewHolder.getUploadState(projectViewHolder.project) == UploadManager.UploadingState.COMPLETED) {
                uploadShareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, 0, 0);
                uploadShareButton.setBackgroundResource(R.drawable.btn_main_lighter_color_solid_rounded);
                uploadShareButton.setText(R.string.upload);
            } else {
                uploadShareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share, 0, 0, 0);
                uploadShareButton.setBackgroundResource(R.drawable.btn_main_color_solid_rounded);
                uploadShareButton.setText(R.string.share);
            }
            VideoDbEntity videoDbEntity = projectDbEntity.getVideoDbEntity();
            if (videoDbEntity != null) {
                // With no video or no duration, the duration text keeps whatever an earlier bind
                // put there.
                Number duration = videoDbEntity.getDuration();
                if (duration != null) {
                    long durationMs = duration.longValue();
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // Hours come first, then minutes and seconds from what remains, each truncated
                    // by TimeUnit: 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05, while
                    // 125,000 ms has zero hours and shows 02:05.
                    long hours = unit.toHours(durationMs);
                    long minutes = unit.toMinutes(durationMs - TimeUnit.HOURS.toMillis(hours));
                    long seconds = unit.toSeconds(durationMs - TimeUnit.HOURS.toMillis(hours)
                            - TimeUnit.MINUTES.toMillis(minutes));
                    String durationText;
                    if (hours > 0L) {
                        durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        durationText = String.format("%02d:%02d", minutes, seconds);
                    }
                    projectViewHolder.durationText.setText(durationText);
                }
            }
            ProjectDbEntity currentProject = projectViewHolder.project;
            if (currentProject != null) {
                int progress;
                if (currentProject.getS3MetadataDbEntity() != null) {
                    S3MetadataDbEntity s3Metadata = currentProject.getS3MetadataDbEntity();
                    Intrinsics.checkNotNullExpressionValue(s3Metadata, "currentProject.s3MetadataDbEntity");
                    long fileSize = s3Metadata.getFileSize();
                    S3MetadataDbEntity s3Metadata1 = currentProject.getS3MetadataDbEntity();
                    Intrinsics.checkNotNullExpressionValue(s3Metadata1, "currentProject.s3MetadataDbEntity");
                    // Uploaded share in percent, computed in float and truncated to int: 50 of 200
                    // bytes gives 25; with no S3 metadata the progress is 0.
                    progress = (int) ((float) s3Metadata1.getUploadedBytes() / fileSize * 100);
                } else {
                    progress = 0;
                }
                // The indicator is updated for every state, including the finished one.
                projectViewHolder.updateIndicator(progress);
                // Branches on the enum ordinal, so reordering the UploadingState constants changes
                // which layout each state gets. Ordinals 0 to 3 show the in-progress layout and 4
                // the idle row; any other ordinal leaves the views as they were.
                switch (projectViewHolder.getUploadState(currentProject).ordinal()) {
                    case 0:
                        // Ordinal 0 is expected only while uploads are queued; an empty queue is
                        // logged and reported as a warning, and the row is still drawn.
                        if (UploadManager.INSTANCE.countWaitingUploads() == 0) {
                            Logger.log(5, projectViewHolder.tag, "Project got stuck in waiting while number of pending uploads is 0");
                            ErrorReporter.report("Project got stuck in waiting while number of pending uploads is 0", "warning");
                        }
                        // The in-progress layout hides the duration, slide and storage views and
                        // shows the progress bar, status text, pause and cancel icons; the context
                        // icon is made invisible, not gone, so it keeps its space in the row.
                        projectViewHolder.progressBar.setVisibility(View.VISIBLE);
                        projectViewHolder.storageIconsLayout.setVisibility(View.GONE);
                        projectViewHolder.durationIcon.setVisibility(View.GONE);
                        projectViewHolder.durationText.setVisibility(View.GONE);
                        projectViewHolder.slidesText.setVisibility(View.GONE);
                        projectViewHolder.slidesIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadingStatusText.setVisibility(View.VISIBLE);
                        projectViewHolder.contextIcon.setVisibility(View.INVISIBLE);
                        projectViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.cancelIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.noConnectionIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadEnabled = true;
                        // Ordinals 0 and 2 pass false to updateUploadPauseIcon, and ordinals 1 and
                        // 3 pass true.
                        projectViewHolder.updateUploadPauseIcon(false);
                        break;
                    case 1:
                        projectViewHolder.progressBar.setVisibility(View.VISIBLE);
                        projectViewHolder.storageIconsLayout.setVisibility(View.GONE);
                        projectViewHolder.durationIcon.setVisibility(View.GONE);
                        projectViewHolder.durationText.setVisibility(View.GONE);
                        projectViewHolder.slidesText.setVisibility(View.GONE);
                        projectViewHolder.slidesIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadingStatusText.setVisibility(View.VISIBLE);
                        // Only ordinal 1 hides the upload/share button; ordinals 0, 2 and 3 leave
                        // its visibility as an earlier bind set it.
                        projectViewHolder.uploadShareButton.setVisibility(View.GONE);
                        projectViewHolder.contextIcon.setVisibility(View.INVISIBLE);
                        projectViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.cancelIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.noConnectionIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadEnabled = true;
                        projectViewHolder.updateUploadPauseIcon(true);
                        break;
                    case 2:
                        // Records that this holder was bound in ordinal 2, so that a later bind in
                        // ordinal 4 fires the start action.
                        projectViewHolder.wasUploading = true;
                        projectViewHolder.progressBar.setVisibility(View.VISIBLE);
                        projectViewHolder.storageIconsLayout.setVisibility(View.GONE);
                        projectViewHolder.durationIcon.setVisibility(View.GONE);
                        projectViewHolder.durationText.setVisibility(View.GONE);
                        projectViewHolder.slidesText.setVisibility(View.GONE);
                        projectViewHolder.slidesIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadingStatusText.setVisibility(View.VISIBLE);
                        projectViewHolder.contextIcon.setVisibility(View.INVISIBLE);
                        projectViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.cancelIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.noConnectionIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadEnabled = true;
                        projectViewHolder.updateUploadPauseIcon(false);
                        break;
                    case 3:
                        projectViewHolder.progressBar.setVisibility(View.VISIBLE);
                        projectViewHolder.storageIconsLayout.setVisibility(View.GONE);
                        projectViewHolder.durationIcon.setVisibility(View.GONE);
                        projectViewHolder.durationText.setVisibility(View.GONE);
                        projectViewHolder.slidesText.setVisibility(View.GONE);
                        projectViewHolder.slidesIcon.setVisibility(View.GONE);
                        projectViewHolder.uploadingStatusText.setVisibility(View.VISIBLE);
                        projectViewHolder.contextIcon.setVisibility(View.INVISIBLE);
                        projectViewHolder.pauseIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.cancelIcon.setVisibility(View.VISIBLE);
                        // Ordinal 3 differs from ordinal 1 only in showing the no-connection icon
                        // and in not hiding the upload/share button.
                        projectViewHolder.noConnectionIcon.setVisibility(View.VISIBLE);
                        projectViewHolder.uploadEnabled = true;
                        projectViewHolder.updateUploadPauseIcon(true);
                        break;
                    case 4:
                        projectViewHolder.progressBar.setVisibility(View.GONE);
                        projectViewHolder.storageIconsLayout.setVisibility(View.VISIBLE);
                        // The duration and context icons depend on a local video being present.
                        projectViewHolder.durationIcon.setVisibility(currentProject.getVideoDbEntity() != null ? View.VISIBLE : View.GONE);
                        projectViewHolder.durationText.setVisibility(View.VISIBLE);
                        projectViewHolder.uploadingStatusText.setVisibility(View.GONE);
                        projectViewHolder.contextIcon.setVisibility(currentProject.getVideoDbEntity() != null ? View.VISIBLE : View.INVISIBLE);
                        projectViewHolder.uploadShareButton.setVisibility(View.VISIBLE);
                        projectViewHolder.pauseIcon.setVisibility(View.GONE);
                        projectViewHolder.cancelIcon.setVisibility(View.GONE);
                        projectViewHolder.noConnectionIcon.setVisibility(View.GONE);
                        // Upload is allowed only for projects that have no private PIN code.
                        projectViewHolder.uploadEnabled = currentProject.getPrivatePinCode() == null;
                        projectViewHolder.updateSlidesCount();
                        // Report the start once after an upload of this holder has finished
                        if (projectViewHolder.wasUploading) {
                            projectViewHolder.wasUploading = false;
                            String remoteId = currentProject.getRemoteId();
                            // A missing remote id is sent as "0".
                            projectViewHolder.onShareAction.invoke(ProjectAction.START, remoteId == null ? "0" : remoteId);
                        }
                        break;
                }
            }
            // Runs after the switch, so for owned projects it overrides the visibility of the
            // progress bar, storage icons, status text and duration, driven by the processing flag
            // alone; while processing, the bar is indeterminate and the status text reads
            // processing.
            if (projectViewHolder.isOwnedByCurrentUser()) {
                boolean isProcessing = projectDbEntity.getIsProcessing();
                projectViewHolder.progressBar.setVisibility(isProcessing ? View.VISIBLE : View.GONE);
                projectViewHolder.progressBar.setIndeterminate(isProcessing);
                projectViewHolder.storageIconsLayout.setVisibility(!isProcessing ? View.VISIBLE : View.GONE);
                projectViewHolder.uploadingStatusText.setText(projectViewHolder.parent.getContext().getString(R.string.processing));
                projectViewHolder.uploadingStatusText.setVisibility(isProcessing ? View.VISIBLE : View.GONE);
                projectViewHolder.durationText.setVisibility(!isProcessing ? View.VISIBLE : View.GONE);
            }
            // Shakes the button for a position that was removed from the selection at the top of
            // this bind; the listener gets a counter that starts at 0.
            if (contains) {
                View view = projectViewHolder.uploadShareButton;
                Context context = projectViewHolder.parent.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "parent.context");
                Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_rotate);
                view.startAnimation(loadAnimation);
                Ref.IntRef intRef = new Ref.IntRef();
                intRef.element = 0;
                loadAnimation.setAnimationListener(new ShakeAnimationListener(projectViewHolder, intRef));
            }
            UploadManager uploadManager = UploadManager.INSTANCE;
            UploadManager.ListenerRegistry uiMapping = uploadManager.getListenerRegistry();
            // The id is read again from the list and must not be null.
            Long id = this.projects.get(position).getId();
            Intrinsics.checkNotNullExpressionValue(id, "projects[position].id");
            long projectId = id;
            // Every ProjectViewHolder is cast to UploadListener here, so that class must implement
            // it or the bind throws ClassCastException.
            UploadManager.UploadListener listener = (UploadManager.UploadListener) holder;
            Objects.requireNonNull(uiMapping);
            Intrinsics.checkNotNullParameter(listener, "listener");
            Logger.log(2, "UploadManager", "mapProjectToUI: " + listener.hashCode() + " - " + projectId);
            // The registry is keyed by holder, so rebinding the same holder puts its key again
            // with the new project id; onViewRecycled takes it out.
            uiMapping.getListeners().put(listener, projectId);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // Only listener holders were registered on bind, so only they are removed here.
        if (viewHolder instanceof UploadManager.UploadListener) {
            UploadManager uploadManager = UploadManager.INSTANCE;
            UploadManager.ListenerRegistry uiMapping = uploadManager.getListenerRegistry();
            UploadManager.UploadListener listener = (UploadManager.UploadListener) viewHolder;
            Objects.requireNonNull(uiMapping);
            uiMapping.getListeners().remove(listener);
        }
    }

    @Override
    public int getItemCount() {
        return this.projects.size();
    }
}
