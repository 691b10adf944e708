/*
 * Immutable value pairing a role name with a checked flag; equality needs both fields to match, so
 * one name checked and unchecked gives two unequal roles.
 */
package app.role;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class Role {
    @NonNull
    public final String name;
    public final boolean isChecked;

    public Role(@NonNull String name, boolean isChecked) {
        this.name = name;
        this.isChecked = isChecked;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof Role) {
            Role other = (Role) obj;
            return Objects.equals(name, other.name) && isChecked == other.isChecked;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Name hash times 31, plus 1 when checked, so a checked and an unchecked role with one
        // name hash exactly 1 apart.
        return (name != null ? name.hashCode() : 0) * 31
                + (isChecked ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Role(" +
                "name=" + name +
                ", isCheck=" + isChecked + ")";
    }
}
