/*
 * Turns a numeric string into text such as "2.00 KiB", using the largest unit from the given array
 * that does not exceed the value.
 */
package com.calretro.pacs.modules.gwt.types;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MeasureFormatter {

    public static final int DEFAULT_SCALE = 2;
    private MeasureInterface[] unitArray;
    private String baseUnitName;

    public MeasureFormatter(MeasureInterface[] unitArray, String baseUnitName) {
        this.unitArray = unitArray;
        this.baseUnitName = baseUnitName;
    }

    public String getHumanReadableDisplay(String value) {
        return getHumanReadableDisplay(value, DEFAULT_SCALE);
    }

    public String getHumanReadableDisplay(String value, int scale) {
        try {
            BigDecimal numberValue = new BigDecimal(value);
            // Scanning from the end assumes the array runs from the smallest unit to the largest.
            // For "2048" with FileSize units, every unit from ZiB to MiB is too large, and KiB is
            // the first that fits.
            for (int i = unitArray.length - 1; i >= 0; i--) {
                MeasureInterface actUnit = unitArray[i];
                if (numberValue.compareTo(actUnit.getValueInBaseUnit()) >= 0) {
                    // divide without a MathContext throws when the quotient does not terminate;
                    // divisors built only from 1024 or 1000 always give a terminating quotient.
                    // Here 2048/1024 gives "2.00 KiB".
                    return numberValue.divide(actUnit.getValueInBaseUnit()).setScale(scale, RoundingMode.HALF_UP) + " "
                            + actUnit.name();
                }
            }
            // Reached for values below the smallest unit, such as "0" or a negative number, which
            // print as "0.00" plus baseUnitName.
            return numberValue.setScale(scale, RoundingMode.HALF_UP) + " " + baseUnitName;
        } catch (Throwable t) {
            return "NaN";
        }
    }

}
