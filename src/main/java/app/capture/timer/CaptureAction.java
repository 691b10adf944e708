/*
 * Four capture commands, start, stop, pause and resume, as enum constants.
 */
package app.capture.timer;

public enum CaptureAction {
    start,
    stop,
    pause,
    resume
}
