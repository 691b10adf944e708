/*
 * Binds one row of a RecyclerView project list to a ProjectDbEntity and turns taps on the row into
 * playback, sharing, upload and upload-control actions. The constructor looks up every child view
 * and installs all click listeners once. Each listener reads the mutable project field at tap
 * time, so rebinding the holder to another project needs no new listeners. Ownership and upload
 * state come from the project's stored fields through isOwnedByCurrentUser and getUploadState, and
 * they decide whether the share button opens the sharing popup or starts an upload. As an
 * UploadManager.UploadListener the holder redraws its progress text and reacts to upload failures,
 * and every message to the user goes through showSimpleDialog on the shared FragmentManager.
 */
package app.projectlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.db.greendao.PresentationDbEntity;
import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.db.greendao.SlideDBEntity;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.db.greendao.VideoDbEntity;
import com.melvofen.android.login.IntroductionActivity;
import com.melvofen.android.upload.CloudUploader;
import com.melvofen.android.upload.UploadManager;
import com.melvofen.android.utils.Logger;
import com.melvofen.android.utils.NetworkUtils;
import com.melvofen.android.video.player.VideoPlayerActivity;

import app.api.callback.ResultCallback;
import app.api.callback.MelvofenCloudApiHelper;
import app.data.CreateProjectTask;
import app.data.ProjectRepository;
import app.dialog2.ConfirmDialogFragment;
import app.login.AccountHelper;
import app.s3.UploadFailureRecord;
import app.sharing.SharingItem;
import app.sharing.SharingItemKind;
import app.sharing.SharingListPopupWindowAdapter;
import app.ui.project.VideoPlayerActivity2;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProjectViewHolder extends RecyclerView.ViewHolder implements UploadManager.UploadListener {
    /**
     * Held weakly, so get() can return null once the activity is gone. handleShareClick checks for
     * that and then gives the popup no adapter.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Only its context is used here: for dialogs, popups, intents, drawables and colours
     * throughout the row.
     */
    public final ViewGroup parent;
    /**
     * Hosts every ConfirmDialogFragment shown by showSimpleDialog. The failure and error paths
     * check isStateSaved before they use it.
     */
    public final FragmentManager fragmentManager;
    public final Function1<ProjectDbEntity, Unit> onProjectClick;
    /**
     * Called with the chosen sharing kind and the remote project id, and only after the cloud
     * fetch in checkProjectAndShare returns a non-empty list.
     */
    public final Function2<Object, String, Unit> onShareAction;
    /**
     * Receives a failure type and this holder from notifyFailure. Only one failure type is ever
     * forwarded to it.
     */
    public final Function2<CloudUploader.FailureType, ProjectViewHolder, Unit> onUploadAction;
    public final String tag = ProjectViewHolder.class.getSimpleName();
    public boolean selected;
    /**
     * Set from outside after construction and may be null. Every listener and helper reads it at
     * call time and checks it for null before use.
     */
    public ProjectDbEntity project;
    public final ImageView thumbnail;
    public final TextView nameText;
    public final TextView dateText;
    public final ImageView durationIcon;
    public final TextView durationText;
    public final TextView slidesText;
    public final TextView statusText;
    public final TextView uploadShareButton;
    public final ImageView slidesIcon;
    public final ImageView contextIcon;
    public final ImageView cloudIcon;
    public final ImageView deviceStorageIcon;
    public final Space gapSpace;
    public final ProgressBar progressBar;
    public final TextView canShareTooltip;
    public final LinearLayout storageIconsLayout;
    public final TextView uploadingStatusText;
    public final ImageView cancelIcon;
    public final ImageView pauseIcon;
    public final ImageView noConnectionIcon;
    /**
     * Starts true in the constructor. When false, the context menu hides its upload item even if
     * the ownership and video checks kept that item.
     */
    public boolean uploadEnabled;
    /**
     * Set by the adapter while this row shows an upload, so the finished upload is reported once.
     */
    public boolean wasUploading;

    /**
     * Inflates the row layout without attaching it, because RecyclerView adds item views itself,
     * then caches each child view and wires the click listeners. The unchecked casts drop the
     * wildcard bounds of the three callbacks so the fields can be invoked directly. onShareAction
     * and onUploadAction are only invoked with a sharing kind plus a String, or a failure type
     * plus this holder.
     */
    @SuppressWarnings("unchecked")
    public ProjectViewHolder(LayoutInflater inflater, ViewGroup parent, WeakReference<Activity> wrActivity, FragmentManager fm, Function1<? super ProjectDbEntity, Unit> onProjectClick, Function2<Object, ? super String, Unit> onShareAction, Function2<? super CloudUploader.FailureType, ? super ProjectViewHolder, Unit> onUploadAction) {
        super(inflater.inflate(R.layout.list_item_library, parent, false));
        View root = this.itemView;
        this.parent = parent;
        this.activityRef = wrActivity;
        this.fragmentManager = fm;
        this.onProjectClick = (Function1<ProjectDbEntity, Unit>) onProjectClick;
        this.onShareAction = (Function2<Object, String, Unit>) onShareAction;
        this.onUploadAction = (Function2<CloudUploader.FailureType, ProjectViewHolder, Unit>) onUploadAction;
        View findViewById = root.findViewById(R.id.image_thumbnail);
        this.thumbnail = (ImageView) findViewById;
        View findViewById2 = root.findViewById(R.id.text_name);
        this.nameText = (TextView) findViewById2;
        View findViewById3 = root.findViewById(R.id.text_date);
        this.dateText = (TextView) findViewById3;
        View findViewById4 = root.findViewById(R.id.icon_duration);
        this.durationIcon = (ImageView) findViewById4;
        View findViewById5 = root.findViewById(R.id.text_duration);
        this.durationText = (TextView) findViewById5;
        View findViewById6 = root.findViewById(R.id.text_slides);
        this.slidesText = (TextView) findViewById6;
        View findViewById7 = root.findViewById(R.id.text_status);
        this.statusText = (TextView) findViewById7;
        View findViewById8 = root.findViewById(R.id.btn_upload_share);
        this.uploadShareButton = (TextView) findViewById8;
        View findViewById9 = root.findViewById(R.id.icon_slides);
        this.slidesIcon = (ImageView) findViewById9;
        View findViewById10 = root.findViewById(R.id.icon_context);
        this.contextIcon = (ImageView) findViewById10;
        View findViewById11 = root.findViewById(R.id.icon_cloud);
        this.cloudIcon = (ImageView) findViewById11;
        View findViewById12 = root.findViewById(R.id.icon_device_storage);
        this.deviceStorageIcon = (ImageView) findViewById12;
        View findViewById13 = root.findViewById(R.id.space_gap);
        this.gapSpace = (Space) findViewById13;
        View findViewById14 = root.findViewById(R.id.upload_progress_bar);
        this.progressBar = (ProgressBar) findViewById14;
        View findViewById15 = root.findViewById(R.id.tooltip_can_share);
        this.canShareTooltip = (TextView) findViewById15;
        View findViewById16 = root.findViewById(R.id.layout_storage_icons);
        this.storageIconsLayout = (LinearLayout) findViewById16;
        View findViewById17 = root.findViewById(R.id.text_uploading_status);
        this.uploadingStatusText = (TextView) findViewById17;
        View findViewById18 = root.findViewById(R.id.icon_upload_cancel);
        this.cancelIcon = (ImageView) findViewById18;
        View findViewById19 = root.findViewById(R.id.icon_upload_pause);
        this.pauseIcon = (ImageView) findViewById19;
        View findViewById20 = root.findViewById(R.id.icon_no_connection);
        this.noConnectionIcon = (ImageView) findViewById20;
        // Defaults for a fresh row: uploads allowed, duration shown, and the share button carrying
        // the upload icon.
        this.uploadEnabled = true;
        this.durationText.setVisibility(View.VISIBLE);
        this.durationIcon.setVisibility(View.VISIBLE);
        this.uploadShareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, 0, 0);
        this.uploadShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The same button both shares and uploads, and handleShareClick picks between them
                // from ownership.
                ProjectViewHolder.handleShareClick(ProjectViewHolder.this);
            }
        });
        this.pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProjectViewHolder holder = ProjectViewHolder.this;
                // A paused or failed upload is restarted rather than paused. Such a project is not
                // in COMPLETED state, so isOwnedByCurrentUser is false and handleShareClick falls
                // through to startUpload. Any other state pauses the project by its database id,
                // and a project without an id does nothing.
                if (!(holder.getUploadState(holder.project) == UploadManager.UploadingState.PAUSED || holder.getUploadState(holder.project) == UploadManager.UploadingState.FAILED)) {
                    ProjectDbEntity projectDbEntity = holder.project;
                    if (projectDbEntity != null) {
                        Long id = projectDbEntity.getId();
                        if (id != null) {
                            UploadManager.INSTANCE.pauseProject(id.longValue());
                            return;
                        }
                    }
                    return;
                }
                ProjectViewHolder.handleShareClick(holder);
            }
        });
        this.cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProjectViewHolder holder = ProjectViewHolder.this;
                ProjectDbEntity projectDbEntity = holder.project;
                if (projectDbEntity != null) {
                    Long id = projectDbEntity.getId();
                    if (id != null) {
                        UploadManager uploadManager = UploadManager.INSTANCE;
                        Long projectId = id;
                        // Cancels by database id with a localised manual-cancel reason. Nothing
                        // happens while the project or its id is null.
                        uploadManager.cancelProject(projectId, it.getContext().getString(R.string.upload_cancel_reason_manual));
                    }
                }
            }
        });
        this.contextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProjectViewHolder holder = ProjectViewHolder.this;
                Context context = holder.parent.getContext();
                if (context != null) {
                    // The menu is rebuilt on every tap, so its items reflect the project's current
                    // video, ownership and file state.
                    PopupMenu popupMenu = new PopupMenu(context, holder.contextIcon);
                    popupMenu.inflate(R.menu.menu_video_project_popup);
                    MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.menu_item_delete);
                    SpannableString spannableLabel = new SpannableString(context.getString(R.string.delete));
                    // Tints the whole delete label with a fixed colour by spanning from 0 to the
                    // label's length.
                    spannableLabel.setSpan(new ForegroundColorSpan(-65536), 0, spannableLabel.length(), 0);
                    deleteItem.setTitle(spannableLabel);
                    // Delete needs a video entity. Upload needs both ownership and a video entity.
                    if (!holder.hasVideo()) {
                        popupMenu.getMenu().removeItem(R.id.menu_item_delete);
                    }
                    if (!holder.isOwnedByCurrentUser() || !holder.hasVideo()) {
                        popupMenu.getMenu().removeItem(R.id.menu_item_upload);
                    }
                    ProjectDbEntity projectDbEntity = holder.project;
                    VideoDbEntity videoDbEntity = projectDbEntity != null ? projectDbEntity.getVideoDbEntity() : null;
                    // Trim is shown only when the video file exists on disk, not merely when the
                    // database holds a file name. A null entity or null name leaves it hidden.
                    boolean hasVideoFile = false;
                    if (videoDbEntity != null) {
                        String fullFileName = videoDbEntity.getFullFileName();
                        if (fullFileName != null) {
                            hasVideoFile = new File(fullFileName).exists();
                        }
                    }
                    MenuItem trimItem = popupMenu.getMenu().findItem(R.id.menu_item_trim);
                    trimItem.setVisible(hasVideoFile);
                    popupMenu.setOnMenuItemClickListener(new ProgressDialog2(holder));
                    // The upload item may already have been removed above, so findItem can return
                    // null here.
                    MenuItem item = popupMenu.getMenu().findItem(R.id.menu_item_upload);
                    if (item != null) {
                        item.setVisible(holder.uploadEnabled);
                    }
                    popupMenu.show();
                }
            }
        });
        this.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProjectViewHolder holder = ProjectViewHolder.this;
                Context context = holder.parent.getContext();
                if (context != null) {
                    ProjectDbEntity projectDbEntity = holder.project;
                    VideoDbEntity videoDbEntity = null;
                    // Nothing happens without a project id, because the player is started by id.
                    if ((projectDbEntity != null ? projectDbEntity.getId() : null) != null) {
                        ProjectDbEntity projectDbEntity2 = holder.project;
                        Long id = projectDbEntity2 != null ? projectDbEntity2.getId() : null;
                        long projectId = id.longValue();
                        ProjectDbEntity projectDbEntity3 = holder.project;
                        if (projectDbEntity3 != null) {
                            videoDbEntity = projectDbEntity3.getVideoDbEntity();
                        }
                        if (videoDbEntity != null) {
                            Context parentContext = holder.parent.getContext();
                            String fullFileName = videoDbEntity.getFullFileName();
                            // If the video entity's file is gone, the missing-file dialog is shown
                            // instead of starting the player.
                            if (holder.ensureFileExists(parentContext, fullFileName)) {
                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                // The player receives only the project id, as a Long extra under
                                // the key defined by VideoPlayerActivity2.
                                intent.putExtra(VideoPlayerActivity2.Companion.getPROJECT_ID_EXTRA(), Long.valueOf(projectId));
                                intent.addFlags(67108864);
                                context.startActivity(intent);
                            }
                        } else if (!holder.hasVideo() && holder.isOwnedByCurrentUser()) {
                            ProjectDbEntity projectDbEntity4 = holder.project;
                            String remoteId = projectDbEntity4 != null ? projectDbEntity4.getRemoteId() : null;
                            if (remoteId != null) {
                                String viewProjectInBrowser = context.getString(R.string.REMOTED_PROJECT_LINK, remoteId);
                                try {
                                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(viewProjectInBrowser));
                                    browserIntent.setFlags(268435456);
                                    context.startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, R.string.no_browser_found, 0).show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Static handler for the upload/share button and for the pause icon's resume path. A project
     * that is not owned goes to startUpload; this includes any project whose cloud upload date is
     * null. An owned project needs a network connection and otherwise gets the internet dialog.
     * When connected, it anchors a ListPopupWindow under the share button that lists direct, group
     * and web-link sharing.
     */
    public static final void handleShareClick(ProjectViewHolder holder) {
        if (holder.isOwnedByCurrentUser()) {
            Context parentContext = holder.parent.getContext();
            if (!NetworkUtils.isConnected(parentContext)) {
                showSimpleDialog(holder.fragmentManager, Integer.valueOf(R.string.check_your_internet), Integer.valueOf(R.string.melvofen_requires_internet_connection), null, Integer.valueOf(R.string.ok), 0, true);
                return;
            }
            Context context = holder.parent.getContext();
            if (context != null) {
                ListPopupWindow popup = new ListPopupWindow(context);
                Resources resources = context.getResources();
                // 262 dp is converted to pixels with the screen density; for example, a density of
                // 2.0 gives 524 px. The int cast truncates any fraction.
                popup.setWidth((int) (((float) 262) * resources.getDisplayMetrics().density));
                ProjectDbEntity projectDbEntity = holder.project;
                String str = "";
                String directSharing;
                // A missing project or a missing description becomes an empty string, so every
                // SharingItem gets non-null text.
                if (projectDbEntity == null || (directSharing = projectDbEntity.getDirectSharingDescription()) == null) {
                    directSharing = "";
                }
                ProjectDbEntity projectDbEntity2 = holder.project;
                String groupsSharing;
                if (projectDbEntity2 == null || (groupsSharing = projectDbEntity2.getGroupSharingDescription()) == null) {
                    groupsSharing = "";
                }
                ProjectDbEntity projectDbEntity3 = holder.project;
                String publicLinkSharing = str;
                if (projectDbEntity3 != null) {
                    String weblinkSharingDescription = projectDbEntity3.getWeblinkSharingDescription();
                    if (weblinkSharingDescription != null) {
                        publicLinkSharing = weblinkSharingDescription;
                    }
                }
                // The third argument is true exactly when that description is empty. For example,
                // no group sharing gives ShareToGroup with "" and true. The list order is direct,
                // group, then web link.
                List<SharingItem> sharingMap = CollectionsKt.listOf(new SharingItem[]{new SharingItem(SharingItemKind.DirectShare, directSharing, directSharing.length() == 0), new SharingItem(SharingItemKind.ShareToGroup, groupsSharing, groupsSharing.length() == 0), new SharingItem(SharingItemKind.WeblinkSharing, publicLinkSharing, publicLinkSharing.length() == 0)});
                popup.setAnchorView(holder.uploadShareButton);
                Activity activity = holder.activityRef.get();
                // Choosing an item closes the popup before the remote check in
                // checkProjectAndShare runs. If the activity has already been collected, the popup
                // gets a null adapter.
                popup.setAdapter(activity != null ? new SharingListPopupWindowAdapter(activity, sharingMap, kind -> { popup.dismiss(); holder.checkProjectAndShare(kind); return Unit.INSTANCE; }) : null);
                popup.show();
                return;
            }
            return;
        }
        holder.startUpload();
    }

    /**
     * Returns true when the file is on disk. Otherwise it shows the missing-file dialog naming the
     * path and returns false, so callers simply stop. fullFileName must not be null, since File's
     * constructor throws NullPointerException on null.
     */
    public final boolean ensureFileExists(Context context, String fullFileName) {
        if (new File(fullFileName).exists()) {
            return true;
        }
        String fileNoFoundExtraInfo = context.getString(R.string.no_file_text, fullFileName);
        showSimpleDialog(this.fragmentManager, Integer.valueOf(R.string.no_file_title), null, fileNoFoundExtraInfo, Integer.valueOf(R.string.ok), 0, true);
        return false;
    }

    /**
     * True when a video entity is attached, whether or not its file still exists; only
     * ensureFileExists checks the disk.
     */
    public final boolean hasVideo() {
        ProjectDbEntity projectDbEntity = this.project;
        return (projectDbEntity != null ? projectDbEntity.getVideoDbEntity() : null) != null;
    }

    /**
     * The stored string is the name of an enum constant. Null or empty counts as COMPLETED, so a
     * project with no stored state reads as complete. A non-empty string that names no constant
     * makes valueOf throw IllegalArgumentException.
     */
    public final UploadManager.UploadingState getUploadState(ProjectDbEntity projectDbEntity) {
        String videoUploading = projectDbEntity != null ? projectDbEntity.getUploadingState() : null;
        if (videoUploading == null || videoUploading.length() == 0) {
            return UploadManager.UploadingState.COMPLETED;
        }
        return UploadManager.UploadingState.valueOf(videoUploading);
    }

    /**
     * True only when all of these hold: a project is bound, its upload state is COMPLETED, it has
     * a cloud upload date, and its remote user id equals the session's remote id under
     * Objects.equals. For example, a project still mid-upload gives false even for the same
     * account, which sends the share button to startUpload.
     */
    public final boolean isOwnedByCurrentUser() {
        boolean z = false;
        boolean z2 = false;
        ProjectDbEntity projectDbEntity = this.project;
        if (projectDbEntity != null && getUploadState(projectDbEntity) == UploadManager.UploadingState.COMPLETED && projectDbEntity.getCloudUploadedDate() != null) {
            String remoteUserId = projectDbEntity.getRemoteUserId();
            if (Objects.equals(remoteUserId, AccountHelper.INSTANCE.getSession().getRemoteId())) {
                z2 = true;
            }
            if (z2) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Paused shows the resume drawable and anything else shows the pause drawable. The drawable is
     * loaded from the parent's context on each call.
     */
    public final void updateUploadPauseIcon(boolean isPaused) {
        ImageView imageView = this.pauseIcon;
        Context context = this.parent.getContext();
        int i = R.drawable.ic_upload_pause;
        if (isPaused) {
            i = R.drawable.ic_upload_resume;
        }
        imageView.setImageDrawable(ContextCompat.getDrawable(context, i));
    }

    /**
     * Shows the fixed access-denied message under a title chosen by the caller.
     */
    public final void showNoAccessDialog(int titleId) {
        showSimpleDialog(this.fragmentManager, Integer.valueOf(titleId), Integer.valueOf(R.string.dont_have_access_share_option), null, Integer.valueOf(R.string.ok), 0, true);
    }

    /**
     * Shows the fixed trim-warning title with a message chosen by the caller.
     */
    public final void showTrimWarning(int messageId) {
        showSimpleDialog(this.fragmentManager, Integer.valueOf(R.string.dialog_title_trim_warning), Integer.valueOf(messageId), null, Integer.valueOf(R.string.ok), 0, true);
    }

    /**
     * Marks a logged-in user as familiar with manual upload and saves that first, whether or not
     * the upload goes ahead. The upload proceeds only if the project has a video entity, its file
     * exists and a user is logged in. A missing file shows the missing-file dialog, and a
     * logged-out user is sent to IntroductionActivity.
     */
    public final void startUpload() {
        AccountHelper accountHelper = AccountHelper.INSTANCE;
        boolean canUpload = true;
        if (accountHelper.isLoggedIn()) {
            UserDbEntity user = accountHelper.getSession().user;
            if (user != null) {
                user.setFamiliarWithManualUpload(true);
                ProjectRepository.INSTANCE.updateUser(user);
            }
        }
        Context context = this.parent.getContext();
        ProjectDbEntity projectDbEntity = this.project;
        if ((projectDbEntity != null ? projectDbEntity.getVideoDbEntity() : null) != null) {
            VideoDbEntity videoDbEntity = projectDbEntity.getVideoDbEntity();
            String fullFileName = videoDbEntity.getFullFileName();
            // Login is checked only after the file check, so a missing file shows its dialog even
            // when logged out.
            if (ensureFileExists(context, fullFileName)) {
                if (!accountHelper.isLoggedIn()) {
                    Context parentContext = this.parent.getContext();
                    parentContext.startActivity(new Intent(parentContext, IntroductionActivity.class));
                    canUpload = false;
                }
            } else {
                canUpload = false;
            }
        } else {
            canUpload = false;
        }
        if (canUpload) {
            ProjectUploadCallback uploadCallback = new ProjectUploadCallback();
            // Project and login are checked again before a path is chosen. If either check fails,
            // the callback's onFailure is called with no error.
            if (projectDbEntity != null && accountHelper.isLoggedIn()) {
                // an already created remote project that was never uploaded goes straight to the callback
                if (projectDbEntity.getRemoteUserId() != null && projectDbEntity.getCloudUploadedDate() == null) {
                    uploadCallback.onSuccess(projectDbEntity);
                } else {
                    // Otherwise a CreateProjectTask is run on ProjectRepository's executor and
                    // handed the same callback.
                    ProjectRepository.executor.execute(new CreateProjectTask(projectDbEntity, uploadCallback));
                }
            } else {
                uploadCallback.onFailure(null);
            }
        }
    }

    /**
     * Shows the slide count of the bound project's presentation, for example "1 slide" or "3
     * slides". A missing presentation or slide list counts as 0. The annotation silences the lint
     * warning about passing concatenated text to setText.
     */
    @SuppressLint("SetTextI18n")
    public final void updateSlidesCount() {
        ProjectDbEntity projectDbEntity = this.project;
        if (projectDbEntity != null) {
            Context context = this.parent.getContext();
            if (context != null) {
                PresentationDbEntity presentationDbEntity = projectDbEntity.getPresentationDbEntity();
                List<SlideDBEntity> slideDBEntityList = presentationDbEntity != null ? presentationDbEntity.getSlideDBEntityList() : null;
                int count = slideDBEntityList != null ? slideDBEntityList.size() : 0;
                // A count of zero hides both the icon and the text.
                this.slidesIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                this.slidesText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                TextView textView = this.slidesText;
                StringBuilder sb = new StringBuilder();
                sb.append(count);
                sb.append(' ');
                StringBuilder sb2 = new StringBuilder();
                // The singular label is used only for exactly one slide. Zero would use the
                // plural, but the row is hidden in that case anyway.
                String string = context.getString(count == 1 ? R.string.slide : R.string.slides);
                // Lower-casing with Locale.ROOT keeps the result independent of the device
                // locale's casing rules.
                Locale locale = Locale.ROOT;
                String lowerCase = string.toLowerCase(locale);
                sb2.append(lowerCase);
                sb.append(sb2.toString());
                textView.setText(sb.toString());
            }
        }
    }

    /**
     * Reacts to a failed upload according to its failure type. A record without failure info or a
     * type is ignored, and so is every ordinal other than 2, 4 and 5.
     */
    @Override // com.melvofen.android.upload.UploadManager.UploadListener
    public void notifyFailure(UploadFailureRecord upload) {
        CloudUploader.FailureInfo failureInfo = upload.action;
        CloudUploader.FailureType action = failureInfo != null ? failureInfo.failureType : null;
        if (action != null) {
            // ordinals of CloudUploader.FailureType
            int ordinal = action.ordinal();
            // Ordinal 2 is forwarded to onUploadAction as REQUEST_USER_CHANGE_TIME, together with
            // this holder.
            if (ordinal == 2) {
                this.onUploadAction.invoke(CloudUploader.FailureType.REQUEST_USER_CHANGE_TIME, this);
            } else if (ordinal == 4) {
                // The no_wifi dialog is skipped when the fragment manager has already saved its
                // state, so nothing is shown after the host saved state.
                if (!this.fragmentManager.isStateSaved()) {
                    showSimpleDialog(this.fragmentManager, Integer.valueOf(R.string.no_wifi_title), Integer.valueOf(R.string.no_wifi_message), null, Integer.valueOf(R.string.ok), 0, true);
                }
            } else if (ordinal == 5) {
                // Ordinal 5 logs the account out using the application context, then opens
                // IntroductionActivity from the row's context.
                Context applicationContext = MelvofenCapture.getInstance().getApplicationContext();
                AccountHelper.INSTANCE.logout(applicationContext);
                Context context = this.parent.getContext();
                context.startActivity(new Intent(context, IntroductionActivity.class));
            }
        }
    }

    /**
     * Sets the bar to the given progress, then rewrites the status text from the bound project's
     * stored state rather than from the progress value. Ordinal 0 always shows "0%" plus the
     * waiting text. Ordinal 2 shows the live value: 42 gives "42%  " in the main colour, followed
     * by the uploading text. Ordinals 1 and 3 show fixed messages. Ordinals 0, 2 and 3 hide the
     * share button, ordinal 1 leaves its visibility alone, and any other ordinal leaves the text
     * unchanged.
     */
    @Override // com.melvofen.android.upload.UploadManager.UploadListener
    public void updateIndicator(int progress) {
        this.progressBar.setProgress(progress);
        // ordinals of UploadManager.UploadingState
        int ordinal = getUploadState(this.project).ordinal();
        if (ordinal == 0) {
            SpannableStringBuilder spannableString2 = new SpannableStringBuilder("0%  ");
            spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.parent.getContext(), R.color.main_melvofen_color)), 0, spannableString2.length(), 0);
            spannableString2.append(this.parent.getContext().getString(R.string.waiting_for_upload));
            this.uploadingStatusText.setText(spannableString2);
            this.uploadShareButton.setVisibility(View.GONE);
        } else if (ordinal == 1) {
            this.uploadingStatusText.setText(R.string.uploading_paused);
        } else if (ordinal == 2) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(progress + "%  ");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.parent.getContext(), R.color.main_melvofen_color)), 0, spannableString.length(), 0);
            spannableString.append(this.parent.getContext().getString(R.string.uploading_ellipsis));
            this.uploadingStatusText.setText(spannableString);
            this.uploadShareButton.setVisibility(View.GONE);
        } else if (ordinal == 3) {
            this.uploadingStatusText.setText(R.string.check_internet_connection);
            this.uploadShareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks with the cloud that the bound project still exists before sharing. Nothing happens
     * without a project or a remote id. A non-empty result invokes onShareAction with the kind and
     * the remote id. A null or empty list shows a does-not-exist dialog titled after the sharing
     * kind.
     */
    public final void checkProjectAndShare(final SharingItemKind sharingType) {
        ProjectDbEntity projectDbEntity = this.project;
        if (projectDbEntity != null) {
            final String remoteProjectId = projectDbEntity.getRemoteId();
            if (remoteProjectId != null) {
                MelvofenCloudApiHelper.INSTANCE.fetchCloudProjects(remoteProjectId, new ResultCallback() {
                    @Override // app.api.callback.ResultCallback
                    public void onSuccess(Object obj) {
                        Collection projects = (List) obj;
                        Logger.log(3, "TAG", "get project info success: " + projects);
                        // The result is treated as a collection of projects, and any entry at all
                        // counts as proof that the project exists.
                        if (!(projects == null || projects.isEmpty())) {
                            ProjectViewHolder.this.onShareAction.invoke(sharingType, remoteProjectId);
                            return;
                        }
                        int messageTitle = 0;
                        // Ordinal 0 gets the direct-sharing title, 1 gets the group title, and any
                        // other ordinal gets the web-link title.
                        int ordinal = sharingType.ordinal();
                        if (ordinal == 0) {
                            messageTitle = R.string.direct_sharing;
                        } else if (ordinal != 1) {
                            messageTitle = R.string.weblink_sharing;
                        } else {
                            messageTitle = R.string.group_sharing;
                        }
                        showSimpleDialog(ProjectViewHolder.this.fragmentManager, Integer.valueOf(messageTitle), Integer.valueOf(R.string.project_does_not_exist), null, Integer.valueOf(R.string.ok), 0, true);
                    }

                    @Override // app.api.callback.ResultCallback
                    public void onError(Throwable error) {
                        // A failed fetch is logged and the user is told to check the connection.
                        Logger.log(3, "TAG", "get project info failure: " + error);
                        // As in notifyFailure, no dialog is shown once the fragment manager has
                        // saved its state.
                        if (!ProjectViewHolder.this.fragmentManager.isStateSaved()) {
                            showSimpleDialog(ProjectViewHolder.this.fragmentManager, Integer.valueOf(R.string.check_your_internet), Integer.valueOf(R.string.check_internet_connection), null, Integer.valueOf(R.string.ok), 0, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a one-button ConfirmDialogFragment. The title and button come from resource ids, and
     * the message comes from an id or a literal string, whichever the caller passes. No negative
     * button is set. type is stored as the dialog id; every call here passes 0 for type and true
     * for cancelable.
     */
    private static void showSimpleDialog(FragmentManager fm, Integer titleId, Integer messageId, String messageText, Integer buttonId, int type, boolean cancelable) {
        ConfirmDialogFragment.StringDescriptor title = new ConfirmDialogFragment.StringDescriptor(titleId, null);
        ConfirmDialogFragment.StringDescriptor message = new ConfirmDialogFragment.StringDescriptor(messageId, messageText);
        ConfirmDialogFragment.StringDescriptor button = new ConfirmDialogFragment.StringDescriptor(buttonId, null);
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ConfirmDialogFragment.EXTRA_DIALOG_ID, type);
        bundle.putParcelable(ConfirmDialogFragment.EXTRA_TITLE, title);
        bundle.putParcelable(ConfirmDialogFragment.EXTRA_MESSAGE, message);
        bundle.putParcelable(ConfirmDialogFragment.EXTRA_NEGATIVE_BUTTON, null);
        bundle.putParcelable(ConfirmDialogFragment.EXTRA_POSITIVE_BUTTON, button);
        bundle.putBoolean(ConfirmDialogFragment.EXTRA_CANCELABLE, cancelable);
        dialog.setArguments(bundle);
        dialog.showDialog(fm);
    }
}
