/*
 * Immutable pair of a public and a private PIN that can pass between Android components as a
 * Parcelable, with value equality over both fields.
 */
package app.capture3;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MCSessionData implements Parcelable {
    public static final Parcelable.Creator<MCSessionData> CREATOR = new MCSessionDataCreator();
    public final String privatePinCode;
    public final String publicPinCode;

    public MCSessionData(String publicPinCode, String privatePinCode) {
        // Both PINs must be non-null, and this also holds for instances rebuilt from a parcel.
        Intrinsics.checkNotNullParameter(publicPinCode, "publicPinCode");
        Intrinsics.checkNotNullParameter(privatePinCode, "privatePinCode");
        this.publicPinCode = publicPinCode;
        this.privatePinCode = privatePinCode;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MCSessionData)) {
            return false;
        }
        MCSessionData mCSessionData = (MCSessionData) obj;
        return Intrinsics.areEqual(this.publicPinCode, mCSessionData.publicPinCode) && Intrinsics.areEqual(this.privatePinCode, mCSessionData.privatePinCode);
    }

    public int hashCode() {
        String str = this.publicPinCode;
        int i = 0;
        // Combines as 31 * hash(public) + hash(private), consistent with equals over the same two
        // fields; for example, hashes 3 and 5 give 98.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.privatePinCode;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("MCSessionData(publicPinCode=");
        builder.append(this.publicPinCode);
        builder.append(", privatePinCode=");
        builder.append(this.privatePinCode);
        builder.append(")");
        return builder.toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Write order is public then private, and createFromParcel reads in the same order, so
        // reordering either side would swap the two PINs.
        parcel.writeString(this.publicPinCode);
        parcel.writeString(this.privatePinCode);
    }

    public static final class MCSessionDataCreator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates arguments left to right, so the first readString yields the public
            // PIN; a null read from the parcel is rejected by the constructor.
            return new MCSessionData(parcel.readString(), parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            return new MCSessionData[size];
        }
    }
}
