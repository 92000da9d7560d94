/*
 * Connects a Swing button to a Task, so that every action event the button fires runs the task's
 * perform method.
 */
package com.lorvoria.swing.layout;

import com.lorvoria.functional.core.Task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public final class ButtonActions {

	public static void bindAction(AbstractButton button, final Task action) {
		button.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				action.perform();
			}
		});
	}
}
