/*
 * Wraps a Java class as a declaration container for the case without reflection support. Equality,
 * hash and text all come from the wrapped class alone.
 */
package app.collections;

import intrinsics.Intrinsics;

public final class ClassReferenceNoReflection implements ClassBasedDeclarationContainer {

    public final Class<?> jClass;

    public ClassReferenceNoReflection(Class<?> cls, String str) {
        Intrinsics.checkNotNullParameter(cls, "jClass");
        // The module name is checked for null but not stored, so it plays no part in equality.
        Intrinsics.checkNotNullParameter(str, "moduleName");
        this.jClass = cls;
    }

    @Override
    public Class<?> getJClass() {
        return this.jClass;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof ClassReferenceNoReflection) && Intrinsics.areEqual(this.jClass, ((ClassReferenceNoReflection) other).jClass);
    }

    @Override
    public int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public String toString() {
        String obj = this.jClass.toString();
        // For a class Foo in package a, this gives "class a.Foo (Kotlin reflection is not
        // available)".
        return obj + " (Kotlin reflection is not available)";
    }
}
