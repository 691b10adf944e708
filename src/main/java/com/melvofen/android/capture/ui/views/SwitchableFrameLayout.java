/*
 * A FrameLayout that can turn touches it sees during interception into click and long-click events
 * on itself. When switchParams.gestureEnabled is true, each intercepted event goes to a
 * GestureDetector. The detector's listener calls performClick for a confirmed single tap and
 * performLongClick for a long press. SwitchParams also holds four margins and an animated flag.
 * SwitchableSavedState carries it across instance-state save and restore.
 */
package com.melvofen.android.capture.ui.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

import java.util.Objects;

public final class SwitchableFrameLayout extends FrameLayout {
    /**
     * The initializer runs after the FrameLayout constructor, so getContext() already returns the
     * constructor's context.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
    public SwitchParams switchParams = new SwitchParams();

    public SwitchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final SwitchParams getSwitchParams() {
        return switchParams;
    }

    public final void setSwitchParams(SwitchParams switchParams) {
        this.switchParams = switchParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (switchParams.gestureEnabled) {
            gestureDetector.onTouchEvent(ev);
        }
        // The gesture result does not change the return value, so children still receive touches
        // as in a plain FrameLayout.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SwitchableSavedState savedState = new SwitchableSavedState(super.onSaveInstanceState());
        // Stores a reference to the current params object, and they are written out when the state
        // is parceled.
        savedState.switchParams = switchParams;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State from any other class goes straight to the superclass, and switchParams stays
        // unchanged.
        if (!(state instanceof SwitchableSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SwitchableSavedState savedState = (SwitchableSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Throws NullPointerException if the saved state carried no params.
            switchParams = Objects.requireNonNull(savedState.switchParams);
        }
    }

    /**
     * It is an inner class, so performClick and performLongClick act on the enclosing layout.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the double-tap timeout has passed with no second tap, and returning
            // true marks the tap as handled.
            performClick();
            return true;
        }
    }

    public static final class SwitchParams implements Parcelable {
        public boolean gestureEnabled;
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;
        public boolean animated;

        public SwitchParams() {}

        /**
         * Copies only the four margins. gestureEnabled and animated are not applied to the layout
         * params.
         */
        public final void applyMargins(ViewGroup.MarginLayoutParams params) {
            params.bottomMargin = bottomMargin;
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            params.topMargin = topMargin;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here (gesture flag, top, left, right, bottom, animated flag) must
            // match the reading order in SwitchParams(Parcel).
            dest.writeByte(gestureEnabled ? (byte) 1 : (byte) 0);
            dest.writeInt(topMargin);
            dest.writeInt(leftMargin);
            dest.writeInt(rightMargin);
            dest.writeInt(bottomMargin);
            dest.writeByte(animated ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public SwitchParams(Parcel parcel) {
            gestureEnabled = parcel.readByte() != 0;
            topMargin = parcel.readInt();
            leftMargin = parcel.readInt();
            rightMargin = parcel.readInt();
            bottomMargin = parcel.readInt();
            animated = parcel.readByte() != 0;
        }

        public static final Parcelable.Creator<SwitchParams> CREATOR = new Parcelable.Creator<SwitchParams>() {
            @Override
            public SwitchParams createFromParcel(Parcel parcel) {
                return new SwitchParams(parcel);
            }

            @Override
            public SwitchParams[] newArray(int size) {
                return new SwitchParams[size];
            }
        };
    }

    public static final class SwitchableSavedState extends View.BaseSavedState {
        public SwitchParams switchParams;

        public SwitchableSavedState(Parcel parcel, ClassLoader loader) {
            super(parcel);
            // Reads the params back with the class loader supplied through ParcelableCompat, after
            // the base class has read its own part of the parcel.
            switchParams = parcel.readParcelable(loader);
        }

        public SwitchableSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(switchParams, flags);
        }

        public static final Parcelable.Creator<SwitchableSavedState> CREATOR =
            ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SwitchableSavedState>() {
                @Override
                public SwitchableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                    return new SwitchableSavedState(parcel, loader);
                }

                @Override
                public SwitchableSavedState[] newArray(int size) {
                    return new SwitchableSavedState[size];
                }
            });
    }
}
