/*
 * The two job states, each paired with the text stored in the STATUS column.
 */
package com.calretro.pacs.transactions;

public enum TransactionStatus {
	
	INPROCESS("InProcess"), COMPLETED("Completed");
	
	String sqlValue;
	TransactionStatus(String sqlValue) {
		this.sqlValue = sqlValue;
	}
	
	String getSqlValue() {
		return sqlValue;
	}
	
	/**
	 * Returns null for null or unrecognised text. The match uses equals, so it is case-sensitive.
	 */
	static TransactionStatus fromSqlValue(String sql) {
		if( sql == null )
			return null;
		for( TransactionStatus s : TransactionStatus.values() )
				if( sql.equals(s.sqlValue) )
					return s;
		return null;
	}

}
