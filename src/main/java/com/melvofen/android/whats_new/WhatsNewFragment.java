/*
 * Shows a looping video with a dismiss button and a read-more link. Dismissing stores
 * WhatsNewPolicy.latestVersion on the session user, saves the user and removes the fragment. A
 * playback error also removes the fragment, and a record-state change while the fragment is
 * started dismisses it. The playback position is saved in WhatsNewViewModel on pause and restored
 * on resume, so playback continues after the view is rebuilt. binding exists only between
 * onCreateView and onDestroyView.
 */
package com.melvofen.android.whats_new;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;

import app.login.AccountHelper;
import app.ui.base2.BaseToolbarFragment;
import kotlin.Lazy;
import app.databinding.VideoTutorialBinding;
import app.device.monitor.DeviceEventHandler;
import reporting.ErrorReporter;
import app.data.ProjectRepository;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import androidx.viewbinding.ViewBindings;
import app.capture.whatsnew.WhatsNewPolicy;
import app.capture.whatsnew.WhatsNewViewModel;

import com.google.android.gms.common.annotation.KeepName;
import com.melvofen.android.R;
import com.melvofen.android.db.greendao.UserDbEntity;
import com.melvofen.android.ui.activity.MainActivity;

@KeepName
public final class WhatsNewFragment extends BaseToolbarFragment implements DeviceEventHandler.RecordStateListener {
    /**
     * Companion holder that supplies TAG and newInstance to callers.
     */
    public static final Companion companion;
    public static final String TAG;
    /**
     * Built in the constructor, but the store and factory suppliers run only on the first
     * getValue, which happens in onPause or onResume.
     */
    public final Lazy viewModel;
    /**
     * onPause and onResume use it without a null check. That works because they run while the view
     * exists, between onCreateView and onDestroyView.
     */
    public VideoTutorialBinding binding;

    public WhatsNewFragment() {
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(WhatsNewViewModel.class), new ViewModelStoreSupplier(this), new ViewModelFactorySupplier(this));
    }

    /**
     * Without a session user, nothing is saved and only the removal happens.
     */
    public final void dismiss() {
        UserDbEntity userDbEntity = AccountHelper.INSTANCE.getSession().user;
        if (userDbEntity != null) {
            userDbEntity.setWhatsNewPopupOpenedVersionNum(WhatsNewPolicy.latestVersion);
        }

        if (userDbEntity != null) {
            ProjectRepository companion2 = ProjectRepository.INSTANCE;
            companion2.updateUser(userDbEntity);
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_whats_new, null, false);
        int i = R.id.btn_got_whats_new;
        TextView skipSetupButton = (TextView) ViewBindings.findChildViewById(view, R.id.btn_got_whats_new);
        if (skipSetupButton != null) {
            i = R.id.btn_read_more;
            TextView readMoreButton = (TextView) ViewBindings.findChildViewById(view, R.id.btn_read_more);
            if (readMoreButton != null) {
                i = R.id.cl_whats_new_video;
                ConstraintLayout clWhatsNewVideo = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.cl_whats_new_video);
                if (clWhatsNewVideo != null) {
                    i = R.id.imageView;
                    ImageView titleIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.imageView);
                    if (titleIcon != null) {
                        // These views are optional and may be null.
                        LinearLayout llBtnWhatsNew = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_btn_whats_new);
                        LinearLayout skipSetupContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.skip_setup_ll);
                        TextView description = (TextView) ViewBindings.findChildViewById(view, R.id.text_whats_new);
                        TextView title = (TextView) ViewBindings.findChildViewById(view, R.id.title_whats_new);
                        i = R.id.videoView;
                        VideoView videoView = (VideoView) ViewBindings.findChildViewById(view, R.id.videoView);
                        if (videoView != null) {
                            binding = new VideoTutorialBinding((ConstraintLayout) view, skipSetupButton, readMoreButton, clWhatsNewVideo, titleIcon, llBtnWhatsNew, skipSetupContainer, description, title, videoView);
                            skipSetupButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View clickedView) {
                                    WhatsNewFragment fragment = WhatsNewFragment.this;
                                    fragment.dismiss();
                                }
                            });
                            // Opens an external page, and shows a toast if no activity can handle
                            // the VIEW intent.
                            binding.hintTitle.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public final void onClick(View clickedView) {
                                    Context context = WhatsNewFragment.this.requireContext();

                                    try {
                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/2021/10/11/6-ways-to-use-sessions-this-fall/"));
                                        intent.setFlags(268435456);
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context, R.string.no_browser_found, 0).show();
                                    }
                                }
                            });
                            binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public final void onPrepared(MediaPlayer mediaPlayer) {
                                    VideoTutorialBinding currentBinding = WhatsNewFragment.this.binding;
                                    VideoView playerView = currentBinding.videoView;
                                    int screenWidth = playerView.getMeasuredWidth();
                                    currentBinding = WhatsNewFragment.this.binding;
                                    playerView = currentBinding.videoView;
                                    int screenHeight = playerView.getMeasuredHeight();
                                    if (screenWidth != 0 && screenHeight != 0) {
                                        int videoWidth = mediaPlayer.getVideoWidth();
                                        int videoHeight = mediaPlayer.getVideoHeight();
                                        float videoRatio = (float) videoWidth / videoHeight;
                                        ViewGroup.LayoutParams layoutParams;
                                        if (videoRatio >= 1) {
                                            currentBinding = WhatsNewFragment.this.binding;
                                            playerView = currentBinding.videoView;
                                            layoutParams = playerView.getLayoutParams();
                                            if (layoutParams != null) {
                                                layoutParams.height = (int) (screenWidth / videoRatio);
                                            }
                                        } else {
                                            currentBinding = WhatsNewFragment.this.binding;
                                            playerView = currentBinding.videoView;
                                            layoutParams = playerView.getLayoutParams();
                                            if (layoutParams != null) {
                                                layoutParams.width = (int) (screenHeight * videoRatio);
                                            }
                                        }

                                        mediaPlayer.setLooping(true);
                                        currentBinding = WhatsNewFragment.this.binding;
                                        currentBinding.videoView.start();
                                    }

                                }
                            });
                            binding.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public final boolean onError(MediaPlayer player, int what, int extra) {
                                    ErrorReporter.report("Playing of video failed. What: " + what + ". Extra: " + extra, "error");
                                    Fragment fragment = WhatsNewFragment.this;
                                    FragmentManager fragmentManager = fragment.getParentFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.remove(fragment);
                                    fragmentTransaction.commit();
                                    return true;
                                }
                            });
                            ConstraintLayout root = binding.rootView;
                            return root;
                        }
                    }
                }
            }
        }

        // Reached only when a required view was missing, and i names it.
        String resourceName = view.getResources().getResourceName(i);

        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references after the view is gone, and onCreateView builds a new binding.
        binding = null;
    }

    @Override
    public void onPause() {
        ((WhatsNewViewModel)viewModel.getValue()).counter = binding.videoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is hidden only when the host is MainActivity.
        if (requireActivity() instanceof MainActivity) {
            setToolbarVisible(false);
        }

        StringBuilder builder = new StringBuilder("android.resource://");
        Context context = requireContext();

        // An android.resource URI naming a packaged resource by its numeric id in this app.
        String videoPath = builder.append(context.getPackageName()).append("/2131820545").toString();
        binding.videoView.setVideoURI(Uri.parse(videoPath));
        // Setting the URI starts preparation, and onPrepared begins playback from the restored
        // position.
        binding.videoView.seekTo(((WhatsNewViewModel)viewModel.getValue()).counter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so record-state changes dismiss the fragment
        // only while it is started.
        DeviceEventHandler.INSTANCE.addRecordListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DeviceEventHandler.INSTANCE.removeRecordListener(this);
    }

    @Override
    public void onRecordStateChanged(boolean recording) {
        dismiss();
    }

    public void onDeviceEvent() {
    }

    static {
        // Runs once when the class loads, so TAG is the fully qualified class name.
        companion = new Companion((DefaultConstructorMarker)null);
        TAG = WhatsNewFragment.class.getName();
    }


    @Keep
    public static final class Companion {
        private Companion() {
        }

        public final String getTAG() {
            return WhatsNewFragment.TAG;

        }

        /**
         * Creates a fragment with no arguments, because it needs none.
         */
        public final WhatsNewFragment newInstance() {
            return new WhatsNewFragment();
        }

        /**
         * Takes a marker value that it ignores and delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
