/*
 * Holds one column name, its value as text and a SQL type name; for DATETIME, empty values become
 * SQL NULL both as text and when bound into a SmartPreparedStatement.
 */
package com.calretro.pacs.store;

import java.sql.SQLException;
import java.sql.Types;

public class FieldValue {

	private String field;
	private String value;
	private String SQLtype;

	public FieldValue(String field, String value, String SQLtype) {
		this.field = field;
		this.value = value;
		this.SQLtype = SQLtype;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		// empty DATETIME values are returned as SQL NULL
		if ("DATETIME".equals(SQLtype) && "".equals(value)) {
			return "NULL";
		}
		return value;
	}

	public void insertIntoPS(SmartPreparedStatement sps, int argNumber)
			throws SQLException {
		// A DATETIME value is also bound as a TIMESTAMP null when its text contains NULL anywhere,
		// e.g. "NULL".
		if ("DATETIME".equals(SQLtype) && ("".equals(value) || -1 < value.indexOf("NULL"))) {
			sps.setNullArg(argNumber, Types.TIMESTAMP);
		} else {
			sps.setStringArg(argNumber, value);
		}
	}
}
