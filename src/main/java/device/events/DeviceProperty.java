/*
 * Ten device properties: firmware and bootloader versions in string and numeric form, serial, USB
 * and audio support, and logs.
 */
package device.events;

public enum DeviceProperty {
    FW_VERSION_STRING,
    BOOTLOADER_FW_VERSION_STRING,
    FW_VERSION_NUMERIC,
    BOOTLOADER_FW_VERSION_NUMERIC,
    DEVICE_SERIAL,
    BASE_USB_DEVICE_MODE_SUPPORTED,
    BASE_AOA_PROTOCOL_SUPPORTED,
    BASE_SPECIAL_AUDIO_MODE,
    USB_SPEAKERS_CONNECTED,
    BASE_LOGS
}
