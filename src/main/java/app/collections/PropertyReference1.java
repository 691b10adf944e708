/*
 * Reference to a property read from one receiver. get(receiver) passes the receiver to the getter
 * that getGetter resolves.
 */
package app.collections;

import jvm.NoReflectionError;
import reflect.KCallable;
import reflect.KProperty1;
import reflect.Property1;

public abstract class PropertyReference1 extends PropertyReferenceImpl implements KProperty1 {

    public PropertyReference1(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }

    @Override
    public KCallable computeReflected() {
        // The factory is non-null once Reflection is set up, so this returns this object, and
        // getReflected caches it.
        ReflectionFactory reflectionFactory = Reflection.factory;
        if (reflectionFactory != null) {
            return this;
        }
        throw null;
    }

    @Override
    public Property1.Getter getGetter() {
        KCallable reflected = getReflected();
        // Only a subclass whose computeReflected gives another KProperty1 reaches a real getter.
        // Otherwise NoReflectionError is thrown, and get(receiver) throws as well.
        if (reflected != this) {
            return ((KProperty1) reflected).getGetter();
        }
        throw new NoReflectionError();
    }

    @Override
    public Object get(Object receiver) {
        return getGetter().call(receiver);
    }
}
