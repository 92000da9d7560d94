/*
 * Edits a Swing ActionMap in place, registering new actions or replacing existing ones with
 * TableSelectionActionDelegator wrappers. Resetters, positioners and depth changers wrap with
 * check false, while delegators wrap with check true. Event-firing text actions share the one
 * broadcaster given at construction. Every write lands in the same map, so later calls see and may
 * wrap what earlier calls installed.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.java2.editor.editorActions.ChangeDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.NextVisualPositionAtCurrentDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.TableSelectionActionDelegator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.text.JTextComponent;

public class ActionMapMutator {
    private final ActionMap map;
	private final EditorEventBroadcaster broadcaster;

    /**
     * Binds to the component's own ActionMap, so each put changes that component's bindings
     * directly.
     */
    public static ActionMapMutator nu(JTextComponent c, EditorEventBroadcaster broadcaster) {
        return new ActionMapMutator(c.getActionMap(), broadcaster);
    }

    ActionMapMutator(ActionMap map, EditorEventBroadcaster broadcaster) {
        this.map = map;
		this.broadcaster = broadcaster;
    }

    public void put(Object key, Action action) {
        map.put(key, action);
    }

    public Action get(String key) {
        return map.get(key);
    }

    /**
     * Wraps whatever action is stored under key now; keys with no action are skipped, and a second
     * call nests another wrapper around the first.
     */
    public void installTableSelectionResetter(String key) {
        Action action = get(key);
        if (action != null) {
            tableSelectionActionDelegator(key, action, false);
        }
    }

    public void installTableSelectionResetters(String[] keys) {
        for (String key : keys) {
            installTableSelectionResetter(key);
        }
    }

    public void installTableSelectionDelegators(String[] keys) {
        for (String key : keys) {
            installTableSelectionDelegator(key);
        }
    }

    /**
     * Differs from installTableSelectionResetter only in passing check true to the wrapper.
     */
    public void installTableSelectionDelegator(String key) {
        Action action = get(key);
        if (action != null) {
            tableSelectionActionDelegator(key, action, true);
        }
    }

    public void putEventFiringTextAction(String action, int event) {
        put(action, new EventFiringTextAction(broadcaster, action, event));
    }

    /**
     * Each pair's a is the action key and b the event code; b is unboxed from Integer, so a null b
     * throws NullPointerException.
     */
    public void putEventFiringTextActions(Pair<String, Integer>[] events) {
		for (Pair<String, Integer> event : events) {
			putEventFiringTextAction(event.a, event.b);
		}
    }

    public void tableSelectionPositioner(String action, int direction, boolean select) {
        NextVisualPositionAtCurrentDepthAction delegate = new NextVisualPositionAtCurrentDepthAction(action, direction, select);
        tableSelectionActionDelegator(action, delegate, false);
    }

	public void tableChangeDepth(String action, boolean increase) {
		Action delegate = new ChangeDepthAction(action, increase);
		tableSelectionActionDelegator(action, delegate, false);
	}

	/**
	 * Replaces any entry already stored under action, which serves as both the map key and the
	 * wrapper's target key.
	 */
	public void tableSelectionActionDelegator(String action, Action delegate, boolean check) {
		put(action, new TableSelectionActionDelegator(delegate, check));
	}

    /**
     * Returns the live map, not a copy, so the caller's changes and this object's changes affect
     * the same bindings.
     */
    public ActionMap naughtyUnbox() {
        return map;
    }
}
