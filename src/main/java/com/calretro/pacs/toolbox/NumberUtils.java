package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.ScientificNotation;

import java.util.Locale;

public class NumberUtils {
	
	/**
	 * Parse double number to scientific notation
	 *  
	 * @param number - number for scientific parsing
	 * @return scientific notation; e.g. 5.0E-24 -> mantissa: 5.0, exponent: -24
	 */
	public static ScientificNotation getScientificNotation(double number) {
		// Rounds to one decimal of mantissa first, so 12345.0 becomes "1.2E+04", giving mantissa
		// 1.2 and exponent 4; Locale.ROOT keeps the decimal point a dot.
		String numberText = String.format(Locale.ROOT, "%.1E", number);
		int eIndex = numberText.indexOf("E");
		int exponent = Integer.valueOf(numberText.substring(eIndex + 1));
		double mantissa = Double.valueOf(numberText.substring(0, eIndex));
		
		return new ScientificNotation(mantissa, exponent);
	}

}
