/*
 * Decimal byte units: each constant holds its size in bytes, 1000 times the one before it, so KB
 * is 1000 and MB is 1000000. Through MeasureInterface, values() can serve as a MeasureFormatter
 * unit array, ordered smallest to largest.
 */
package com.calretro.pacs.modules.gwt.types;

import java.math.BigDecimal;

public enum FileSizeSI implements MeasureInterface {
    B(BigDecimal.ONE),
    KB(B.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    MB(KB.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    GB(MB.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    TB(GB.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    PB(TB.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    EB(PB.valueInByte.multiply(FileSizeSI.MULTIPLIER())),
    ZB(EB.valueInByte.multiply(FileSizeSI.MULTIPLIER()));

    private BigDecimal valueInByte;

    /**
     * A method rather than a static field, because the constants read it while they are built,
     * before any other static field is set.
     */
    public static BigDecimal MULTIPLIER() {
        return BigDecimal.valueOf(1000);
    }

    FileSizeSI(BigDecimal valueInByte) {
        this.valueInByte = valueInByte;
    }

    public static String getByteName() {
        return FileSizeSI.B.name();
    }

    @Override
    public BigDecimal getValueInBaseUnit() {
        return valueInByte;
    }
}
