/*
 * Binary byte units: each constant holds its size in bytes, 1024 times the one before it, so KiB
 * is 1024 and MiB is 1048576. Through MeasureInterface, values() can serve as a MeasureFormatter
 * unit array, ordered smallest to largest.
 */
package com.calretro.pacs.modules.gwt.types;

import java.math.BigDecimal;

public enum FileSize implements MeasureInterface {
    B(BigDecimal.ONE),
    /**
     * Each constant may read valueInByte of an earlier constant, because constants are built in
     * declaration order.
     */
    KiB(B.valueInByte.multiply(FileSize.MULTIPLIER())),
    MiB(KiB.valueInByte.multiply(FileSize.MULTIPLIER())),
    GiB(MiB.valueInByte.multiply(FileSize.MULTIPLIER())),
    TiB(GiB.valueInByte.multiply(FileSize.MULTIPLIER())),
    PiB(TiB.valueInByte.multiply(FileSize.MULTIPLIER())),
    EiB(PiB.valueInByte.multiply(FileSize.MULTIPLIER())),
    ZiB(EiB.valueInByte.multiply(FileSize.MULTIPLIER()));

    private BigDecimal valueInByte;

    /**
     * A method rather than a static field, since an enum's constants are built before its other
     * static fields are set.
     */
    public static BigDecimal MULTIPLIER() {
        return BigDecimal.valueOf(1024);
    }

    FileSize(BigDecimal valueInByte) {
        this.valueInByte = valueInByte;
    }

    public static String getByteName() {
        return FileSize.B.name();
    }

    @Override
    public BigDecimal getValueInBaseUnit() {
        return valueInByte;
    }
}
