/*
 * Pairs an optional integer amount with a unit enum constant and can render the pair as a config
 * string; validUnits travels alongside but plays no part in equality or rendering.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.common;

import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;

import java.io.Serializable;

public class Measurement<E extends Enum<E> & Unit> implements Serializable {

    private static final long serialVersionUID = 1L;

    Integer amount;
    E unit;
    java.util.List<EnumDescriptor<E>> validUnits;

    public Measurement(Integer amount, E unit) {
        super();

        this.amount = amount;
        this.unit = unit;
    }

    public Measurement() {
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;

    }

    public E getUnit() {
        return unit;
    }

    public void setUnit(E unit) {
        this.unit = unit;
    }

    public java.util.List<EnumDescriptor<E>> getValidUnits() {
        return validUnits;
    }

    public void setValidUnits(java.util.List<EnumDescriptor<E>> validUnits) {
        this.validUnits = validUnits;
    }

    /**
     * Two measurements are equal when both amounts are null or equal and both units are the same
     * constant; comparing units by identity works because enum constants are singletons.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        } else if (obj instanceof Measurement<?>) {
            final Measurement<?> m = (Measurement<?>) obj;

            if (amount != null) {
                if (!amount.equals(m.amount)) {
                    return false;
                }
            } else {
                if (m.amount != null) {
                    return false;
                }
            }

            return unit == m.unit;
        }
        return false;
    }

    /**
     * Joins the parts with no separator, so amount 5 with TimeUnit.DAYS gives 5days, and a null
     * amount gives nulldays; unit must be set first.
     */
    public String toConfigString() {
        return amount + unit.toConfig();
    }
}
