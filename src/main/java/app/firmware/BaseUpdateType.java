/*
 * Kinds of base update; BaseUpdateDialog maps each one to its own message.
 */
package app.firmware;

public enum BaseUpdateType {
    UPDATE_OPTIONAL,
    UPDATE_REQUIRED,
    UPDATE_SECURE_HANDSHAKE,
    UPDATE_UNKNOWN
}
