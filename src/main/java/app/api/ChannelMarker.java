/*
 * Immutable Gson-mapped snapshot of one audio channel marker. The constructor copies the color,
 * start and end times, marker id and primary flag from a database entity so they can be
 * serialized.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import com.melvofen.android.db.greendao.AudioChannelDbEntity;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelMarker {
  @SerializedName(value = "color")
  private final Integer color;
  @SerializedName(value = "time_start")
  private final long timeStart;
  @SerializedName(value = "time_stop")
  private final long timeStop;
  @SerializedName(value = "marker_id")
  private final String markerId;
  @SerializedName(value = "is_primary")
  private final boolean primary;

  public ChannelMarker(AudioChannelDbEntity audioChannelDbEntity) {
    // The entity must not be null, and neither may its marker id; either null makes a Kotlin
    // intrinsic check throw before any field is assigned.
    Intrinsics.checkParameterIsNotNull(audioChannelDbEntity, "audioChannelDbEntity");
    Integer color = audioChannelDbEntity.getColor() == null ? (Integer) null : audioChannelDbEntity.getColor();
    long timeStart = audioChannelDbEntity.getTimeStart();
    // The entity's end time is stored as timeStop and serialized under the key time_stop.
    long timeStop = audioChannelDbEntity.getTimeEnd();
    String markedId = audioChannelDbEntity.getMarkerId();
    Intrinsics.checkExpressionValueIsNotNull(markedId, "audioChannelDbEntity.markerId");
    boolean primary = audioChannelDbEntity.getIsPrimary();

    this.color = color;
    this.timeStart = timeStart;
    this.timeStop = timeStop;
    this.markerId = markedId;
    this.primary = primary;
  }
}
