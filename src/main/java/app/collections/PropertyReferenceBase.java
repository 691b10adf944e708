/*
 * Shared equality, hashing and text for property references. Two references are equal when owner,
 * name, signature and receiver all match. Hashing uses owner, name and signature but not the
 * receiver. The text comes from getReflected when that gives another object.
 */
package app.collections;

import intrinsics.Intrinsics;
import reflect.KCallable;
import reflect.PropertyRef;

public abstract class PropertyReferenceBase extends CallableReference implements PropertyRef {

    /**
     * Goes to CallableReference's no-argument constructor: no receiver, and a null owner, name and
     * signature.
     */
    public PropertyReferenceBase() {
    }

    public PropertyReferenceBase(Object receiver, Class ownerClass, String name, String signature, int flags) {
        // Only bit 0 of flags sets isTopLevel: flags 3 gives true, flags 2 gives false.
        super(receiver, ownerClass, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReferenceBase) {
            PropertyReferenceBase propertyReference = (PropertyReferenceBase) obj;
            if (getOwner().equals(propertyReference.getOwner()) && this.name.equals(propertyReference.name) && this.signature.equals(propertyReference.signature) && Intrinsics.areEqual(this.receiver, propertyReference.receiver)) {
                return true;
            }
            return false;
        } else if (obj instanceof PropertyRef) {
            return obj.equals(getReflected());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal to (owner*31 + name)*31 + signature over the hash codes. With hashes 1, 2 and 3
        // this is (2 + 31)*31 + 3 = 1026. It leaves the receiver out, so equal objects still hash
        // alike.
        return this.signature.hashCode() + ((this.name.hashCode() + (getOwner().hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        KCallable reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        }
        // Fallback text, such as "property size (Kotlin reflection is not available)".
        StringBuilder builder = new StringBuilder("property ");
        builder.append(this.name);
        builder.append(" (Kotlin reflection is not available)");
        return builder.toString();
    }
}
