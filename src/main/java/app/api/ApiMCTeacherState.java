/*
 * Holds version numbers, a role, a name, a mode, a slide id, recording flags, a recording-change
 * time and a list of banned integer ids. Gson reads these fields from snake_case JSON keys, and
 * Android passes the object between components as a Parcelable. writeToParcel flattens the fields
 * in a fixed order, and the nested Creator reads them back in that same order, writing an int flag
 * before each nullable list or number to tell null from present. equals and hashCode both cover
 * all ten fields. Only role and name must be non-null at construction.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class ApiMCTeacherState implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ApiMCTeacherState> CREATOR = new Creator();
    @SerializedName("auto_uploading")
    private final boolean autoUploading;
    @SerializedName("banned_students")
    private final List<Integer> bannedStudents;
    @SerializedName("mode")
    private final String mode;
    @SerializedName("name")
    private final String name;
    @SerializedName("record_state")
    private final boolean recordState;
    @SerializedName("record_state_change_time")
    private final Double recordStateChangeTime;
    @SerializedName("role")
    private final String role;
    @SerializedName("supported_version")
    private final int supportedVersion;
    @SerializedName("slide_id")
    private final String slideId;
    @SerializedName("version")
    private final int version;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misaligns every later read.
     */
    public static final class Creator implements android.os.Parcelable.Creator {
        public Object createFromParcel(Parcel in) {
            ArrayList<Integer> arrayList;
            Double d;
            Intrinsics.checkNotNullParameter(in, "in");
            int version = in.readInt();
            int supportedVersion = in.readInt();
            String role = in.readString();
            String name = in.readString();
            String mode = in.readString();
            String slideId = in.readString();
            // Starts as true and is cleared below when the trailing autoUploading int is 0, so any
            // non-zero value reads as true.
            boolean z = true;
            boolean recordState = in.readInt() != 0;
            // A leading 1 means a size follows, then that many ints; a leading 0 means null. For
            // example, 1, 2, 4, 7 yields [4, 7], while 1, 0 yields an empty list rather than null.
            if (in.readInt() != 0) {
                int size = in.readInt();
                arrayList = new ArrayList<>(size);
                // Counts size down to zero, adding one boxed int on each pass.
                while (size != 0) {
                    arrayList.add(Integer.valueOf(in.readInt()));
                    size--;
                }
            } else {
                arrayList = null;
            }
            // Same presence-flag scheme for the time: 1 followed by a double, or 0 for null.
            if (in.readInt() != 0) {
                d = Double.valueOf(in.readDouble());
            } else {
                d = null;
            }
            if (in.readInt() == 0) {
                z = false;
            }
            return new ApiMCTeacherState(version, supportedVersion, role, name, mode, slideId, recordState, arrayList, d, z);
        }

        /**
         * Used by Android when it needs a typed array of this class.
         */
        public Object[] newArray(int size) {
            return new ApiMCTeacherState[size];
        }
    }

    /**
     * Rejects a null role or name before assigning anything. Every other argument, including the
     * list, is stored as given, so the list reference is shared with the caller.
     */
    public ApiMCTeacherState(int version, int supportedVersion, String role, String name, String mode, String slideId, boolean recordState, List<Integer> bannedStudents, Double recordStateChangeTime, boolean autoUploading) {
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(name, "name");
        this.version = version;
        this.supportedVersion = supportedVersion;
        this.role = role;
        this.name = name;
        this.mode = mode;
        this.slideId = slideId;
        this.recordState = recordState;
        this.bannedStudents = bannedStudents;
        this.recordStateChangeTime = recordStateChangeTime;
        this.autoUploading = autoUploading;
    }

    public final List<Integer> getBannedStudents() {
        return this.bannedStudents;
    }

    public final String getMode() {
        return this.mode;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isRecordState() {
        return this.recordState;
    }

    /**
     * Checks identity first, then type, then every field. Nullable fields compare through
     * Intrinsics.areEqual, which treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiMCTeacherState) {
                ApiMCTeacherState other2 = (ApiMCTeacherState) other;
                if (this.version == other2.version && this.supportedVersion == other2.supportedVersion && Intrinsics.areEqual(this.role, other2.role) && Intrinsics.areEqual(this.name, other2.name) && Intrinsics.areEqual(this.mode, other2.mode) && Intrinsics.areEqual(this.slideId, other2.slideId) && this.recordState == other2.recordState && Intrinsics.areEqual(this.bannedStudents, other2.bannedStudents) && Intrinsics.areEqual(this.recordStateChangeTime, other2.recordStateChangeTime) && this.autoUploading == other2.autoUploading) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final Double getRecordStateChangeTime() {
        return this.recordStateChangeTime;
    }

    public String getRole() {
        return this.role;
    }

    public final String getSlideId() {
        return this.slideId;
    }

    /**
     * Folds the same ten fields as equals in a multiply-by-31 chain, with nulls and false counting
     * as 0. For version 1 and supportedVersion 2, the first two steps give (1*31 + 2)*31 = 1023
     * before role is added.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.version) * 31;
        int hashCode = (Integer.hashCode(this.supportedVersion) + result) * 31;
        String role = this.role;
        int i = 0;
        int hashCode3 = (hashCode + (role != null ? role.hashCode() : 0)) * 31;
        String name = this.name;
        int hashCode4 = (hashCode3 + (name != null ? name.hashCode() : 0)) * 31;
        String str3 = this.mode;
        int hashCode5 = (hashCode4 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.slideId;
        int hashCode6 = (hashCode5 + (str4 != null ? str4.hashCode() : 0)) * 31;
        int i2 = this.recordState ? 1 : 0;
        int i3 = (hashCode6 + i2) * 31;
        List<Integer> list = this.bannedStudents;
        int hashCode7 = (i3 + (list != null ? list.hashCode() : 0)) * 31;
        Double d = this.recordStateChangeTime;
        if (d != null) {
            i = d.hashCode();
        }
        int i4 = (hashCode7 + i) * 31;
        return i4 + (this.autoUploading ? 1 : 0);
    }

    public int getSupportedVersion() {
        return this.supportedVersion;
    }

    public int getVersion() {
        return this.version;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiMCTeacherState(version=");
        sb.append(this.version);
        sb.append(", supportedVersion=");
        sb.append(this.supportedVersion);
        sb.append(", role=");
        sb.append(this.role);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", mode=");
        sb.append(this.mode);
        sb.append(", slideId=");
        sb.append(this.slideId);
        sb.append(", recordState=");
        sb.append(this.recordState);
        sb.append(", bannedStudents=");
        sb.append(this.bannedStudents);
        sb.append(", recordStateChangeTime=");
        sb.append(this.recordStateChangeTime);
        sb.append(", autoUploading=");
        sb.append(this.autoUploading);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes booleans as 1 or 0 and puts a 1/0 presence flag before the list and the Double. For
     * bannedStudents [4, 7], the list part is 1, 2, 4, 7.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.version);
        parcel.writeInt(this.supportedVersion);
        parcel.writeString(this.role);
        parcel.writeString(this.name);
        parcel.writeString(this.mode);
        parcel.writeString(this.slideId);
        parcel.writeInt(this.recordState ? 1 : 0);
        List<Integer> list = this.bannedStudents;
        if (list != null) {
            parcel.writeInt(1);
            parcel.writeInt(list.size());
            // Each element is unboxed with intValue(), so the list must not hold null entries.
            for (Integer value : list) {
                parcel.writeInt(value.intValue());
            }
        } else {
            parcel.writeInt(0);
        }
        Double d = this.recordStateChangeTime;
        if (d != null) {
            parcel.writeInt(1);
            parcel.writeDouble(d.doubleValue());
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.autoUploading ? 1 : 0);
    }
}
