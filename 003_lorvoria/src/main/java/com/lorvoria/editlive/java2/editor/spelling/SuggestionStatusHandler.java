/*
 * Turns spell-check model load states into information dialogs shown later on the event queue.
 * While a load is in progress, it also registers, only once across all instances, a callback that
 * reports an empty model result.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.o.cache.LoadState;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class SuggestionStatusHandler {

	private final Component parentComponent;
	private final Callback<Callback<Maybe<SpellCheckModel>>> pendingCallbacks;

	/**
	 * Static, so the callback is registered at most once for all handlers; the shown code never
	 * resets it.
	 */
	private static boolean loadRequested = false;

	public SuggestionStatusHandler(Callback<Callback<Maybe<SpellCheckModel>>> pendingCallbacks, Component parentComponent) {
		this.pendingCallbacks = pendingCallbacks;
		this.parentComponent = parentComponent;
	}

	/**
	 * FAILED, LOADING and INITIAL each show a message; any other state does nothing.
	 */
	public final void onLoadStateChanged(LoadState newState) {
		if (newState == LoadState.FAILED) {
			showError();

		} else if (newState == LoadState.LOADING) {
			showMessage(Languages.getString(1620));
			if (!loadRequested) {
				pendingCallbacks.perform(new Callback<Maybe<SpellCheckModel>>() {
					public final void perform(Maybe<SpellCheckModel> suggestionsModel) {
						// An empty result from the load shows a separate message.
						if (!suggestionsModel.isSomething()) {
							showMessage(Languages.getString(65));
						}
					}
				});

				// only request the load once
				loadRequested = true;
			}

		} else if (newState == LoadState.INITIAL) {
			showMessage(Languages.getString(1619));
		}
	}

	void showError() {
		showMessage(Languages.getString(314));
	}

	/**
	 * Uses `invokeLater`, so the dialog opens later and does not run inside the state-change call.
	 */
	private void showMessage(final String message) {
		EventQueue.invokeLater(new Action2() {
			public final void perform() {
				SwingUtil.showMessageDialog(parentComponent, message, Languages.getString(864), JOptionPane.INFORMATION_MESSAGE);
			}
		});

	}
}
