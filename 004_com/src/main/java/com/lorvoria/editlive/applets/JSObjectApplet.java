/*
 * Copies the editor's source and styles into page form fields through JavaScript on the page
 * window, and submits the form by applet name.
 */
package com.lorvoria.editlive.applets;

import netscape.javascript.JSObject;

public class JSObjectApplet extends ELJApplet {

    private void setFormValueWithJavaScript() {
		// The source field uses the applet name without ELJ, and the styles field uses the same
		// name with "_styles" appended.
		String sTempName = getAppletNameWithoutELJ();
		
		// 12: prepare for scripting
		this.getEdCommand().broadcastSimpleCustomEvent(12);
		String sSource = getSourceAccordingToReturnBodyOnlySetting();
		final JSObject window = getJSObject();
        JSObjectUtils.setFormValue(window, sTempName, sSource);

        final String styles = this.getEdCommand().getStyles();
		JSObjectUtils.setFormValue(window, sTempName+"_styles", styles);
	}
	
	public void callSubmit() {
		// Submitting uses the full applet name, unlike the form fields above.
		String sTempName = getAppletName();
		JSObject window = getJSObject();
		JSObjectUtils.callSubmit(window, sTempName);
	}

    public void storeSource() {
		setFormValueWithJavaScript();
	}
}
