/*
 * PropertyReference1 with no bound receiver; it passes NoReceiver.INSTANCE and the caller's flags
 * through.
 */
package app.collections;

public class PropertyReference extends PropertyReference1 {
    public PropertyReference(Class cls, String str, String str2, int i) {
        super(NoReceiver.INSTANCE, cls, str, str2, i);
    }
}
