package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.api.impl.DefaultParameters;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.parameters.ParameterSource;

import javax.swing.JApplet;

public class ELJAppletParameterSourceBypass extends JApplet implements ParameterSource {

	/**
	 * Created with this applet while the applet is being constructed.
	 */
	Parameters parameters = new DefaultParameters(this);

	/**
	 * Accessor so that the various ELJApplets can handle the parameter
	 * retrieval more gracefully.
	 */
	public final String getParameter(String paramName) {
		// Final, so no subclass can change what JApplet.getParameter returns.
		return super.getParameter(paramName);
	}

	public Parameters getParameters() {
		return parameters;
	}
}
