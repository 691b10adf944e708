package app.collections;

/**
 * Concrete PropertyReference0 with no bound receiver, built from owner class, name, signature and
 * flags.
 */
public class PropertyReference0Impl extends PropertyReference0 {
    public PropertyReference0Impl(Class cls, String str, String str2, int i) {
        super(NoReceiver.INSTANCE, cls, str, str2, i);
    }
}
