/*
 * Adapts the base manager's list-keyed lookups to entities keyed by one int: each method turns the
 * int into its decimal string (42 becomes "42"), wraps it with toList and delegates.
 */
package com.calretro.pacs.entities;

import mellevex.util.Helper;

import java.sql.SQLException;

public abstract class DVCLEntityManagerSingleIntId<T extends Enum<T> & DVCLEntityEnum, R extends DVCLEntity<T>> extends DVCLEntityManagerBase<T,R> {

	public DVCLEntityManagerSingleIntId(Class<T> clazz) {
		super(clazz);
	}

	public boolean exists(int rowid) {
		return exists(toList(Integer.toString(rowid)));
	}
	
	public R getEntity(int rowid) throws SQLException {
		return getEntity(toList(Integer.toString(rowid)));
	}
	
	/**
	 * Returns null after handing any SQLException to Helper.defaultCatch.
	 */
	public R getEntityNoThrow(int rowid) {
		try {
		    return getEntity(rowid);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		    return null;
		}
	}
	
    public void deleteById(int rowid) throws SQLException {
    	deleteById(toList(Integer.toString(rowid)));
    }
}
