/*
 * Eleven link events: connection, plain or wireless, firmware and DECT versions, modes, update
 * progress and results, and DECT not functional.
 */
package device.events;

public enum LinkEvent {
    LINK_CONNECTED,
    LINK_CONNECTED_WIRELESS,
    LINK_FW_VERSION_NUMERIC,
    LINK_DECT_FW_VERSION_NUMERIC,
    LINK_DECT_MODE,
    LINK_BOOT_MODE,
    LINK_UPDATE_PROGRESS,
    LINK_UPDATE_RESULT,
    LINK_DECT_UPDATE_PROGRESS,
    LINK_DECT_UPDATE_RESULT,
    LINK_DECT_NOT_FUNCTIONAL,
}
