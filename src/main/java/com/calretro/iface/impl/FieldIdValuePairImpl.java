/*
 * Field id/value pair built directly from a column id and a value.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.FieldIDValuePairType;

public class FieldIdValuePairImpl extends FieldIDValuePairType
{
    public FieldIdValuePairImpl(String colid, String value)
    {
        this.colid = colid;
        this.value = value;
    }
}
