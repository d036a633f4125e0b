/*
 * Adds a field id and value pair to a record in one call.
 */
package com.calretro.iface.impl;

import com.calretro.iface.types.RecordType;

public class RecordImpl extends RecordType {
	public void add(String colid, String value)	{
		getField().add(new FieldIdValuePairImpl(colid, value));
	}
}
