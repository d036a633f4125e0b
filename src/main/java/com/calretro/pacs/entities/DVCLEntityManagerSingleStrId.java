/*
 * Exposes the base manager's list-keyed exists, getEntity and deleteById for entities keyed by one
 * String, passing the id unchanged through toList.
 */
package com.calretro.pacs.entities;

import mellevex.util.Helper;

import java.sql.SQLException;

public abstract class DVCLEntityManagerSingleStrId<T extends Enum<T> & DVCLEntityEnum, R extends DVCLEntity<T>> extends DVCLEntityManagerBase<T,R>{
	
	public DVCLEntityManagerSingleStrId(Class<T> clazz) {
		super(clazz);
	}
	
	public boolean exists(String rowid) {
		return exists(toList(rowid));
	}
	
	public R getEntity(String rowid) throws SQLException {
		return getEntity(toList(rowid));
	}
	
	/**
	 * Callers get null instead of an exception, and the SQLException is first handed to
	 * Helper.defaultCatch.
	 */
	public R getEntityNoThrow(String rowid) {
		try {
		    return getEntity(rowid);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
		    return null;
		}
	}
	
    public void deleteById(String rowid) throws SQLException {
    	deleteById(toList(rowid));
    }
    
}
