/*
 * Custom ConstraintLayout that builds its own content by inflating the view_troubleshooting_email
 * layout into itself when it is constructed.
 */
package com.melvofen.android.robot.troubleshooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvofen.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class TroubleshootingEmailView extends ConstraintLayout {

    public TroubleshootingEmailView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        // Passing this as the root attaches the inflated children straight to this layout, so no
        // other setup is needed.
        ViewGroup.inflate(context, R.layout.view_troubleshooting_email, this);
    }
}
