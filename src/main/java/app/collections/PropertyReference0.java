/*
 * Reference to a property that takes no argument. get asks getGetter for the property's getter and
 * calls it.
 */
package app.collections;

import jvm.NoReflectionError;
import reflect.KCallable;
import reflect.KProperty0;
import reflect.Property0;

public abstract class PropertyReference0 extends PropertyReferenceImpl implements KProperty0 {

    public PropertyReference0(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    @Override
    public KCallable computeReflected() {
        // Reflection.factory always ends up non-null after Reflection's static setup, so this
        // returns this object, and getReflected caches it.
        ReflectionFactory reflectionFactory = Reflection.factory;
        if (reflectionFactory != null) {
            return this;
        }
        throw null;
    }

    @Override
    public Property0.Getter getGetter() {
        KCallable reflected = getReflected();
        // When the cached reflection is this object itself, no real getter exists and
        // NoReflectionError is thrown. So get also throws unless a subclass returns another
        // KProperty0.
        if (reflected != this) {
            return ((KProperty0) reflected).getGetter();
        }
        throw new NoReflectionError();
    }

    @Override
    public Object get() {
        return getGetter().call();
    }
}
