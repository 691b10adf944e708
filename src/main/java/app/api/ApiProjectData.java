/*
 * Describes one project as parsed by Gson: name, description, mode choices, intention, tag lists
 * and three boolean policy flags. Gson fills all fields reflectively from the JSON keys in the
 * annotations. The getters return them unchanged, including null or false for keys absent from the
 * payload. equals, hashCode and toString cover all eleven fields, and toString labels the flags by
 * their JSON keys rather than their field names.
 */
package app.api;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ApiProjectData {
    /**
     * Declared as Object, so Gson fills it with its generic form of whatever JSON arrives: a map,
     * list, string, number or boolean. Callers must check the runtime type before using it.
     */
    @SerializedName("availableModes")
    private Object availableModes;
    @SerializedName("availableTags")
    private List<String> availableTags;
    @SerializedName("defaultMode")
    private String defaultMode;
    @SerializedName("description")
    private String description;
    @SerializedName("intention")
    private String intention;
    @SerializedName("mode")
    private String mode;
    @SerializedName("name")
    private String name;
    /**
     * The JSON key carries an is prefix that the field name drops; the two flags below follow the
     * same pattern.
     */
    @SerializedName("isRequiredVideoTags")
    private boolean requiredVideoTags;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("isTagsCreationAvailable")
    private boolean tagsCreationAvailable;
    @SerializedName("isUniqueProjectNameRequired")
    private boolean uniqueProjectNameRequired;

    public final Object getAvailableModes() {
        return this.availableModes;
    }

    public final List<String> getAvailableTags() {
        return this.availableTags;
    }

    public final String getDefaultMode() {
        return this.defaultMode;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getIntention() {
        return this.intention;
    }

    public final String getMode() {
        return this.mode;
    }

    public final String getName() {
        return this.name;
    }

    public final List<String> getTags() {
        return this.tags;
    }

    public final boolean isRequiredVideoTags() {
        return this.requiredVideoTags;
    }

    public final boolean isTagsCreationAvailable() {
        return this.tagsCreationAvailable;
    }

    public final boolean isUniqueProjectNameRequired() {
        return this.uniqueProjectNameRequired;
    }

    /**
     * Compares the eleven fields in the same order that hashCode folds them. The lists and the
     * untyped availableModes compare with their own equals.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ApiProjectData) {
                ApiProjectData apiProjectData = (ApiProjectData) other;
                if (Intrinsics.areEqual(this.name, apiProjectData.name) && Intrinsics.areEqual(this.description, apiProjectData.description) && Intrinsics.areEqual(this.defaultMode, apiProjectData.defaultMode) && Intrinsics.areEqual(this.mode, apiProjectData.mode) && Intrinsics.areEqual(this.availableModes, apiProjectData.availableModes) && Intrinsics.areEqual(this.intention, apiProjectData.intention) && Intrinsics.areEqual(this.tags, apiProjectData.tags) && Intrinsics.areEqual(this.availableTags, apiProjectData.availableTags) && this.tagsCreationAvailable == apiProjectData.tagsCreationAvailable && this.requiredVideoTags == apiProjectData.requiredVideoTags && this.uniqueProjectNameRequired == apiProjectData.uniqueProjectNameRequired) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Multiply-by-31 chain over the same fields as equals, where null references and false add 0
     * and true adds 1. With every reference null and only uniqueProjectNameRequired true, the
     * result is 1, because every earlier step is 0*31 = 0.
     */
    public int hashCode() {
        String str2 = this.name;
        int hashCode = (str2 != null ? str2.hashCode() : 0) * 31;
        String str4 = this.description;
        int hashCode2 = (hashCode + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str6 = this.defaultMode;
        int hashCode3 = (hashCode2 + (str6 != null ? str6.hashCode() : 0)) * 31;
        String str8 = this.mode;
        int hashCode4 = (hashCode3 + (str8 != null ? str8.hashCode() : 0)) * 31;
        Object obj = this.availableModes;
        int hashCode5 = (hashCode4 + (obj != null ? obj.hashCode() : 0)) * 31;
        String str11 = this.intention;
        int hashCode6 = (hashCode5 + (str11 != null ? str11.hashCode() : 0)) * 31;
        List<String> list = this.tags;
        int hashCode7 = (hashCode6 + (list != null ? list.hashCode() : 0)) * 31;
        List<String> list2 = this.availableTags;
        int hashCode8 = (hashCode7 + (list2 != null ? list2.hashCode() : 0)) * 31;
        int i2 = this.tagsCreationAvailable ? 1 : 0;
        int i3 = (hashCode8 + i2) * 31;
        int i4 = (i3 + (this.requiredVideoTags ? 1 : 0)) * 31;
        return i4 + (this.uniqueProjectNameRequired ? 1 : 0);
    }

    /**
     * Labels the three flags with their JSON keys, so the output reads isTagsCreationAvailable=
     * although the field is tagsCreationAvailable.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiProjectData(name=");
        sb.append(this.name);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", defaultMode=");
        sb.append(this.defaultMode);
        sb.append(", mode=");
        sb.append(this.mode);
        sb.append(", availableModes=");
        sb.append(this.availableModes);
        sb.append(", intention=");
        sb.append(this.intention);
        sb.append(", tags=");
        sb.append(this.tags);
        sb.append(", availableTags=");
        sb.append(this.availableTags);
        sb.append(", isTagsCreationAvailable=");
        sb.append(this.tagsCreationAvailable);
        sb.append(", isRequiredVideoTags=");
        sb.append(this.requiredVideoTags);
        sb.append(", isUniqueProjectNameRequired=");
        sb.append(this.uniqueProjectNameRequired);
        sb.append(")");
        return sb.toString();
    }
}
