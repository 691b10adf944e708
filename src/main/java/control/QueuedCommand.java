package control;

import app.capture.model.CaptureControlAction;

import java.util.Objects;

/**
 * A command waiting in CaptureManager.EventQueue. Equal action and argument make equal commands,
 * which the queue uses to drop an immediate repeat.
 */
public final class QueuedCommand {
    public final CaptureControlAction action;
    public final Object argument;

    public QueuedCommand(CaptureControlAction action, Object argument) {
        this.action = action;
        this.argument = argument;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueuedCommand)) {
            return false;
        }
        QueuedCommand command = (QueuedCommand) other;
        return action == command.action && Objects.equals(argument, command.argument);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, argument);
    }
}
