/*
 * Runnable tying one ChannelGroup to an Analytics instance: run hands the group's listener to b on
 * the instance's channel, cast to r4.c_2.
 */
package app.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microsoft.appcenter.analytics.Analytics;

public class SendTask implements Runnable {
    @NonNull public final Analytics analytics;
    @NonNull public final ChannelGroup group;

    public SendTask(@NonNull Analytics analytics, @NonNull ChannelGroup group) {
        this.analytics = analytics;
        this.group = group;
    }

    @Override
    public void run() {
        Context context = analytics.h;
        r4.b_2 channel = analytics.d;
        GroupListener listener = group.listener;
        ((r4.c_2) channel).b(listener);
    }
}
