package app.collections;

import reflect.KClass;

/**
 * Holds one ReflectionFactory for the process, chosen once during class setup. Callers read
 * factory directly.
 */
public class Reflection {

    public static final ReflectionFactory factory;
    public static final KClass[] EMPTY_K_CLASSES;

    static {
        ReflectionFactory reflectionFactory = null;
        try {
            // Loads the full reflection implementation by name if it is on the classpath.
            Object newInstance = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                    .newInstance();
            if (newInstance instanceof ReflectionFactory) {
                reflectionFactory = (ReflectionFactory) newInstance;
            }
        } catch (ClassCastException | ClassNotFoundException | InstantiationException |
                 IllegalAccessException unused) {
        }
        // The fallback makes factory non-null from here on.
        factory = reflectionFactory == null ? new ReflectionFactory() : reflectionFactory;
        EMPTY_K_CLASSES = new KClass[0];
    }

    public static KClass createClassReference(Class cls) {
        ReflectionFactory reflectionFactory = factory;
        if (reflectionFactory != null) {
            // Builds a new ClassReference on each call; no instances are cached here.
            return new ClassReference(cls);
        }
        throw null;
    }
}
