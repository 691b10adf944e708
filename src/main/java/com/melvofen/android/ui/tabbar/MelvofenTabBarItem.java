/*
 * One tab of a tab bar. It holds its icon, its title, an optional subtitle and a click action
 * supplied by the caller. setActive pushes the activated state onto each view, so drawables and
 * colors that depend on that state follow the selection.
 */
package com.melvofen.android.ui.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MelvofenTabBarItem extends ConstraintLayout {
    public ImageView tabIcon;
    public TextView tabTitle;
    public TextView tabSubtitle;
    /**
     * Kotlin lambda with no result; this class only stores and returns it.
     */
    public Function0<Unit> action;

    public MelvofenTabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public final Function0<Unit> getAction() {
        return this.action;
    }

    public final void setAction(Function0<Unit> action) {
        this.action = action;
    }


    public final void setActive(boolean active) {
        TextView tabTitle = this.tabTitle;
        if (tabTitle == null) {
            // Title and icon are required, so calling setActive before they are assigned throws
            // Kotlin's UninitializedPropertyAccessException.
            Intrinsics.throwUninitializedPropertyAccessException("tab_title");
        }

        tabTitle.setActivated(active);
        ImageView tabIcon = this.tabIcon;
        if (tabIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tab_icon");
        }

        tabIcon.setActivated(active);
        TextView tabSubtitle = this.tabSubtitle;
        // The subtitle is optional and is skipped when it is absent.
        if (tabSubtitle != null) {
            tabSubtitle.setActivated(active);
        }

    }
}
