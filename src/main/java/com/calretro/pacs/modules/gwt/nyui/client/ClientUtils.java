/*
 * Helpers for fitting a label's text to its width and for joining strings.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;
import java.util.List;

public class ClientUtils {
	
	/**
	 * Shortens by one character per pass ("abcdefgh" to "abcd..." to "abc...") until the scroll
	 * width fits, at most 200 passes; the full text becomes the tooltip.
	 */
	public static <T extends Widget & HasText> void fitText(T label) {
		int iterations = 0;
		int maxIterations = 200;
		String origText = label.getText();
		String text = origText;
		while (label.getElement().getScrollWidth() > label.getElement().getOffsetWidth() && iterations++ < maxIterations) {
			text = text.substring(0, text.length() - 4).concat("...");
			label.setText(text);
		}
		label.setTitle(origText);
	}

	public static String implode(List<String> list, String delimiter) {
	    StringBuilder sb = new StringBuilder();
	 
	    Iterator<String> it = list.iterator();
	    int n = 0;
	    while (it.hasNext()) {
	        ++n;
	        sb.append(it.next().toString());
	        // The delimiter goes between items only: [a, b, c] with ", " gives "a, b, c", and an
	        // empty list gives an empty string.
	        if (n < list.size()) {
	            sb.append(delimiter);
	        }
	    }
	    return sb.toString();
	}
}
