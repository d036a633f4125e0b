/*
 * Builds serializable summaries of the objects stored for a study by querying the object table
 * configured as OBJECTTBL. collect and collectForAPI create an empty QuickViewImages, fill it
 * through its package-private add and set methods, and return it. They fill it with series of
 * image and non-image objects, loose documents, attachments, optional link objects and, for the
 * API variant, reports. The rmi wrappers run these queries locally, or forward the same call to
 * the study's owner device when the study is not an order and this device has no object table.
 * Every holder class implements Serializable so its instances can be returned across that remote
 * call.
 */
package mellevex.jsputil;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Utility class for collecting image and document information originating from a specific study.
 * By <em>originating</em> it is meant that if a study originated from
 * source study <code>X</code>, and it subsequently gained objects from source
 * studies <code>Y</code>, and <code>Z</code>, then, for each of those objects,
 * only the information that involves source study <code>X</code> is considered.
 * <code>QuickViewImages</code> provides this information collected on a
 * per series basis as image series details, and the rest as non-image objects.
 */

public class QuickViewImages implements Serializable
{
    /**
     * Java serialization checks this value, so changing it stops instances serialized with the old
     * value from being read back.
     */
    static private final long serialVersionUID = 2L;
    
    /**
     * m_study is the study whose own non-image objects form the link list. m_sourceStudy is the
     * study used by every other query in this class.
     */
    String m_study;
    String m_sourceStudy;
    Vector<QuickViewSeries> m_series;
    Vector<QuickViewNonImageObject> m_documents;
    Vector<QuickViewObject> m_attachments;
    /**
     * Stays null unless link objects were requested, so callers of getLinkObjects must check for
     * null.
     */
    Vector<QuickViewNonImageObject> m_linkObjs;
    /**
     * Stays null until setReports is called; only collectForAPI calls it, so after collect
     * getReports returns null.
     */
    HashMap<String, QuickViewReport> m_reports;

    /**
     * Describes one stored object by file name, SOP class and instance UIDs, and an instance
     * number kept as the database string.
     */
    public static class QuickViewObject implements Serializable
    {
    	static private final long serialVersionUID = 2L;
        String m_fname;
        String m_docType;
        String m_sopClass;
        String m_sopInstance;
        String m_instanceNumber;

        QuickViewObject(final String fname, final String sopClass, final String sopInstance, final String instanceNumber)
        {
            m_fname = fname;
            m_sopClass = sopClass;
            m_sopInstance = sopInstance;
            m_instanceNumber = instanceNumber;

            // For documents of non-attachment class
            m_docType = null;
        }
        
        /**
         * Called only after construction, and only on the attachment paths below. Objects built
         * elsewhere keep a null document type.
         */
        void setDocumentType(final String docType)
        {
        	m_docType = docType;
        }
        
        public String getFileName() {return m_fname;}
        public String getDocumentType() {return m_docType;}
        public String getSOPClassUID() {return m_sopClass;}
        public String getSOPInstanceUID() {return m_sopInstance;}
        public String getInstanceNumber() {return m_instanceNumber;}
    }

    /**
     * Created whenever the NOOFFRAMES column is non-zero; columns come before rows in the
     * constructor, and callers pass ICOLUMNS then IROWS in that order.
     */
    public static class QuickViewImageObject extends QuickViewObject
    {
    	static private final long serialVersionUID = 2L;
        int m_frameCount;
        int m_cols;
        int m_rows;
        public QuickViewImageObject(final String fname, final String sopClass,
        							final String sopInstance, final String instanceNumber,
        							final int frameCount, final int cols, final int rows)
        {
            super(fname, sopClass, sopInstance, instanceNumber);
            m_frameCount = frameCount;
            m_cols = cols;
            m_rows = rows;
        }
        
        public int getFrameCount() {return m_frameCount;}
        public int getCols() {return m_cols;}
        public int getRows() {return m_rows;}
    }
    
    /**
     * Used for rows whose NOOFFRAMES is zero, whether they sit in a series, the document list, the
     * attachment list or the link list.
     */
    public static class QuickViewNonImageObject extends QuickViewObject
    {
    	static private final long serialVersionUID = 2L;
        public QuickViewNonImageObject(final String fname, final String sopClass,
        							   final String sopInstance, final String instanceNumber)
        {
            super(fname, sopClass, sopInstance, instanceNumber);
        }
    }
    
    /**
     * One row of the report table, stored in a map keyed by its SOP instance UID.
     */
    public static class QuickViewReport implements Serializable
    {
    	static private final long serialVersionUID = 2L;
        String m_sopInstanceUID;
        String m_type;
        String m_status;
        String m_normalStatus;
        int m_keyImages;
        
        QuickViewReport(final String sopInstanceUID, final String type, final String status, final String normalStatus, final int keyImages)
        {
            m_sopInstanceUID = sopInstanceUID;
            m_type = type;
            m_status = status;
            m_normalStatus = normalStatus;
            m_keyImages = keyImages;
        }

        public String getSopInstanceUID() {return m_sopInstanceUID;}
        public String getType() {return m_type;}
        public String getStatus() {return m_status;}
        public String getNormalStatus() {return m_normalStatus;}
        public int getKeyImages() {return m_keyImages;}
    }
    
    /**
     * Per-series values come from the aggregated series query, while m_objects is filled
     * afterwards from a separate per-series object query. The stored count therefore need not
     * equal the size of the object list.
     */
    public static class QuickViewSeries implements Serializable
    {
    	static private final long serialVersionUID = 1L;
        String m_seriesUid;
        String m_seriesNumber;
        String m_modality;
        String m_dateTime;
        String m_description;
        int m_objectCount;
        int m_frameCount;
        Vector<QuickViewObject> m_objects;
        
        public QuickViewSeries(final String seriesUid, final String seriesNumber,
        					   final String modality, final String dateTime,
        					   final String description, final int objectCount,
        					   final int frameCount)
        {
            m_seriesUid = seriesUid;
            m_seriesNumber = seriesNumber;
            m_modality = modality;
            // The series query builds this value as date, underscore, time. When both parts are
            // empty the result is a lone "_", which is turned into an empty string here.
            m_dateTime = "_".equals(dateTime)? "" : dateTime;
            m_description = description;
            m_objectCount = objectCount;
            m_frameCount = frameCount;
            // The aggregate count is used only to presize the vector; objects are appended later
            // through addObject.
            m_objects = new Vector<QuickViewObject>(objectCount);
        }


        public void addObject(final QuickViewObject object)
        {
            m_objects.add(object);
        }
        
        public String getSeriesUid() {return m_seriesUid;}
        public String getSeriesNumber() {return m_seriesNumber;}
        public String getModality() {return m_modality;}
        public String getDateTime() {return m_dateTime;}
        public String getDescription() {return m_description;}
        public int getObjectCount() {return m_objectCount;}
        public int getFrameCount() {return m_frameCount;}
        public Vector<QuickViewObject> getObjects() {return m_objects;}
    }

    /**
     * Series, document and attachment lists always start empty. The link list is allocated only on
     * request, and reports start as null.
     */
    public QuickViewImages(final String study, final String sourceStudy, final boolean includeLinkObjects)
    {
        m_study = study;
        m_sourceStudy = sourceStudy;
        m_series = new Vector<QuickViewSeries>();
        m_documents = new Vector<QuickViewNonImageObject>();
        m_attachments = new Vector<QuickViewObject>();
        m_linkObjs = includeLinkObjects? new Vector<QuickViewNonImageObject>() : null;
        m_reports = null;
    }

    public void addSeries(final QuickViewSeries series)
    {
        m_series.add(series);
    }

    void addDocument(final QuickViewNonImageObject doc)
    {
        m_documents.add(doc);
    }
    
    void addAttachment(final QuickViewObject attachment)
    {
        m_attachments.add(attachment);
    }
    
    /**
     * When no link list was allocated, the object is silently dropped rather than raising an
     * error.
     */
    void addLinkObject(final QuickViewNonImageObject object)
    {
    	if (m_linkObjs != null)
            m_linkObjs.add(object);
    }

    /**
     * Keeps the given map reference as is, replacing any earlier value.
     */
    void setReports(final HashMap<String, QuickViewReport> reports)
    {
    	m_reports = reports;
    }
    
    public Vector<QuickViewSeries> getSeries() {return m_series;}
    /**
     * Series, documents and attachments all come from the source study. The link objects come from
     * m_study, which is why getLinkStudy differs.
     */
    public String getSeriesStudy() {return m_sourceStudy;}
    public Vector<QuickViewNonImageObject> getDocuments() {return m_documents;}
    public String getDocumentStudy() {return m_sourceStudy;}
    public Vector<QuickViewObject> getAttachments() {return m_attachments;}
    public String getAttachmentStudy() {return m_sourceStudy;}
    public Vector<QuickViewNonImageObject> getLinkObjects() {return m_linkObjs;}
    public String getLinkStudy() {return m_study;}
    public HashMap<String, QuickViewReport> getReports() {return m_reports;}

    /**
     * Runs one query on the table configured as REPORTTBL for rows whose SRCSTUDY matches. Each
     * row becomes a QuickViewReport keyed by SOPIUID, so a later row with the same UID replaces an
     * earlier one. No matching rows yields an empty map rather than null.
     */
    static HashMap<String, QuickViewReport> collectReports(final String study) throws SQLException
    {
        String reportQuery = "select " + 
        						"SOPIUID, ITYPE, ISTATUS, INORMALST, IKEYIMAGE " +
        					 "from " + IMEnvBase.getEnv("REPORTTBL") + " " + 
        					 "where SRCSTUDY=?";
        PreparedStatement stReport = IMEnv.getDB().prepareStatement(reportQuery);
        stReport.setString(1, study);
        ResultSet rsReport = stReport.executeQuery();
        HashMap<String, QuickViewReport> reports = new HashMap<String, QuickViewReport>();
        while (rsReport.next())
        {
        	final String reportUid = rsReport.getString("SOPIUID");
        	reports.put(reportUid, 
        				new QuickViewReport(reportUid,
        									rsReport.getString("ITYPE"),
        									rsReport.getString("ISTATUS"),
        									rsReport.getString("INORMALST"),
        									rsReport.getInt("IKEYIMAGE")));
        }
        rsReport.close();
        
        return reports;
    }
    
    /**
     * Collects summary of images, grouped into series, originating from the specified source study.
     */
    public static QuickViewImages collect(final String study,
    									  final String sourceStudy,
    									  final boolean includeLinkObjects) throws SQLException
    {
        // The includeLinkObjects flag passes through to the constructor, which decides whether
        // addLinkObject keeps anything.
        QuickViewImages qvImages = new QuickViewImages(study, sourceStudy, includeLinkObjects);
        
        // Collects the file names of zero-frame objects already placed inside a series. The
        // document pass below uses this set to leave them out.
        Set<String> nonImageObjects = new HashSet<String>();

        // Attachment tests come from IMTypeATNM as SQL text. The group form is used in the
        // aggregated series query and the plain form in per-row filters.
        final String isAttachmentClauseGroup = IMTypeATNM.isAttachmentClauseGroup();
        final String isAttachmentClause = IMTypeATNM.isAttachmentClause();
        
        PreparedStatement stSeries, stObject;
        ResultSet rsSeries, rsObject;
        // Groups only the rows that have both rows and columns non-zero. MIN or MAX picks one
        // modality, number, date-time and description per series, and count and SUM give object
        // and frame totals. Series that the group attachment expression marks are dropped, and the
        // rest are ordered by series number, then UID.
        String seriesQuery = "select SERIUID, MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) as SDT, MAX(SERDESCR) as SDESCR, " +
								 "count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES, (" + isAttachmentClauseGroup + ") as ISATT from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
        		      			 "where STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 GROUP BY SERIUID HAVING NOT ISATT ORDER BY SN, SERIUID";

        // The object query runs once per returned series, so a study with ten series issues eleven
        // queries here.
        stSeries = IMEnv.getDB().prepareStatement(seriesQuery);
        stSeries.setString(1, sourceStudy);
        rsSeries = stSeries.executeQuery();
        while (rsSeries.next())
        {
            final String seriesUID = rsSeries.getString("SERIUID");
            QuickViewSeries series = new QuickViewSeries(seriesUID, 
            		 									 rsSeries.getString("SN"),
            		 									 rsSeries.getString("SMODY"), 
            		 									 rsSeries.getString("SDT"),
            		 									 rsSeries.getString("SDESCR"),
            		 									 rsSeries.getInt("SCOUNT"),
            		 									 rsSeries.getInt("SFRAMES"));
            qvImages.addSeries(series);
            // This query has no rows or columns filter, so zero-dimension or zero-frame objects
            // that share a series with images are returned too. They are ordered by instance
            // number, then file name.
            stObject = IMEnv.getDB().prepareStatement("SELECT IMNUMBER,SOPIUID,FNAME,IROWS,ICOLUMNS,NOOFFRAMES,SOPCLUID " +
            										  "from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
            										  "WHERE STYIUID=? AND SERIUID=? " +
            										  "ORDER BY IMNUMBER,FNAME");
            stObject.setString(1, sourceStudy);
            stObject.setString(2, seriesUID);
            rsObject = stObject.executeQuery();
            while (rsObject.next())
            {
                String fname = rsObject.getString("FNAME");
                int frames = rsObject.getInt("NOOFFRAMES");
                if (frames == 0)
                {
                    // Non-image object inside an image series; kept out of the document list below
                    series.addObject(new QuickViewNonImageObject(fname,
                    											 rsObject.getString("SOPCLUID"),
                    											 rsObject.getString("SOPIUID"),
                    											 rsObject.getString("IMNUMBER")));
                    // Recording the file name here lets the document pass skip this object.
                    // Without it, an object inside an image series but lacking dimensions would
                    // appear in both lists.
                    nonImageObjects.add(fname);
                    continue;
                }
                // Rows with frames keep their frame count, column count and row count.
                series.addObject(new QuickViewImageObject(fname,
                										  rsObject.getString("SOPCLUID"),
                										  rsObject.getString("SOPIUID"),
                										  rsObject.getString("IMNUMBER"),
                										  frames, 
                										  rsObject.getInt("ICOLUMNS"), 
                										  rsObject.getInt("IROWS")));
            }
            rsObject.close();
        }
        rsSeries.close();
        
        // Collect all the non-image documents here.
        stObject = IMEnv.getDB().prepareStatement("SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID " +
				   			                      "from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
				   			                      "WHERE STYIUID=? AND (IROWS=0 OR ICOLUMNS=0) AND NOT " + isAttachmentClause + " ORDER BY SOPCLUID,IMNUMBER,FNAME");
        // Documents are objects of the source study with zero rows or zero columns that the
        // attachment clause does not match, ordered by SOP class, instance number and file name.
        stObject.setString(1, sourceStudy);
        rsObject = stObject.executeQuery();
        while (rsObject.next())
        {
        	String fname = rsObject.getString("FNAME");
        	// The match is on file name only. For example, a zero-frame object already listed
        	// under an image series is skipped here even though the document query returned it.
        	if (nonImageObjects.contains(fname))
        		continue;
            qvImages.addDocument(new QuickViewNonImageObject(fname,
            												 rsObject.getString("SOPCLUID"),
            												 rsObject.getString("SOPIUID"),
            												 rsObject.getString("IMNUMBER")));
        }
        rsObject.close();
        
        // Collect all the attachments
        stObject = IMEnv.getDB().prepareStatement("SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS " +
				   			                      "from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
				   			                      "WHERE STYIUID=? AND " + isAttachmentClause + " ORDER BY SOPCLUID desc,IMNUMBER,FNAME");
        // Attachments are every row the attachment clause matches, whatever its dimensions,
        // ordered by SOP class descending, then instance number and file name.
        stObject.setString(1, sourceStudy);
        rsObject = stObject.executeQuery();
        while (rsObject.next())
        {
        	String fname = rsObject.getString("FNAME");
        	String docType = rsObject.getString("DOCTYPE");
            int frames = rsObject.getInt("NOOFFRAMES");
            QuickViewObject qvObj = null;
            // Zero frames gives a non-image object and anything else an image object with
            // dimensions. The DOCTYPE value, possibly null, is then set on either kind.
            if (0 == frames)
            {
            	qvObj = new QuickViewNonImageObject(fname, 
            			 							rsObject.getString("SOPCLUID"),
            			 							rsObject.getString("SOPIUID"),
            			 							rsObject.getString("IMNUMBER"));
            }
            else
            {
            	qvObj = new QuickViewImageObject(fname,
            									 rsObject.getString("SOPCLUID"),
            									 rsObject.getString("SOPIUID"),
            									 rsObject.getString("IMNUMBER"),
            									 frames, 
            									 rsObject.getInt("ICOLUMNS"), 
            									 rsObject.getInt("IROWS"));
            }
            qvObj.setDocumentType(docType);
            qvImages.addAttachment(qvObj);
        }
        rsObject.close();
        
        // Lists all non-image objects of the target study, without the attachment filter and
        // without skipping those already listed elsewhere.
        if (includeLinkObjects)
        {	// List all the non-image objects currently registered in the given study
        	stObject = IMEnv.getDB().prepareStatement(
        								"SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID, SOPIUID " +
							            "from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
							            "WHERE STYIUID=? AND (IROWS=0 OR ICOLUMNS=0) " + 
							            "ORDER BY SOPCLUID,IMNUMBER,FNAME");
        	// Binds study rather than sourceStudy, so these objects come from the study the view
        	// is for.
        	stObject.setString(1, study);
        	rsObject = stObject.executeQuery();
            while (rsObject.next())
            {
                qvImages.addLinkObject(new QuickViewNonImageObject(rsObject.getString("FNAME"),
                												   rsObject.getString("SOPCLUID"),
                												   rsObject.getString("SOPIUID"),
                												   rsObject.getString("IMNUMBER")));
            }
            rsObject.close();
        }

        return qvImages;
    }

    /**
     * Collects summary of images, grouped into series, originating from the specified source study.
     * Unlike collect method above,
     * 1. collectForAPI method collect all the image as well as non image objects
     * 2. Reports are being collected as the part of QuickViewImages
     * 
     */
    public static QuickViewImages collectForAPI(final String study, final String sourceStudy) throws SQLException
    {
        // The API variant never builds a link list.
        QuickViewImages qvImages = new QuickViewImages(study, sourceStudy, false);
        
        final String isAttachmentClauseGroup = IMTypeATNM.isAttachmentClauseGroup();
        final String isAttachmentClause = IMTypeATNM.isAttachmentClause();
        
        PreparedStatement stSeries, stObject;
        ResultSet rsSeries, rsObject;
        // Groups every object of the source study by series, with no dimension filter, so
        // attachment and non-image series are included. ISIMG is true when the series' maximum
        // rows and maximum columns are both non-zero. Series with ISIMG true and NUMATT zero sort
        // first, then the rest, each by series number and UID; a series holding only documents
        // therefore follows every plain image series.
        String seriesQuery = "select d.SERIUID, d.SMODY, d.SN, d.SDT, d.SDESCR, d.SCOUNT, d.SFRAMES, d.NUMATT, d.ISIMG " +
        					 "FROM (" +
						        "select SERIUID, MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) as SDT," +
								"MAX(SERDESCR) as SDESCR, count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES, " + isAttachmentClauseGroup + " as NUMATT, "
								+ "(MAX(IROWS)<>0 AND MAX(ICOLUMNS)<>0) as ISIMG " +
				                "from " + IMEnvBase.getEnv("OBJECTTBL") + " where " + "STYIUID=?" +
				                " GROUP BY SERIUID " +
				              ") d " +
        		      		  " ORDER BY (d.ISIMG=1 AND d.NUMATT=0) desc, d.SN, d.SERIUID";

        stSeries = IMEnv.getDB().prepareStatement(seriesQuery);
        stSeries.setString(1, sourceStudy);
        rsSeries = stSeries.executeQuery();
        while (rsSeries.next())
        {
            final String seriesUID = rsSeries.getString("SERIUID");
            QuickViewSeries series = new QuickViewSeries(seriesUID, 
            		 									 rsSeries.getString("SN"),
            		 									 rsSeries.getString("SMODY"), 
            		 									 rsSeries.getString("SDT"),
            		 									 rsSeries.getString("SDESCR"),
            		 									 rsSeries.getInt("SCOUNT"),
            		 									 rsSeries.getInt("SFRAMES"));
            qvImages.addSeries(series);
            
            // Collect all the objects here.
            stObject = IMEnv.getDB().prepareStatement("SELECT IMNUMBER, FNAME, SOPCLUID, SOPIUID, NOOFFRAMES, DOCTYPE, ICOLUMNS, IROWS, " + isAttachmentClause + " as ISATT " +
				   			                      			"from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
				   			                      			"WHERE STYIUID=? AND SERIUID=? ORDER BY SOPCLUID desc,IMNUMBER,FNAME");
            // Returns every object of the series, attachments included, with the row-level
            // attachment test as ISATT, ordered by SOP class descending, then instance number and
            // file name.
            stObject.setString(1, sourceStudy);
            stObject.setString(2, seriesUID);
            rsObject = stObject.executeQuery();
            while (rsObject.next())
            {
            	String fname = rsObject.getString("FNAME");
                int frames = rsObject.getInt("NOOFFRAMES");
                String docType = rsObject.getString("DOCTYPE");
                // JDBC getBoolean returns false for SQL NULL, so a null attachment flag is treated
                // as not an attachment.
                boolean isAtt = rsObject.getBoolean("ISATT");
                QuickViewObject qvObj = null;
                if (0 == frames)
                {
                	qvObj = new QuickViewNonImageObject(fname,
                   									    rsObject.getString("SOPCLUID"),
                   									    rsObject.getString("SOPIUID"),
                   									    rsObject.getString("IMNUMBER"));
                }
                else
                {
                	qvObj = new QuickViewImageObject(fname,
                									 rsObject.getString("SOPCLUID"),
                									 rsObject.getString("SOPIUID"),
                									 rsObject.getString("IMNUMBER"),
                									 frames, 
                									 rsObject.getInt("ICOLUMNS"), 
                									 rsObject.getInt("IROWS"));
                }
                // Only attachment rows get a document type, and a null type becomes an empty
                // string. In this method a non-null document type therefore marks an attachment.
                if (isAtt)
                {
                	if (docType == null)
                		docType = "";
                	qvObj.setDocumentType(docType);
                }
                series.addObject(qvObj);
            }
            rsObject.close();
            
        }
        rsSeries.close();
        
        // Collect reports associated with the source study
        qvImages.setReports(QuickViewImages.collectReports(sourceStudy));

        // The report map belongs to the source study and is always set here, though it may be
        // empty.
        return qvImages;
    }

    /**
     * Looks up a single object of the given study by its file name.
     * Returns <code>null</code> if there is no such object.
     */
    public static QuickViewObject getObject(final String study, final String file) throws SQLException
    {
        // Collect the object here.
    	PreparedStatement stObj = IMEnv.getDB().prepareStatement(
    							"SELECT IMNUMBER, SOPCLUID, SOPIUID, NOOFFRAMES, ICOLUMNS, IROWS " +
					   			"from " + IMEnvBase.getEnv("OBJECTTBL") + " " +
					   			"WHERE STYIUID=? AND FNAME=?");
    	stObj.setString(1, study);
    	stObj.setString(2, file);
    	ResultSet resObj = stObj.executeQuery();
    	// No matching row returns null; when several rows share the file name, only the first row
    	// returned is used.
    	if (!resObj.next())
    	{
    		resObj.close();
    		return null;
    	}
    	
    		
    	final String imnumber = resObj.getString("IMNUMBER");
    	final String sopcluid = resObj.getString("SOPCLUID");
    	final String sopiuid = resObj.getString("SOPIUID");
    	final int frames = resObj.getInt("NOOFFRAMES");
    	final int cols = resObj.getInt("ICOLUMNS");
    	final int rows = resObj.getInt("IROWS");
    	// The result set is closed before the object is built, since all values are already copied
    	// into locals.
    	resObj.close();
    	
    	// Zero frames gives a non-image object, and any column and row values read are discarded.
    	// No document type is set on either result.
    	if (frames == 0)
    	{
    		return new QuickViewNonImageObject(file,
    										   sopcluid,
    										   sopiuid,
    										   imnumber);
    	}
    	
    	return new QuickViewImageObject(file,
    									sopcluid,
    									sopiuid,
    									imnumber,
    									frames, 
    									cols, 
    									rows);
    }

    /**
     * Chooses where collect runs. When the study is not an order and this device keeps no object
     * table, the call is sent to the owner device recorded in the study's store state. Otherwise
     * the query runs locally. The flag is a boxed Boolean so it can travel in the argument array,
     * and unboxing it for collect throws NullPointerException if it is null.
     */
    public static QuickViewImages rmiCollectQuickViewImages(final RMIContext rmiContext,
    														final String study,
    														final String sourceStudy,
    														final Boolean includeLinkObjects) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
    {
        // Both conditions must hold to forward the call; an order, or a device with an object
        // table, always queries locally.
        if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable())
        {
            StoreState storestate = new StoreState(study);
            storestate.load();
            // The owner device comes from the study's loaded store state, and a missing attribute
            // aborts with IMException instead of guessing a target.
            final String ownerDevice = storestate.getAttribute("OwnerDevice");
            if (ownerDevice == null)
                throw new IMException("No OwnerDevice is set for study");
            // The method name string and argument order must match this method's own signature,
            // because the remote device calls it by name and runs the same decision with its own
            // configuration.
            return (QuickViewImages) RMISubstitute.invokeThere(rmiContext, ownerDevice, QuickViewImages.class,
                                                                                            "rmiCollectQuickViewImages",
                                                                                            new Object[]{study, sourceStudy, includeLinkObjects});
        }
        else
        {
            return collect(study, sourceStudy, includeLinkObjects);
        }
    }

    /**
     * Same routing as the other wrappers, applied to collectForAPI; the forwarded name and the two
     * arguments must match this method.
     */
    public static QuickViewImages rmiCollectForAPI(final RMIContext rmiContext,
    												final String study,
    												final String sourceStudy) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
    {
        if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable())
        {
            StoreState storestate = new StoreState(study);
            storestate.load();
            final String ownerDevice = storestate.getAttribute("OwnerDevice");
            if (ownerDevice == null)
                throw new IMException("No OwnerDevice is set for study");
            return (QuickViewImages) RMISubstitute.invokeThere(rmiContext, ownerDevice, QuickViewImages.class,
                                                                                            "rmiCollectForAPI",
                                                                                            new Object[]{study, sourceStudy});
        }
        else
        {
            return collectForAPI(study, sourceStudy);
        }
    }

    /**
     * Same routing for a single file lookup. A null result means the object was not found, whether
     * the lookup ran locally or on the owner device.
     */
    public static QuickViewObject rmiGetObject(final RMIContext rmiContext,
												final String study,
												final String file) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException
	{
	    if (!StudyToolbox.isOrder(study) && DotcomConfig.selfDevice().isNoObjectTable())
	    {
	        StoreState storestate = new StoreState(study);
	        storestate.load();
	        final String ownerDevice = storestate.getAttribute("OwnerDevice");
	        if (ownerDevice == null)
	            throw new IMException("No OwnerDevice is set for study");
	        return (QuickViewObject) RMISubstitute.invokeThere(rmiContext, ownerDevice, QuickViewImages.class,
	                                                                                        "rmiGetObject",
	                                                                                        new Object[]{study, file});
	    }
	    else
	    {
	        return getObject(study, file);
	    }
	}
}
