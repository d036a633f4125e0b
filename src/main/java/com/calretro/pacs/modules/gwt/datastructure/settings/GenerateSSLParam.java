/*
 * Marker button parameter with no fields; only its class distinguishes it.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

import java.io.Serializable;

public class GenerateSSLParam implements ButtonParamInterface, Serializable {
	private static final long serialVersionUID = 1L;
}
