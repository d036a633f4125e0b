/*
 * Progress-table record for one media step; its setters queue column values through LDSBase until
 * commit. The static methods find a row by media ID, step name, step ID and an optional sub-step
 * ID. updateRecord changes the status only while it still has the expected value, then looks up
 * the row ID.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.EntryLayoutFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDSProgressItem extends LDSBase<ProgressItem> {

	public LDSProgressItem(Session session, String progressId) throws SQLException, ReflectiveOperationException {
		super(ProgressItem.class, session, EntryLayoutFactory.mcsProgressTable, progressId);
	}

	public LDSProgressItem(Session session) throws SQLException, ReflectiveOperationException {
		super(ProgressItem.class, session, EntryLayoutFactory.mcsProgressTable);
	}

	public void setStatus(Status status) {
		addUpdate("MCPS", status.name());
	}

	public void setMediaId(String mediaId) {
		addUpdate("MCID", mediaId);
	}

	public void setStep(Step step) {
		addUpdate("MCPN", step.name());
	}

	public void setStepId(String stepId) {
		addUpdate("MCPP", stepId);
	}

	public void setSubStepId(String subStepId) {
		addUpdate("MCP2", subStepId);
	}

	public void setMaxScore(int score) {
		addUpdate("MCPX", String.valueOf(score));
	}

	public void setActualScore(int score) {
		addUpdate("MCPA", String.valueOf(score));
	}

	public void setFlag(char flag) {
		addUpdate("MCPF", "" + flag);
	}
	
	
	/**
	 * This is a compare-and-set on the status: the WHERE clause also requires PSTATUS to equal the
	 * expected status, so a row whose status has changed meanwhile is left as it is. The row ID is
	 * returned either way, because the lookup does not check whether a row was updated.
	 */
	public static String updateRecord(Step step, String mediaId, String stepId, String subStepId, Status expectedStatus, Status newStatus) throws MCSException {
		Logger logger = LogManager.getLogger(LDSProgressItem.class);
		StringBuilder sb = new StringBuilder(256);
		sb.append("UPDATE ")
			.append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
			.append(" SET PSTATUS=? WHERE MCSMEDIAID=? AND STEPNAME=? AND STEPID=? AND PSTATUS=?");		
		// A null sub-step must be matched with IS NULL, because "=?" with a null value matches no
		// row in SQL. That clause takes no placeholder, so argument 6 is bound only for a non-null
		// sub-step.
		if (subStepId == null) 
			sb.append(" AND SUBSTEPID IS NULL");
		else sb.append(" AND SUBSTEPID=?");
		try (SmartPreparedStatement pst = EPDBConnector.getCachedSps(sb.toString())) {
			pst.setStringArg(1, newStatus.name());
			pst.setStringArg(2, mediaId);
			pst.setStringArg(3, step.name());
			pst.setStringArg(4, stepId);
			pst.setStringArg(5, expectedStatus.name());
			if (subStepId != null)
				pst.setStringArg(6, subStepId);
			logger.trace(pst.toString());
			pst.executeUpdate();

		} catch (SQLException sqlEx) {
			throw new MCSException("Updating progress step " + step + "/" + stepId + "/" + subStepId + " failed", sqlEx);
		}
		// Returns null when no row matches the key.
		return getRecordId(step, mediaId, stepId, subStepId);

	}
	
	public static String getRecordId(Step step, String mediaId, String stepId, String subStepId) throws MCSException {
		Logger logger = LogManager.getLogger(LDSProgressItem.class);
		StringBuilder sb = new StringBuilder(256);
		sb.append("SELECT MCSPROGID from ")
			.append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
			.append(" WHERE MCSMEDIAID=? AND STEPNAME=? AND STEPID=?");		
		// Nulls are handled as in updateRecord: argument 4 is bound only when subStepId is set.
		if (subStepId == null) 
			sb.append(" AND SUBSTEPID IS NULL");
		else sb.append(" AND SUBSTEPID=?");
		try { 
			try (SmartPreparedStatement pst = EPDBConnector.getCachedSps(sb.toString())) {
				pst.setStringArg(1, mediaId);
				pst.setStringArg(2, step.name());
				pst.setStringArg(3, stepId);
				if (subStepId != null)
					pst.setStringArg(4, subStepId);
				logger.trace(pst.toString());
				try (ResultSet rs = pst.executeQuery()) {
					// Only the first matching row is read; no match gives null.
					if (rs.next()) 
						return rs.getString(1);
					else return null;
				}
			}
		} catch (SQLException sqlEx) {
			throw new MCSException("Updating progress step " + step + "/" + stepId + "/" + subStepId + " failed", sqlEx);
		}
	}

}
