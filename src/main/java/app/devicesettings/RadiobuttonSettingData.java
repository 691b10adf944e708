/*
 * Immutable value for one radio row: a title and whether it is checked. Equality, hash and text
 * form all cover both fields. ItemTitleSelectAction changes a row's checked state by building new
 * instances.
 */
package app.devicesettings;

public final class RadiobuttonSettingData {

    public final String title;
    public final boolean isChecked;

    public RadiobuttonSettingData(final String title, final boolean isChecked) {
        // A null title is rejected here.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.isChecked = isChecked;
    }

    @Override
    public boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof RadiobuttonSettingData) {
                final RadiobuttonSettingData radiobuttonSettingData = (RadiobuttonSettingData) o;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.title, radiobuttonSettingData.title) && this.isChecked == radiobuttonSettingData.isChecked) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final String title = this.title;
        int hashCode = 0;
        if (title != null) {
            hashCode = title.hashCode();
        }
        // The hash is the title's hash times 31, plus 1 when checked. Title "A" (hash 65) gives
        // 2016 when checked and 2015 when unchecked.
        final int n = hashCode * 31;
        int isChecked;
        if ((isChecked = (this.isChecked ? 1 : 0)) != 0) {
            isChecked = 1;
        }
        return n + isChecked;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RadiobuttonSettingData(title=");
        builder.append(this.title);
        builder.append(", isChecked=");
        builder.append(this.isChecked);
        builder.append(")");
        return builder.toString();
    }
}
