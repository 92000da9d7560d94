/*
 * Maps a text layer name to an HttpLayer and installs it globally through HttpLayerManager; the
 * class cannot be instantiated.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.http.layer.HttpLayer;
import com.lorvoria.editlive.http.layer.HttpLayerManager;

public class HttpLayerConverterForDeprecatedStuff {
	private HttpLayerConverterForDeprecatedStuff() {}

	private static HttpLayer layerFromString(String layer) {
		// The match ignores case, so "SUN" gives SUN; any other value, including null, gives
		// HTTPCLIENT.
		return "sun".equalsIgnoreCase(layer) ? HttpLayer.SUN : HttpLayer.HTTPCLIENT;
	}

	public static void set(String layer) {
		HttpLayerManager.setManager(layerFromString(layer));
	}
}
