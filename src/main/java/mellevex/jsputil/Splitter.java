/*
 * Prepares and starts the division of one study into several new studies, each keyed by an
 * accession number. Each split fragment (series, image-object or extra-object mode, a number range
 * and a UID set) is stored as a properties file split.<study>_<n> in the TMP directory. load reads
 * these files back in index order into m_vSplit and m_vAccno. getStudyFor maps a UID to the index
 * of its accession number, which drives the HTML listings, the widget StudyData and the error
 * flags read by getErrorMsg. doSplit turns the fragments into per-accession file lists, and
 * rmiSplitStudy breaks the study lock and launches an external splitStudy command.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.split.StudyFragment;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.DocumentIcon;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyReport;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMCommonGUIException;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * One instance serves one study. The listing methods share the running counters and flags, so
 * clear must run before each pass for the numbering to start again at 1.
 */
public class Splitter {
    /**
     * Stays null in the study-only constructor, so saveRequest, saveSplit and fillSet, which all
     * read request parameters, work only on an instance built from a request.
     */
    private final HttpServletRequest m_request;
    /**
     * Stays null until load runs, and while it is null getStudyFor answers UNKNOWN_STUDY for every
     * UID. Each entry holds "accno" and "reports" as strings, "from", "to" and "mode" as Integers,
     * and "uids" as a HashSet.
     */
    private Vector<Map<String, Object>> m_vSplit;
    /**
     * Holds the distinct accession numbers in first-seen order. A number's position in this vector
     * is the target study index that getStudyFor returns and getColorFor turns into a background
     * class.
     */
    private final Vector<String> m_vAccno;
    /**
     * After construction this is only "true", "tabs" or null.
     */
    String              m_ifaceMode;
    private final String m_study;
    @SuppressWarnings("unused")
    private String      m_lockId;
    /**
     * Display numbers for series, image objects and frames. They keep counting across series, so
     * image 4 of the second series follows image 3 of the first, and the S<n> and O<n> hidden
     * fields carry the same numbers.
     */
    private int         m_sernumber, m_objnumber, m_frmnumber;
    /**
     * m_bError is set when some object resolves to ERROR_STUDY and m_bUnknown when some object is
     * unassigned. Both are read by getErrorMsg and reset by clear.
     */
    private boolean     m_bError, m_bUnknown;
    /**
     * These come from the cOp request parameter; in the study-only constructor all three are
     * false.
     */
    private final boolean       m_isConfirm, m_isSave, m_isClear;
    /**
     * When m_noReportAssignment is set from cDelReports, getErrorMsg drops its
     * reports-not-assigned message.
     */
    private boolean     m_reportAssigned = false, m_noReportAssignment = false;
    /**
     * m_back is the return link used in error pages; m_tab is the tab passed into those pages.
     */
    private String      m_back, m_tab;
    private final Syslog        m_log;
    /**
     * Series UIDs where both the series and one of its images are assigned to a study. clear never
     * empties this list, so conflicts found in one listing pass still colour the series rows of a
     * later pass.
     */
    private Vector<String>      m_error_seriesUIDs;
    /**
     * SERIES, OBJECT and EXTRAS are fragment modes and are stored as "mode". CSTUDY1..CUNKNOWN and
     * CERROR index BGCLASSES, and CSTUDYMAX wraps study indexes onto the five pastel classes. The
     * two negative values are the sentinels returned by getStudyFor.
     */
    final int SERIES = 0, OBJECT = 1, EXTRAS = 2,
              CSTUDY1 = 0, CSTUDY2 = 1, CSTUDY3 = 2, CSTUDY4 = 3, CSTUDY5 = 4,
              CSTUDYMAX = 5, CUNKNOWN = 5, CERROR = 6, ERROR_STUDY = -2, UNKNOWN_STUDY = -1;
    /**
     * CSS class names, indexed by the colour constants; the constructors fill all seven slots.
     */
    String[]    BGCLASSES = null;

    /**
     * Returns full study data for the given study UID.
     */
    public static StudyData getStudyData(RMIContext context, String syui) throws EPException{
        try{
            // A device without its own object table forwards the call with the study UID to the
            // device that owns the study and returns that device's StudyData unchanged.
            if(DotcomConfig.selfDevice().isNoObjectTable())
                return (StudyData)RMISubstitute.redirectCall(context,
                         StudyToolbox.getRedirectToStudyOwner(syui),new Object[]{ syui });
        } catch( IMException|ClassNotFoundException|SQLException|IOException|RMIException e ){
            // Any lookup or forwarding failure is logged and reported only as a general error.
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        try{
            // No split files are loaded here, so getStudyFor resolves every UID as UNKNOWN_STUDY
            // and only m_bUnknown can become set.
            return new Splitter( syui ).getStudyData( context.getSession() );
        }catch( SQLException|IOException e ){
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    /**
     * Widget entry point. Each fragment is written as a split file numbered by its position in the
     * list, the files are loaded back, and the split is started. The method returns doSplit's
     * result or the forwarded result.
     */
    public static boolean splitStudy( RMIContext context, String syui, List<StudyFragment> fragments )
            throws EPException{
        try{
            // Forwarding works as in getStudyData; the fragment list is sent along with the study
            // UID.
            if(DotcomConfig.selfDevice().isNoObjectTable())
                return (Boolean)RMISubstitute.redirectCall(context,
                         StudyToolbox.getRedirectToStudyOwner(syui),new Object[]{ syui, fragments });
        } catch( IMException|ClassNotFoundException|SQLException|IOException|RMIException e ){
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        Splitter    splitter = new Splitter( syui );
        int         num = 0;
        // num advances for every fragment, including those of unknown type or those addSplit
        // rejects. load stops at the first index with no file, so anything after such a gap is
        // read only if a file with the next number is already present.
        for( StudyFragment stfr : fragments ){
            switch( stfr.getType() ){
            // The literals 2, 1 and 0 passed here equal EXTRAS, OBJECT and SERIES.
            case EXTRAS:
                splitter.addSplit( 2, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), 
                                   stfr.getAccessionNo(), stfr.isCopyReports(), num );
                break;
            case OBJECT:
                splitter.addSplit( 1, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), 
                                   stfr.getAccessionNo(), stfr.isCopyReports(), num );
                break;
            case SERIES:
                splitter.addSplit( 0, stfr.getFrom(), stfr.getTo(), stfr.getFillSet(), 
                                   stfr.getAccessionNo(), stfr.isCopyReports(), num );
                break;
            default:    break;
            }
            num++;
        }
        // Reads back split files from index 0 up to the first missing one. These are the files
        // just written plus any file with a following number that was already in TMP.
        splitter.load();
        boolean result = false;
        try{
            // doSplit reports every failure as IMCommonGUIException; its HTML message is passed on
            // to the caller as a UserlandException.
            result = splitter.doSplit( context.getSession() );
        } catch( IMCommonGUIException e ){
            throw new UserlandException( e.getHtmlMessage() );
        }
        return result;
    }

    /**
     * Builds a splitter for the widget path, with no request, tab, back link or interface mode,
     * and with no operation flag set.
     */
    public Splitter( String study ){
        m_ifaceMode = m_tab = m_back = null;
        m_request = null;
        m_study = study;
        String  parOp = null;

        // With every field still null these checks change nothing; they follow the same steps as
        // the request constructor.
        if( "true".equals( m_ifaceMode ))
            m_tab = null;
        else if( !"tabs".equals( m_ifaceMode ))
            m_ifaceMode = null; // don't allow unrecognized modes here...
        if( (m_back == null) && (m_ifaceMode == null) )
            m_back = null;
        m_isConfirm = "Confirm".equals( parOp );
        m_isSave = "Save".equals( parOp );
        m_isClear = "Clear".equals( parOp );
        m_vSplit = null;
        // The log uses level 7 and the facility named in the LOG_FACILITY environment setting.
        m_log = new Syslog( "Splitter", 7, IMEnvBase.getEnv( "LOG_FACILITY" ));
        // Seven slots: five study colours, then the unknown and error classes at CUNKNOWN and
        // CERROR.
        BGCLASSES = new String[ 7 ];
        BGCLASSES[ CSTUDY1 ] = "BgPastel1";
        BGCLASSES[ CSTUDY2 ] = "BgPastel2";
        BGCLASSES[ CSTUDY3 ] = "BgPastel3";
        BGCLASSES[ CSTUDY4 ] = "BgPastel4";
        BGCLASSES[ CSTUDY5 ] = "BgPastel5";
        BGCLASSES[ CUNKNOWN ] = "BgLight";
        BGCLASSES[ CERROR ] = "BgErrorRow";
        m_vAccno = new Vector<>();
        // Sets the counters to 1 and clears the error flags.
        clear();
    }

	/**
	 * Builds a splitter from a form request. It reads cDelReports, cIface, cStudy, cOp and cBack,
	 * and the Referer header when needed.
	 */
	public Splitter( HttpServletRequest request, String tab ){
	    m_noReportAssignment = "true".equals( request.getParameter( "cDelReports" ));
		m_request = request;
        m_ifaceMode = request.getParameter( "cIface" );
        m_tab = tab;
        // "true" means interface mode without tabs, so the tab is dropped. "tabs" is kept, and any
        // other value becomes null.
        if( "true".equals( m_ifaceMode ))
            m_tab = null;
        else if( !"tabs".equals( m_ifaceMode ))
            m_ifaceMode = null; // don't allow unrecognized modes here...
		m_study = request.getParameter("cStudy");
		String	parOp = request.getParameter("cOp");

        m_back = request.getParameter("cBack");
        // The Referer header serves as the back link only outside interface mode and only when
        // cBack is absent.
        if( (m_back == null) && (m_ifaceMode == null) )
            m_back = request.getHeader( "REFERER" );

        m_isConfirm = "Confirm".equals( parOp );
		m_isSave = "Save".equals( parOp );
        m_isClear = "Clear".equals( parOp );
		m_vSplit = null;
		m_log = new Syslog( "Splitter", 7, IMEnvBase.getEnv( "LOG_FACILITY" ));
 		BGCLASSES = new String[ 7 ];
        BGCLASSES[ CSTUDY1 ] = "BgPastel1";
        BGCLASSES[ CSTUDY2 ] = "BgPastel2";
        BGCLASSES[ CSTUDY3 ] = "BgPastel3";
        BGCLASSES[ CSTUDY4 ] = "BgPastel4";
        BGCLASSES[ CSTUDY5 ] = "BgPastel5";
        BGCLASSES[ CUNKNOWN ] = "BgLight";
        BGCLASSES[ CERROR ] = "BgErrorRow";
 		m_vAccno = new Vector<>();
		// listImageObjects adds to this list and listSeries reads it to colour series rows.
		m_error_seriesUIDs = new Vector<>();
 		clear();
  	}

	/**
	 * Run this before every listing pass so the series, image and frame numbers, and therefore the
	 * hidden field names, start again at 1.
	 */
	public void clear(){
		m_sernumber = m_objnumber = m_frmnumber = 1;
        m_bError = m_bUnknown = false;
	}

	public String getStudy(){
		return( m_study );
	}

    public String getBack(){
        return( m_back );
    }

    public boolean isIface(){
        return( m_ifaceMode != null );
    }

    public String getIfaceMode(){
        return( m_ifaceMode );
    }

    public String getTab(){
        return( m_tab );
    }

	/**
	 * The Clear operation deletes every saved split file, and Save rewrites the files from the
	 * form; any other cOp leaves the files untouched.
	 */
	public void save() throws EPException{
		if( m_isClear )
			clearSaves();
		else if( m_isSave )
			saveRequest();
	}

	/**
	 * Saves from the request regardless of cOp; false does nothing.
	 */
	public void save( boolean force ) throws EPException{
		if( force )
			saveRequest();
	}

    /**
     * Rebuilds m_vSplit from split.<study>_0, _1, and so on, stopping at the first missing index.
     * A file that fails validation is deleted and also ends the loop, so files numbered after it
     * are not read. Accession numbers are appended only when new, so they keep first-seen order
     * without duplicates.
     */
    public void load(){
        m_vSplit = new Vector<>();
        for( int i = 0;; i++){
            File savedFile = tmpFile( "split." + m_study + "_" + i );
            // tmpFile gives null when the study UID would place the file outside the TMP
            // directory, and that also ends the loop.
            if( savedFile == null || !savedFile.exists())
                break;
            IMProperties   prp = new IMProperties();
            prp.recRead( savedFile.getPath());
            // accno defaults to "" and reports to "false". from, to, mode and uids have no
            // default, so a missing key makes parseInt throw, and the file counts as invalid.
            String  accno = prp.getProperty( "accno", "" ),
                    reports = prp.getProperty( "reports", "false" ),
                    from = prp.getProperty( "from" ), to = prp.getProperty( "to" ),
                    mode = prp.getProperty( "mode" ),
                    uids = prp.getProperty( "uids" );
            try{
                int nFrom = Integer.parseInt( from );
                int nTo = Integer.parseInt( to );
                int nMode = Integer.parseInt( mode );
                // A range must start at 1 or higher and must not run backwards; for example
                // from=3, to=2 is rejected. The mode must be one of the three fragment modes and a
                // UID list must exist. Each failure throws to the catch below.
                if( nFrom < 1 || nTo < nFrom )
                    throw new Throwable();
                if( nMode != SERIES && nMode != OBJECT && nMode != EXTRAS )
                    throw new Throwable();
                if( uids == null )
                    throw new Throwable();
                // Hashtable refuses null values; every value here is already non-null because
                // accno defaults to "".
                Hashtable<String, Object> t = new Hashtable<>();
                t.put( "accno", accno );
                t.put( "reports", reports );
                t.put( "from", new Integer( nFrom ) );
                t.put( "to", new Integer( nTo ) );
                t.put( "mode", new Integer( nMode ) );
                // The stored UIDs are one space-separated string and are turned back into a set.
                t.put( "uids", createHashSet( uids ) );
                m_vSplit.add( t );
                if( !m_vAccno.contains( accno ))
                    m_vAccno.add( accno );
            }
            catch( Throwable th ){
                // An unreadable or invalid file is removed so it is not retried, and loading stops
                // at this point.
                savedFile.delete();
                break;
            }
        }
    }

	/**
	 * Returns the lock descriptor only while the study is actually locked. A lookup failure is
	 * logged and reported as not locked (null).
	 */
	public LockDescriptor isStudyLocked( Session is ){
		try{
			LockDescriptor	ld = AkacFacade.getLockInfo( is, m_study );

			return( ld != null && ld.isLocked() ? ld : null );
		}catch( EPException e ){
			Helper.EXCEPTIONLOG( e );
			return( null );
		}
	}

	/**
	 * Runs all three listings in check-only mode only to refresh m_bError and m_bUnknown for
	 * getErrorMsg; the null writer is never used. In this mode a series row's own status is not
	 * recorded, so the flags come only from its objects.
	 */
	public void checkSplit( Session session ) throws SQLException, IOException {
		clear();
		listSeries( session, null, true );
		listNonImageObjects( null, true );
		listReportObjects( null, true );
	}

	/**
	 * Lets a caller build StudyData from a splitter it has already prepared, for example one on
	 * which load has run.
	 */
	public static StudyData getStudyData( RMIContext context, Splitter splitter ) throws SQLException, IOException{
		return splitter.getStudyData( context.getSession() );
	}

	/**
	 * Resets the counters, then adds the series (each with its images), the non-image objects and
	 * the report objects. The error flags are set along the way.
	 */
	private StudyData getStudyData( Session session ) throws SQLException, IOException{
		clear();
		StudyData	studyData = new StudyData();
		studyData.setSeriesList( getSeries( session ));
		studyData.setNonImages( getNonImageObjects());
		studyData.setStudyReports( getReportObjects());
		return studyData;
	}

	/**
	 * Builds one descriptor text per accession number. It holds an "ACCNO=" line, a
	 * "COPY_REPORTS=" line, and then one object file name per line. Returns true once the split
	 * command has been handed to rmiSplitStudy, and otherwise throws IMCommonGUIException.
	 */
	public boolean doSplit( Session session ) throws IMCommonGUIException {
		try{
			Connection		DB = IMEnv.getDB();
			Vector<String>	descriptors = new Vector<>( m_vAccno.size());

			// Descriptors follow the order of m_vAccno, so descriptor i belongs to target study
			// index i.
			for( int i = 0; i < m_vAccno.size(); i++){
				String	accno = m_vAccno.elementAt( i );
				StringWriter	fw = new StringWriter();
				fw.write( "ACCNO=" + accno + "\n" );
				boolean copyReports = false;
				// Reports are copied if any fragment with this accession number asked for it. For
				// example, fragments for A with reports "false" and "true" give COPY_REPORTS=true.
				// Only the exact string "true" counts.
				for( int j = 0; j < m_vSplit.size(); j++){
					Map<String, Object> table = m_vSplit.elementAt( j );
					String	an = (String)table.get( "accno" );
					if( accno.equals( an ))
						copyReports |= "true".equals( table.get( "reports" ));
				}
				fw.write( "COPY_REPORTS=" + copyReports + "\n" );
				for( int j = 0; j < m_vSplit.size(); j++){
					Map<String, Object> table = m_vSplit.elementAt( j );

					String	an = (String)table.get( "accno" );
					if( accno.equals( an )){
						@SuppressWarnings("unchecked")
						Set<String> set = (HashSet<String>)table.get( "uids" );
						Iterator<String> e = set.iterator();
						while( e.hasNext()){
							String	uid = e.next();
							// A UID matches either an object file name (image or extra fragments)
							// or a series UID (series fragments). One query therefore covers every
							// mode, and a series UID expands to the file names of all its objects.
							PreparedStatement	ps = DB.prepareStatement(
                                    "select FNAME from " + IMEnvBase.getEnv( "OBJECTTBL" ) +
                                    " where STYIUID=? AND (FNAME=? OR SERIUID=?)");
							ps.setString( 1, m_study );
							ps.setString( 2, uid );
							ps.setString( 3, uid );
							ResultSet	rs = ps.executeQuery();
							while( rs.next()){
								fw.write( rs.getString( "FNAME" ) + "\n" );
							}
							rs.close();
						}
					}
				}
				fw.close();
				descriptors.add( fw.toString() );
			}
            // A null user id is logged as "unknown", and spaces become underscores; for example "a
            // b" becomes "a_b".
            String  logUser = session.getUser().getUserId() == null ? "unknown"
                            : session.getUser().getUserId().replace( ' ', '_' );
			// The context is built from the caller's session, so a forwarded call runs under that
			// session.
			rmiSplitStudy( RMISubstitute.createContext( session ), m_study, descriptors, logUser );
			return( true );
		}catch( SQLException sqlEx ){
			// Each failure keeps its message and adds the tab and back link so the error page can
			// lead back. The final catch also covers runtime errors from any step above.
			throw new IMCommonGUIException( session, sqlEx.getMessage(), m_tab,
					LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_SQL_EXCEPTION" ),
					m_back, 0 );
		}catch( IOException ioEx ){
			throw new IMCommonGUIException( session, ioEx.getMessage(), m_tab,
					LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_IO_EXCEPTION" ),
					m_back, 0 );
		}catch( Throwable th ){
			throw new IMCommonGUIException( session, th.getMessage(), m_tab,
					LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION" ),
					m_back, 0 );
		}
	}

	/**
	 * If StoreState names an owner device, the whole call with the same arguments goes there.
	 * Otherwise it logs in as the system user, breaks the study lock and writes descriptor i to
	 * <study>_list_<i> in TMP. It then starts the splitStudy command and returns without waiting
	 * for the process, so TRUE means the command was launched.
	 */
	public static Boolean rmiSplitStudy( RMIContext context, String study, Vector<String> descriptors, String user )
			throws IMException, ClassNotFoundException, SQLException, IOException, RMIException, SessionException{
        StoreState  storestate = new StoreState( study );
        storestate.load();
        String  studyOwner = storestate.getOwnerDevice();
        if( null != studyOwner )
            return (Boolean)RMISubstitute.redirectCall(context,
                             studyOwner, new Object[]{ study, descriptors, user });
        Session session = null;
        try{
            // The system session comes from the login service with the "@system" identity; any
            // failure becomes an IMException with the generic split message.
            UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get((Caller)UserManagerFacade.Caller);
            Envelope userEnvelope = LoginServiceToolbox.loginService( um, 
                                             new ClassesKeystoreParam(), "@system");
            session = um.sessionSignatureCheck( userEnvelope );
        }catch( Exception e ){
            Helper.defaultCatch(e);
            throw new IMException( LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION" ));
        }
		String  lockId;
        try{
            // Breaking the lock returns the lock id needed to release it again if a later step
            // fails. If it cannot be broken, the not-locked message is thrown.
            lockId = AkacFacade.breakStudyLock( session, study );
        }
        catch( EPException e ){
            Helper.defaultCatch(e);
            throw new IMException( LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_NOT_LOCKED" ));
        }
        try{
            for( int i = 0; i < descriptors.size(); i++ ){
                File listFile = tmpFile( study + "_list_" + i );
                // A study UID that would escape the TMP directory aborts the split as an invalid
                // study.
                if( listFile == null )
                    throw new IOException( "Invalid study: " + study );
                FileWriter fw = new FileWriter( listFile );
                fw.write( descriptors.elementAt( i ));
                fw.flush();
                fw.close();
            }
            // Only the study UID and the user are passed on the command line; the list files are
            // not named in it. SR_HOME locates the command.
            String[]    cmd = { IMEnvBase.getEnv( "SR_HOME" ) + "/bin/splitStudy", "-s", study, "-u", user };
            Helper.DEBUG( "Split command:" + Helper.array2String( cmd ));
            Runtime.getRuntime().exec( cmd, null );
        }
        catch( Throwable th ){
            Helper.defaultCatch(th);
            try{
                AkacFacade.unlockStudy( session, study, lockId );
            }catch( EPException e ){
                Helper.defaultCatch(th);
                throw new IMException( e.getMessage());
            }
            throw new IMException( th.getMessage());
        }
        return Boolean.TRUE;
	}

	/**
	 * Joins the localized messages for every problem found and returns null when there are none.
	 * It relies on m_bError and m_bUnknown, so a listing or checkSplit should run first.
	 */
	public String getErrorMsg(){
		String	msg = "";

		if( m_bError )
			msg = msg +
					LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_ERROR_OBJECT_BELONG_MORE_THAN_ONE" );
		// An empty accession number is reported if any loaded fragment had one; load stores a
		// missing accno as "".
		if( m_vAccno.indexOf( "" ) != -1 )
			msg = msg +
					LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_ACCNO_SHOULD_NOT_BE_EMPTY" );
		// The at-least-two-studies rule is checked only when no object is unassigned. For example,
		// one accession number with every object assigned yields this message.
		if( !m_bUnknown )
			if( m_vAccno.size() < 2 )
				msg = msg +
						LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_AT_LEAST_TWO_STUDIES_CREATED" );
		// The reports message needs at least one accession number and neither m_reportAssigned nor
		// the cDelReports choice.
		if( !m_reportAssigned && !m_noReportAssignment && m_vAccno.size() > 0 )
			msg = msg +
					LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_REPORTS_NOT_ASSIGNED" );
		if( "".equals( msg ))
			return( null );
		return( msg );
	}

    /**
     * Deletes split.<study>_0, _1, and so on until the first missing index or a name tmpFile
     * rejects.
     */
    private void clearSaves(){
        for( int i = 0;; i++){
            File savedFile = tmpFile( "split." + m_study + "_" + i );
            if( savedFile == null || !savedFile.exists())
                break;
            savedFile.delete();
        } 
    }

    /**
     * Returns TMP/name only when its canonical parent is exactly the canonical TMP directory;
     * otherwise it returns null. For example, "split.1.2_0" passes, while "a/b" (parent TMP/a) or
     * a name climbing out with ".." gives null. A canonicalisation I/O error also gives null.
     */
    private static File tmpFile( String name ){
        String tmp = IMEnvBase.getEnv( "TMP" );
        File file = new File( tmp + "/" + name );
        try{
            File dir = new File( tmp + "/" ).getCanonicalFile();
            if( !dir.equals( file.getCanonicalFile().getParentFile() ))
                return null;
        }catch( IOException e ){
            return null;
        }
        return file;
    }

    /**
     * Walks splitMode0, splitMode1, and so on until a value is missing or is not Series, Object or
     * Extras, and saves each fragment. Valid fragments are written even when others fail. Any
     * failure ends with an EPException titled CASES_SPLIT_ERROR once all fragments have been
     * tried.
     */
    private void saveRequest() throws EPException{
        String  message;
		String	title = null;
        int     numOfSplits = 0;
        StringBuilder sbErrorMessage = new StringBuilder();
        while(true){
            message = "";
            if( "Series".equals( m_request.getParameter("splitMode"+numOfSplits) )){
                 message = saveSplit( SERIES, numOfSplits);
            }
            else if( "Object".equals( m_request.getParameter("splitMode"+numOfSplits) )){
                 message = saveSplit( OBJECT, numOfSplits);
            }
            else if( "Extras".equals( m_request.getParameter("splitMode"+numOfSplits) )){
                 message = saveSplit( EXTRAS, numOfSplits);
            }
            else {
                 break;
            }
            if( message.length() > 0 ){
                 sbErrorMessage.append(message).append("<BR>");
            }
            numOfSplits++;
        } 
        if(sbErrorMessage.length() > 0){
            title = LocalizedMessage.getSimpleMessage( "CASES_SPLIT_ERROR" );
            throw new EPException( title );
        }
        
  }

    /**
     * Writes one fragment given directly as values, which is the widget counterpart of saveSplit.
     * An invalid range or study is only logged, and no file is written. The accession number is
     * not checked, and null is stored as "".
     */
    public void addSplit( int mode, int fromNo, int toNo, Set<String> fillSet, 
                          String acc, boolean copyReports, int num ){
        int from = -1, to = -1;
        try{
            from = fromNo;
            to = toNo;
        }catch( Throwable th ){
            m_log.syslog( 7, "saveSplit:" + th.getMessage() );
        }
        // -1 acts as the unset marker, and a range whose start is above its end is rejected. load
        // later also requires from of at least 1, so a range starting at 0 is written here but
        // deleted on load.
        if( (from == -1) || (to == -1) || (from > to) ){
            m_log.syslog( 7, "saveSplit:invalid value(s):from=" + from + ",to=" + to );
            return; // TODO should return some error message !!!
        }

        IMProperties    prp = new IMProperties();
        prp.setProperty( "from", "" + from );
        prp.setProperty( "to", "" + to );
        prp.setProperty( "mode", "" + mode );
        String  accno = acc;
        if( accno == null )
            accno = "";
        prp.setProperty( "accno", accno );
        prp.setProperty( "reports", copyReports ? "true" : "false" );
        StringBuffer    uids = new StringBuffer();
        // Each UID is prefixed with a space and the first character is cut off, so {a, b} becomes
        // " a b" and then "a b". fillSet must hold at least one UID, since substring(1) on an
        // empty buffer throws.
        for( Iterator<String> i = fillSet.iterator(); i.hasNext(); )
           uids.append( " " + i.next() );
        prp.setProperty( "uids", uids.substring( 1 ));
        File splitFile = tmpFile( "split." + m_study + "_" + num );
        if( splitFile == null ){
            m_log.syslog( 7, "saveSplit:invalid study:" + m_study );
            return;
        }
        prp.recWrite( splitFile.getPath() );
        m_log.syslog( 7, "splitFile created:" + splitFile.getPath() );
    }
	/**
	 * Reads from<n>, to<n>, accno<n> and reports<n> for fragment n. It returns "" after writing
	 * split.<study>_<n>, or a localized error message without writing.
	 */
	private String saveSplit( int mode, int splitnum ){
		int from = -1, to = -1;
		try{
			// A missing or non-numeric bound leaves -1 in place, so it fails the range check
			// below.
			from = Integer.parseInt( m_request.getParameter("from"+splitnum) );
			to = Integer.parseInt( m_request.getParameter("to"+splitnum) );
		}catch( Throwable th ){
			m_log.syslog( 7, "saveSplit:" + th.getMessage() );
		}
		// For example, from=5 and to=3 gives the interval message with 5 and 3 filled in.
		if( (from == -1) || (to == -1) || (from > to) ){
			m_log.syslog( 7, "saveSplit:invalid value(s):from=" + from + ",to=" + to );
			String message = LocalizedMessage.getCompoundMessage( "JSPUTIL_SPLITTER_INPUT_ERROR_INTERVAL",
				new Format[]{null, null}, new Object[]{from, to}, false );

			return message;
		}
		
        String accno = m_request.getParameter("accno"+splitnum);
        if( !isValidAccno( accno )){
            m_log.syslog( 7, "saveSplit:invalid Accession Number:accno=" + accno );
            String message = LocalizedMessage.getCompoundMessage( "JSPUTIL_SPLITTER_INPUT_ERROR_ACCNO",
                new Format[]{null}, new Object[]{accno}, false );
            return message;
        }
		// Collects the UIDs of the hidden fields numbered from..to for this mode. An empty set
		// means the range covered no listed item.
		HashSet<String>	set = fillSet( mode, from, to );
		if( set.isEmpty()){
			m_log.syslog( 7, "saveSplit:UID(s) missing" );
			String message = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_INPUT_ERROR_NO_UID" );

			return message;
		}
		IMProperties	prp = new IMProperties();
		prp.setProperty( "from", "" + from );
		prp.setProperty( "to", "" + to );
		prp.setProperty( "mode", "" + mode );
		prp.setProperty( "accno", accno );
		// The reports value is stored as sent and defaults to "false"; doSplit treats only "true"
		// as a request to copy reports.
		String	reports = m_request.getParameter( "reports" + splitnum );
		if( reports == null )
			reports = "false";
		prp.setProperty( "reports", reports );
		StringBuffer	uids = new StringBuffer();
		for( Iterator<String> i = set.iterator(); i.hasNext(); )
			uids.append( " " + i.next() );
		prp.setProperty( "uids", uids.substring( 1 ));
		File splitFile = tmpFile( "split." + m_study + "_" + splitnum );
		if( splitFile == null ){
			m_log.syslog( 7, "saveSplit:invalid study:" + m_study );
			return LocalizedMessage.getSimpleMessage( "EXCEPTION_JSPUTIL_SPLITTER_STUDY_EXCEPTION" );
		}
		prp.recWrite( splitFile.getPath() );
		m_log.syslog( 7, "splitFile created:" + splitFile.getPath() );
		return "";
	}

    /**
     * Accepts 1 to 16 characters, each either code 27 or printable ASCII 32–126 other than
     * backslash (92). For example "AB-12 3" passes, while "", a 17-character string or "A\B" fail.
     */
    private boolean isValidAccno( String accno ){
        int lengthOfAccno = -1;
        if( accno != null )
            lengthOfAccno = accno.length();
        if( ( lengthOfAccno > 16 )
            || ( lengthOfAccno <= 0 )){
            return false;
        }
        for( int i = 0; i < lengthOfAccno; i++){
            char currChar = accno.charAt( i );
            if( ( currChar == 27 )
                || ( ( ( currChar >= 32 ) && ( currChar <= 126 ) ) 
                      && ( currChar != 92 ) ) )
                continue;
            else{
                return false;
            }
        }
        return true;
    }

	/**
	 * Maps the mode to the hidden-field prefix written by the listings (S for series, O for image
	 * objects, X for extra objects) and gathers the values of prefix+i for each i in from..to. For
	 * example, SERIES with 2..3 reads S2 and S3. Absent fields are skipped, and an unknown mode or
	 * a reversed range gives an empty set.
	 */
	private HashSet<String> fillSet( int mode, int from, int to ){
		HashSet<String>	set = new HashSet<>();

		String	prefix = null;
		if( mode == SERIES || mode == OBJECT || mode == EXTRAS )
			switch( mode ){
			case SERIES:
				prefix = "S";
				break;
			case OBJECT:
				prefix = "O";
				break;
			case EXTRAS:
				prefix = "X";
				break;
			default:	return set;
			}
		else
			return set;

		if( from <= to )
			for( int i = from; i <= to; i++ ){
				String	uid = m_request.getParameter( prefix + i );
				if( null != uid ){
                    set.add( uid );
				}
			}
		return set;
	}

	/**
	 * StringTokenizer splits on whitespace, and repeated UIDs collapse into one entry.
	 */
	private HashSet<String> createHashSet( String list ){
		HashSet<String>	set = new HashSet<>();
		StringTokenizer	st = new StringTokenizer( list );
		while( st.hasMoreTokens())
			set.add( st.nextToken());
		return set;
	}

	/**
	 * Builds mouse handlers that show the HTML-encoded message in the fieldNameFOB box that
	 * listSeries prints first.
	 */
	String getFOBMouse( String message ){
		return("onMouseOver=\"showFOB('fieldNameFOB', event, '" + Helper.htmlEncode(message) +
				"' )\" onMouseOut=\"hideFOB('fieldNameFOB')\"");
	}

    /**
     * Writes one header table per series of image objects (non-zero rows and columns), followed by
     * its images. GROUP_CONCAT joins the distinct series numbers and descriptions with a single
     * backslash (the Java literal '\\\\' becomes the SQL string '\\'). CNT is the number of image
     * objects in the series.
     */
    private void listSeries( Session session, PrintWriter out, boolean checkOnly )
            throws SQLException, IOException {
        Connection  DB = IMEnv.getDB();
		String	query = "SELECT SERIUID, GROUP_CONCAT(DISTINCT SERNUMBER ORDER BY SERNUMBER SEPARATOR '\\\\') AS SN, " +
                        "GROUP_CONCAT(DISTINCT SERDESCR ORDER BY SERDESCR SEPARATOR '\\\\') AS SD, SERDATE, SERTIME, " +
                        "COUNT(*) as CNT from Dcobject WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 " +
						"GROUP BY SERIUID ORDER BY SERNUMBER,SERIUID";
		Helper.DEBUG( "SPLITQUERY", query );
        TableBrokerFacade   tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		PreparedStatement	ps = DB.prepareStatement( query );
		ps.setString( 1, m_study );
		ResultSet	rs = ps.executeQuery();
		String	seriesLabel = LocalizedMessage.getSimpleMessage("termSERIES"),
				seriesUIDLabel = LocalizedMessage.getLocalFieldName("FIELD_SRUI"),
				seriesDateLabel = LocalizedMessage.getLocalFieldName("FIELD_SRDT"),
				seriesNumberLabel = LocalizedMessage.getLocalFieldName("FIELD_SRNM"),
				seriesDescriptionLabel = LocalizedMessage.getLocalFieldName("FIELD_SRDS"),
				imagesLabel = LocalizedMessage.getSimpleMessage("termIMAGE_PLURAL");
        if( !checkOnly )
            out.println( "<DIV class=\"Hover\" id=\"fieldNameFOB\" style=\"display:none\"></DIV>" );
		while( rs.next()){
			String seruid = rs.getString( "SERIUID" ), seriesDate, dispSeriesDate;
			int cnt = rs.getInt( "CNT" );
			String seriesNumbers = rs.getString( "SN" );
			String seriesDescriptions = rs.getString( "SD" );
			String dispSeriesNum;
            // This is the series' own target, which listImageObjects combines with each image's
            // target.
            int serStudy = getStudyFor( SERIES, seruid );
			if( !checkOnly ){
				seriesDate = rs.getString( "SERDATE" );
				String seriesTime = rs.getString( "SERTIME" );
				if( seriesDate != null && seriesTime != null )
					seriesDate = seriesDate+"_"+seriesTime;
				// The S<n> hidden field carries the series UID so fillSet can turn a series range
				// back into UIDs; the confirm page omits these fields.
				if( !m_isConfirm )
					printHidden( out, "S"+m_sernumber, seruid );
				String bgcolor = "BgContrast";
		        // A series gets the error class if it is itself in conflict or a pass recorded one
		        // of its images in conflict. An assigned series gets its study's pastel class, and
		        // an unassigned one keeps BgContrast. This row is printed before its images are
		        // checked in this pass.
		        int splitStudy = getStudyFor( SERIES, seruid );
		        if( splitStudy == ERROR_STUDY )
		            bgcolor = BGCLASSES[ CERROR ];
		        else if( m_error_seriesUIDs.contains(seruid) )
		            bgcolor = BGCLASSES[ CERROR ];
		        else if( splitStudy >= 0 )
		            bgcolor = BGCLASSES[ getColorFor( splitStudy ) ];
                if( splitStudy == ERROR_STUDY )
                    m_bError = true;
                else if( splitStudy == UNKNOWN_STUDY )
                    m_bUnknown = true;
				out.println("<TABLE border=1 class=BgShadow cellpadding=0 cellspacing=0 width=\"100%\""
                        + " style=\"margin-top: 30px;\"><TR>");
				dispSeriesNum = tb.getDefaultFieldManager().displayText( session, seriesNumbers, "SRNM");
				dispSeriesDate = (tb).getDefaultFieldManager().displayText( session, seriesDate, "SRDT");
				out.println("<TD class=\""+bgcolor+"\" "+
							"style=\"padding:5px; width: 6%; font-weight: bold; text-align: center;\">" +
                            seriesLabel + "<BR>#" + m_sernumber + "</TD>");
				// The image range runs from m_objnumber for CNT objects; for example m_objnumber=4
				// and CNT=3 prints "4 - 6".
				out.println("<TD class=\""+bgcolor+"\" "+
							"style=\"padding:5px; width: 8%; font-weight: bold; text-align: center;\">" +
							imagesLabel + "<BR>"+m_objnumber+" - "+(m_objnumber+cnt-1)+"</TD>");
				out.println("<TD class=\"BgShadow\" style=\"padding:5px; width: 5%;\"><SPAN "+
							getFOBMouse(seriesNumberLabel)+">"+dispSeriesNum+"</SPAN></TD>");
				out.println("<TD class=\"BgShadow\" style=\"padding:5px; width: 11%;\"><SPAN "+
							getFOBMouse(seriesDateLabel)+">"+dispSeriesDate+"</SPAN></TD>");
				out.println("<TD class=\"BgShadow\" style=\"padding:5px; font-weight: bold\"><SPAN "+
							getFOBMouse(seriesDescriptionLabel)+">"+Helper.htmlEncode(seriesDescriptions)+"</SPAN></TD>");
				out.println("<TD class=\"BgShadow\" style=\"padding:5px; width: 30%; font-size: smaller; font-style: italic;\">"+
							"<SPAN "+getFOBMouse(seriesUIDLabel)+">"+seruid+"</SPAN></TD>");
				out.println("</TR></TABLE><BR>");
			}

			// Images are listed after their series row, and m_objnumber and m_frmnumber keep
			// counting from where the previous series ended.
			listImageObjects( out, seruid, serStudy, checkOnly );
			m_sernumber++;
		}

		rs.close();
	}

    /**
     * Builds the widget series list with the same query as listSeries. The resolved targets only
     * set the error flags and are not stored in SeriesData.
     */
    private List<SeriesData> getSeries(Session session) throws SQLException, IOException{
        Connection  DB = IMEnv.getDB();
		String	query = "SELECT SERIUID, GROUP_CONCAT(DISTINCT SERNUMBER ORDER BY SERNUMBER SEPARATOR '\\\\') AS SN, " +
                        "GROUP_CONCAT(DISTINCT SERDESCR ORDER BY SERDESCR SEPARATOR '\\\\') AS SD, SERDATE, SERTIME, " +
                        "COUNT(*) as CNT from Dcobject WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0 " +
						"GROUP BY SERIUID ORDER BY SERNUMBER,SERIUID";
		Helper.DEBUG( "SPLITQUERY", query );
        TableBrokerFacade   tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		PreparedStatement	ps = DB.prepareStatement( query );
		ps.setString( 1, m_study );
		ResultSet	rs = ps.executeQuery();
        List<SeriesData> seriesList = new ArrayList<>();
		while( rs.next()){
			String seruid = rs.getString( "SERIUID" ), seriesDate;
			String seriesNumbers = rs.getString( "SN" );
			String seriesDescriptions = rs.getString( "SD" );
			String dispSeriesNum;
            int serStudy = getStudyFor( SERIES, seruid );

            seriesDate = rs.getString( "SERDATE" );
            String seriesTime = rs.getString( "SERTIME" );
            if( seriesDate != null && seriesTime != null )
                seriesDate = seriesDate + "_" + seriesTime;
	        int splitStudy = getStudyFor( SERIES, seruid );
	        if( splitStudy == ERROR_STUDY )
	            m_bError = true;
            else if( splitStudy == UNKNOWN_STUDY )
                m_bUnknown = true;
			dispSeriesNum = (tb).getDefaultFieldManager().displayText( session, seriesNumbers, "SRNM");
			String dispSeriesDate = (tb).getDefaultFieldManager().displayText( session, seriesDate, "SRDT");
            SeriesData  series = new SeriesData();
            series.setSeriesID( "" + dispSeriesNum );
            series.setDescription( seriesDescriptions );
            series.setDate( dispSeriesDate );
            series.setSeriesUID( seruid );
            series.setImages( getImageObjects( seruid, serStudy ));
            seriesList.add( series );
			m_sernumber++;
		}
		rs.close();
        return( seriesList );
    }

    /**
     * Resolves each object's target against its series: a series in error makes the object an
     * error. If both series and object are assigned, the object is an error and the series is
     * recorded as a conflict. An assigned series passes its target to an unassigned object;
     * otherwise the object keeps its own. For example, series 1 with an unassigned object gives 1,
     * and series 1 with object 0 gives ERROR_STUDY.
     */
    private void listImageObjects( PrintWriter out, String seruid, int serStudy, boolean checkOnly )
            throws SQLException, IOException{
		int	splitStudy, prevStudy = -1;
		boolean	hasBGTable = false;
        Connection  DB = IMEnv.getDB();
		PreparedStatement	ps = DB.prepareStatement( "SELECT IMNUMBER,FNAME,IROWS,ICOLUMNS,NOOFFRAMES,SOPCLUID " +
											   "from Dcobject WHERE STYIUID=? "+
											   "AND SERIUID=? "+
											   "ORDER BY IMNUMBER,FNAME" );
		ps.setString( 1, m_study );
		ps.setString( 2, seruid );
		ResultSet	rs = ps.executeQuery();
		while( rs.next()){
			String fname = rs.getString( "FNAME" );
	        splitStudy = getStudyFor( OBJECT, fname );
            if( (serStudy == ERROR_STUDY) )
                splitStudy = ERROR_STUDY;
            else if( ((serStudy != UNKNOWN_STUDY) && (splitStudy != UNKNOWN_STUDY)) ){
                if( !m_error_seriesUIDs.contains(seruid) )
                    m_error_seriesUIDs.add(seruid);
                splitStudy = ERROR_STUDY;
            }else if( (serStudy >= 0) && (splitStudy == UNKNOWN_STUDY) )
                splitStudy = serStudy;

            if( splitStudy == ERROR_STUDY )
                m_bError = true;
            else if( splitStudy == UNKNOWN_STUDY )
                m_bUnknown = true;
            if( checkOnly )
                continue;

            int frames = rs.getInt( "NOOFFRAMES" );
			int cols = rs.getInt("ICOLUMNS");
			int rows = rs.getInt("IROWS");
			String wname = fname.replace( '.', '_' );

			// Consecutive objects with the same target share one coloured table, and unassigned
			// objects are printed outside any table. For example, targets 0, 0, UNKNOWN, 1 give a
			// table for 0 holding two objects, a bare object, and a table for 1.
			if( (splitStudy != prevStudy) && hasBGTable ){
				hasBGTable = false;
				printEndColorTable( out );
			}

			if( (splitStudy != UNKNOWN_STUDY) && !hasBGTable ){
				hasBGTable = true;
				printStartColorTable( out, splitStudy );
			}

			// Multi-frame objects get a heading with their frame range; for example m_frmnumber=10
			// with 3 frames prints "10 - 12".
			if(frames>1)
				out.println("<BR><h4>"+LocalizedMessage.getSimpleMessage( "termIMAGE" ) +
						" "+m_objnumber+"("+fname+") :<BR>" +
						LocalizedMessage.getSimpleMessage( "termFRAME_PLURAL" ) +
						": "+m_frmnumber+" - "+(m_frmnumber+frames-1)+"</h4>");

			// The O<n> hidden field carries the object file name for image-object ranges.
			if( !m_isConfirm )
				printHidden( out, "O"+m_objnumber, fname );

			// thumbnail size keeps the image aspect ratio within 64x64
			int thnc1 = 64;
			int thnr1 = 64;
			// For example, 512 columns by 256 rows gives a ratio of 2 and a 64x32 thumbnail, and
			// 256 by 512 gives 32x64.
			float vr = (float)cols/rows;
			if(vr<1) thnc1 *= vr;
			if(vr>1) thnr1 /= vr;

			// Frames are numbered from 1, and each gets a link to its own 64x64 thumbnail from
			// frame.jsp.
			for(int i=1;i<=frames;i++){
				String	imgname = fname+"_"+Integer.toString(i),
						jscript = "FullWindow_( '" + m_study +
								  "', '" + fname +
								  "', '" + i +
								  "', '" + wname +
								  "','" + cols +
								  "', '" + rows + "' );";
				String	msg = LocalizedMessage.getSimpleMessage( "termSERIES" ) +
							  " " + m_sernumber + ", " +
							  LocalizedMessage.getSimpleMessage( "termIMAGE" ) +
							  " " + m_objnumber + ", " +
							  LocalizedMessage.getSimpleMessage( "termFRAME" ) +
							  " " + m_frmnumber;
				String	img = "src=\"frame.jsp?f=" + m_study + "/" + imgname + ".64x64w.jpg\""
                              + " width=\"" + thnc1 + "\" height=\"" + thnr1 + "\"";
				printObjectLink( out, jscript, msg, img );
				m_frmnumber++;
			}
			prevStudy = splitStudy;
			m_objnumber++;
		}
		rs.close();
        if( hasBGTable )
            printEndColorTable( out );
    }

    /**
     * Resolves the object targets as listImageObjects does, but records no conflicting series. It
     * returns one ObjectData per object, with one Frame per frame.
     */
    private List<ObjectData> getImageObjects( String seruid, int serStudy )
            throws SQLException, IOException{
        int splitStudy;
        Connection  DB = IMEnv.getDB();
        PreparedStatement   ps = DB.prepareStatement( "SELECT IMNUMBER,FNAME,IROWS,ICOLUMNS,NOOFFRAMES,SOPCLUID " +
                                               "from Dcobject WHERE STYIUID=? "+
                                               "AND SERIUID=? "+
                                               "ORDER BY IMNUMBER,FNAME" );
        ps.setString( 1, m_study );
        ps.setString( 2, seruid );
        ResultSet   rs = ps.executeQuery();
        List<ObjectData>    result = new ArrayList<>();
        while( rs.next()){
            String fname = rs.getString( "FNAME" );
            splitStudy = getStudyFor( OBJECT, fname );
            if( (serStudy == ERROR_STUDY) )
                splitStudy = ERROR_STUDY;
            else if( ((serStudy != UNKNOWN_STUDY) && (splitStudy != UNKNOWN_STUDY)) )
                splitStudy = ERROR_STUDY;
            else if( (serStudy >= 0) && (splitStudy == UNKNOWN_STUDY) )
                splitStudy = serStudy;

            if( splitStudy == ERROR_STUDY )
                m_bError = true;
            else if( splitStudy == UNKNOWN_STUDY )
                m_bUnknown = true;

            int frames = rs.getInt( "NOOFFRAMES" );
            int cols = rs.getInt("ICOLUMNS");
            int rows = rs.getInt("IROWS");
            ObjectData  objData = new ObjectData();
            objData.setType( ObjectData.Type.IMAGE );
            objData.setCols(cols);
            objData.setRows(rows);
            for(int i=1;i<=frames;i++) {
                String  imgname = fname+"_"+Integer.toString(i);
                ObjectData.Frame    fr = new ObjectData.Frame(
                              "frame.jsp?f=" + m_study + "/" + imgname + ".64x64w.jpg");
                fr.setFName( fname );
                fr.setFrameNo( i );
                objData.addFrame( fr );
                m_frmnumber++;
            }
            result.add( objData );
            m_objnumber++;
        }
        rs.close();
        return( result );
    }

    /**
     * Lists objects with zero rows or columns, excluding the three SOP class UIDs that
     * listReportObjects shows. Its own counter starts at 1 and names the X<n> hidden fields that
     * fillSet reads for EXTRAS ranges. When there are no rows, nothing is printed.
     */
    private void listNonImageObjects( PrintWriter out, boolean checkOnly ) throws SQLException, IOException{
        Connection  DB = IMEnv.getDB();
        PreparedStatement   ps = DB.prepareStatement( "SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID " +
                                               "from Dcobject WHERE STYIUID=? " +
                                               "AND (IROWS=0 OR ICOLUMNS=0) " +
                                               "AND SOPCLUID NOT IN " +
                                               "('1.2.826.0.1.3680043.2.93.1.0.1', " +
                                                   "'1.2.826.0.1.3680043.2.93.1.0.2', " +
                                                   "'1.2.840.10008.5.1.4.1.1.88.11') " +
                                               "ORDER BY SOPCLUID,IMNUMBER,FNAME" );
        ps.setString( 1, m_study );
        ResultSet   rs = ps.executeQuery();
        String  jscript, msg, info, img, fname;
        int     splitStudy, prevStudy = -1, objnumber = 1;
        boolean hasNext, hasBGTable = false;

        hasNext = rs.next();
        if( !hasNext )
            {
            rs.close();
            return;
            }

        if( !checkOnly ){
            out.println( "<BR><HR><CENTER><H3>" +
					 LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL" ) +
					 "</H3></CENTER><BR>" );
            out.println("<TABLE border=1 class=BgShadow cellpadding=0 cellspacing=0 width=\"100%\""
                        + " style=\"margin-top: 30px;\"><TR>");
            out.println("<TD style=\"padding:5px; width: 100%; font-weight: bold; text-align: center;\">" +
						LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_NON_IMAGE_OBJECT_PLURAL" ) +
						"</TD>");
            out.println("</TR></TABLE><BR>");
        }

        while( hasNext ){
            fname = rs.getString( "FNAME" );
            // In EXTRAS mode getStudyFor matches the file name against fragments of every mode.
            splitStudy = getStudyFor( EXTRAS, fname );
            if( splitStudy == ERROR_STUDY )
                m_bError = true;
            else if( splitStudy == UNKNOWN_STUDY )
                m_bUnknown = true;

            if( checkOnly ){
                hasNext = rs.next();
                continue;
            }

            String wname = fname.replace( '.', '_' );

            // The description depends only on the file name prefix: "PSg", "SR" or anything else.
            if( fname.startsWith( "PSg" ) ){
                info = LocalizedMessage.getSimpleMessage( "JSUPTIL_SPLITTER_PRESENTATION_STATE_FILE" );
            }
            else
                if( fname.startsWith( "SR" ) ){
                    info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_3RD_PARTY_STRUCTURED_REPORT_FILE" );
                }
                else{
                    info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_UNRECOGNIZED_FILE" );
                }

            if( (splitStudy != prevStudy) && hasBGTable ){
                hasBGTable = false;
                printEndColorTable( out );
            }
            if( (splitStudy != UNKNOWN_STUDY) && !hasBGTable )
                {
                    hasBGTable = true;
                printStartColorTable( out, splitStudy );
                }

            jscript = "FullWindow_( '" + m_study +
                        "', '" + fname +
                        "', '" + 0 +
                        "', '" + wname +
                        "', '" + 0 +
                        "', '" + 0 + "' );";
            msg = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_NON_IMAGE_OBJECT" ) + " " +
                    objnumber + "; " + info;

            img = "src=\"art/doc.gif\" width=\"24\" height=\"32\"";
            // Unlike the S and O fields, X fields are written on the confirm page too.
            printHidden( out, "X" + objnumber, fname );
            printObjectLink( out, jscript, msg, img );
            out.println( "<BR>" );
            prevStudy = splitStudy;
            hasNext = rs.next();
            objnumber++;
        }
        if( hasBGTable )
            printEndColorTable( out );
        rs.close();
    }

    /**
     * Selects the same objects as listNonImageObjects and builds an icon for each from the file
     * name, SOP class UID and IMNUMBER. Targets only set the error flags.
     */
    private List<ObjectData> getNonImageObjects() throws SQLException, IOException{
        Connection  DB = IMEnv.getDB();
        PreparedStatement   ps = DB.prepareStatement( "SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID " +
                                               "from Dcobject WHERE STYIUID=? " +
                                               "AND (IROWS=0 OR ICOLUMNS=0) " +
                                               "AND SOPCLUID NOT IN " +
                                               "('1.2.826.0.1.3680043.2.93.1.0.1', " +
                                                   "'1.2.826.0.1.3680043.2.93.1.0.2', " +
                                                   "'1.2.840.10008.5.1.4.1.1.88.11') " +
                                               "ORDER BY SOPCLUID,IMNUMBER,FNAME" );
        ps.setString( 1, m_study );
        ResultSet   rs = ps.executeQuery();
        boolean hasNext = rs.next();

        List<ObjectData>    result = new ArrayList<>();
        if( !hasNext ){
            rs.close();
            return( result );
        }

        while( hasNext ){
            String fname = rs.getString( "FNAME" );
            int splitStudy = getStudyFor( EXTRAS, fname );
            if( splitStudy == ERROR_STUDY )
                m_bError = true;
            else if( splitStudy == UNKNOWN_STUDY )
                m_bUnknown = true;

            ObjectData  object = new ObjectData();
            object.setFname( fname );
            QuickViewIconPrinter    qvip = new QuickViewIconPrinter( null, null, false, false );
            object.setDocumentIcon( qvip.get( fname, rs.getString( "SOPCLUID" ), rs.getString( "IMNUMBER" ), false ));
            hasNext = rs.next();
            result.add( object );
        }
        rs.close();
        return( result );
    }

	/**
	 * Lists objects whose SOP class UID is one of the three listed. No hidden fields are written
	 * and getStudyFor is not consulted, so these objects never count towards the error flags.
	 */
	private void listReportObjects( PrintWriter out, boolean checkOnly ) throws SQLException, IOException{
		Connection	DB = IMEnv.getDB();
		PreparedStatement	ps = DB.prepareStatement( "SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID " +
											   "from Dcobject WHERE STYIUID=? "+
											   "AND (IROWS=0 OR ICOLUMNS=0) " +
											   "AND SOPCLUID IN " +
											   "('1.2.826.0.1.3680043.2.93.1.0.1', " +
												   "'1.2.826.0.1.3680043.2.93.1.0.2', " +
												   "'1.2.840.10008.5.1.4.1.1.88.11') " +
											   "ORDER BY SOPCLUID,IMNUMBER,FNAME" );
		ps.setString( 1, m_study );
		ResultSet	rs = ps.executeQuery();
		String	icon, jscript, msg, info, img, fname;
		int		objnumber = 1;
		boolean hasNext = rs.next();

		if( !hasNext )
			{
			rs.close();
			return;
			}

		if( !checkOnly ){
			out.println("<TABLE border=1 class=BgShadow cellpadding=0 cellspacing=0 width=\"100%\""
						+ " style=\"margin-top: 30px;\"><TR>");
			out.println("<TD style=\"padding:5px; width: 100%; font-weight: bold; text-align: center;\">" +
						LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_REPORT_OBJECTS" ) + "</TD>");
			out.println("</TR></TABLE><BR>");
		}


		while( hasNext ){
			fname = rs.getString( "FNAME" );
			if( checkOnly ){
				hasNext = rs.next();
				continue;
			}
			String sopcluid = rs.getString( "SOPCLUID" ), iName = rs.getString( "IMNUMBER" ),
				   wname = fname.replace( '.', '_' );
			icon = "doc.gif";
			info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_INFO_FILE" );
			boolean isPrintBR = true;
			// The SOP classes named by PBREPORT_SOPCLASS and PBDICTATION_SOPCLASS get their own
			// descriptions, dictation with its own icon. Files starting with "SR" add their
			// IMNUMBER and skip the line break, so their icons stay side by side.
			if( sopcluid.equals( IMEnvBase.getEnv( "PBREPORT_SOPCLASS"    ))){
				info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_STUDY_INFO_FILE" );
			}
			else if( sopcluid.equals( IMEnvBase.getEnv( "PBDICTATION_SOPCLASS"))){
				icon = "dict.gif";
				info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_DICTATION_FILE" );
			}
			else if( fname.startsWith( "SR" )){
				info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE" );
				if( iName != null )
					info += " #" + iName;
				isPrintBR = false;
			}

			jscript = "FullWindow_( '" + m_study +
						"', '" + fname +
						"', '" + 0 +
						"', '" + wname +
						"', '" + 0 +
						"', '" + 0 + "' );";
			msg = LocalizedMessage.getSimpleMessage( "GENERIC_REPORT" ) + " " +
					objnumber + "; " + info;

			img = "src=\"art/" + icon + "\" width=\"24\" height=\"32\"";
			printObjectLink( out, jscript, msg, img );
			if( isPrintBR )
				out.println( "<BR>" );
			hasNext = rs.next();
			objnumber++;
		}
		rs.close();
    }

    /**
     * Classifies report objects as listReportObjects does. sopClass stays null for files that
     * match none of the three cases, and icon names carry no file extension here.
     */
    private List<StudyReport> getReportObjects() throws SQLException, IOException{
        Connection  DB = IMEnv.getDB();
        PreparedStatement   ps = DB.prepareStatement( "SELECT DISTINCT IMNUMBER, FNAME, SOPCLUID " +
                                               "from Dcobject WHERE STYIUID=? "+
                                               "AND (IROWS=0 OR ICOLUMNS=0) " +
                                               "AND SOPCLUID IN " +
                                               "('1.2.826.0.1.3680043.2.93.1.0.1', " +
                                                   "'1.2.826.0.1.3680043.2.93.1.0.2', " +
                                                   "'1.2.840.10008.5.1.4.1.1.88.11') " +
                                               "ORDER BY SOPCLUID,IMNUMBER,FNAME" );
        ps.setString( 1, m_study );
        ResultSet   rs = ps.executeQuery();
        String  icon, fname, info;
        boolean hasNext;

        List<StudyReport>   result = new ArrayList<>();
        hasNext = rs.next();
        if( !hasNext )
            {
            rs.close();
            return( result );
            }

        while( hasNext ){
            StudyReport.SopClass sopClass = null;
            String  sopcluid = rs.getString( "SOPCLUID" ), iName = rs.getString( "IMNUMBER" );
            fname = rs.getString( "FNAME" );

            icon = "doc";
            info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_INFO_FILE" );
            if( sopcluid.equals( IMEnvBase.getEnv( "PBREPORT_SOPCLASS"    ))){
                info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_STUDY_INFO_FILE" );
                sopClass = StudyReport.SopClass.PBREPORT;
            }
            else if( sopcluid.equals( IMEnvBase.getEnv( "PBDICTATION_SOPCLASS"))){
                icon = "imageinf";
                info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_DICTATION_FILE" );
                sopClass = StudyReport.SopClass.PBDICTATION;
            }
            else if( fname.startsWith( "SR" )){
                info = LocalizedMessage.getSimpleMessage( "JSPUTIL_SPLITTER_STRUCTURED_REPORT_FILE" );
                if( iName != null )
                    info += " #" + iName;
                sopClass = StudyReport.SopClass.SR;
            }
            StudyReport studyReport = new StudyReport();
            studyReport.setSopcluid( sopClass );
            studyReport.setFname( fname );
            studyReport.setInfo( info );
            studyReport.setInterpretation( iName );
            studyReport.setIcon( new DocumentIcon( icon, info, false ));
            result.add( studyReport );
            hasNext = rs.next();
        }
        rs.close();
        return( result );
    }

	/**
	 * Unassigned maps to CUNKNOWN and conflicting maps to CERROR; these are checked before the
	 * modulo so the negative sentinels never index BGCLASSES. Other indexes wrap over five
	 * colours, so study 0 maps to 0 and study 7 to 2.
	 */
	private int getColorFor( int cnt ){
		if( cnt == UNKNOWN_STUDY )
            return( CUNKNOWN );
        else if( cnt == ERROR_STUDY )
            return( CERROR );
		return( cnt % CSTUDYMAX );
	}

	/**
	 * Returns the index of the target study for the given UID,
	 * UNKNOWN_STUDY if it is not assigned, ERROR_STUDY if it is assigned more than once.
	 */
	private int getStudyFor( int mode, String uid ){
		if( m_vSplit == null )
			return( -1 );

		// Fragments of the same mode are scanned, or every fragment when mode is EXTRAS, and a
		// second match returns ERROR_STUDY at once, even between fragments with the same accession
		// number. One match returns the index of that fragment's accession number. For example,
		// with m_vAccno [A, B] and a UID listed only in a fragment for A, the result is 0.
		int	studynum = -1;
        String  accno = null;
		for( int i = 0; i < m_vSplit.size(); i++){
			Map<String, Object> table = m_vSplit.elementAt( i );

			Integer iMode = (Integer)table.get( "mode" );
			if( mode == EXTRAS || (iMode != null && iMode.intValue() == mode )){
				@SuppressWarnings("unchecked")
				HashSet<String> set = (HashSet<String>)table.get( "uids" );
				if( set == null )
					continue;
				if( set.contains( uid )){
					if( studynum != -1)
						return( ERROR_STUDY );
                    accno = (String)table.get( "accno" );
					studynum = i;
				}
			}
		}
        if( accno != null )
            return( m_vAccno.indexOf( accno ));
        return( studynum );
	}

	/**
	 * Opens a borderless table in the study's colour class; every call must be matched by
	 * printEndColorTable.
	 */
	private void printStartColorTable( PrintWriter out, int splitStudy ) throws IOException{
		int color = getColorFor( splitStudy );
		out.println("<table border=0 cellpadding=2 cellspacing=2 class=" + BGCLASSES[ color ] + "><TR><TD><BR>" );
	}

	private void printEndColorTable( PrintWriter out ) throws IOException{
		out.println("</TD></TR>" +
					"</table>" );
	}

	/**
	 * The name is S, O or X followed by a display number, which fillSet reads back when the form
	 * is saved.
	 */
	private void printHidden( PrintWriter out, String hname, String hvalue ) throws IOException{
		out.println("<INPUT TYPE=\"HIDDEN\" NAME=\""+hname+"\" VALUE=\""+hvalue+"\">");
	}

	/**
	 * The link runs jscript when clicked, and msg serves as both the status-bar text and the
	 * image's alt text.
	 */
	private void printObjectLink( PrintWriter out, String jscript, String msg, String img ) throws IOException{
		out.println("<A href=\"JavaScript:"+jscript+"\" " +
					"onMouseOver=\"window.status='"+msg+" '; return true;\">" +
					"<IMG "+img+" alt=\"" + msg + "\" border=0></A>");
	}
}
