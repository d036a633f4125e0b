/*
 * Lets MeasureFormatter treat any unit enum alike; an enum's built-in name() satisfies name().
 */
package com.calretro.pacs.modules.gwt.types;

import java.math.BigDecimal;

public interface MeasureInterface {
    BigDecimal getValueInBaseUnit();

    String name();
}
