/*
 * Base for references to functions and properties. It holds the receiver, owner class, name,
 * signature and a top-level flag. getOwner turns the owner class into a declaration container.
 * getReflected caches what a subclass's computeReflected returns in a transient field, so after
 * deserialization the value is computed again.
 */
package app.collections;

import reflect.KCallable;
import reflect.KDeclarationContainer;

import java.io.Serializable;
import java.util.Objects;

public abstract class CallableReference implements KCallable, Serializable {

    /**
     * Null until the first getReflected call; transient, so it is not serialized.
     */
    public transient KCallable reflected;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference() {
        // With NoReceiver and a null owner class, getOwner returns null for references built this
        // way.
        this(NoReceiver.INSTANCE, null, null, null, false);
    }

    public CallableReference(Object receiver, Class ownerClass, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * A null owner class gives null. Top-level owners get a container with no reflection and an
     * empty module name; the rest get a class reference from Reflection.
     */
    public KDeclarationContainer getOwner() {
        Class cls = this.ownerClass;
        KDeclarationContainer owner;
        if (cls == null) {
            owner = null;
        } else if (this.isTopLevel) {
            Objects.requireNonNull(Reflection.factory);
            owner = new ClassReferenceNoReflection(cls, "");
        } else {
            owner = Reflection.createClassReference(cls);
        }
        return owner;
    }

    public KCallable getReflected() {
        KCallable kCallable = this.reflected;
        if (kCallable != null) {
            return kCallable;
        }
        // Runs only while the cache is empty; the result, even this object itself, is kept for
        // every later call.
        KCallable computeReflected = computeReflected();
        this.reflected = computeReflected;
        return computeReflected;
    }

    public abstract KCallable computeReflected();

    /**
     * Sentinel receiver meaning "not bound", kept apart from a receiver whose value is null.
     */
    public static class NoReceiver implements Serializable {

        public static final NoReceiver INSTANCE = new NoReceiver();
    }
}
