package com.calretro.pacs.store;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.entities.worklist.ObjectEntityEnum;
import com.calretro.pacs.objmeta.MetaDirNotFoundException;
import com.calretro.pacs.objmeta.ObjMetaWriter;
import com.calretro.pacs.wormhole.migrate.ObjMetaImporter;

import mellevex.dicom.ExtractableField;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.LockSimpleGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

/**
 * This class holds the object-table queries for a study and manages the cache table that records
 * which studies currently have rows mapped in. Rows of studies not in the cache live in per-study
 * meta files.
 */
public class ObjectDB extends BaseDB<ObjectDB.ObjectQuery> {
	public static final String SecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7";
	public static final String MultiframeSingleBitSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.1"; //, Multi-frame Single Bit SC Image
	public static final String MultiframeGrayscaleByteSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.2"; //, Multi-frame Grayscale Byte SC Image
	public static final String MultiframeGrayscaleWordSecondaryCaptureSOPClass = "1.2.840.10008.5.1.4.1.1.7.3"; //, Multi-frame Grayscale Word SC Image
	public static final String MultiframeTrueColorSecondaryCaptureSOPClass     = "1.2.840.10008.5.1.4.1.1.7.4"; //, Multi-frame True Color SC Image

	/**
	 * This is a parenthesised list of quoted literals, ready to follow IN in SQL.
	 */
	private static final String scSopClassList = "('"+SecondaryCaptureSOPClass+"',"
			+"'"+MultiframeSingleBitSecondaryCaptureSOPClass+"',"
			+"'"+MultiframeGrayscaleByteSecondaryCaptureSOPClass+"',"
			+"'"+MultiframeGrayscaleWordSecondaryCaptureSOPClass+"',"
			+"'"+MultiframeTrueColorSecondaryCaptureSOPClass+"')";

	public static final String PdfSOPClass = "1.2.840.10008.5.1.4.1.1.104.1";
	public static final String PdfSopClassList = "'"+PdfSOPClass+"'";

	// Presentation State Storage SOP Class
	private static final String PresStateSOPClass = "1.2.840.10008.5.1.4.1.1.11.1";
	// CAD Mammography Structured Report Storage SOP Class
	private static final String MammoCADSRSOPClass = "1.2.840.10008.5.1.4.1.1.88.50";
	private static final String ComprehensiveSRSOPClass = "1.2.840.10008.5.1.4.1.1.88.33";
	private static final String EnhancedSRSOPClass = "1.2.840.10008.5.1.4.1.1.88.22";

	public static final String PsSrSopClassList = "'"+PresStateSOPClass+"',"
			+"'"+MammoCADSRSOPClass+"',"
			+"'"+ComprehensiveSRSOPClass+"',"
			+"'"+EnhancedSRSOPClass+"'";

	private static final String SpatialRegistrationStorageSOPClass = "1.2.840.10008.5.1.4.1.1.66.1";
	private static final String DeformableSpatialRegistrationStorageSOPClass = "1.2.840.10008.5.1.4.1.1.66.3";
	private static final String SpatialFiducialsStorageSOPClass = "1.2.840.10008.5.1.4.1.1.66.2";
	public static final String SpatialRegSopClassList = "'"+SpatialRegistrationStorageSOPClass+"',"
			+"'"+DeformableSpatialRegistrationStorageSOPClass+"',"
			+"'"+SpatialFiducialsStorageSOPClass+"'";

	/**
	 * This list has no parentheses. ENUM_NONIMGFILENAMES adds them itself around the list.
	 */
	private static final String NonImageSopClassList = PsSrSopClassList + ","
			+ SpatialRegSopClassList + ","
			+ PdfSopClassList;

	private static String objInsertPSQry = null;
	private static String objUpdatePSQry = null;
	public static ExtractableField[] objTblFields = null;

	protected enum ObjectQuery implements PSQuery {
		/**
		 * The suppliers are evaluated on each getQuery call, so these entries return the strings
		 * that the static initializer assigns at class load.
		 */
		INSERT_OBJECT(() -> objInsertPSQry),
		UPDATE_OBJECT(() -> objUpdatePSQry),
		GET_FILENAME(() -> "select FNAME from "+TableEnum.OBJECTTBL.getTableSQLName() 
				+" where STYIUID=? AND SOPIUID=?"),
		GET_REPORT_FILENAME(() -> "select FNAME from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND SOPCLUID='"+IMEnvBase.getEnv("PBREPORT_SOPCLASS")+"'"),
		SET_DIRTY_FLAG(() -> "UPDATE "+TableEnum.OBJECTTBL.getTableSQLName()+" SET DIRTY=1 WHERE FNAME=? AND STYIUID=?"),

		NON_SC_MISOPI(() -> "select  MIN(SOPIUID) as MSOP from "+TableEnum.OBJECTTBL.getTableSQLName() 
				+" where STYIUID=? AND SOPCLUID NOT IN "+scSopClassList
				+" AND IROWS<>0 AND ICOLUMNS<>0"),
		SC_MINSOPI(() -> "select  MIN(SOPIUID) as MSOP from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND SOPCLUID IN "+scSopClassList+" AND IROWS<>0 AND ICOLUMNS<>0"),
		/**
		 * ISPBR sorts false before true, and the creator-root test does the same. The first row is
		 * therefore an ordinary object if any exists, then a creator-root object, with PBR objects
		 * last. Ties are broken by the lowest SOPIUID.
		 */
		REST_MINSOPI(() -> "select SOPIUID, SOPCLUID='1.2.826.0.1.3680043.2.93.1.0.1' as ISPBR, ICREATORUID as CREAT from "
				+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? order by ISPBR, ICREATORUID like '1.2.826.0.1.3680043.2.93.%', SOPIUID"),

		GET_SIZE_OBJECT(() -> "select sum(SIZE) as SUMSIZE, count(*) as NUMOBJS from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=?"),
		GET_NUM_OBJECTS(() -> "select count(*) as NUMOBJS from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=?"),
		GET_IMAGES(() -> "select sum(NOOFFRAMES) as NUMIMGS from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 AND NOT "+IMTypeATNM.isAttachmentClause()),
		GET_SC_ATT(() -> "select sum(NOOFFRAMES) as NUMATTS from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND "+IMTypeATNM.isSCAttachmentClause()),
		GET_PDF_ATT(() -> "select count(*) as NUMATTS from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND "+IMTypeATNM.isPDFAttachmentClause()),

		GET_SERIES(() -> "select DISTINCT SERIUID from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0"),

		GET_MODALITY_1(() -> "select DISTINCT OMODALITY from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND OMODALITY is not NULL AND IROWS<>0 AND ICOLUMNS<>0 "
				+"AND NOT "+IMTypeATNM.isAttachmentClause()+" order by OMODALITY desc"),
		GET_MODALITY_2(() -> "select OMODALITY from "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where STYIUID=? AND OMODALITY is not NULL "
				+"AND SOPCLUID='"+IMEnvBase.getEnv("PBREPORT_SOPCLASS")+"'"),

		GET_SHORTCUTS(() -> "select o.STYIUID as STUDY,FNAME from "+TableEnum.STUDYTBL.getTableSQLName()+" as s, "
				+TableEnum.OBJECTTBL.getTableSQLName()+" as o where SRCSTUDY=? AND s.STYIUID != SRCSTUDY AND s.STYIUID=o.STYIUID"),

		ENUM_FILENAMES(() -> "select FNAME from "+TableEnum.OBJECTTBL.getTableSQLName()+" where STYIUID=?"),
		ENUM_IMGFILENAMES(() -> "SELECT FNAME, PBACQDATE, PBACQTIME, SERIUID, NOOFFRAMES, ICOLUMNS, IROWS FROM "
				+TableEnum.OBJECTTBL.getTableSQLName()+ " WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 ORDER BY SERIUID,IMNUMBER"),
		ENUM_NONIMGFILENAMES(() -> "SELECT FNAME, PBACQDATE, PBACQTIME FROM "+TableEnum.OBJECTTBL.getTableSQLName()
				+" where SOPCLUID IN ("+NonImageSopClassList+") AND STYIUID=?"),

		REMOVE_OBJECT(() -> "delete from "+TableEnum.OBJECTTBL.getTableSQLName()+" where FNAME=? AND STYIUID=?"),

		CHECK_DB(() -> "select FNAME from "+TableEnum.OBJECTTBL.getTableSQLName()+" where STYIUID=? LIMIT 1"),
		REMOVE_ALL(() -> "delete from "+TableEnum.OBJECTTBL.getTableSQLName()+" where STYIUID=?"),

		IS_CACHED(() -> "SELECT * FROM "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" where OCSTUDY=? and OCLOCKED=0"),
		UPDATE_CACHE_ENTRY(() -> "UPDATE "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" set OCTIME=NOW() where OCSTUDY=? and OCLOCKED=0"),
		NEW_CACHE_ENTRY(() -> "insert into "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" (OCSTUDY,OCTIME,OCLOCKED) values (?,NOW(),0)"),
		NEW_MARKED_CACHE_ENTRY(() -> "insert into "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" (OCSTUDY,OCTIME,OCLOCKED) values (?,NOW(),1)"),
		LIST_OLD_CACHE_ENTRIES(() -> "SELECT OCSTUDY from "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" where TIMESTAMPDIFF(SECOND, OCTIME, NOW())>=? and OCLOCKED=0 LIMIT 100"),
		LIST_GHOST_ENTRIES(() -> "select distinct STYIUID from "+TableEnum.OBJECTTBL.getTableSQLName()+" where STYIUID not in (select OCSTUDY from "+TableEnum.EPOBJCACHETBL.getTableSQLName()+") LIMIT ?"),
		MARK_CACHE_ENTRY(() -> "UPDATE "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" set OCLOCKED=1 where OCSTUDY=? and OCLOCKED=0 and TIMESTAMPDIFF(SECOND, OCTIME, NOW())>=? "),
		UNMARK_CACHE_ENTRY(() -> "UPDATE "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" set OCLOCKED=0, OCTIME=NOW() where OCSTUDY=? "),
		REMOVE_MARKED_CACHE_ENTRY(() -> "delete from "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" where OCSTUDY=? and OCLOCKED=1 "),
		DROP_CACHE_ENTRY(() -> "delete from "+TableEnum.EPOBJCACHETBL.getTableSQLName()+" where OCSTUDY=?"),
		;

		Supplier<String> querySupplier;
		ObjectQuery(Supplier<String> querySupplier){this.querySupplier=querySupplier;}
		@Override
		public String getQuery(){return this.querySupplier.get();}
	}

	private static HashSet<String> voDontSet = new HashSet<String>();
	public static final String MAPPEDOBJTABLE = IMEnvBase.getEnv("OBJECTTBL");
	/**
	 * The indexes map to tiers: 0 is non-SC images, 1 is SC images, 2 is other non-images, 3 is
	 * creator-root objects and 4 is PBR. A higher prefix sorts a study's chosen object later.
	 */
	private static String[] minsopiprefix = new String[] {"20.","40.","60.","80.","90."};

	static {
		// These columns are left out of the generated field list. FNAME and DIRTY are written
		// explicitly as the leading columns, and the ID column is excluded too.
		voDontSet.add("FNAME");
		voDontSet.add("DIRTY");
		voDontSet.add(MAPPEDOBJTABLE+"ID");
		// The insert and update queries are built once, at class load. If the field listing fails,
		// the error is only logged, and objInsertPSQry, objUpdatePSQry and objTblFields stay null.
		listObjectTableFields();
		System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libObjCacheNative.so");
	}

	/*
	 *  Native touch of the object cache for the study.
	 */
	public native static boolean touchobjcachedb(long nativeDb,String study,boolean mapMissingObjCache)
			throws NullPointerException;

	/**
	 * Touches the object cache of the study, mapping it if missing.
	 *
	 * @param study study ID string
	 *
	 * @return boolean
	 */
	public static boolean mapObjectTable(String study)
	{
		return(mapObjectTable(study,true));
	}
	/**
	 * Touches the object cache of the study; returns false if that failed.
	 *
	 * @param study study ID string
	 * @param mapObjCache map the object cache if it is missing
	 *
	 * @return boolean
	 */
	public static boolean mapObjectTable(String study, boolean mapObjCache)
	{
		// The connector is closed when the call returns. An IMException is logged and reported as
		// false rather than thrown.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			return rdbc.oDB().touchObjCache(study, mapObjCache);
		}catch (IMException e){
			Helper.ERRORLOG("mapObjectTable failed for "+study+" Exception: "+e.toString());
			return false;
		}
	}

	public ObjectDB(RegistrationDBConnector rdbc){
		super(rdbc, ObjectQuery.class, ObjectQuery.values());
		// This tags the instance as the object database for BaseDB.
		db_type = "object";
	}

	/**
	 * Insert the list of fieldValues into the database.
	 * @param fieldValues list of fields and values to be inserted
	 * @param instance instance value of the stored object for insertion as PK
	 * @param study study id of the stored object for insertion as PK
	 * if the insert fails, try to update instead
	 * @return wasInserted true=insert succeeded, false=update succeeded
	 */
	public boolean insertOrUpdateObjectPS(List<FieldValue> fieldValues, String instance, String study)
			throws IMException{
		touchObjCache(study);
		boolean wasInserted = false;

		try{
			try(SmartPreparedStatement sps = getPS(ObjectQuery.INSERT_OBJECT)){
				int idx = 1;
				for(FieldValue fv : fieldValues){
					fv.insertIntoPS(sps, idx++);
				}
				wasInserted = 0 != sps.executeUpdate();
			}
			// An insert that reports zero affected rows also falls back to the update.
			if(!wasInserted){
				updateObjectPS(fieldValues, instance, study);
			}
		}catch (SQLException sqlEx){
			int nSqlErrorCode = sqlEx.getErrorCode();

			switch(nSqlErrorCode){
				// Error code 1062 is the duplicate-key error, meaning the row exists already, so
				// the same values are applied as an update instead.
				case 1062:
					updateObjectPS(fieldValues, instance, study);
					break;
				default:
					throw new IMException("EXCEPTION (insert object): "+Helper.throwable2String(sqlEx));
			}
		}
		// The result is true only when the insert itself changed a row. After either update path
		// it stays false.
		return wasInserted;
	}

	/**
	 * Update this object record in the DB. Called if the record already
	 * existed in the DB and hence an update instead of an insert was required
	 * @param fieldValues list of fields to be updated
	 * @param instance instance value of the stored object for update PK
	 * @param study study id of the stored object for update PK
	 */
	private void updateObjectPS(List<FieldValue> fieldValues, String instance, String study)
			throws IMException{

		try(SmartPreparedStatement sps = getPS(ObjectQuery.UPDATE_OBJECT)){
			int idx = 1;

			for(FieldValue fv : fieldValues){
				fv.insertIntoPS(sps, idx++);
			}
			// primary key(s) for WHERE CLAUSE
			sps.setStringArg(idx++, instance);
			sps.setStringArg(idx++, study);
			sps.executeUpdate();
		}catch (SQLException sqlEx2){
			throw new IMException("EXCEPTION (update object): "+Helper.throwable2String(sqlEx2));
		}
	}

	/**
	 * find the FNAME in the object table that matches the given Study and SOP
	 * Instance uid.
	 * @param study study ID string
	 * @param instance SOP Instance UID string
	 * @return FNAME found in the database
	 * @throws IMException
	 */
	public String getFilename(String study, String instance)
			throws IMException {

		try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_FILENAME)){
			sps.setStringArg(1, study);
			sps.setStringArg(2, instance);
			try(ResultSet rs = sps.executeQuery()){
				if(rs.next()){
					return rs.getString("FNAME");
				}
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (getMinSOPIFilename): "+Helper.throwable2String(e));
		}

		return null;
	}

	/**
	 * Get filename of Report of the study.
	 * @param study string
	 * @return report filename string
	 * @throws IMException
	 */
	public String getReportFilename(String study)
			throws IMException {

		try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_REPORT_FILENAME)){
			sps.setStringArg(1, study);
			try(ResultSet rs = sps.executeQuery()){
				if(rs.next()){
					return rs.getString("FNAME");
				}
			}
		}
		catch(SQLException e){
			throw new IMException("EXCEPTION (getReportFilename): "+Helper.throwable2String(e));
		}

		return null;
	}

	/**
	 * Set the DIRTY=1 flag for this object in the object table.
	 * @param fname object file name
	 * @param study study ID
	 * @throws IMException
	 */
	public void setDirtyFlag(String fname, String study)
			throws IMException {

		try(SmartPreparedStatement sps = getPS(ObjectQuery.SET_DIRTY_FLAG)){
			sps.setStringArg(1, fname);
			sps.setStringArg(2, study);
			sps.executeUpdate();
		}catch(SQLException e){
			throw new IMException("EXCEPTION (setDirtyFlag): "+Helper.throwable2String(e));
		}
	}

	/**
	 * calcMinSOPIUID will do intelligent calculation of the min object uid
	 * that should be shown in the RC as the default series object for
	 * order/study/series verification view purposes.
	 * PBR docs' min UID get prefix "90.*"
	 * docs with the private creator uid root get prefix "80.*"
	 * other non-image docs' min UID get prefix "60.*"
	 * SC images' min UID get prefix "40.*"
	 * non-SC images' min UID get prefix "20.*"
	 *
	 * @param study  study ID string
	 * @param doPrefix add Prefix to MinSOPIUID to create sort order
	 * @return String
	 */
	public String calcMinSOPIUID(String study, boolean doPrefix)
			throws IMException {
		String minSOPI = null;
		String prefix = "";

		try{
			// Pick the minimum non-SC SOP instance uid first
			// where images has non-zero rows and cols
			// and study uid = study

			try(SmartPreparedStatement sps = getPS(ObjectQuery.NON_SC_MISOPI)){
				sps.setStringArg(1, study);
				try(ResultSet rsMinSOP1 = sps.executeQuery()){
					if(rsMinSOP1.next()){
						minSOPI = rsMinSOP1.getString("MSOP");
					}
				}
			}
			// MIN over no matching rows still returns one row with a NULL value, so the null
			// check, not rs.next(), decides whether this tier matched.
			if(minSOPI != null){
				if(doPrefix){
					prefix = minsopiprefix[0];
				}
				return prefix + minSOPI;
			}

			// Pick the minimum SC SOP instance uid next
			// where images has non-zero rows and cols
			// and study uid = study

			try(SmartPreparedStatement sps = getPS(ObjectQuery.SC_MINSOPI)){
				sps.setStringArg(1, study);
				try(ResultSet rsMinSOP2 = sps.executeQuery()){
					if(rsMinSOP2.next()){
						minSOPI = rsMinSOP2.getString("MSOP");
					}
				}
			}

			if(minSOPI != null){
				if(doPrefix){
					prefix = minsopiprefix[1];
				}
				return prefix + minSOPI;
			}

			// Have to pick a non-image object for studies like PS
			// get minimum SOP instance uid, and look for entry where
			// SOP class uid for PBR
			//              creator uid HAS priv. uid root
			//              everything else

			try(SmartPreparedStatement sps = getPS(ObjectQuery.REST_MINSOPI)){
				sps.setStringArg(1, study);
				try(ResultSet rsMSOP = sps.executeQuery()){
					if(rsMSOP.next()){
						minSOPI = rsMSOP.getString("SOPIUID");
						if(doPrefix){
							boolean ispbr = rsMSOP.getBoolean("ISPBR");
							String creator = rsMSOP.getString("CREAT");
							if(ispbr){
								prefix = minsopiprefix[4];
							}else if(creator.startsWith("1.2.826.0.1.3680043.2.93.")){
								prefix = minsopiprefix[3];
							}else{
								prefix = minsopiprefix[2];
							}
						}
						minSOPI = prefix + minSOPI;
					}else{
						// A study with no object rows at all gets this fixed marker. It is
						// returned whether or not doPrefix is set.
						minSOPI = "ZZZZZZZ";
					}
				}
			}
			return minSOPI;
		}
		catch(SQLException e){
			throw new IMException("EXCEPTION (calcMinSOPIUID): "+Helper.throwable2String(e));
		}
	}

	/**
	 * Calculate the aggregate fields for a study
	 * Returns -> AggregateFields
	 * @param uid study ID string
	 * @param isOrder study is a placeholder
	 * @return AggregateFields
	 * @throws IMException
	 */
	public AggregateFields getAggregateFields(String uid, boolean isOrder)
			throws IMException {
		try {
			long   sumSize=0;
			int    numImgs=0;
			int    numSers=0;
			int    numObjs=0;
			String minSOPI=null;


			try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_SIZE_OBJECT)){
				sps.setStringArg(1, uid);
				try(ResultSet rsSize = sps.executeQuery()){
					if(rsSize.next()){
						// SUM over no rows gives NULL, which getLong reads as 0, so an empty study
						// reports size 0 and count 0.
						sumSize = rsSize.getLong("SUMSIZE");
						numObjs = rsSize.getInt("NUMOBJS");
					}
				}
			}
			try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_IMAGES)){
				sps.setStringArg(1, uid);
				try(ResultSet rsNimg = sps.executeQuery()){
					if(rsNimg.next()){
						numImgs = rsNimg.getInt("NUMIMGS");
					}
				}
			}

			// don't count ATT for orders
			int numAtts=0;
			// Attachments are counted only for real studies. For orders, NUMOFATT is left at
			// whatever AggregateFields sets by default.
			if (!isOrder)
			{
				try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_SC_ATT)){
					sps.setStringArg(1, uid);
					try(ResultSet rsNatts = sps.executeQuery()){
						if(rsNatts.next()){
							numAtts+= rsNatts.getInt("NUMATTS");
						}
					}
				}
				try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_PDF_ATT)){
					sps.setStringArg(1, uid);
					try(ResultSet rsNatts = sps.executeQuery()){
						if(rsNatts.next()){
							numAtts+= rsNatts.getInt("NUMATTS");
						}
					}
				}

			}

			// find the minimum sop instance uid
			minSOPI = calcMinSOPIUID( uid, false);//false = without prefix

			// how many series in study?

			try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_SERIES)){
				sps.setStringArg(1, uid);
				try(ResultSet rsNser = sps.executeQuery()){
					while(rsNser.next()){
						numSers++;
					}
				}
			}

			// get the applicable modalities
			String omodality;
			String modalities="";

			try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_MODALITY_1)){
				sps.setStringArg(1, uid);
				try(ResultSet rsMody = sps.executeQuery()){
					while(rsMody.next()){
						omodality = rsMody.getString("OMODALITY");
						if(omodality!=null && !"".equals(omodality)){
							// Each modality gets a leading backslash, which is stripped at the
							// end. For example, rows MR and CT, in descending order, give "\MR\CT"
							// and then "MR\CT".
							modalities+= ("\\"+omodality);
						}
					}
				}
			}
			// The PBR report's modality is used only when no image object supplied a modality.
			if("".equals(modalities)){
				try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_MODALITY_2)){
					sps.setStringArg(1, uid);
					try(ResultSet pbrMody = sps.executeQuery()){
						if(pbrMody.next()){
							omodality = pbrMody.getString("OMODALITY");
							if(omodality!=null && !"".equals(omodality)){
								modalities+= ("\\"+omodality);
							}
						}
					}
				}
			}
			if(!"".equals(modalities)){
				modalities = modalities.substring(1);
			}

			AggregateFields af = new AggregateFields();
			af.SUMSIZE=sumSize;
			af.NUMOFOBJ=numObjs;
			af.NUMOFIMG=numImgs;
			af.NUMOFSER=numSers;
			if (!isOrder)
				af.NUMOFATT = numAtts;
			af.MINSOPIUID=minSOPI;
			af.MODALITY=modalities;
			return(af);
		} catch (SQLException e) {
			throw new IMException("EXCEPTION (getAggregateFields): "+Helper.throwable2String(e));
		}

	}

	/**
	 * StudyFile structure that holds study and filename strings.
	 */
	public static class StudyFile {
		public String study = null;
		public String fname = null;
	}

	/**
	 * Get all shortcuts for a given study.
	 * @param srcStudy original study ID
	 * @return List of StudyFile
	 * @throws IMException
	 */
	public List<StudyFile> getShortcuts(String srcStudy)
			throws IMException {

		// This returns null rather than an empty list when the study has no shortcuts.
		List<StudyFile> shortcuts = null;

		try {
			try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_SHORTCUTS)){
				sps.setStringArg(1, srcStudy);

				try(ResultSet rs = sps.executeQuery()){
					while(rs.next()){
						if(shortcuts == null)
							shortcuts = new LinkedList<>();

						StudyFile shortcut = new StudyFile();
						shortcut.study = rs.getString("STUDY");
						shortcut.fname = rs.getString("FNAME");
						shortcuts.add(shortcut);
					}
				}
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (getShortcuts): "+Helper.throwable2String(e));
		}

		return shortcuts;
	}

	/**
	 * Counts the objects of the specific study in the object table.
	 *
	 * @param study
	 * @return int
	 * @throws IMException
	 */
	public int countObjects(String study)
			throws IMException {
		// The object-cache entry is touched first, so that the study's rows are mapped in before
		// they are counted.
		this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.GET_NUM_OBJECTS)){
			/* take care of filling in parameter placeholders */
			int idx = 1;
			sps.setStringArg(idx++, study);

			try(ResultSet rs = sps.executeQuery()){
				if(rs.next()){
					return(rs.getInt("NUMOBJS"));
				}
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (enumerateFilenames): "+Helper.throwable2String(e));
		}
		return 0;
	}

	/**
	 * Enumerates the filenames of all objects for the specific study
	 * in the object table.
	 *
	 * @param study
	 * @return List
	 * @throws IMException
	 */
	public List<String> enumerateFilenames(String study)
			throws IMException {
		this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.ENUM_FILENAMES)){
			/* take care of filling in parameter placeholders */
			int idx = 1;
			sps.setStringArg(idx++, study);

			try(ResultSet rs = sps.executeQuery()){
				LinkedList<String> ret = new LinkedList<String>();
				while(rs.next()){
					String fname = rs.getString("FNAME");
					// Rows without a file name are skipped, so the list can be shorter than the
					// row count.
					if(fname == null)
						continue;
					ret.add(fname);
				}
				return(ret);
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (enumerateFilenames): "+Helper.throwable2String(e));
		}
	}

	/**
	 * File name, acquisition date/time and frame count of an object.
	 */
	public class ImgObjInfo {
		public String fname;
		public String pbacqdate;
		public String pbacqtime;
		public int noofframes;
	}

	/**
	 * enumerateImageFilenames
	 * @param study str
	 * @return imgobjs
	 * @throws IMException
	 */
	public List<ImgObjInfo> enumerateImageFilenames(String study)
			throws IMException {
		this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.ENUM_IMGFILENAMES)){
			/* take care of filling in parameter placeholders */
			int idx = 1;
			sps.setStringArg(idx++, study);

			try(ResultSet rs = sps.executeQuery()){
				LinkedList<ImgObjInfo> ret = new LinkedList<ImgObjInfo>();
				while(rs.next()){
					String fname = rs.getString("FNAME");
					if(fname == null)
						continue;
					ImgObjInfo ioi = new ImgObjInfo();
					ioi.fname = fname;
					ioi.pbacqdate = rs.getString("PBACQDATE");
					if(ioi.pbacqdate==null) ioi.pbacqdate="";
					ioi.pbacqtime = rs.getString("PBACQTIME");
					if(ioi.pbacqtime==null) ioi.pbacqtime="";
					ioi.noofframes = rs.getInt("NOOFFRAMES");

					ret.add(ioi);
				}
				return(ret);
			}
		} catch (SQLException e) {
			throw new IMException("EXCEPTION (enumerateImageFilenames): "+Helper.throwable2String(e));
		}
	}

	/**
	 * enumerateNonImageFilenames
	 * @param study str
	 * @return imgobjs
	 * @throws IMException
	 */
	public List<ImgObjInfo> enumerateNonImageFilenames(String study)
			throws IMException {
		this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.ENUM_NONIMGFILENAMES)){
			/* take care of filling in parameter placeholders */
			int idx = 1;
			sps.setStringArg(idx++, study);

			try(ResultSet rs = sps.executeQuery()){
				LinkedList<ImgObjInfo> ret = new LinkedList<ImgObjInfo>();
				while(rs.next()){
					String fname = rs.getString("FNAME");
					if(fname == null)
						continue;
					ImgObjInfo ioi = new ImgObjInfo();
					ioi.fname = fname;
					ioi.pbacqdate = rs.getString("PBACQDATE");
					if(ioi.pbacqdate==null) ioi.pbacqdate="";
					ioi.pbacqtime = rs.getString("PBACQTIME");
					if(ioi.pbacqtime==null) ioi.pbacqtime="";
					// Non-image objects have no frame count, and -1 marks that here.
					ioi.noofframes = -1;

					ret.add(ioi);
				}
				return(ret);
			}
		} catch (SQLException e) {
			throw new IMException("EXCEPTION (enumerateNonImageFilenames): "+Helper.throwable2String(e));
		}
	}

	/**
	 * Removes the objects in the study with the given filename
	 * from the object table.
	 *
	 * @param fname file name
	 * @param study study ID string
	 * @throws IMException error
	 */
	public void removeObject(String fname, String study)
			throws IMException{
		this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.REMOVE_OBJECT)){
			sps.setStringArg(1, fname);
			sps.setStringArg(2, study);
			sps.executeUpdate();
		}catch(SQLException e){
			throw new IMException("EXCEPTION (removeObject): "+Helper.throwable2String(e));
		}
	}

	/**
	 * Reads the object table field definitions and builds the
	 * insert and update queries from them.
	 */
	private static void listObjectTableFields(){

		String query = "SELECT f.COLID, f.DBNAME, f.MAXLEN, f.VR, t.LEN, t.DBTYPE, " +
				"TABLENAME from " + IMEnvBase.getEnv("FIELDSTBL") + " as f natural " +
				"join Dctables, Dctypes as t WHERE TABLENAME IN ('"+ TableEnum.OBJECTTBL.getTableSQLName()+"') AND f.VR=t.VR";

		ArrayList<ExtractableField> extractableFields = new ArrayList<ExtractableField>();
		StringBuilder dbFields = new StringBuilder(256);
		StringBuilder dbValues = new StringBuilder(256);
		StringBuilder dbPairs  = new StringBuilder(256);

		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
		    ResultSet rs = sps.executeQuery()){
			while(rs.next()){
				String colid  = rs.getString("COLID");
				String field  = rs.getString("DBNAME");
				String type   = rs.getString("DBTYPE");
				String vr     = rs.getString("VR");

				if(voDontSet.contains(field))
					continue;

				int length    = rs.getInt("LEN");
				int maxLength = rs.getInt("MAXLEN");

				// A positive MAXLEN caps the type length. For example, LEN 64 with MAXLEN 16 gives
				// 16. A MAXLEN of 0 or less leaves LEN as it is.
				if((0 < maxLength)&&(maxLength < length)){
					length= maxLength;
				}

				extractableFields.add(new ExtractableField(colid,field,type,vr,length,maxLength));

				// Each piece starts with a comma, and substring(1) removes the first one later.
				// With no listed fields at all, substring(1) on an empty builder throws, which the
				// catch below only logs.
				dbFields.append(',').append(field);
				dbValues.append(",?");
				dbPairs.append(',').append(field).append("=?");
			}

			// FNAME and DIRTY are fixed as the first two placeholders. Every caller must bind them
			// first and then bind values in objTblFields order.
			objInsertPSQry="INSERT INTO "+TableEnum.OBJECTTBL.getTableSQLName()+" (FNAME, DIRTY,"
					+ dbFields.substring(1) + ") VALUES (?,?," + dbValues.substring(1) + ")";

			// The update binds the SET values in the same order as the insert, then SOPIUID and
			// STYIUID last for the WHERE clause.
			objUpdatePSQry = "UPDATE " + TableEnum.OBJECTTBL.getTableSQLName() + " SET FNAME=?, DIRTY=?,"
					+ dbPairs.substring(1) + " WHERE SOPIUID=? and STYIUID=?";

			objTblFields = new ExtractableField[extractableFields.size()];
			extractableFields.toArray(objTblFields);
		}catch(Exception e){
			Helper.ERRORLOG("FAILED TO LIST OBJECT FIELDS"+e.getMessage());
		}
	}



	/**
	 *  Checks whether the object table has any objects of the study.
	 *    Returns
	 *      boolean     true if at least one object row exists
	 */
	private boolean checkDB(String study) throws IMException {
		boolean haveDB = true;
		try {
			try(SmartPreparedStatement sps = getPS(ObjectQuery.CHECK_DB)){
				sps.setStringArg(1, study);

				try(ResultSet rs = sps.executeQuery()){
					// The result is true if at least one object row exists for the study.
					haveDB = rs.next();
				}
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (checkDB): "+Helper.throwable2String(e));
		}

		return haveDB;
	}

	/**
	 *  Removes all entries of the object table which match the provided study uid
	 *  @return int    Number of rows deleted
	 *
	 */
	private int removeAllFromDBActual(String study, boolean doMapping) throws IMException {
		/*
		*  make sure we actually have the data
		*/
		if(doMapping)
			this.touchObjCache(study);

		try(SmartPreparedStatement sps = getPS(ObjectQuery.REMOVE_ALL)){
			sps.setStringArg(1, study);
			return sps.executeUpdate();
		}catch(SQLException e){
			throw new IMException("EXCEPTION (removeDB): "+Helper.throwable2String(e));
		}
	}

	/**
	 *  Removes all entries of the object table which match the provided study uid
	 *  @return int    Number of rows deleted
	 *
	 */
	public int removeAllFromDB(String study) throws IMException {
		return removeAllFromDBActual(study, true);
	}

	/**
	 *  Removes all entries of the object table which match the provided study uid
	 *  @return int    Number of rows deleted
	 *
	 */
	public int removeAllFromDB(String study, boolean doMapping) throws IMException {
		return removeAllFromDBActual(study, doMapping);
	}

	/**
	 * Exports all of the entries in study's object table to a study
	 * specific meta file, then removes the study's object table entries.
	 * Here's what the meta file looks like.
	 *  1. Version set to 1
	 *  2. Number of fields
	 *  3. Tab separated field names
	 *  4. Tab separated field values for each entry.
	 *
	 * @param study - the study's id
	 */
	public void exportToMeta(String study)
			throws IMMultipleMountException {


		try(ObjMetaWriter metaStream = new ObjMetaWriter(rdbc.nativeDB(), study);
		    SmartPreparedStatement ps = EPDBConnector.getCachedSpsWithParams("SELECT * FROM " + TableEnum.OBJECTTBL.getTableSQLName() + " WHERE STYIUID=?",study);
		    ResultSet rs = ps.executeQuery()){
			ResultSetMetaData rsmd = rs.getMetaData();
			int numFields = rsmd.getColumnCount();
			metaStream.printFileHeader(numFields);

			for(int i = 0; i < numFields; i++)
				metaStream.printFieldHeader((i == 0), rsmd.getColumnName(i + 1));

			metaStream.printEndLine();

			int entries = 0;
			while(rs.next()){
				for(int i = 0; i < numFields; i++){
					metaStream.printFieldValue((i == 0), rs.getString(i + 1));
				}
				metaStream.printEndLine();
				entries++;
			}
			// The rows are deleted only after every row has been written and the writer is marked
			// done. Any exception skips the delete, and the error goes to defaultCatch.
			metaStream.setDone(true);
			Helper.INFOLOG("dumped " + entries + " entries from " + MAPPEDOBJTABLE +
					" to META to " + metaStream.getMetaFileName());
			//Now that we are certain that all records were exported, we can safely purge the obj_table
			removeAllFromDBActual(study, false);

		}catch(IOException|SQLException|IMException|MetaDirNotFoundException e){
			Helper.defaultCatch(e);
		}
	}

	/**
	 * Imports the study's object table entries from its meta file, if present.
	 * Entries that already exist are skipped.
	 *
	 * @param study study UID string
	 * @throws IMMultipleMountException mount error
	 */

	public void importFromMeta(String study) throws IMMultipleMountException {
		String metaFileName;
		try{
			metaFileName = ObjMetaWriter.getFullMetaFilename(rdbc.nativeDB(), study);
		}catch(MetaDirNotFoundException e){
			return;
		}

		File metaFile = new File(metaFileName);
		if(!metaFile.exists()){
			return;
		}

		try(BufferedReader metaStream = new BufferedReader(new FileReader(metaFileName))){
			String lineBuf = metaStream.readLine();
			// The first line must be version 1, the second the field count, and the third the
			// tab-separated column names. Any mismatch returns without importing.
			int version = Integer.parseInt(lineBuf);
			if(version != 1){
				return;
			}
			lineBuf = metaStream.readLine();
			int numFields = Integer.parseInt(lineBuf);

			lineBuf = metaStream.readLine();
			// A limit of -1 keeps trailing empty fields, so that empty last values still count
			// toward numFields.
			String fields[] = lineBuf.split("\t", -1);

			if(fields.length != numFields){
				return;
			}

			StringBuilder dbFields = new StringBuilder(256);
			StringBuilder dbValues = new StringBuilder(256);

			for(int i = 0; i < numFields; i++){
				dbFields.append(",").append(fields[i]);
				dbValues.append(",?");
			}

			String insertPSQry = "INSERT INTO " + TableEnum.OBJECTTBL.getTableSQLName() + " ("
					+ dbFields.substring(1) + ") VALUES ("
					+ dbValues.substring(1) + ")";
			int entries = 0;

			try(SmartPreparedStatement ps = EPDBConnector.getCachedSps(insertPSQry)){
				while((lineBuf = metaStream.readLine()) != null){
					fields = lineBuf.split("\t", -1);
					if(fields.length != numFields){
						// A malformed line ends the import. Rows inserted before it stay in the
						// table.
						return;
					}

					for(int i = 0; i < numFields; i++){
						String value = ObjMetaWriter.decodeValue(fields[i]);

						if(value == null)
							ps.setNullArg(i + 1, 0);
						else
							ps.setStringArg(i + 1, Helper.URLDecodeUTF8(fields[i]));
					}

					try{
						ps.executeUpdate();
						entries++; // detect real insertions
					}catch(SQLException sqlEx){
						int nSqlErrorCode = sqlEx.getErrorCode();

						switch(nSqlErrorCode){
							// A row that already exists is skipped and not counted. Any other SQL
							// error ends the import silently through the outer catch.
							case 1062:
								break;
							default:
								throw sqlEx;
						}
					}
				}//End Main Loop
			}//End Try-Catch
			Helper.INFOLOG("mapped " + entries + " entries from META to " + MAPPEDOBJTABLE +
					" from " + metaFileName);
		}catch(FileNotFoundException e){
			// Do nothing, the meta file is not available
			return;
		}catch(IOException|SQLException e){
			// I/O and SQL failures end the import without logging. Rows already inserted remain.
			return;
		}
	}

	/**
	 * update last touched time stamp for this study
	 * @param study
	 * @return
	 * @throws IMException
	 */
	public boolean touchObjCache(String study) throws IMException {
		return(touchObjCache(study,true));
	}
	/**
	 * update last touched time stamp for this study, falling back
	 * to the native object cache mapping if there is no cache entry
	 * @param study
	 * @return
	 * @throws IMException
	 */
	public boolean touchObjCache(String study, boolean mapMissingObjCache) throws IMException {
		try{
			try(SmartPreparedStatement sps = getPS(ObjectQuery.UPDATE_CACHE_ENTRY)){
				sps.setStringArg(1, study);
				int rows = sps.executeUpdate();
				// One affected row means an unlocked cache entry existed and its time was
				// refreshed. Anything else falls through to the native touch, which may map the
				// study's objects in.
				if(rows==1)
					return(true);
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (touchObjCache) check: "+Helper.throwable2String(e));
		}

		try{
			// The native call receives the handle of this connector's native database. Any
			// exception from it is wrapped as an IMException.
			return(ObjectDB.touchobjcachedb(rdbc.nativeDB().getNative(),study,mapMissingObjCache));
		}catch(Exception e){
			throw new IMException("EXCEPTION (touchObjCache) native: "+Helper.throwable2String(e));
		}
	}

	/**
	 * Import object records for a study into the db from map of fieldname to stringvalue
	 * @param bt benchmark timer
	 * @param study uid
	 * @param objectRecords think of this as an SQL result set map of fieldname to stringvalue
	 * @return -1 if the study was cached, otherwise the file count of the meta importer
	 * @throws Exception
	 */
	public int importObjects(BenchTimer bt, String study, List<Map<String,String>> objectRecords) throws Exception
	{
		// The global lock named after the study keeps this check-and-insert from interleaving with
		// purges or drops of the same study. It waits up to 30000 ms, and a timeout escapes as an
		// exception from this method.
		try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "OBJCACHE_"+study, "touch", 30000)){
			bt.benchTime(5);
			// check cache first thing
			boolean isCached = false;
			try(SmartPreparedStatement sps = getPS(ObjectQuery.IS_CACHED)){
				bt.benchTime(6);
				sps.setStringArg(1, study);
				try(ResultSet rs = sps.executeQuery()){
					isCached = rs.next();
				}
			}catch(SQLException e){
				throw new IMException("EXCEPTION (touchObjCache) recheck: "+Helper.throwable2String(e));
			}

			// If cached, insert the object records directly into the object table
			bt.benchTime(7);
			// A study with an unlocked cache entry gets its rows inserted straight into the object
			// table, each marked DIRTY=1, and the method returns -1. Any other study has its
			// records written to the meta file through ObjMetaImporter instead.
			if(isCached)
			{
				for(Map<String,String> objectRecord : objectRecords)
				{

					// need to get these values
					String sop = objectRecord.get(ObjectEntityEnum.SOPIUID.getColid());
					// The order must match objInsertPSQry: FNAME first, then DIRTY, then the
					// columns in objTblFields order.
					List<FieldValue> fieldValues = new LinkedList<FieldValue>();
					fieldValues.add(new FieldValue(ObjectEntityEnum.FNAME.getDbName(),
							objectRecord.get(ObjectEntityEnum.FNAME.getColid()), "CHAR"));
					fieldValues.add(new FieldValue("DIRTY", "1", "INT"));
					for(ExtractableField ef : objTblFields){
						String value = objectRecord.get(ef.getColid());
						fieldValues.add(new FieldValue(ef.getDbName(),value,ef.getDbType()));
					}

					// Rows that already exist are skipped by insertObjectPS, so a repeated import
					// leaves the existing rows unchanged.
					insertObjectPS(fieldValues, sop, study);
				}
				bt.benchTime(8);
				rdbc.rcDB().adjustFileRef(study);
				bt.benchTime(9);
				return -1;
			}


			try(ObjMetaImporter metaStream = new ObjMetaImporter(rdbc,study)){
				// The header comes from the key set of the first record, so objectRecords must not
				// be empty, or get(0) throws. Every later record is expected to carry the same
				// keys.
				metaStream.init(objectRecords.get(0).keySet());
				bt.benchTime(10);

				for(Map<String,String> objectRecord : objectRecords)
					metaStream.writeRecord(objectRecord);

				bt.benchTime(11);
				metaStream.done();
				return(metaStream.getFileCount());
			}
		}
	}

	/**
	 * Insert the list of fieldValues into the database.
	 * Duplicate entries are ignored.
	 * @param fieldValues list of fields and values to be inserted
	 * @param instance instance value of the stored object for insertion as PK
	 * @param study study id of the stored object for insertion as PK
	 * @return wasInserted true=insert succeeded
	 */

	private boolean insertObjectPS(List<FieldValue> fieldValues, String instance, String study) throws SQLException{
		boolean wasInserted = false;

		try(SmartPreparedStatement sps = getPS(ObjectQuery.INSERT_OBJECT)){
			int idx = 1;
			for(FieldValue fv : fieldValues){
				fv.insertIntoPS(sps, idx++);
			}
			wasInserted = 0 != sps.executeUpdate();
		}catch (SQLException sqlEx){
			int nSqlErrorCode = sqlEx.getErrorCode();
			switch(nSqlErrorCode){
				// Error code 1062 is the duplicate-key error, and it is swallowed here, so the
				// method returns false. Any other SQL error propagates to the caller.
				case 1062:
					break; // don't do anything, because we know of the duplicate entry in the db table
				default:
					throw sqlEx;
			}
		}
		return wasInserted;
	}


	/**
	 * update last touched time stamp for this study
	 * @param study
	 * @return
	 * @throws IMException
	 */
	@Deprecated
	public boolean touchObjCache_deprec(String study) throws IMException {
		Helper.DEBUG("touchObjCache_deprec called for "+study);
		try{
			try(SmartPreparedStatement sps = getPS(ObjectQuery.UPDATE_CACHE_ENTRY)){
				sps.setStringArg(1, study);
				int rows = sps.executeUpdate();
				if(rows==1) return(true);
			}
		}catch(SQLException e){
			throw new IMException("EXCEPTION (touchObjCache) check: "+Helper.throwable2String(e));
		}

		// The deprecated path takes the study lock, rechecks the cache, imports the meta file and
		// creates a new cache entry. It returns false on a lock timeout or when the insert affects
		// no row.
		try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "OBJCACHE_"+study, "touch", 30000)){
			try(SmartPreparedStatement sps = getPS(ObjectQuery.IS_CACHED)){
				sps.setStringArg(1, study);

				try(ResultSet rs = sps.executeQuery()){
					if(rs.next()) return(true);
				}
			} catch(SQLException e ){
				throw new IMException("EXCEPTION (touchObjCache) recheck: " + Helper.throwable2String(e));
			}

			// Rows are imported from the meta file before the cache entry is created.
			importFromMeta(study);

			try(SmartPreparedStatement sps = getPS(ObjectQuery.NEW_CACHE_ENTRY)){
				sps.setStringArg(1,study);

				int rows = sps.executeUpdate();
				if(rows==1)
					return(true);
			}
			catch(SQLException e ){
				throw new IMException("EXCEPTION (touchObjCache) update: "+Helper.throwable2String(e));
			}
		}
		catch(TimeoutException e){
			Helper.ERRORLOG("Timeout exception caching object table entries for "+study);
			return(false);
		}

		return(false);
	}


	/**
	 * Purge study from object cache
	 * @param study
	 * @param seconds
	 * @return boolean - true = purged, false = not purged
	 */
	public boolean purgeObjCacheOld(String study, int seconds) throws IMException {
		// The per-study lock is shared in name with the touch and drop paths, so only one of them
		// works on a study at a time.
		try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "OBJCACHE_"+study, "purge", 30000)){
			try(SmartPreparedStatement sps = getPS(ObjectQuery.MARK_CACHE_ENTRY)){
				sps.setStringArg(1, study);
				sps.setIntArg(2, seconds);

				// Only an unlocked entry at least `seconds` old is marked. Once it is marked,
				// UPDATE_CACHE_ENTRY and IS_CACHED no longer match it, so concurrent touches take
				// the other path while the export runs.
				if(1==sps.executeUpdate()){
					exportToMeta(study);
					// The marked entry is removed only after the export. If this point is never
					// reached, the entry stays marked.
					try(SmartPreparedStatement sps2 = getPS(ObjectQuery.REMOVE_MARKED_CACHE_ENTRY)){
						sps2.setStringArg(1,study);
						sps2.executeUpdate();
					}
					return(true);
				}
			}
		}catch(TimeoutException e){
			Helper.ERRORLOG("Timeout exception flushing old object table entries for "+study);
			return(false);
		}catch(SQLException sqlEx){
			throw new IMException("EXCEPTION (purgeObjCacheOld): "+Helper.throwable2String(sqlEx));
		}
		return(false);
	}

	public boolean purgeObjCacheGhost(String study) throws IMException {
		try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "OBJCACHE_"+study, "purge", 30000)){
			// A ghost has no cache entry, so a locked one is inserted to mark it for the duration
			// of the export. The result is true only when the insert and export run.
			try(SmartPreparedStatement sps = getPS(ObjectQuery.NEW_MARKED_CACHE_ENTRY)){
				sps.setStringArg(1, study);

				if(1==sps.executeUpdate()){
					exportToMeta(study);
					try(SmartPreparedStatement sps2 = getPS(ObjectQuery.REMOVE_MARKED_CACHE_ENTRY)){
						sps2.setStringArg(1,study);
						sps2.executeUpdate();
					}
					return(true);
				}
			}
		}catch(TimeoutException e){
			Helper.ERRORLOG("Timeout exception flushing ghost object table entries for "+study);
			return(false);
		}catch(SQLException sqlEx){
			throw new IMException("EXCEPTION (purgeObjCacheGhost): "+Helper.throwable2String(sqlEx));
		}
		return(false);
	}

	/**
	 * drop entry from object cache DB
	 * @param study
	 * @return boolean - true = dropped, false = there was no entry
	 */
	public boolean dropObjCacheEntry(String study) throws SQLException, IMException, TimeoutException {
		// The entry is deleted whether or not it is locked. A timeout on the lock is thrown to the
		// caller.
		try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc, "OBJCACHE_"+study, "drop", 30000);
		    SmartPreparedStatement sps = getPS(ObjectQuery.DROP_CACHE_ENTRY)){
			sps.setStringArg(1, study);

			return(sps.executeUpdate()>0);
	    }
	}

	/**
	 *  Evicts objects from Object Cache table that have not been touched within the
	 *  the expiration threshold
	 *    Returns
	 *      numberEntries  - The number of entries evicted
	 *
	 */
	public int purgeEntriesOlderThan(int seconds) throws IMException {
		// The buffer size matches the LIMIT 100 in LIST_OLD_CACHE_ENTRIES.
		String[] oldies = new String[100];
		boolean  done   = false;
		int          total  = 0;

		while(!done)
		{
			int count = 0;
			// The global purging lock is held only while the batch is listed. Each study is then
			// purged under its own lock after this lock is released.
			try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc,
			    "OBJCACHE_PURGING", "purging", 30000);
			    SmartPreparedStatement sps = getPS(ObjectQuery.LIST_OLD_CACHE_ENTRIES)){
				sps.setIntArg(1, seconds);
				try(ResultSet rs = sps.executeQuery()){
					while(rs.next()&&count<100)
					{
						oldies[count++]=rs.getString("OCSTUDY");
					}
				}
			} catch(SQLException sqlEx){
				throw new IMException("EXCEPTION (purgeEntriesOlderThan): "+ Helper.throwable2String(sqlEx));
			}catch(TimeoutException e){
				Helper.ERRORLOG("Timeout exception purging old table entries");
			}
			// A batch of fewer than 100 rows means no older entries remain. A full batch makes the
			// loop list again after purging.
			if(count<100) done = true;
			for(int i=0;i<count;i++)
			{
				// Total counts every listed study, even when purgeObjCacheOld returns false
				// because another process touched or marked the study first.
				purgeObjCacheOld(oldies[i],seconds);
				total++;
			}
			if(!done)
			{
				// The pause between batches spaces out the repeated listing queries. An interrupt
				// is ignored.
				try{Thread.sleep(100);}catch(InterruptedException e){};
			}
		}
		return(total);
	}

	/**
	 *  Flushes "ghost" objects, i.e. object table entries of studies that have
	 *  no entry in the Object Cache table
	 *    Returns
	 *      numberEntries  - The number of entries evicted
	 *
	 */
	public int purgeGhostEntries(int maxPurge) throws IMException {
		String[] ghosts = new String[100];
		boolean  done   = false;
		int          total  = 0;

		while(!done)
		{
			// The batch size shrinks to what is left of maxPurge. For example, maxPurge 250 gives
			// batches of 100, 100 and 50.
			int need = Math.min(100,maxPurge-total);
			int count = 0;
			try(LockSimpleGlobal lsg = new LockSimpleGlobal(rdbc,
			    "OBJCACHE_PURGING", "purging", 30000);
				SmartPreparedStatement sps = getPS(ObjectQuery.LIST_GHOST_ENTRIES)){

				sps.setIntArg(1, need);
				try(ResultSet rs = sps.executeQuery()){
					while(rs.next()&&count<need)
					{
						ghosts[count++]=rs.getString("STYIUID");
					}
				}
			} catch(SQLException sqlEx){
				throw new IMException("EXCEPTION (purgeGhostEntries): "+ Helper.throwable2String(sqlEx));
			}catch(TimeoutException e){
				Helper.ERRORLOG("Timeout exception purging ghost object table entries");
			}
			// A short batch means no more ghost studies were found.
			if(count<need) done = true;
			for(int i=0;i<count;i++)
			{
				purgeObjCacheGhost(ghosts[i]);
				total++;
			}
			// The loop stops once maxPurge studies have been handled, even if the last batch was
			// full.
			if(total>=maxPurge) done = true;
			if(!done)
			{
				try{Thread.sleep(100);}catch(InterruptedException e){};
			}
		}
		return(total);
	}
}
