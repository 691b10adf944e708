/*
 * Two connection kinds, link and marker, as lowercase constants.
 */
package com.melvofen.android.swivlconnect.device;

public enum ConnectionType {
    link,
    marker
}
