// Stand-in for Google Play Core's com.google.android.play.core.tasks.OnFailureListener (in-app update checks).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
