/*
 * Adapts the editor bean to run inside an applet. Size, position, parent and configuration text or
 * URL are read from the wrapped applet. All configuration setters and the browser callback setter
 * throw IllegalStateException, and the menu bar and toolbar may only be embedded. The two-argument
 * init stores the editor and menu bar and marks the bean ready, while the no-argument init does
 * nothing. Events go out through an AppletEventBroadcaster built on the command handler.
 */
package com.lorvoria.editlive;

import com.lorvoria.editlive.api.impl.AppletEventBroadcaster;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.plugins.EventBroadcaster;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JMenuBar;

import org.w3c.dom.Document;

public class AppletBean extends ELJBean {
	private final ELJApplet applet;

	public AppletBean(EditorCommandHandler edCommand,
			ELJApplet applet) {
		super(false, edCommand);
		this.applet = applet;
	}

	public void init(Editor editor, JMenuBar menubar) {
		// The cast requires the supplied menu bar to be an EMenuBar; any other JMenuBar throws
		// ClassCastException.
		menuBar = (EMenuBar) menubar;
		this.editor = editor;

		// ok now ready
		inited = true;
	}

	public void init() {
		// noop
	}

	public Rectangle getBounds() {
		return applet.getBounds();
	}

	public Point getLocationOnScreen() {
		return applet.getLocationOnScreen();
	}

	public void setBrowserCallback(Object object) {
		throw new IllegalStateException(
				"The browser callback must not be modified when running as an applet.");
	}

	/**
	 * Applet configuration comes only as text or a URL taken from the applet, so no DOM or file
	 * exists and null is returned.
	 */
	public Document getConfigurationDOM() {
		return null;
	}

	public File getConfigurationFile() {
		return null;
	}

	public String getConfigurationText() {
		return applet.getSXML();
	}

	public String getConfigurationURL() {
		return applet.getSXMLURL();
	}

	public int getWidth() {
		return applet.getWidth();
	}

	public int getHeight() {
		return applet.getHeight();
	}

	public void setConfigurationDOM(Document doc) {
		throw new IllegalStateException(
				"The configuration can not be changed when running as an applet.");
	}

	public void setConfigurationFile(File confFile) {
		throw new IllegalStateException(
				"The configuration can not be changed when running as an applet.");
	}

	public void setConfigurationText(String confT) {
		throw new IllegalStateException(
				"The configuration can not be changed when running as an applet.");
	}

	public void setConfigurationURL(String conf) {
		throw new IllegalStateException(
				"The configuration can not be changed when running as an applet.");
	}

	public void setHeight(int height) {
		// Keeps the applet's current width and changes only its height; setWidth below does the
		// reverse.
		applet.setSize(applet.getWidth(), height);
	}

	public void setWidth(int width) {
		applet.setSize(width, applet.getHeight());
	}

	/**
	 * Passing true is accepted and changes nothing; only false is rejected.
	 */
	public void setMenuEmbedded(boolean embed) {
		if (!embed)
			throw new IllegalStateException(
					"The menubar must be embedded when running as an applet.");
	}

	public void setToolBarEmbedded(boolean embed) {
		if (!embed)
			throw new IllegalStateException(
					"The toolbar must be embedded when running as an applet.");
	}

	public void cleanup() {
		// nothing to do here.
	}

	public Container getParent() {
		return applet;
	}
	
	public void raiseEvent(TextEvent e) {
		getEventBroadcaster().broadcastEvent(e);
	}
	
	/**
	 * A new broadcaster is built on every call, so raiseEvent creates one for each event it sends.
	 */
	public EventBroadcaster getEventBroadcaster() {
		return new AppletEventBroadcaster(edCommand);
	}
	
	public Parameters getAppletParameters() {
		return applet.getParameters();
	}
}
