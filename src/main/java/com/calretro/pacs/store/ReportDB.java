package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;

import mellevex.dicom.ExtractableField;
import mellevex.dicom.ReportDicomFile;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeni;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

/**
 *	Provides access to Report table.
 */
public class ReportDB extends BaseDB<ReportDB.ReportQuery> {
	/**
	 * Both are filled once by listReportTableFields in the static initializer; they stay null if
	 * reading the field list fails.
	 */
	private static String repInsertPSQry=null, repUpdatePSQry=null;
	public static ExtractableField[] repTblFields=null;
	protected enum ReportQuery implements PSQuery {
		/**
		 * Suppliers read the query strings on each call, so the constants see values built after
		 * enum initialization.
		 */
		INSERT_REPORT(() -> repInsertPSQry),
		UPDATE_REPORT(() -> repUpdatePSQry),
		/**
		 * ITYPE='REPORT' sorts as 0 or 1, so REPORT rows come last and the newest non-REPORT row
		 * by INTID is returned first.
		 */
		GET_AUTHOR(() -> "select IAUTHOR from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=? ORDER BY ITYPE='REPORT', INTID desc"),
		GET_RECDATETIME(() -> "select IRECDATETIME from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=? AND ITYPE='REPORT'"),
		GET_NORMAL_STATUS(() -> "select distinct INORMALST from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=?"),
		CALC_STATUS(() -> "select ITYPE, ISTATUS from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=?"),
		GET_BIRADS(() -> "select RBIRADS from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=? order by ITYPE desc, INTSOPIUID"),
		GET_NUMKEYIMAGES(() -> "select sum(IKEYIMAGE) as N from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=?"),
		REMOVE_ENTRY(() -> "delete from "+TableEnum.REPORTTBL.getTableSQLName()+" where ITYPE='RESULTS' and RESIUID=?"),
		REMOVE_ALL(() -> "delete from "+TableEnum.REPORTTBL.getTableSQLName()+" where SRCSTUDY=?");

		Supplier<String> querySupplier;
		ReportQuery(Supplier<String> querySupplier) {
			this.querySupplier = querySupplier;
		}
		public String getQuery() { return querySupplier.get(); }
	}

	/**
	 *	Constructor for ReportDB.
	 * @param parentConnector
	 */
	public ReportDB(RegistrationDBConnector parentConnector) {
		super(parentConnector, ReportQuery.class, ReportQuery.values());
		this.db_type = "report";
	}

	/**
	 * Fields named here are left out of the generated column list; IKEYIMAGE is appended last by
	 * hand instead.
	 */
	static HashSet<String> vrDontSet=new HashSet<>();
	static { // fields that are not taken from the field list
		vrDontSet.add("DcreportID");
		vrDontSet.add("IKEYIMAGE"); // IKEYIMAGE is appended separately
		// Must run after the set is filled, because the field listing skips names found in it.
		listReportTableFields();
	}

	/**
	 * Inserts the values in fieldValues into the Report table. If nothing was inserted, or the insert
	 * failed with a duplicate key error, the existing row is updated instead.
	 *
	 * @param fieldValues The FieldValues to be inserted
	 * @param interpretation Value bound to the INTSOPIUID condition of the update
	 * @return true if FieldValues were inserted, false if the row was updated
	 * @throws IMException
	 */
	public boolean insertUpdateReportPS(List<FieldValue> fieldValues, String interpretation) throws IMException {
		boolean wasInserted = false;

		try {
			Helper.DEBUG("insertUpdateReportPS Query: '" + ReportQuery.INSERT_REPORT.getQuery() + "'");
			// Parameters are bound in list order, so fieldValues must follow the column order of
			// repInsertPSQry, ending with IKEYIMAGE.
			try (SmartPreparedStatement sps = getPS(ReportQuery.INSERT_REPORT)) {
				int idx = 1;
				for (FieldValue fv : fieldValues) {
					Helper.DEBUG("insertUpdateReportPS set FieldValue[" + idx + "] " + fv.getField() + " : '" + fv.getValue() + "'");
					fv.insertIntoPS(sps, idx++);
				}
				wasInserted = 0 != sps.executeUpdate();
			}

			// An insert that affected no rows falls back to an update, and false is returned in
			// that case.
			if (!wasInserted) {
				updateReportPS(fieldValues, interpretation);
			}
		} catch (SQLException sqlEx) {

			int nSqlErrorCode = sqlEx.getErrorCode();

			// Only error 1062, treated here as a duplicate key, leads to an update; any other SQL
			// error is rethrown.
			if (nSqlErrorCode != 1062) {
				throw new IMException("EXCEPTION (insert report): " + Helper.throwable2String(sqlEx));
			} else { // duplicate key: update the existing row
				updateReportPS(fieldValues, interpretation);
			}
		}

		return wasInserted;
	}

	private void updateReportPS(List<FieldValue> fieldValues, String interpretation) throws IMException {
		int idx;
		try (SmartPreparedStatement sps = getPS(ReportQuery.UPDATE_REPORT)) {
			idx = 1;
			for (FieldValue fv : fieldValues) {
				fv.insertIntoPS(sps, idx++);
			}
			// The update binds the same field values as the insert, then the WHERE INTSOPIUID
			// value as the last parameter.
			sps.setStringArg(idx++, interpretation);
			sps.executeUpdate();
		} catch (SQLException sqlE) {
			throw new IMException("EXCEPTION (update report): " + Helper.throwable2String(sqlE));
		}
	}

	/**
	 *	Gets the author for the given study.
	 * @param study
	 * @return	String representing the author's name.
	 * @throws IMException
	 */
	public String getAuthor(String study) throws IMException{
		try(SmartPreparedStatement sps=getPS(ReportQuery.GET_AUTHOR)){
			sps.setStringArg(1, study);
			try(ResultSet rs=sps.executeQuery()){ if(rs.next()) {
				return rs.getString("IAUTHOR"); } }
			return null;
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (getAuthor): "+Helper.throwable2String(sqlE)); }
	}

	/**
	 *	Gets the record date and time for the given study.
	 * @param study
	 * @return	String representing the record date and time.
	 * @throws IMException
	 */
	public String getRecDateTime(String study) throws IMException{
		try(SmartPreparedStatement sps=getPS(ReportQuery.GET_RECDATETIME)){
			sps.setStringArg(1, study);
			try(ResultSet rs=sps.executeQuery()){ if(rs.next()) {
				return rs.getString("IRECDATETIME"); } }
			return null;
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (getRecDateTime): "+Helper.throwable2String(sqlE)); }
	}

	/**
	 *	Gets the normal status for the given study.
	 * @param study
	 * @return	String representing the normal status.
	 * @throws IMException
	 */
	public String getNormalStatus(String study) throws IMException{
		String normalSt = "UNKNOWN";
		try(SmartPreparedStatement sps=getPS(ReportQuery.GET_NORMAL_STATUS)){
			sps.setStringArg(1, study);
			// The first row starts the result; each later row is combined with
			// getMinNormalityStatus, so the lowest status across entries wins.
			boolean bFirst = true;
			try(ResultSet rs=sps.executeQuery()){ while(rs.next()) {
				if(bFirst){
					normalSt = rs.getString("INORMALST");
					bFirst = false;
				}
				else { 
					String nist = rs.getString("INORMALST");
					normalSt = IMTypeni.getMinNormalityStatus(normalSt, nist);
				}
			} }
			// Converts the status text to its numeric form, also for the "UNKNOWN" default when
			// the study has no rows.
			normalSt = ""+IMTypeni.getNumeric(normalSt);
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (getNormalStatus): "+Helper.throwable2String(sqlE)); }
		return normalSt;
	}

	/**
	 * Calculates both statuses from the same SELECT:
	 * the overall status is the lowest non-zero status of all entries,
	 * the report status is the first non-zero status of the REPORT entries.
	 * @param study
	 * @return	an integer array containing the overall status and the report status
	 * @throws IMException
	 */
	public int[] calcStatus(String study) throws IMException {
		int calcReportStatus=0, calcStatus=0;
		try(SmartPreparedStatement sps=getPS(ReportQuery.CALC_STATUS)){
			sps.setStringArg(1, study);
			try(ResultSet rs=sps.executeQuery()){ while(rs.next()) {
				// A status of 0 means "not set" and never replaces an existing value.
				int srStatus=ReportDicomFile.convertStatusId(rs.getString("ISTATUS")); 
				// Only the first REPORT row sets the report status, in whatever order the database
				// returns rows.
				if("REPORT".equals(rs.getString("ITYPE"))){ if(calcReportStatus==0) calcReportStatus=srStatus; }
				// The first row seeds the overall status; after that only a smaller positive
				// status replaces it. Example: 3, 0, 2 gives 2.
				if(calcStatus==0) calcStatus=srStatus; 
				else if(0<srStatus && srStatus<calcStatus) calcStatus=srStatus;
			} }
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (calcStaus): "+Helper.throwable2String(sqlE)); }
		// The order is fixed: index 0 is the overall status, index 1 the report status.
		return new int[]{calcStatus, calcReportStatus};
	}

	/**
	 *	Gets all BI-RADS values for the given study.
	 * @param study
	 * @return	Vector of Strings of all BI-RADS for this study.
	 * @throws IMException
	 */
	public Vector<String> getBiRads(String study) throws IMException{
		Vector<String> vBiRads = new Vector<String>();
		try(SmartPreparedStatement sps=getPS(ReportQuery.GET_BIRADS)){
			sps.setStringArg(1, study);
			try(ResultSet rs=sps.executeQuery()){ while(rs.next()) {
				String strBiRads = rs.getString("RBIRADS");
				// A null BI-RADS becomes "-" so the vector keeps one entry per row, in the query's
				// order.
				vBiRads.add((strBiRads==null)?"-":strBiRads); }
			}
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (getBiRads): "+Helper.throwable2String(sqlE)); }
		return vBiRads;
	}

	/**
	 *	Gets count of key images for given study.
	 * @param study
	 * @return	Number of key images for the given study.
	 * @throws IMException
	 */
	public int getNumKeyImages(String study) throws IMException{
		try(SmartPreparedStatement sps=getPS(ReportQuery.GET_NUMKEYIMAGES)){
			sps.setStringArg(1, study);
			try(ResultSet rs=sps.executeQuery()){ if(rs.next()) {
				// sum() gives SQL NULL when no rows match; getInt then returns 0.
				int nKeyImages = rs.getInt("N");
				return nKeyImages; } }
			return 0;
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (getBiRads): "+Helper.throwable2String(sqlE)); }
	}

	/**
	 * Deletes only RESULTS rows whose RESIUID equals the argument; SQL errors are logged, not
	 * thrown.
	 */
	public void removeEntry(String study){
		try (SmartPreparedStatement sps=getPS(ReportQuery.REMOVE_ENTRY)){
			sps.setStringArg(1,study); 
			sps.executeUpdate();
		}catch(SQLException sqlE){ Helper.defaultCatch(sqlE); }
	}

	/**
	 *	Removes all report entries for the given study.
	 * @param study
	 * @throws IMException 
	 */
	public void removeAllFromDB(String study) throws IMException {
		try(SmartPreparedStatement sps=getPS(ReportQuery.REMOVE_ALL)){
			sps.setStringArg(1,study);
			sps.executeUpdate();
		}
		catch(SQLException sqlE){throw new IMException("EXCEPTION (removeAllFromDB): "+Helper.throwable2String(sqlE)); }
	}

	/**
	 * Reads the Report table field definitions from the database and builds
	 * the insert and update queries and the list of report table fields.
	 */
	private static void listReportTableFields(){
		List<ExtractableField> extrc = new ArrayList<>();
		StringBuilder dbFields = new StringBuilder(256);
		StringBuilder dbValues = new StringBuilder(256);
		StringBuilder dbPairs = new StringBuilder(256);
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps("SELECT f.COLID, f.DBNAME, f.MAXLEN, f.VR, t.LEN, t.DBTYPE, TABLENAME from "+IMEnvBase.getEnv("FIELDSTBL")+" as f natural join Dctables, Dctypes as t "
						+ "WHERE TABLENAME IN ('"+TableEnum.REPORTTBL.getTableSQLName()+"') AND f.VR=t.VR");
			ResultSet rs=sps.executeQuery()){
			while(rs.next()){
				String colid=rs.getString("COLID");				
				String field=rs.getString("DBNAME");
				String type = rs.getString("DBTYPE");
				String vr = rs.getString("VR");
				// Skipped fields get neither a column nor a placeholder, which keeps both
				// generated queries the same length.
				if(vrDontSet.contains(field)) continue; // don't add to the list
				int len=rs.getInt("LEN");					
				int maxLen=rs.getInt("MAXLEN");
				// A positive MAXLEN shorter than the type length limits it. Example: LEN 64,
				// MAXLEN 16 gives 16; MAXLEN 0 keeps 64.
				if(maxLen>0 && maxLen<len) len=maxLen;	
				extrc.add(new ExtractableField(colid, field, type, vr, len, maxLen));
				dbFields.append(','); dbFields.append(field);
				dbValues.append(",?");
				dbPairs.append(',').append(field).append("=?");
			}
			// IKEYIMAGE always comes last in both queries, after all listed fields.
			dbFields.append(',').append("IKEYIMAGE");
			dbValues.append(",?");
			dbPairs.append(',').append("IKEYIMAGE").append("=?");
			// substring(1) drops the leading comma added before each entry.
			repInsertPSQry = "INSERT INTO "+TableEnum.REPORTTBL.getTableSQLName()+" ("+dbFields.substring(1)+") VALUES ("+dbValues.substring(1)+")";
			repUpdatePSQry = "UPDATE "+TableEnum.REPORTTBL.getTableSQLName()+" SET "+dbPairs.substring(1)+" WHERE INTSOPIUID=?";

			repTblFields=new ExtractableField[extrc.size()];
			extrc.toArray(repTblFields);
			
		}catch(Exception e){Helper.ERRORLOG("FAILED TO LIST REPORT FIELDS"+e.getMessage());}
		
	}
}
