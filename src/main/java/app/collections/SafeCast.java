/*
 * Runtime casts for collections and function types. asMutableCollection rejects types marked
 * read-only, and asFunction checks arity through isFunctionOfArity. A failure comes from
 * throwCastException, whose message names the actual class and the target type.
 */
package app.collections;

import core.Function;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import functions.Function3;
import functions.Function4;
import functions.Function5;
import functions.Function6;
import functions.Function7;
import functions.Function8;
import functions.Function9;
import functions.Function10;
import functions.Function11;
import functions.Function12;
import functions.Function13;
import functions.Function14;
import functions.Function15;
import functions.Function16;
import functions.Function17;
import functions.Function18;
import functions.Function19;
import functions.Function20;
import functions.Function21;
import functions.Function22;
import intrinsics.Intrinsics;
import markers.KMappedMarker;

import java.util.Collection;

public class SafeCast {

    public static Collection asMutableCollection(Object obj) {
        // A KMappedMarker object is refused even if it implements Collection, since the marker
        // flags it as read-only.
        if (obj instanceof KMappedMarker) {
            throwCastException(obj, "kotlin.collections.MutableCollection");
            throw null;
        }
        try {
            // A null argument passes the cast and comes back as null.
            return (Collection) obj;
        } catch (ClassCastException e) {
            // The exception goes to Intrinsics.trimStackTrace with this class's name before it is
            // rethrown unchanged.
            Intrinsics.trimStackTrace(e, SafeCast.class.getName());
            throw e;
        }
    }

    public static Object asFunction(Object obj, int i) {
        if (!isFunctionOfArity(obj, i)) {
            // For i = 2 and a String, the message is "java.lang.String cannot be cast to
            // kotlin.jvm.functions.Function2". A null argument is reported as "null".
            throwCastException(obj, "kotlin.jvm.functions.Function" + i);
            throw null;
        }
        // Returns the same object; nothing is wrapped.
        return obj;
    }

    public static boolean isFunctionOfArity(Object obj, int i) {
        if (!(obj instanceof Function)) {
            return false;
        }
        // A declared arity is checked first, so it wins over any FunctionN interface the object
        // also implements; a Lambda built with arity 2 matches only i = 2.
        if (obj instanceof FunctionWithArity) {
            return ((FunctionWithArity) obj).getArity() == i;
        }
        // The first interface matched, from Function0 up to Function22, decides the arity. An
        // object implementing both Function1 and Function3 counts as arity 1.
        if (obj instanceof Function0) {
            return 0 == i;
        } else if (obj instanceof Function1) {
            return 1 == i;
        } else if (obj instanceof Function2) {
            return 2 == i;
        } else if (obj instanceof Function3) {
            return 3 == i;
        } else if (obj instanceof Function4) {
            return 4 == i;
        } else if (obj instanceof Function5) {
            return 5 == i;
        } else if (obj instanceof Function6) {
            return 6 == i;
        } else if (obj instanceof Function7) {
            return 7 == i;
        } else if (obj instanceof Function8) {
            return 8 == i;
        } else if (obj instanceof Function9) {
            return 9 == i;
        } else if (obj instanceof Function10) {
            return 10 == i;
        } else if (obj instanceof Function11) {
            return 11 == i;
        } else if (obj instanceof Function12) {
            return 12 == i;
        } else if (obj instanceof Function13) {
            return 13 == i;
        } else if (obj instanceof Function14) {
            return 14 == i;
        } else if (obj instanceof Function15) {
            return 15 == i;
        } else if (obj instanceof Function16) {
            return 16 == i;
        } else if (obj instanceof Function17) {
            return 17 == i;
        } else if (obj instanceof Function18) {
            return 18 == i;
        } else if (obj instanceof Function19) {
            return 19 == i;
        } else if (obj instanceof Function20) {
            return 20 == i;
        } else if (obj instanceof Function21) {
            return 21 == i;
        } else if (obj instanceof Function22) {
            return 22 == i;
        } else {
            // A Function that is none of the listed interfaces matches only the value -1.
            return -1 == i;
        }
    }

    public static void throwCastException(Object obj, String str) {
        // Builds the message from the runtime class name, or "null" for a null argument. Every
        // path ends in a throw.
        String string = obj == null ? "null" : obj.getClass().getName();
        ClassCastException classCastException = new ClassCastException(string + " cannot be cast to " + str);
        Intrinsics.trimStackTrace(classCastException, SafeCast.class.getName());
        throw classCastException;
    }
}
