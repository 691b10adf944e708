/*
 * Fragment page that inflates the QR code layout and keeps a view binding to its root and QR image
 * only while the view exists.
 */
package app.capture3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.melvofen.android.R;

import app.databinding.ShareImageBinding;

import kotlin.jvm.internal.Intrinsics;

public final class QrCodeFragment extends Fragment {
    public ShareImageBinding binding;

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the binding, and the views it holds, are not kept after the view is destroyed
        // while the fragment lives on.
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with no parent because the fragment manager attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.mc_qrcode_fragment, null, false);
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image_qr_code);
        // A layout without the QR image view fails fast with a NullPointerException that names the
        // missing resource.
        if (imageView == null) {
            String resourceName = view.getResources().getResourceName(R.id.image_qr_code);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        this.binding = new ShareImageBinding(constraintLayout, imageView);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
        return constraintLayout;
    }
}
