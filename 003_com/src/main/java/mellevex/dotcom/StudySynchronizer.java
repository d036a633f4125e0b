/*
 * Collects one study's rows from three database tables, turns them into a Properties bundle and
 * sends it by remote call to the parent device when that parent is database-only. syncQuery holds
 * a per-study lock from the static LockMgr. It clears the DIRTY flags of object rows before
 * building the bundle and sets them back to 1 if anything fails, so a later non-forced run finds
 * those objects again through getDirtyObjects. makePrp fills m_props, and sendPrpToHost ships it
 * with the "syncstudy" pass events and expects "OK". runTask tries the sync inline and falls back
 * to startTask, which queues a child task.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.SyncStudyCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.IMTypeDt;
import mellevex.types.date.TimeStamp;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.StudyEventList;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class StudySynchronizer 
{
	/**
	 * Each entry is "table:column". makePrp splits it on ':' and sends that column's value per row
	 * as cUniqValues. The order here sets the suffix index, but only tables actually sent take an
	 * index.
	 */
	public final static String [] TableNameWithUniqAttr = 
	{ 
		"Dcstudy:FOLDER",
		"Dcobject:FNAME",
		"Dcreport:SOPIUID"
	};
	
	public final static String VERSION_V8 = "v8";
	public final static String VERSION_72 = "72";

	/**
	 * Shared by all instances; syncQuery locks and releases it keyed by the study string.
	 */
	static LockMgr lm = new LockMgr ();
	/**
	 * Milliseconds to wait for the study lock, reloaded by calcTimeout at the start of every
	 * syncQuery.
	 */
	static int m_timeout = 1000;

	String m_parent  = DotcomConfig.selfParent();

	String m_study;

	Properties m_props;
	boolean m_isForced;
	boolean m_isStudyForced;
	Vector<String> m_dirtyObjects;
	String m_timeZone;
	StudyEventList m_notificationEvents;

	/**
	 * Reads SyncStudyTimeout from dotcom.cfg in the CONF directory, default "1000". Any failure,
	 * such as a non-numeric value, keeps the previous m_timeout.
	 */
	static void calcTimeout()
	{
		try
		{
			int timeout = Integer.parseInt (IMEnv.getConfigProperty (IMEnvBase.getEnv ("CONF") + "/dotcom.cfg", "SyncStudyTimeout", "1000"));
			m_timeout = timeout;
		}
		catch (Throwable ex)
		{
		}
	}

	/**
	 * The time zone is read once here from the parent device's config and reused for every
	 * TIMESTAMP column in makePrp.
	 */
	public StudySynchronizer (String study, boolean isForced, boolean isStudyForced) throws IMException
	{
		m_study = study;
		m_isForced = isForced;			
		m_isStudyForced = isStudyForced;	
		// Null means "all objects of the study". Code reading this list tests m_isForced first,
		// which keeps the null from being dereferenced.
		m_dirtyObjects = isForced ? null : new Vector<String>();
		m_notificationEvents = new StudyEventList(m_study, null);
		
		DeviceConfig dc = new DeviceConfig(m_parent, false);
		m_timeZone = dc.getTimeZone();
		Helper.DEBUG ("StudySynchronizer","TimeZone of parent (" + m_parent +") device is :"+m_timeZone);
	}

	/**
	 * Converts each pass event for "syncstudy" to Properties and invokes SyncStudyCall on the
	 * parent. Any answer other than "OK", null included, becomes an IMException, which makes
	 * syncQuery restore the dirty flags.
	 */
	private void sendPrpToHost(Session session, IMScriptContext isc) throws SQLException, IOException, IMException, ClassNotFoundException, RMIException
	{

		List<StudyEvent> events = m_notificationEvents.getPassEvents(DotcomConfig.selfParent(),"syncstudy");
		ArrayList<Properties> eventprps = new ArrayList<Properties>();
		for (StudyEvent event : events)
		{
			eventprps.add(StudyEventList.toProperties(event));
		}		
		String res = RMISubstitute.invokeThere (RMISubstitute.createContext (session), DotcomConfig.selfParent(), new SyncStudyCall (m_props, eventprps, isc.toRmiSC()));
		
		Helper.DEBUG ("new studysynchronizer runs, result:" + res);
		if (!"OK".equals (res))
		{
			throw new IMException("Database Only server failed: " + res);
		}
	}
	
	/**
	 * Builds m_props: cNumTables, and for each sent table k the keys cTableNamek, cTableRowsk,
	 * cUniqAttrk, cFieldsk, cUniqValuesk and cValuesk. Values are newline-separated, one line per
	 * row. Example: a study with two Dcreport rows and Dcobject skipped gives
	 * cTableName1=Dcreport, cTableRows1=2 and two lines in cValues1.
	 */
	private void makePrp() throws SQLException, IMException
	{
		m_props = new Properties();
		m_props.setProperty ("cServerVersion", StudySynchronizer.VERSION_V8);
		m_props.setProperty( "cStudy", m_study );

		int numTables = 0;
		//go through all tables array with Table Names and attributes for unique Values
		for( int n = 0; n < TableNameWithUniqAttr.length; n++)
		{
			String tableName = TableNameWithUniqAttr[n].split(":")[0];
			String uniqAttr = TableNameWithUniqAttr[n].split(":")[1];
			boolean send = true;

			// Report rows link to their study through SRCSTUDY; the other tables use STYIUID.
			String studyDB = "Dcreport".equals( tableName ) ? "SRCSTUDY" : "STYIUID";
			// we don't sent rows for Dcobject if currently no Object rows are synced (eg. store and forward)
			// TODO: if setting in server changes we also have to resync this, but we dont do this atm.
			if( "Dcobject".equals( tableName ) && DotcomConfig.selfDevice().isNoObjectTable() )
			{
				send = false;				
			}
			String query = "select * from " + tableName + " where " + studyDB + " = ?";
			boolean filterByDirty = false;
			// Filtering applies only when not forced, the device keeps an object table and the
			// table is not Dcstudy. With an empty dirty list, Dcobject and Dcreport are skipped,
			// so such a sync sends Dcstudy alone.
			if( m_dirtyObjects != null &&
				! ( DotcomConfig.selfDevice().isNoObjectTable() ||
				   "Dcstudy".equals( tableName ) ) )
			{
				if ( m_dirtyObjects.isEmpty() )
				{
					send = false;
				}
				// if we don't sync all images ( is not forced ):
				// if we have a list of images that should be sent only filter.
				else if( "Dcobject".equals( tableName ) ||
						"Dcreport".equals( tableName ) )
				{
					// Adds one placeholder per dirty SOPIUID. They are bound from index 2 because
					// index 1 is the study.
					query += createSOPIUIDWhereClausePart();
					filterByDirty = true;
				}
			}
			
			if (send )
			{
				int rowcount = 0;
				StringBuffer allvalues = new StringBuffer(1024);
				StringBuffer uniqValues = new StringBuffer(2048);

				Helper.DEBUG ("StudySynchronizer Sending Query: " + query);
				PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
				ps.setString(1, m_study);
				if( filterByDirty )
				{
					bindSOPIUIDs( ps, 2 );
				}
				ResultSet rs = ps.executeQuery(); //fetch all relevant rows in a table
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				StringBuffer fields = new StringBuffer(1024);
				// The ID column (named ID or table name plus ID) is left out of both fields and
				// values; if several match, the last wins.
				int idcolumn = -1;
				int dirtycolumn = -1;

				//go through columns to create a field string. - should be done outside of while
				for (int i=1; i<=columnCount; i++) // column numbers are 1-based!
				{
					String columnName = metaData.getColumnName (i);
					if( columnName.equals( "DIRTY" ) )
					    dirtycolumn = i;
					if (columnName.equals ("ID") || columnName.equals (tableName + "ID")) // skip ID fields c userID -> erwartet TableName ID! 
					    idcolumn = i;
					else
					    fields.append(",").append(columnName);
				}
				
				while (rs.next()) 
				{
					StringBuffer values = new StringBuffer(1024);
					
					int i = 1;
					for(i=1; i<=columnCount; i++)
					{
						if (i != idcolumn)
						{
							String value = rs.getString(i);
							if( i == dirtycolumn )
							{
								// The sender always reports DIRTY as 1, whatever is stored.
								value = "1";
							}
							// Each row becomes a comma-separated list of SQL literals. Null
							// becomes null, strings are quoted after Helper.sqlEncode, timestamps
							// become quoted canonical text, and everything else is copied raw,
							// e.g. 'abc',null,3.
							if (rs.wasNull())
							    values.append(",").append("null");
							else if (metaData.getColumnClassName(i).equals("java.lang.String") )
								values.append(",").append("'").append(Helper.sqlEncode(value)).append("'");
							else
							{
								if (metaData.getColumnType(i) == Types.TIMESTAMP){ 
									// timestamp fields are converted to the time zone of the parent device, if it is set
									TimeStamp ts = new TimeStamp (value);
									// Without a parent time zone, the timestamp is sent as read.
									if (m_timeZone != null){ 
										ts.convertTo(m_timeZone);
									}
									//we convert timestamp here, as we are using getString and it returns everything in local format.
									//this havent to be changed in TimeStamp- and IMTypeDt classes
									new IMTypeDt().convertSQL(value);
									//we take only the GregorianCalender here - not the IMTypeDt because of additional parameter isDate. see getCanonic
									values.append(",").append("'").append(ts.getCanonic(false)).append("'");
								}	
								else 
									values.append(",").append(value);
							}	
						}
					}
					
					// Read by column name, so the unique column is sent even when it was excluded
					// as the ID. Line i of cUniqValues and line i of cValues describe the same
					// row.
					uniqValues.append("\n").append(rs.getString(uniqAttr) );
					allvalues.append("\n").append(values.toString().substring(1));
					rowcount++;
				}
				Helper.DEBUG ("StudySynchronizer fields: " + fields.toString().substring(1));

				m_props.setProperty("cTableName"+numTables, tableName);
				m_props.setProperty("cTableRows"+numTables, ""+rowcount);
				m_props.setProperty("cUniqAttr"+numTables, uniqAttr);
				// The column order matches the order of values in every cValues line.
				m_props.setProperty("cFields"+numTables, fields.toString().substring(1));

				// With zero rows both buffers are empty, and substring(1) on them would throw, so
				// empty strings are stored instead.
				if (rowcount > 0)
				{
					Helper.DEBUG ("StudySynchronizer Uniqvalues: "+uniqValues.toString().substring(1));
					Helper.DEBUG ("StudySynchronizer values: "+allvalues.toString().substring(1));
					m_props.setProperty("cUniqValues"+numTables, uniqValues.toString().substring(1));		
					m_props.setProperty("cValues"+numTables, allvalues.toString().substring(1));		
				}
				else
				{
					m_props.setProperty("cUniqValues"+numTables, "");		
					m_props.setProperty("cValues"+numTables, "");		
				}
				// Counting only sent tables keeps the indexes contiguous from 0.
				numTables++;
			}
			else
			{
				Helper.DEBUG ("Not sending table " + tableName + " for study: " + m_study);
			}
		}
		m_props.setProperty("cNumTables", "" + numTables);
	}

	/**
	 * Steps in order: lock, collect dirty objects when not forced, clear their flags, build props,
	 * add cForced, cNumSources and cAutoRetrieve, read events, send, clean up event files. Any
	 * exception inside restores the flags and is rethrown as IMException. The lock is always
	 * released.
	 */
	public void syncQuery(Session session, IMScriptContext isc) throws SQLException, IMException
	{
		calcTimeout();
		// A failed lock throws before the try, so the finally never releases a lock this call does
		// not hold.
		if( ! lm.lock (m_study, m_timeout) )
		    throw new IMException("Can't get synchronization lock for study " + m_study + " [" + m_timeout + " ms]");
		try
		{
		    long before = System.currentTimeMillis ();
		    
			IMEnv.debugLog("Dotcom::syncQuery()");

			// sync all new and dirty images.
			if( !DotcomConfig.selfDevice().isNoObjectTable())
			{
			    // if  ! forced get images which are dirty, ( from prev. partialSyncs )
			    if( ! m_isForced )
				getDirtyObjects();
			    // Forced runs clear DIRTY for the whole study; otherwise only the collected
			    // SOPIUIDs are cleared. Rows marked dirty after the collection keep their flag for
			    // the next run.
			    setOrRemoveDirtyFlags(false);
			}
			
			makePrp();

			if( m_isForced )
			{
			    m_props.setProperty ("cForced", "yes");
			}
            String numsrc = getNumberOfSources();
            if ( numsrc != null )
            {
                m_props.setProperty ("cNumSources", numsrc);
            }
			// The flag file lives under the study's DICOM repository location. It is deleted once
			// seen, so cAutoRetrieve is sent a single time.
			String arFlagName = RepositoryHandler.getLocation(Repository.DICOM, m_study) + "/.info/doAutoRetrieve";
			File arFlagFile = new File( arFlagName );
			if( arFlagFile.exists() )
			{
			    m_props.setProperty ("cAutoRetrieve", "true");
			    arFlagFile.delete();
			}
			
			
			// A failure reading events is only logged; the sync goes on with what was read.
			try{
				//read all extra events
				m_notificationEvents.setTaskContext(isc);
				m_notificationEvents.read();
			}
			catch (Exception e)
			{
				Helper.ERRORLOG("EXCEPTION: " + Helper.throwable2String(e));
			}
			
			sendPrpToHost (session, isc);
		    
		    IMEnv.debugLog("Dotcom::syncQuery take: " + (System.currentTimeMillis()-before));

		    // Event files are removed only after a successful send.
		    m_notificationEvents.cleanupFiles();
		}
		catch (Exception ex)
		{
			Helper.ERRORLOG("StudySynchronizer.syncQuery", "EXCEPTION: " + Helper.throwable2String(ex));
			// Restores DIRTY=1 on the same set that was cleared, so the next non-forced sync
			// resends those objects.
			setOrRemoveDirtyFlags(true);
			throw new IMException(ex.toString());
		}
		finally
		{
		    lm.release (m_study);
		}
	}
	
	//Helper that creates the "and SOPIUID IN ( ?, ? )" part of the query for DIRTY
	private String createSOPIUIDWhereClausePart()
	{
	    if( m_dirtyObjects.isEmpty() )
	    {
		return "";
	    }
	    StringBuilder clause = new StringBuilder( (m_dirtyObjects.size() + 1 ) * 2 );
	    for ( int i = 0; i < m_dirtyObjects.size(); i++ )
	    {
		clause.append( ",?" );
	    }
	    return " and SOPIUID IN (" + clause.substring( 1 ) + ")";
	}

	//Binds the SOPIUIDs of the IN part, starting at the given parameter index
	private void bindSOPIUIDs( PreparedStatement ps, int startIndex ) throws SQLException
	{
	    int index = startIndex;
	    for ( String sopIUID : m_dirtyObjects )
	    {
		ps.setString( index++, sopIUID );
	    }
	}

	/**
	 * isSet true writes DIRTY=1, false writes 0. A SQLException is logged and swallowed; in the
	 * failure path of syncQuery this keeps the original exception as the one rethrown.
	 */
	private void setOrRemoveDirtyFlags(boolean isSet)
	{
	    // nothing todo, when not forced and no dirty objects
	    if( ! m_isForced && m_dirtyObjects.isEmpty() )
	    {
		return;
	    }
		
	    String update = "update Dcobject set DIRTY=" + (isSet ? 1 : 0) + " where STYIUID = ?";
	    if( ! m_isForced )
	    {
		update += createSOPIUIDWhereClausePart();
	    }
	    try ( PreparedStatement st = IMEnv.getDB().prepareStatement (update))
	    {
			st.setString( 1, m_study );
			if( ! m_isForced )
			{
				bindSOPIUIDs( st, 2 );
			}
			st.executeUpdate();
	    }
	    catch (SQLException e)
	    {
	    	Helper.ERRORLOG("StudySynchronizer.setOrRemoveDirtyFlags", "EXCEPTION: " + Helper.throwable2String(e));
			// swallow ...
		}		
	}

	/**
	 * Appends the SOPIUID of every DIRTY=1 object row of the study, skipping null UIDs.
	 */
	private void getDirtyObjects() throws SQLException
	{
	    String query = "select SOPIUID from Dcobject where STYIUID = ? AND DIRTY=1";
	    try ( PreparedStatement st = IMEnv.getDB().prepareStatement (query))
	    {
			st.setString( 1, m_study );
			ResultSet rs = st.executeQuery ();
        	Helper.DEBUG ("getDirtyObjects query: " + query);
			while( rs.next() )
			{
				String SOPIUID = rs.getString( 1 );
               	Helper.DEBUG ("getDirtyObjects SOPIUID: " + SOPIUID);
				if( SOPIUID != null )
				{
					m_dirtyObjects.add( SOPIUID );
				}
			}
		}		
	}

    /**
     * Returns NUMSRC of the first matching Dcstudy row, or null when there is none. A null value
     * also leaves cNumSources unset.
     */
    private String getNumberOfSources() throws SQLException
    {
        String query = "select NUMSRC from Dcstudy where STYIUID = ?";
        try ( PreparedStatement st = IMEnv.getDB().prepareStatement (query))
        {
            st.setString( 1, m_study );
            ResultSet rs = st.executeQuery ();
            Helper.DEBUG ("getNumberOfSources: " + query);
            if ( ! rs.next() )
            {
                return null;
            }
            String numsrc = rs.getString( 1 );
            Helper.DEBUG ("getNumberOfSources numsrc: " + numsrc);
            return numsrc;
        }       
    } 
	
    public static void startTask( IMScriptContext isc, String study, boolean isForced)
    {
    	startTask(isc, study, isForced, false);
    }		

    public static void startTask( IMScriptContext isc, String study, boolean isForced, boolean isStudyForced)
    {
    	startTask(isc, study, isForced, isStudyForced, null);
    }		

    /**
     * Queues work only when the parent is database-only. The command is the last path segment of
     * DOTCOM_HOME plus ".StudySynchronizerTask", optional -f and -y, then -s with the quoted
     * study. Example: DOTCOM_HOME "a/dc", forced, study 1.2 gives dc.StudySynchronizerTask -f -s
     * "1.2". IMException is only logged.
     */
    public static void startTask( IMScriptContext isc, String study, boolean isForced, boolean isStudyForced, String numSources)
    {
		try 
		{
		    if (DotcomConfig.isParentDbOnly())
		    {
		        String dotcomStr = IMEnvBase.getEnv("DOTCOM_HOME");
				int pos = dotcomStr.lastIndexOf('/');
				if (pos != -1) 
				    dotcomStr = dotcomStr.substring(pos+1);
				
				StringBuffer command = new StringBuffer();
				command.append (dotcomStr).append(".StudySynchronizerTask");
				if (isForced)
				    command.append( " -f" );
				if (isStudyForced)
					command.append( " -y" );
				command.append( " -s \"" ).append( study ).append( "\"" );
				// Without a caller context, a new job context is created to own the child task.
				if( isc == null )
				    isc = new IMScriptContext( new IMScriptContext.JobInfo( null, "Synchronize study data to worklist server" ));
				isc.createChildTask( "STUDY_SYNCHRONIZER", command.toString() );
			}
		}
		catch( IMException e )
		{
			IMEnv.debugLog( e.toString() );
		}		
    }		
    
    public static void runTask( Session session, IMScriptContext isc, String study, boolean isForced)
    {
    	runTask(session, isc, study, isForced, false);
    }		
		
    
    /**
     * On success returns directly. A non-database-only parent, or any failure, falls through to
     * startTask, which does nothing for a parent that is not database-only.
     */
    public static void runTask( Session session, IMScriptContext isc, String study, boolean isForced, boolean isStudyForced)
    {
		try 
		{
		    if (DotcomConfig.isParentDbOnly())
		    {
		    	try
		    	{
		            // Construction and sync failures are both caught as Throwable and logged, so
		            // the caller never sees them and the work is retried as a task.
		            StudySynchronizer synchronizer = new StudySynchronizer( study, isForced, isStudyForced);
		            synchronizer.syncQuery(session, isc);
		            return;
		    	}
		    	catch(Throwable t)
		    	{
		    		//when db not reachable, we cannot throw the exception, then the dotcom order will 
		    		//be provided back again. -> so we only log the exception now and retry later in a task
		    		Helper.DEBUG("StudySynchronizer.runTask", Helper.throwable2String(t));
		    	}
		    }

		}
		catch( IMException e )
		{
			IMEnv.debugLog( e.toString() );
		}		
		//when we didn't reach everything, -> start a new task
		startTask(isc, study, isForced, isStudyForced);
    }		
    
}
