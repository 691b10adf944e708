/*
 * Transport kinds a Connection carries; ConnectManager treats AOA specially.
 */
package device.transport;

public enum  ConnectionType {
    BT,
    USB,
    AOA
}
