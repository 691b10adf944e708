/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds, either as "HH:MM:SS"
 * or with h, m and s markers.
 */
package app.ui.project;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class TimeFormatter {
    public static final String formatTime(long millis, boolean verbose) {
        String hourSeparator = verbose ? "h:" : ":";
        String minuteSeparator = verbose ? "m:" : ":";
        String secondSuffix = verbose ? "s" : "";
        // Zero and negative values return the plain form even when verbose is true.
        if (millis <= 0) {
            return "00:00:00";
        }
        long sixty = 60;
        // Only whole seconds count. For example, 3,725,999 ms gives 62 total minutes, so hours 1,
        // minutes 2 and seconds 5: "01:02:05", or "01h:02m:05s" when verbose.
        long totalMinutes = (millis / 1000) / sixty;
        long hours = totalMinutes / sixty;
        long minutes = totalMinutes - (hours * sixty);
        // Hours are not capped at 24, and "%02d" only pads, so 100 hours prints "100".
        String format = String.format("%02d", Arrays.copyOf(new Object[]{Long.valueOf(hours)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        String format2 = String.format("%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes)}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        String format3 = String.format("%02d", Arrays.copyOf(new Object[]{Long.valueOf(((millis / 1000) - (hours * sixty * sixty)) - (sixty * minutes))}, 1));
        Intrinsics.checkNotNullExpressionValue(format3, "java.lang.String.format(format, *args)");
        return format + hourSeparator + format2 + minuteSeparator + format3 + secondSuffix;
    }

    public static final class TrackInfoHolder {
        /**
         * Track index supplied by the creator; the TrackInfo argument is not kept.
         */
        public final int trackIndex;

        public TrackInfoHolder(MediaPlayer.TrackInfo trackInfo, int trackIndex) {
            this.trackIndex = trackIndex;
        }
    }
}
