/*
 * Intermediate abstract layer that passes all constructor arguments to PropertyReferenceBase
 * unchanged.
 */
package app.collections;

public abstract class PropertyReferenceImpl extends PropertyReferenceBase {
    public PropertyReferenceImpl(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
