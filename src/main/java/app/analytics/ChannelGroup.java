/*
 * Named node in a chain of parent groups. Each group owns a GroupListener bound back to it, which
 * matches events tagged with this exact instance.
 */
package app.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.telemetry.payload.j_2;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;

public class ChannelGroup {
    @NonNull public final String name;
    @Nullable public final ChannelGroup parent;
    @NonNull public final GroupListener listener;

    public ChannelGroup(
            @NonNull String name,
            @Nullable ChannelGroup parent) {
        this.parent = parent;
        new HashMap<>();
        this.name = name;
        listener = new GroupListener(this);
    }

    public final boolean isAvailable() {
        // The path handed to i5.d_2.a is this directory plus j_2.a of the name.
        String directory = Analytics.getInstance().j() + "/";
        return i5.d_2.a(directory + j_2.a(name), true);
    }
}
