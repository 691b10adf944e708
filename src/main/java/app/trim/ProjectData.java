/*
 * Holds a project's editable data and the choices it may take: name, description, intention and
 * mode, the available modes and tags, and three nullable flags. It works like a value class.
 * equals compares all ten fields null-safely, hashCode folds them with the multiplier 31, and
 * toString prints each field by name.
 */
package app.trim;

import java.util.List;
import java.util.Map;

public final class ProjectData {
    public final List<String> availableTags;
    public final Map<String, String> availableModes;
    public final String description;
    public final String intention;
    /**
     * These three flags are Boolean objects, so null is a third state. equals and hashCode treat
     * null as different from false.
     */
    public final Boolean isRequiredVideoTags;
    public final Boolean isTagsCreationAvailable;
    public final Boolean isUniqueProjectNameRequired;
    public final String mode;
    public final String name;
    public final List<String> tags;

    /**
     * No argument is checked, so every field may be null. Collections are stored as passed, so
     * later changes to them show in equals and hashCode.
     */
    public ProjectData(String str, String str2, String str3, String str4, Map<String, String> map, List<String> list, List<String> list2, Boolean bool, Boolean bool2, Boolean bool3) {
        this.name = str;
        this.description = str2;
        this.intention = str3;
        this.mode = str4;
        this.availableModes = map;
        this.tags = list;
        this.availableTags = list2;
        this.isTagsCreationAvailable = bool;
        this.isRequiredVideoTags = bool2;
        this.isUniqueProjectNameRequired = bool3;
    }

    /**
     * Returns true at once for the same reference. Otherwise the other object must be a
     * ProjectData whose every field matches by Intrinsics.areEqual, which treats two nulls as
     * equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ProjectData) {
                ProjectData projectData = (ProjectData) obj;
                // Lists compare element by element in order, so the same tags in a different order
                // give unequal objects.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, projectData.name) || !kotlin.jvm.internal.Intrinsics.areEqual(this.description, projectData.description) || !kotlin.jvm.internal.Intrinsics.areEqual(this.intention, projectData.intention) || !kotlin.jvm.internal.Intrinsics.areEqual(this.mode, projectData.mode) || !kotlin.jvm.internal.Intrinsics.areEqual(this.availableModes, projectData.availableModes) || !kotlin.jvm.internal.Intrinsics.areEqual(this.tags, projectData.tags) || !kotlin.jvm.internal.Intrinsics.areEqual(this.availableTags, projectData.availableTags) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isTagsCreationAvailable, projectData.isTagsCreationAvailable) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isRequiredVideoTags, projectData.isRequiredVideoTags) || !kotlin.jvm.internal.Intrinsics.areEqual(this.isUniqueProjectNameRequired, projectData.isUniqueProjectNameRequired)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Each step adds one field's hash (0 for null) and multiplies by 31, and the last field is
     * added without a multiply. Example: if only name is set, to "a" (hash 97), the result is 97
     * times 31 to the ninth power, with int overflow wrapping.
     */
    public int hashCode() {
        String str = this.name;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.description;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.intention;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.mode;
        int hashCode4 = (hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        Map<String, String> map = this.availableModes;
        int hashCode5 = (hashCode4 + (map != null ? map.hashCode() : 0)) * 31;
        List<String> list = this.tags;
        int hashCode6 = (hashCode5 + (list != null ? list.hashCode() : 0)) * 31;
        List<String> list2 = this.availableTags;
        int hashCode7 = (hashCode6 + (list2 != null ? list2.hashCode() : 0)) * 31;
        Boolean bool = this.isTagsCreationAvailable;
        int hashCode8 = (hashCode7 + (bool != null ? bool.hashCode() : 0)) * 31;
        Boolean bool2 = this.isRequiredVideoTags;
        int hashCode9 = (hashCode8 + (bool2 != null ? bool2.hashCode() : 0)) * 31;
        Boolean bool3 = this.isUniqueProjectNameRequired;
        if (bool3 != null) {
            i = bool3.hashCode();
        }
        return hashCode9 + i;
    }

    /**
     * Lists the fields in constructor order, for example ProjectData(name=x, description=null,
     * ...); a null field prints as the text null.
     */
    public String toString() {
        StringBuilder a = new StringBuilder("ProjectData(name=");
        a.append(this.name);
        a.append(", description=");
        a.append(this.description);
        a.append(", intention=");
        a.append(this.intention);
        a.append(", mode=");
        a.append(this.mode);
        a.append(", availableModes=");
        a.append(this.availableModes);
        a.append(", tags=");
        a.append(this.tags);
        a.append(", availableTags=");
        a.append(this.availableTags);
        a.append(", isTagsCreationAvailable=");
        a.append(this.isTagsCreationAvailable);
        a.append(", isRequiredVideoTags=");
        a.append(this.isRequiredVideoTags);
        a.append(", isUniqueProjectNameRequired=");
        a.append(this.isUniqueProjectNameRequired);
        a.append(")");
        return a.toString();
    }
}
