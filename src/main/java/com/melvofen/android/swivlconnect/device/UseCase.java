/*
 * Two use cases, classroom and remote audio, with no data.
 */
package com.melvofen.android.swivlconnect.device;

public enum UseCase {
    CLASSROOM,
    REMOTE_AUDIO
}
