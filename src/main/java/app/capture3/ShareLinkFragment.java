/*
 * Shows a single share button that opens the system share sheet with a fixed subject and text. The
 * view is bound by hand; a missing child throws with the resource name. canShare gates clicks: a
 * click clears it, and a coroutine on the view's lifecycle scope restores it after a delay.
 */
package app.capture3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.databinding.ShareButtonBinding;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import androidx.lifecycle.LifecycleOwnerKt;

import androidx.viewbinding.ViewBindings;

public final class ShareLinkFragment extends Fragment {

    public ShareButtonBinding binding;
    /**
     * Blocks repeat taps: the first click sets it false, and onDestroyView sets it back to true
     * because the delayed reset ends with the view.
     */
    public boolean canShare = true;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with no parent and attachToRoot false; the root is returned to the framework,
        // which attaches it.
        View view = inflater.inflate(R.layout.mc_share_link_fragment, null, false);
        // i tracks the ID being looked up, so the exception below names whichever child was
        // missing.
        int i = R.id.btn_share;
        Button button = (Button) ViewBindings.findChildViewById(view, R.id.btn_share);
        if (button != null) {
            i = R.id.img_share;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.img_share);
            if (imageView != null) {
                binding = new ShareButtonBinding((ConstraintLayout) view, button, imageView);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View view2) {
                        if (ShareLinkFragment.this.canShare) {
                            // Cleared before the activity starts, so quick repeat taps while the
                            // share sheet opens do nothing, even when starting it fails.
                            ShareLinkFragment.this.canShare = false;
                            try {
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.SUBJECT", ShareLinkFragment.this.getString(R.string.mc_share_subject));
                                intent.putExtra("android.intent.extra.TEXT", "https://cloud.example/plus");
                                ShareLinkFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                Objects.requireNonNull(MCFragment.Companion);
                                com.melvofen.android.utils.Logger.log(6, MCFragment.TAG, e.getMessage());
                            }
                            LifecycleOwner viewLifecycleOwner = ShareLinkFragment.this.getViewLifecycleOwner();
                            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                            // Using the view lifecycle scope cancels the pending re-enable when
                            // the view is destroyed.
                            ShareLinkClickCoroutineKt.enableShareAfterDelay(ShareLinkFragment.this, LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner));
                        }
                    }
                });
                ShareButtonBinding shareButtonBinding = binding;
                Intrinsics.checkNotNull(shareButtonBinding);
                ConstraintLayout constraintLayout = shareButtonBinding.rootView;
                Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
                return constraintLayout;
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the destroyed view hierarchy from being held by the fragment.
        binding = null;
        canShare = true;
    }
}
