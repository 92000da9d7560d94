package com.lorvoria.editlive.text.pane;

/**
 * A snapshot of the editing state that travels with the text it belongs to, as in the undo
 * history: whether the editor accepted edits at that point.
 */
public final class EditorState {

    private final boolean enabled;

    public EditorState(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EditorState withEnabled(final boolean newEnabled) {
        return newEnabled == enabled ? this : new EditorState(newEnabled);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof EditorState && ((EditorState)obj).enabled == enabled;
    }

    @Override
    public int hashCode() {
        return enabled ? 1 : 0;
    }
}
