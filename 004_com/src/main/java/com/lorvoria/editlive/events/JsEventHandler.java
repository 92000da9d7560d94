/*
 * Turns text events into asynchronous JavaScript calls made through the JSInvoker, choosing the
 * call by the event's numeric action command. Most commands call a named function with a single
 * argument: either the applet name or the field name given at construction. One command carries
 * its function name and arguments packed into a delimited extra string, which is unpacked before
 * the call. Others send a focus direction, forward a prebuilt JSFunctionCall, or only log the
 * applet environment. Commands with no case are ignored.
 */
package com.lorvoria.editlive.events;

import com.lorvoria.collections.util.MapUtils;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.AppletEnvironmentLogger;
import com.lorvoria.editlive.applets.js.JSInvoker;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Handles any events that require javascript to be called.
 */
public class JsEventHandler implements EventListener {

	/**
	 * Used by the tabbing command to turn a Boolean extra object into a direction word.
	 */
	private static final Map<Boolean,String> TRANSFER_FOCUS_DIRECTION = MapUtils.createBooleanMap("forwards","backwards");
	private final JSInvoker jsInvoker;
    private final String appletName;
    private final String ibmFieldName;

    public JsEventHandler(JSInvoker jsInvoker, String appletName, String ibmFieldName) {
		this.jsInvoker = jsInvoker;
        this.appletName = appletName;
        this.ibmFieldName = ibmFieldName;
    }

	/**
	 * Only the delimited-string path marks the event handled; every other branch leaves the
	 * handled flag as it was.
	 */
	public void raiseEvent(TextEvent e) {
		switch (e.getActionCommand()) {
			case 82:
				// A nonzero extra int makes this command do nothing.
				if (e.getExtraInt() == 0) {
					raiseEventToJavaScript(e);
				}
				break;
            // IBM
            case 310:
                callIWWCMfunction("lorvoria_performInsertImgIntoRTF");
                break;
            case 311:
                callIWWCMfunction("lorvoria_performInsertLinkIntoRTF");
				break;
            case 320:
                callIWWCMDominoFunction("InsertNotesImage");
                break;
            case 321: {
                callIWWCMDominoFunction("InsertNotesHyperlink");
                break;
            }
            case 322: {
                callIWWCMDominoFunction("InsertNotesFile");
                break;
            }
            case 323: {
            	new AppletEnvironmentLogger().logCurrentState(getClass());
                break;
            }
            case 330: {// insert image
                callIWWCMfunction("performInsertImgIntoRTF");
                break;
            }
            case 331: {// insert link
                callIWWCMfunction("performInsertLinkIntoRTFWithoutLinkPickerURL");
                break;
            }
            case 334: {
                callIWWCMfunction("doDocumentPickerLocal");
                break;
            }
            case 335: {// insert external link
                callIWWCMfunction("performInsertExternaLinkIntoRTFWithoutLinkPickerURL");
                break;
            }
            case 336: {
                callIWWCMfunction("doDocumentPickerRemote");
                break;
            }
			// Tabbing
			case 339: {
				// An extra object that is not a key of the map misses the lookup, and its toString
				// is sent as the direction instead.
				String direction = TRANSFER_FOCUS_DIRECTION.get(e.getExtraObject());
				if (direction == null)
					direction = e.getExtraObject().toString();
				callJavaScript("EditLiveJava.FocusManager.transferFocus", Arrays.<Object>asList(appletName, direction));
				break;
			}
            case 338: {
                // The extra object must already be a JSFunctionCall, or the cast throws
                // ClassCastException.
                com.lorvoria.editlive.applet.JSFunctionCall function = (JSFunctionCall) e.getExtraObject();
                jsInvoker.invokeFunctionAsync(function);
                break;
            }
			// Do nothing.
			case 224: break;
		}
	}

	/**
	 * Example: "fn:x##ephoxdelim##a##ephoxdelim##b" yields the arguments [b, a] and the function
	 * name "fn".
	 */
	private void raiseEventToJavaScript(TextEvent e) {

		String value = e.getExtraString();
		Collection<Object> args = new ArrayList<Object>();

		// Split the string up into sections seperated by ##ephoxdelim##
		while (value.contains("##ephoxdelim##")) {

			String temp = value.substring(value.lastIndexOf("##ephoxdelim##") + "##ephoxdelim##".length());

			// Add the string to the list of args
			args.add(temp);

			// Remove the current item from the string
			value = value.substring(0, value.lastIndexOf("##ephoxdelim##"));
		}

		// If there is a colon, keep only the part before it
		if (value.indexOf(':') > 0) value = value.substring(0, value.indexOf(':'));

		callJavaScript(value, args);

		// The event is marked handled as soon as the asynchronous call has been issued.
		e.setHandled(true);
	}


    /**
     * Package-private, and it sends the applet name, whereas callIWWCMfunction sends the field
     * name.
     */
    void callIWWCMDominoFunction(String functionName) {
        callJavaScript(functionName, Arrays.asList((Object)appletName));
    }

    private void callIWWCMfunction(String functionName) {
        callJavaScript(functionName, Arrays.asList((Object)ibmFieldName));
    }

    public void callJavaScript(String value, Collection<Object> args) {
        jsInvoker.invokeFunctionAsync(value, args);
    }
}
