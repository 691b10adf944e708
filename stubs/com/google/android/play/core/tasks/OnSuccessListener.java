// Stand-in for Google Play Core's com.google.android.play.core.tasks.OnSuccessListener (in-app update checks).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
