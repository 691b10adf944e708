/*
 * Filters events for one ChannelGroup: d proceeds only for b5.b_2 events tagged with that group,
 * and only when the group and each of its ancestors report available.
 */
package app.analytics;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class GroupListener extends r4.a_2 {
    @NonNull public final ChannelGroup group;

    public GroupListener(@NonNull ChannelGroup group) {
        new ConcurrentHashMap<>();
        this.group = group;
    }

    @Override
    public void d(@NonNull z4.d_2 event, @NonNull String transmissionTargetToken) {
        // The checks run cheapest first and stop at the first false; the ancestors are checked
        // here, and the group itself through its own isAvailable.
        boolean addAnalytics = (event instanceof b5.b_2)
                && event.getTag() == group
                && isAvailable(group) && group.isAvailable();
        if (addAnalytics) {
            b5.a_2 header = ((b5.b_2) event).n.f;
        }
    }

    // True when every parent of the group is available.
    private static boolean isAvailable(@NonNull ChannelGroup group) {
        for (ChannelGroup channelGroup = group.parent; channelGroup != null; channelGroup = channelGroup.parent) {
            if (!channelGroup.isAvailable()) {
                return false;
            }
        }
        return true;
    }
}
