/*
 * Records each job's status and final answer as rows of the transaction table, read and written
 * through one shared entity manager. Static methods create new transaction IDs and delete rows
 * whose TIME is over a day old; main runs that cleanup. Each instance is bound to one ID.
 * setInprocess and setAnswer both build a row for that ID, stamp it with the current time and
 * commit it. The readers look that row up again on every call.
 */
package com.calretro.pacs.transactions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Central store for the status and the final result of jobs. The jobs are kept
 * in the transaction table of the database, where each of them gets its unique
 * transaction ID.
 */
public class TransactionManager {

	/**
	 * Age limit in seconds for deleteOldTransactions: 60*60*24 = 86400, one day.
	 */
	private static final int OLDSECONDS = 60*60*24;
	static DVCLEntityManager<TransactionEntityEnum> entityManager = TransactionEntityEnum.getManager();

	/**
	 * The ID is the server's self ID, or the fallback name when that is null, then an underscore
	 * and the next number from the "Transaction" counter. For example, self ID "node1" and number
	 * 17 give "node1_17".
	 */
	public static String generateTransactionID() throws SQLException {
		String transID = DotcomConfig.selfId();
		if (transID == null)
			transID = "ANONYMOUSSERVER";
		transID += "_";
		transID += Helper.handleGeneratedNumber("Transaction", 0);
		return transID;
	}
	
	public static void deleteOldTransactions() throws SQLException {
		GregorianCalendar old = new GregorianCalendar();
		// The cutoff is the current time minus 86400 seconds, formatted by the same helper that
		// stamps TIME on writes.
		old.add(Calendar.SECOND, -OLDSECONDS);
		String time = Helper.calcDayTimeStr(old);
		Map<TransactionEntityEnum, DVCLEntityFilter> filters =
				new HashMap<TransactionEntityEnum, DVCLEntityFilter>();
		// Every row whose TIME is less than or equal to the cutoff string is deleted.
		filters.put(TransactionEntityEnum.TIME, new DVCLEntityFilter(
	              DVCLEntityFilter.FilterRelation.LESSTHANOREQUAL, time));
		entityManager.deleteEntitiesByFilters(filters);
		}

	/**
	 * A SQLException from the cleanup is logged, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			deleteOldTransactions();
		} catch (SQLException e) {
			Helper.ERRORLOG("Couldn't delete old transaction IDs: "+ Helper.throwable2String(e));
		}
	}

	private String m_transID = null;

	/**
	 * A null ID is rejected here, so no lookup ever runs with a null key.
	 */
	public TransactionManager(String transID) {
		if (transID == null)
			throw new NullPointerException("Transaction ID is null");
		m_transID = transID;
	}

	/**
	 * Returns null when there is no row. The status is null when the stored text matches no
	 * TransactionStatus.
	 */
	public TransactionInfo getTransactionInfo() throws SQLException{ 
		DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
		if( entry == null )
			return null;
		final TransactionStatus status = TransactionStatus.fromSqlValue(entry.getValue(TransactionEntityEnum.STATUS));
		final String answer = entry.getValue(TransactionEntityEnum.ANSWER);
		return new TransactionInfo(status, answer);
	}
	
	/**
	 * Returns false both for a missing row and for any status other than InProcess.
	 */
	public boolean isInprocess() throws SQLException{ 
		DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
		if( entry == null )
			return false;
		return TransactionStatus.INPROCESS.sqlValue.equals( entry.getValue(TransactionEntityEnum.STATUS));
	}

	/**
	 * Returns null for a missing row or a status other than Completed. A stored "NULL" text comes
	 * back as that string.
	 */
	public String getAnswer() throws SQLException {
		DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
		if( entry != null  
				&& TransactionStatus.COMPLETED.sqlValue.equals( entry.getValue(TransactionEntityEnum.STATUS)) )
			return entry.getValue(TransactionEntityEnum.ANSWER);
		else
			return null;
	};

	public void setInprocess() throws SQLException {
		DVCLEntity<TransactionEntityEnum> entry =  entityManager.createNewEntity();
		entry.setValue(TransactionEntityEnum.ID, m_transID);
		entry.setValue(TransactionEntityEnum.STATUS, TransactionStatus.INPROCESS.getSqlValue());
		entry.setValue(TransactionEntityEnum.TIME, Helper.calcDayTimeStr(new GregorianCalendar()));
		entry.commit(true);
	}

	/**
	 * A null answer is stored as the text "NULL", so getAnswer later returns that string, not
	 * null.
	 */
	public void setAnswer(String answer) throws SQLException {
		if( answer == null )  // we want to write 'NULL' where possible
			answer = "NULL";
		DVCLEntity<TransactionEntityEnum> entry =  entityManager.createNewEntity();
		entry.setValue(TransactionEntityEnum.ID, m_transID);
		entry.setValue(TransactionEntityEnum.STATUS, TransactionStatus.COMPLETED.getSqlValue());
		entry.setValue(TransactionEntityEnum.TIME, Helper.calcDayTimeStr(new GregorianCalendar()));
		entry.setValue(TransactionEntityEnum.ANSWER, answer);
		entry.commit(true);
		
	}
}
