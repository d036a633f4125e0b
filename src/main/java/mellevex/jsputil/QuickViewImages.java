/*
 * Builds a serializable snapshot of one study's stored objects from the mapped object table,
 * grouped as series of objects plus flat lists of documents, attachments and optional link
 * objects, and, for the API variant, a map of reports. collect and collectForAPI first build the
 * holder, whose constructor maps the object tables, then run a series query grouped by SERIUID.
 * For each series row they rerun one prepared per-object query with that series UID bound as its
 * second parameter. Rows with zero frames become non-image objects, and all others carry frame
 * count and dimensions. The rmi entry points either query locally or forward the same call to the
 * device recorded as the study's owner.
 */
package mellevex.jsputil;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Series, documents and attachments are read from the source study, while link objects are read
 * from the study itself, which is why the getters report different study UIDs.
 */
public class QuickViewImages implements Serializable {
	private static final long serialVersionUID = 2L;
	String m_study;
	String m_sourceStudy;
	Vector<QuickViewSeries> m_series;
	Vector<QuickViewNonImageObject> m_documents;
	Vector<QuickViewObject> m_attachments;
	Vector<QuickViewNonImageObject> m_linkObjs;
	HashMap<String,QuickViewReport> m_reports;
	
	public static class QuickViewObject implements Serializable {
		private static final long serialVersionUID = 2L;
		String m_fname;
		/**
		 * Stays null unless a collector sets it, and only attachment rows get a document type.
		 */
		String m_docType;
		String m_sopClass;
		String m_sopInstance;
		String m_instanceNumber;
		
		QuickViewObject(String fname, String sopClass, String sopInstance, String instanceNumber) {
			m_fname=fname;
			m_sopClass=sopClass;
			m_sopInstance=sopInstance;
			m_instanceNumber=instanceNumber;
			m_docType=null;
		}
		void setDocumentType(String docType) { m_docType=docType; }
		public String getFileName() { return m_fname; }
		public String getDocumentType() { return m_docType; }
		public String getSOPClassUID() { return m_sopClass; }
		public String getSOPInstanceUID() { return m_sopInstance; }
		public String getInstanceNumber() { return m_instanceNumber; }
	}
	/**
	 * The collectors create this type only for rows whose NOOFFRAMES is non-zero.
	 */
	public static class QuickViewImageObject extends QuickViewObject {
		private static final long serialVersionUID = 2L;
		int m_frameCount;
		int m_cols;
		int m_rows;
		public QuickViewImageObject(String fname, String sopClass, String sopInstance, String instanceNumber, int frameCount, int cols, int rows) {
			super(fname,sopClass,sopInstance,instanceNumber);
			m_frameCount=frameCount;
			m_cols=cols;
			m_rows=rows;
		}
		public int getFrameCount() { return m_frameCount; }
		public int getCols() { return m_cols; }
		public int getRows() { return m_rows; }
	}
	/**
	 * The collectors use this type for rows whose frame count is zero, whatever their row and
	 * column values are.
	 */
	public static class QuickViewNonImageObject extends QuickViewObject {
		private static final long serialVersionUID = 2L;
		public QuickViewNonImageObject(String fname, String sopClass, String sopInstance, String instanceNumber) {
			super(fname,sopClass,sopInstance,instanceNumber);
		}
	}
	/**
	 * Holds one row of the report table, and collectReports keys these entries by their SOP
	 * instance UID.
	 */
	public static class QuickViewReport implements Serializable {
		private static final long serialVersionUID = 2L;
		String m_sopInstanceUID;
		String m_type;
		String m_status;
		String m_normalStatus;
		int m_keyImages;
		QuickViewReport(String sopInstanceUID, String type, String status, String normalStatus, int keyImages) {
			m_sopInstanceUID=sopInstanceUID;
			m_type=type;
			m_status=status;
			m_normalStatus=normalStatus;
			m_keyImages=keyImages;
		}
		public String getSopInstanceUID() { return m_sopInstanceUID; }
		public String getType() { return m_type; }
		public String getStatus() { return m_status; }
		public String getNormalStatus() { return m_normalStatus; }
		public int getKeyImages() { return m_keyImages; }
	}
	public static class QuickViewSeries implements Serializable {
		private static final long serialVersionUID = 1L;
		
		String m_seriesUid;
		String m_seriesNumber;
		String m_modality;
		String m_dateTime;
		String m_description;
		/**
		 * Comes from SCOUNT, the number of object rows grouped into this series by the series
		 * query, not from the length of m_objects.
		 */
		int m_objectCount;
		/**
		 * Comes from SFRAMES, the sum of NOOFFRAMES over the series' rows.
		 */
		int m_frameCount;
		Vector<QuickViewObject> m_objects;
		
		public QuickViewSeries(String seriesUid, String seriesNumber, String modality, String dateTime, String description, int objectCount, int frameCount) {
			m_seriesUid=seriesUid;
			m_seriesNumber=seriesNumber;
			m_modality=modality;
			// The series query builds this value as concat(SERDATE, '_', SERTIME), so a series
			// with an empty date and an empty time yields just "_", which is stored as an empty
			// string.
			m_dateTime="_".equals(dateTime)? "" : dateTime;
			m_description=description;
			m_objectCount=objectCount;
			m_frameCount=frameCount;
			// Presizes the list to the object count from the series query, so the per-object rows
			// normally fit without the list growing.
			m_objects=new Vector<QuickViewObject>(objectCount);
		}
		public void addObject(QuickViewObject object) {
			m_objects.add(object);
		}
		
		public String getSeriesUid() { return m_seriesUid; }
		public String getSeriesNumber() { return m_seriesNumber; }
		public String getModality() { return m_modality; }
		public String getDateTime() { return m_dateTime; }
		public String getDescription() { return m_description; }
		public int getObjectCount() { return m_objectCount; }
		public int getFrameCount() { return m_frameCount; }
		public Vector<QuickViewObject> getObjects() { return m_objects; }
	}

	public QuickViewImages(String study, String sourceStudy, boolean includeLinkObjects) {
		// The maps are made before any query text is built, because the collectors read
		// ObjectDB.MAPPEDOBJTABLE only after this constructor has run.
		ObjectDB.mapObjectTable(study);
		// Maps the source study as well when it differs, since the series, document and attachment
		// queries are bound to sourceStudy.
		if (!study.equals(sourceStudy)) ObjectDB.mapObjectTable(sourceStudy);
		m_study=study;
		m_sourceStudy=sourceStudy;
		m_series=new Vector<QuickViewSeries>();
		m_documents=new Vector<QuickViewNonImageObject>();
		m_attachments=new Vector<QuickViewObject>();
		// When link objects are not requested the list is null, so addLinkObject drops its input
		// and getLinkObjects returns null rather than an empty list.
		m_linkObjs=includeLinkObjects? new Vector<QuickViewNonImageObject>() : null;
		// Only collectForAPI fills the reports, so getReports returns null for holders built by
		// collect.
		m_reports=null;
	}
	public void addSeries(QuickViewSeries series) {
		m_series.add(series);
	}
	void addDocument(QuickViewNonImageObject doc) {
		m_documents.add(doc);
	}
	void addAttachment(QuickViewObject attachment) {
		m_attachments.add(attachment);
	}
	void addLinkObject(QuickViewNonImageObject object) {
		if (m_linkObjs!=null) m_linkObjs.add(object);
	}
	void setReports(HashMap<String,QuickViewReport> reports) {
		m_reports=reports;
	}
	
	public Vector<QuickViewSeries> getSeries() { return m_series; }
	public String getSeriesStudy() { return m_sourceStudy; }
	public Vector<QuickViewNonImageObject> getDocuments() { return m_documents; }
	public String getDocumentStudy() { return m_sourceStudy; }
	public Vector<QuickViewObject> getAttachments() { return m_attachments; }
	public String getAttachmentStudy() { return m_sourceStudy; }
	public Vector<QuickViewNonImageObject> getLinkObjects() { return m_linkObjs; }
	public String getLinkStudy() { return m_study; }
	public HashMap<String,QuickViewReport> getReports() { return m_reports; }
	
	/**
	 * Returns an empty map when the study has no reports. A repeated SOPIUID replaces the earlier
	 * entry, so the last row read wins.
	 */
	static HashMap<String,QuickViewReport> collectReports(String study) throws SQLException {
		HashMap<String,QuickViewReport> reports=new HashMap<String,QuickViewReport>();
	
		// The table name comes from the REPORTTBL environment setting, and the study is bound as
		// the single parameter.
		String reportQuery="select SOPIUID, ITYPE, ISTATUS, INORMALST, IKEYIMAGE from "+IMEnvBase.getEnv("REPORTTBL")+" where SRCSTUDY=?";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(reportQuery,study);
				ResultSet rsReport=sps.executeQuery();) {
			while(rsReport.next()){
				String reportUid=rsReport.getString("SOPIUID");
				reports.put(reportUid, new QuickViewReport(reportUid, rsReport.getString("ITYPE"), rsReport.getString("ISTATUS"), rsReport.getString("INORMALST"), rsReport.getInt("IKEYIMAGE")));
			}
		}
		return reports;
	}
	/**
	 * Runs three or four passes against the mapped table: image series with their objects, then
	 * documents, then attachments, then link objects when asked for. The file-name set carries
	 * state from the first pass to the second.
	 */
	public static QuickViewImages collect(String study, String sourceStudy, boolean includeLinkObjects) throws SQLException {
		QuickViewImages qvImages=new QuickViewImages(study,sourceStudy,includeLinkObjects);
		// Collects the file names of zero-frame objects already placed in a series, so the
		// document pass can skip them.
		Set<String> nonImageObjects=new HashSet<String>();
		String isAttachmentClause=IMTypeATNM.isAttachmentClause();
		
		// Keeps only rows with non-zero rows and columns that are not attachments, so only series
		// with at least one such row appear. They are ordered by their lowest series number and
		// then by UID.
		String seriesQuery="select SERIUID, MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) as SDT, "
									+"MAX(SERDESCR) as SDESCR, count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES from "
									+ObjectDB.MAPPEDOBJTABLE
									+" where STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 AND NOT "+isAttachmentClause
									+" GROUP BY SERIUID ORDER BY SN, SERIUID";
		String objQuery="SELECT IMNUMBER,SOPIUID,FNAME,IROWS,ICOLUMNS,NOOFFRAMES,SOPCLUID from "
								+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND SERIUID=? ORDER BY IMNUMBER,FNAME";
		// The object statement is prepared once with sourceStudy as parameter 1. Only parameter 2
		// changes per series, so both statements stay open for the whole loop.
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(seriesQuery,sourceStudy);
				SmartPreparedStatement spsObj=EPDBConnector.getCachedSpsWithParams(objQuery,sourceStudy);
				ResultSet rsSeries=sps.executeQuery();) {
			while(rsSeries.next()){
				String seriesUID=rsSeries.getString("SERIUID");
				QuickViewSeries series = new QuickViewSeries(
						seriesUID,
						rsSeries.getString("SN"),
						rsSeries.getString("SMODY"),
						rsSeries.getString("SDT"),
						rsSeries.getString("SDESCR"),
						rsSeries.getInt("SCOUNT"),
						rsSeries.getInt("SFRAMES"));
				qvImages.addSeries(series);
				
				// Rebinding the series UID before each executeQuery is what makes the same
				// statement return that series' objects.
				spsObj.setStringArg(2, seriesUID);
				
				// The per-object query has no row, column or attachment filter, so it can also
				// return zero-frame objects and attachments that share a series with image rows.
				try(ResultSet rsObject=spsObj.executeQuery();) {
					while(rsObject.next()){
						String fname=rsObject.getString("FNAME");
						int    frames=rsObject.getInt("NOOFFRAMES");
						if (frames==0) {
							series.addObject(new QuickViewNonImageObject(
									fname,
									rsObject.getString("SOPCLUID"),
									rsObject.getString("SOPIUID"),
									rsObject.getString("IMNUMBER")));
							// Remembering the file name keeps a zero-frame object listed in a
							// series out of the documents list.
							nonImageObjects.add(fname);
						} else {
							series.addObject(new QuickViewImageObject(
									fname,
									rsObject.getString("SOPCLUID"),
									rsObject.getString("SOPIUID"),
									rsObject.getString("IMNUMBER"),
									frames,
									rsObject.getInt("ICOLUMNS"),
									rsObject.getInt("IROWS")));
						}
					}
				}
			}
		}
		
		/* Collect documents */
		String docQuery="SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID from "
								+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND (IROWS=0 OR ICOLUMNS=0) AND NOT "
								+isAttachmentClause+" ORDER BY SOPCLUID,IMNUMBER,FNAME";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(docQuery,sourceStudy);
				ResultSet rsDocs=sps.executeQuery();) {
			while(rsDocs.next()){
				String fname=rsDocs.getString("FNAME");
				// Skips a file already added as a zero-frame object of a series. A zero-row object
				// whose frame count is non-zero is not in the set, so it can appear both in a
				// series and here.
				if (nonImageObjects.contains(fname)) continue;
				qvImages.addDocument(new QuickViewNonImageObject(
						fname,
						rsDocs.getString("SOPCLUID"),
						rsDocs.getString("SOPIUID"),
						rsDocs.getString("IMNUMBER")));
			}
		}
		
		/* Collect Attachments */
		String attQuery="SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS from "
								+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND "+isAttachmentClause
									+" ORDER BY SOPCLUID desc,IMNUMBER,FNAME";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(attQuery,sourceStudy);
				ResultSet rsAtt=sps.executeQuery();) {
			while(rsAtt.next()){
				String fname=rsAtt.getString("FNAME");
				String docType=rsAtt.getString("DOCTYPE");
				int    frames=rsAtt.getInt("NOOFFRAMES");
				
				QuickViewObject qvObj=null;
				if (frames==0) {
					qvObj=new QuickViewNonImageObject(
							fname,
							rsAtt.getString("SOPCLUID"),
							rsAtt.getString("SOPIUID"),
							rsAtt.getString("IMNUMBER"));
				} else {
					qvObj=new QuickViewImageObject(
							fname,
							rsAtt.getString("SOPCLUID"),
							rsAtt.getString("SOPIUID"),
							rsAtt.getString("IMNUMBER"),
							frames,
							rsAtt.getInt("ICOLUMNS"),
							rsAtt.getInt("IROWS"));
				}
				// DOCTYPE is stored as read, so an attachment here may carry a null document type.
				qvObj.setDocumentType(docType);
				qvImages.addAttachment(qvObj);
			}
		}
		
		// Link objects come from the study rather than the source study. Attachments are not
		// excluded, and no file names are skipped.
		if (includeLinkObjects) {
			String linkQuery="SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID from "
									+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND (IROWS=0 OR ICOLUMNS=0) ORDER BY SOPCLUID,IMNUMBER,FNAME";
			try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(linkQuery,study);
					ResultSet rsLink=sps.executeQuery();) {
				while(rsLink.next()){
					qvImages.addLinkObject(new QuickViewNonImageObject(
							rsLink.getString("FNAME"),
							rsLink.getString("SOPCLUID"),
							rsLink.getString("SOPIUID"),
							rsLink.getString("IMNUMBER")));
				}
			}
		}
		
		return qvImages;
	}
	/**
	 * Returns every series, including non-image ones, with attachments kept inside their series
	 * instead of in separate lists. Documents, attachments and link objects stay empty, and the
	 * source study's reports are added at the end.
	 */
	public static QuickViewImages collectForAPI(String study, String sourceStudy) throws SQLException {
		QuickViewImages qvImages=new QuickViewImages(study,sourceStudy,false);
		String isAttachmentClause=IMTypeATNM.isAttachmentClause();
		
		/* Order the series so images before documents/other stuff */
		String seriesQuery="select SERIUID, MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) as SDT,"
									+"MAX(SERDESCR) as SDESCR, count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES, "
									+isAttachmentClause+" as NUMATT, (ANY_VALUE(IROWS)<>0 AND ANY_VALUE(ICOLUMNS)<>0) as ISIMG from "
									+ObjectDB.MAPPEDOBJTABLE
									+" where STYIUID=? GROUP BY SERIUID ORDER BY (ISIMG=1 AND NUMATT=0) desc, SN, SERIUID";
		// The attachment clause is evaluated per row as ISATT, so each object can be marked
		// individually.
		String objectQuery="SELECT IMNUMBER, FNAME, SOPCLUID, SOPIUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS, "+isAttachmentClause+" as ISATT from "
								+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND SERIUID=? ORDER BY SOPCLUID desc,IMNUMBER,FNAME";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(seriesQuery,sourceStudy);
				SmartPreparedStatement spsObj=EPDBConnector.getCachedSpsWithParams(objectQuery,sourceStudy);
				ResultSet rsSeries=sps.executeQuery();) {
			while(rsSeries.next()){
				String seriesUID=rsSeries.getString("SERIUID");
				QuickViewSeries series = new QuickViewSeries(
						seriesUID,
						rsSeries.getString("SN"),
						rsSeries.getString("SMODY"),
						rsSeries.getString("SDT"),
						rsSeries.getString("SDESCR"),
						rsSeries.getInt("SCOUNT"),
						rsSeries.getInt("SFRAMES"));
				qvImages.addSeries(series);
				
				// As in collect, only the series UID is rebound, and the study stays bound as
				// parameter 1 for every series.
				spsObj.setStringArg(2, seriesUID);
				
				try(ResultSet rsObject=spsObj.executeQuery();) {
					while(rsObject.next()){
						String fname=rsObject.getString("FNAME");
						int    frames=rsObject.getInt("NOOFFRAMES");
						String docType=rsObject.getString("DOCTYPE");
						boolean isAtt=rsObject.getBoolean("ISATT");
						QuickViewObject qvObj=null;
						if (frames==0) {
							qvObj=new QuickViewNonImageObject(
									fname,
									rsObject.getString("SOPCLUID"),
									rsObject.getString("SOPIUID"),
									rsObject.getString("IMNUMBER"));
						} else {
							qvObj=new QuickViewImageObject(
									fname,
									rsObject.getString("SOPCLUID"),
									rsObject.getString("SOPIUID"),
									rsObject.getString("IMNUMBER"),
									frames,
									rsObject.getInt("ICOLUMNS"),
									rsObject.getInt("IROWS"));
						}
						// Attachments always get a non-null document type, with null replaced by
						// an empty string. Non-attachments keep null, so a non-null type marks an
						// attachment.
						if (isAtt) {
							if (docType==null) docType="";
							qvObj.setDocumentType(docType);
						}
						series.addObject(qvObj);
					}
				}
			}
		}
		// Reports are read for the source study after all series are built, so an SQLException
		// here discards the series already gathered.
		qvImages.setReports(collectReports(sourceStudy));
		return qvImages;
	}
	/**
	 * Returns null when no row matches. If several rows share the file name, only the first one
	 * returned is used.
	 */
	public static QuickViewObject getObject(String study, String file) throws SQLException {
		// Maps the study's table before the query string reads ObjectDB.MAPPEDOBJTABLE.
		ObjectDB.mapObjectTable(study);

		String objectQuery="SELECT IMNUMBER, SOPCLUID, SOPIUID, NOOFFRAMES, ICOLUMNS, IROWS from "
								+ObjectDB.MAPPEDOBJTABLE+" WHERE STYIUID=? AND FNAME=?";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSpsWithParams(objectQuery,study,file);
				ResultSet resObj=sps.executeQuery();) {
			if (!resObj.next()) return null;
			String imnumber=resObj.getString("IMNUMBER");
			String sopcluid=resObj.getString("SOPCLUID");
			String sopiuid=resObj.getString("SOPIUID");
			int frames=resObj.getInt("NOOFFRAMES");
			int cols=resObj.getInt("ICOLUMNS");
			int rows=resObj.getInt("IROWS");
			
			// A zero frame count gives a non-image object, and the rows and columns just read are
			// then not kept.
			if (frames==0) {
				return new QuickViewNonImageObject(file, sopcluid, sopiuid, imnumber);
			}
			return new QuickViewImageObject(file, sopcluid, sopiuid, imnumber, frames, cols, rows);
		}
	}
	/**
	 * Queries locally when the study is an order or this device has an object table. Otherwise it
	 * calls the method of the same name on the owning device, which makes the same choice there.
	 */
	public static QuickViewImages rmiCollectQuickViewImages(RMIContext rmiContext, String study, String sourceStudy, Boolean includeLinkObjects)
	throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
		// A non-order study on a device without an object table can only be answered by the device
		// named in the study's stored state.
		if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable()) {
			/* Get device that owns the study */
			StoreState storestate=new StoreState(study);
			storestate.load();

			String ownerDevice = storestate.getAttribute("OwnerDevice");
			if (ownerDevice == null)
				throw new IMException("No OwnerDevice is set for study");
			// The method name string and argument array must match this method's name and
			// parameters, because the remote side looks the method up by name. The Boolean is
			// passed boxed.
			return (QuickViewImages) RMISubstitute.invokeThere(rmiContext, ownerDevice,
				    QuickViewImages.class, "rmiCollectQuickViewImages", new Object[] {study, sourceStudy, includeLinkObjects});
		} else {
			return collect(study,sourceStudy,includeLinkObjects);
		}
	}
	public static QuickViewImages rmiCollectForAPI(RMIContext rmiContext, String study, String sourceStudy)
	throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
		// Uses the same routing rule as rmiCollectQuickViewImages, but forwards to
		// rmiCollectForAPI and falls back to collectForAPI locally.
		if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable()) {
			/* Get device that owns the study */
			StoreState storestate=new StoreState(study);
			storestate.load();

			String ownerDevice = storestate.getAttribute("OwnerDevice");
			if (ownerDevice == null)
				throw new IMException("No OwnerDevice is set for study");
			return (QuickViewImages) RMISubstitute.invokeThere(rmiContext, ownerDevice,
				    QuickViewImages.class, "rmiCollectForAPI", new Object[] {study, sourceStudy});
		} else {
			return collectForAPI(study,sourceStudy);
		}
	}	
	public static QuickViewObject rmiGetObject(RMIContext rmiContext, String study, String file)
	throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
		// Uses the same routing rule for a single object. A null result means no row matched the
		// file name on whichever device ran the query.
		if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable()) {
			/* Get device that owns the study */
			StoreState storestate=new StoreState(study);
			storestate.load();

			String ownerDevice = storestate.getAttribute("OwnerDevice");
			if (ownerDevice == null)
				throw new IMException("No OwnerDevice is set for study");
			return (QuickViewObject) RMISubstitute.invokeThere(rmiContext, ownerDevice,
				    QuickViewImages.class, "rmiGetObject", new Object[] {study,file});
		} else {
			return getObject(study,file);
		}
	}
}
