/*
 * A three-way choice whose XML form is its code from YesNoDefaultConverter, for example No gives
 * "no".
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public enum YesNoDefaultValue implements Xmlizable {
    Yes, No, Default;

    @Override
    public String getXmlValue() {
        return new YesNoDefaultConverter().valueToString(this);
    }
}
