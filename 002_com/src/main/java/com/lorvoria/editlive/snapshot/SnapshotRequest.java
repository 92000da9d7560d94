package com.lorvoria.editlive.snapshot;

import java.util.regex.Pattern;

/**
 * Immutable request built from a '|' separated event string.
 */
public final class SnapshotRequest {
    private SnapshotRequest(String command, String targetId, String data) {
        this.targetId = targetId;
        this.command = command;
        this.data = data;
    }

    /**
     * The target of the request.
     */
    public final String targetId;

    /**
     * The requested command.
     */
    public final String command;

    /**
     * Additional data sent with the request.
     */
    public final String data;

    @Override
    public final boolean equals(Object other) {
        final SnapshotRequest that = (SnapshotRequest) other;
        return this.targetId.equals(that.targetId)
                && this.command.equals(that.command)
                && this.data.equals(that.data);
    }


    private static final Pattern delimiter = Pattern.compile("\\|");

    /**
     * Needs at least four fields: event name, command, target and data. Extra fields are ignored.
     * Pattern.split drops trailing empty fields, so an empty final data field also leaves too few.
     */
    public static SnapshotRequest parse(final String data) {
        // Fields are separated by '|'; the first field is the event name
        final String[] broken = delimiter.split(data);
        final String command = broken[1];
        final String target = broken[2];
        final String info = broken[3];

        return new SnapshotRequest(command, target, info);
    }
}
