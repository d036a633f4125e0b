/*
 * Splits a double into mantissa and exponent by formatting it and parsing both sides of the E.
 */
package com.calretro.pacs.modules.gwt.nyui.client;

import com.calretro.pacs.modules.gwt.datastructure.ScientificNotation;
import com.google.gwt.i18n.client.NumberFormat;

public class NumberUtils {
	public static ScientificNotation getScientificNotation(double number) {
		// The pattern keeps one integer digit and at most one decimal: 12345 formats as "1.2E4",
		// giving 1.2 and 4.
		NumberFormat nfScientific = NumberFormat.getFormat("0.#E0");
		String numberText = nfScientific.format(number);
		int eIndex = numberText.indexOf("E");
		int exponent = Integer.valueOf(numberText.substring(eIndex + 1));
		double mantissa = Double.valueOf(numberText.substring(0, eIndex));
		return new ScientificNotation(mantissa, exponent);
	}
}
