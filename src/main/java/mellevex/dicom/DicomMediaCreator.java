/*
 * Builds DICOM media images (ISO or ZIP) from one or more studies inside a per-session temp
 * directory, and reports progress only through marker files written there. start() records the
 * session in sessionparams and info.txt, then a MediaCreatorThread runs run(): it first collects
 * the studies, then hands the session directory to the external createcd.sh script, and finally
 * writes cdimage.done. Collection either converts each study's files locally with the external
 * convert tool into studies/<study UID>/, or, on a DB-only server, groups the studies by owner
 * device and starts one RemoteStudyCollector per device. Each collector calls rmiCollectStudies on
 * its device through RMISubstitute and polls rmiGetCollectStatus until that device's collect.done
 * appears. It then downloads the device's tar archive over HTTP and unpacks it into the same
 * studies directory.
 */
package mellevex.dicom;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
import com.calretro.pacs.viewer.XmlRoutines;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.CDBurnToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.number.IMTypeATNM;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StreamRedirecter;
import mellevex.util.Syslog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

/**
 * Creates DICOM media images.
 * 
 * On a server holding the study data, the <CODE>start()</CODE> method runs the
 * media creation in a background thread.
 *
 * On a DB-only server, the studies are collected from their owner devices: a
 * <CODE>RemoteStudyCollector</CODE> is started for each device, which triggers
 * the collection there using <CODE>RMISubstitute</CODE>, waits for it to
 * complete and then downloads the packaged studies over HTTP.
 * 
 */
public class DicomMediaCreator extends DicomMediaSession
{
    /**
     * SOP class UID matched in prepareStudyFiles to find the study's PbR object. When found, its
     * file is passed to each convert call for that study through --pbr-file.
     */
    static final String PBR_CLASS_UID = "1.2.826.0.1.3680043.2.93.1.0.1";
    /**
     * Maps each study instance UID to the part of that study to burn. An empty StudySubSet means
     * the whole study, and the keys drive every per-study loop in this class.
     */
    TreeMap<String, StudySubSet> m_studies;
    boolean m_addViewer; /* Indicates whether the viewer software should be added to the media */
    IncludeReports m_includeReports; /* Select the type of report file inclusion */
    String m_mediaType; /* Media type: CD, MMC, etc. */
    String m_compression; /* Compression type */
    String m_user; /* User requesting media */
    String m_profileUser; /* user creating the profile whose report to be burned*/
    /**
     * Writes collect.log while collectStudies runs and is closed when collectStudies ends; before
     * openlog, every Logger call is a no-op.
     */
    Logger m_logger;
    /**
     * Raw coercion rule text, or null for none. collectLocalStudies dumps it to m_coercionFile
     * before any conversion starts.
     */
    String m_coercionRules;
    /**
     * Set only by collectLocalStudies when rules exist. It is handed to convert as --coerce and to
     * generateBlueLineSRs; while null, neither gets coercion.
     */
    File   m_coercionFile;
    
    /**
     * Enumeration type for the progress and completion of DICOM media image
     * creation.
     * 
     */
    enum Status
    {
        /**
         * rmiGetCollectStatus maps the session's collect.done to these values. A polling
         * RemoteStudyCollector keeps waiting only while it gets IN_PROGRESS.
         */
        IN_PROGRESS, COMPLETED, ERROR
    }

    /**
     * Enumeration type for the selection of report file content.
     * 
     */
    public enum IncludeReports
    {
        /**
         * Default, and the fallback on the remote side when the IncludeReports option is missing
         * or unparsable. With AUTO, report files reach the media when the whole study is burned or
         * when a selected series or object contains them, but they are not added to a partial
         * study on their own.
         */
        AUTO,

        /** Reports are also added when only a part of the study is burned. */
        TRUE,
        
        /** Reports are not marked as reports and no report PDF is generated. */
        FALSE
    }
        
    /**
     * Container used to define a sub-part of a study to include on the
     * burned media.
     *
     */
    public static class StudySubSet
        implements Serializable
    {
        /**
         * StudySubSet travels to owner devices as an argument of RMISubstitute.invokeThere.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Series instance UIDs, matched against SERIUID; every object file of each listed series
         * is burned.
         */
        Vector<String> m_series;
        /**
         * SOP instance UIDs, matched against SOPIUID; these objects are added on top of the listed
         * series.
         */
        Vector<String> m_objects;
    
        public StudySubSet()
        {
            m_series = new Vector<String>();
            m_objects = new Vector<String>();
        }
    
        public boolean addSeries( String seriesUID ) { return m_series.add(seriesUID); }
        public boolean addObject( String objectUID ) { return m_objects.add(objectUID); }
        /**
         * Both lists empty means the whole study. For example, a subset holding one series UID and
         * no objects burns only that series.
         */
        public boolean includeEntireStudy() { return ( ( m_series.isEmpty() ) && ( m_objects.isEmpty() ) ); }
        public Vector<String> getSeries() { return m_series; }
        public Vector<String> getObjects() { return m_objects; }
    }

    /**
     * Nested class used to trigger remote DICOM media collection objects for
     * distributed DICOM media image creation.
     * 
     */
    static class RemoteStudyCollector extends DicomMediaSession.RemoteExecution
    {
        /**
         * Only the studies owned by this collector's device, taken from the creator's full map.
         */
        TreeMap<String, StudySubSet> m_studies;
        /**
         * The creator's session properties, including Server, which the remote side compares with
         * its own id to decide whether to pack an upload archive.
         */
        Properties m_options;
        /**
         * Same MEDIA_TEMP_DIR/mediasession_<id> naming that rmiGetCollectStatus uses on the remote
         * side. Here it is the master's copy, where the marker files and the downloaded archive
         * go.
         */
        File m_sessionDir;
        /**
         * Stays null until setResult runs; collectRemoteStudies reads it after join().
         */
        DicomMediaSession.Result m_result;
        String m_coercionRules;

        RemoteStudyCollector( RMIContext context,
                              String mediaSessionID,
                              String device,
                              TreeMap<String, StudySubSet> studies,
                              Properties options,
                              String coercionRules )
        {
            super( context, mediaSessionID, device );
            m_studies = studies;
            m_result = null;
            m_options = options;
            // Null becomes "", so the remote call always carries a string; rmiCollectStudies
            // treats "" as having no rules.
            m_coercionRules = (coercionRules==null) ? "" : coercionRules;
            m_sessionDir = new File( MEDIA_TEMP_DIR, "mediasession_" + mediaSessionID );
        }

        /**
         * Stores the outcome for getResult and also leaves a per-device marker
         * collectFrom_<device>.done holding "DONE", "ERROR: <message>" or "ERROR". A failed marker
         * write is ignored, so the in-memory result is still set.
         */
        void setResult( boolean result, String errorMessage)
        {
            m_result = new DicomMediaSession.Result( result, errorMessage );
            try ( FileWriter fw = new FileWriter( new File( m_sessionDir, "collectFrom_" + m_device + ".done" ) ) )
            {
                if ( result ) { fw.write("DONE"); }
                else if ( errorMessage != null ) { fw.write ( "ERROR: " + errorMessage ); }
                else { fw.write("ERROR"); }
            } 
            catch ( IOException e ) { }
        }
         
        /**
         * Runs in its own thread, one per owner device: start the remote collection, poll it,
         * download the archive, unpack it, then record the outcome through setResult. Each failing
         * step records false and returns early.
         */
        public void run()
        {
            try
            {
                // The marker file and the downloaded archive are written into the session
                // directory, so it must exist before any setResult call.
                if ( ! m_sessionDir.exists() )
                {
                    if( ! MEDIA_TEMP_DIR.exists() ) MEDIA_TEMP_DIR.mkdir();
                    m_sessionDir.mkdir();
                }
                // The remote rmiCollectStudies only starts a background thread and returns TRUE at
                // once. The actual work is tracked by polling below.
                Boolean result = (Boolean)RMISubstitute.invokeThere
                    ( m_context, m_device, DicomMediaCreator.class,
                      "rmiCollectStudies",
                      new Object[]{m_mediaSessionID, m_studies, m_options, m_coercionRules});
                if ( ! result )
                {
                    setResult( Boolean.FALSE, "Could not start collecting studies at " + m_device );
                    return;
                }
                
                // The loop ends only when the remote side reports COMPLETED or ERROR; an interrupt
                // during sleep or a failing RMI call leaves through the catch block instead.
                Status status = Status.IN_PROGRESS;
                do // Wait for remote process to complete...
                {
                    // Polls every 200 ms, so a device needing 10 s costs about 50 status calls.
                    Thread.sleep(200);
                    status = (Status)RMISubstitute.invokeThere
                        ( m_context, m_device, DicomMediaCreator.class,
                          "rmiGetCollectStatus",
                          new Object[]{m_mediaSessionID});
                }
                while ( status == Status.IN_PROGRESS );

                // ERROR covers both a remote collect.done that does not read DONE and a remote
                // session directory that does not exist.
                if ( status == Status.ERROR )
                {
                    setResult( Boolean.FALSE, "Could not collect studies at " + m_device );
                    return;
                }

                // Remote process has finished, download studies.tar.gz to temp dir
                File tarFile = new File( m_sessionDir, m_device + "_studies.tar.gz" );
                // The POST body carries only the session id, for example cMediaSession=<id>, which
                // tells the remote page which session's package to return.
                StringBuilder postData = new StringBuilder();
                postData.append( "cMediaSession=" ).append( m_mediaSessionID );
                Properties responseHeaders = new Properties();
                // The response body is stored in tarFile and the response headers are copied into
                // responseHeaders.
                Dotcom.getHttpPage
                    ( tarFile, m_device, "/cd/getStudies.jsp", postData.toString(), null, responseHeaders );
                // The download counts as failed unless the HTTP_RESPONSE_CODE header is exactly
                // "200".
                if ( ! "200".equals( responseHeaders.getProperty( "HTTP_RESPONSE_CODE" ) ) )
                {
                    setResult( Boolean.FALSE, "Could not download package file from " + m_device );
                    return;
                }
                
                // Unpacks into the shared studies directory that collectLocalStudies also uses.
                // The remote archive is built with -C on its studies directory and lists study
                // folders, so each device adds its studies/<UID> folders next to the others.
                File studiesDir = new File( m_sessionDir, "studies" );
                if ( !studiesDir.exists() ) studiesDir.mkdir();
                Vector<String> tarCmd = new Vector<>();
                tarCmd.add( "tar" );
                tarCmd.add( "xzf" );
                tarCmd.add( tarFile.getAbsolutePath() );
                tarCmd.add( "-C" );
                tarCmd.add( studiesDir.getAbsolutePath() );
                // Runs tar xzf <archive> -C <studiesDir>; any non-zero exit code counts as a
                // failed extraction.
                RunCommandResult res = Helper.runCommandEx( tarCmd.toArray( new String[ tarCmd.size() ] ), null );
                if ( res.getExitCode() != 0 )
                {
                    setResult( Boolean.FALSE, "Could not extract package file received from " + m_device );
                    return;
                }
                // The archive is deleted only after a successful extraction; on failure it stays
                // in the session directory.
                tarFile.delete();
                setResult( Boolean.TRUE, "Could not extract package file received from " + m_device );
            }
            catch ( Exception e )
            {
                // Also catches InterruptedException from the polling sleep and failures of the RMI
                // or HTTP calls. Each of these is recorded as a failed result rather than left
                // without a result.
                setResult( Boolean.FALSE, "Exception caught: " + Helper.throwable2String(e) );
                Helper.ERRORLOG( "RemoteStudyCollector", Helper.throwable2String(e) );
            }
        }
        
        DicomMediaSession.Result getResult() { return m_result; }
    }


    /**
     * Runs collectStudies in the background on a device that received rmiCollectStudies. The
     * outcome is reported through collect.done, which the collection code writes, not through a
     * return value.
     */
    static class RemoteCollectorThread extends Thread
    {
        DicomMediaCreator m_mediaCreator;
        
        RemoteCollectorThread( DicomMediaCreator mediaCreator )
        {
            m_mediaCreator = mediaCreator;
        }
        
        public void run()
        {
            try
            {
                // The boolean result is dropped; collectLocalStudies and collectRemoteStudies
                // write collect.done themselves.
                m_mediaCreator.collectStudies();
            }
            catch ( Exception e )
            {
                // An exception escaping collectStudies is recorded in cdimage.done.
                // checkAndCreateDoneFile keeps an existing file, so an earlier outcome is not
                // overwritten.
                try { m_mediaCreator.checkAndCreateDoneFile( "Collecting studies failed: " + e.getMessage() ); } 
                catch ( IOException e1 ) { }
            }
        }
    }
    
    /**
     * Static hook for RemoteStudyCollector instances.
     * 
     */
    public static Boolean rmiCollectStudies( RMIContext context, 
                                             String mediaSessionID,
                                             TreeMap<String, StudySubSet> studies,
                                             IMProperties options,
                                             String coercionRules)
        throws IMException, IOException
    {
        // The remote constructor writes sessionparams into the session directory right away.
        DicomMediaCreator studyCreator = new DicomMediaCreator( context, mediaSessionID, studies, options );
        // Rules are set only for a non-null, non-empty string, so the "" sent by
        // RemoteStudyCollector for "no rules" leaves m_coercionRules null.
        if ( coercionRules != null )
        {
            if ( ! "".equals( coercionRules ) )
            {
                studyCreator.setCoercionRules( coercionRules );
            }
        }
        // Returns TRUE as soon as the thread starts, before any study is processed. The caller
        // learns the outcome only through rmiGetCollectStatus.
        new RemoteCollectorThread( studyCreator ).start();
        return Boolean.TRUE;
    }
    
    /**
     * Static hook for RemoteStudyCollector instances to check progress.
     * 
     */
    public static Status rmiGetCollectStatus( RMIContext context,
                                              String mediaSessionID )
    {
        // Reads only the file system, so it works for any session id: collect.done missing with
        // the directory present gives IN_PROGRESS, and a missing directory gives ERROR.
        File sessionDir = new File( MEDIA_TEMP_DIR, "mediasession_" + mediaSessionID );
        File doneFile = new File( sessionDir, "collect.done" );
        if ( !doneFile.exists() )
        {
            if ( !sessionDir.exists() )
            {
                return Status.ERROR;
            }
            return Status.IN_PROGRESS;
        }
        // Trimmed, so "DONE\n" written by the collectors matches. Any other content, such as
        // "ERROR: " or "ERROR", yields ERROR.
        String doneFileContent = Helper.readTextFile( doneFile.getAbsolutePath() ).trim();
        if ( "DONE".equals( doneFileContent ) )
        {
            return Status.COMPLETED;
        }
        return Status.ERROR;
    }

    /**
     * Nested class running the DICOM media creation in the background.
     * 
     */
    static class MediaCreatorThread
        extends Thread
    {
        /**
         * The creator whose run(Session) does collection and image building for a locally started
         * session.
         */
        DicomMediaCreator m_mediaCreator;
        /**
         * Passed through to run for display formatting, user lookup and locale.
         */
        Session m_session;

        MediaCreatorThread( DicomMediaCreator mediaCreator,
                            Session session )
        {
            m_mediaCreator = mediaCreator;
            m_session = session;
        }

        public void run()
        {
            try
            {
                m_mediaCreator.run( m_session );
            }
            catch ( Exception e )
            {
                // Any exception from run, including SQL, IO or interruption, ends up as an ERROR
                // line in cdimage.done unless run already wrote that file.
                try { m_mediaCreator.checkAndCreateDoneFile( "Creating DICOM media failed: " + e.getMessage() ); }
                catch ( IOException e1 ) { }
            }
        }
    }
    
    /**
     * Thin wrapper that lets logging calls stay in place whether or not a log file was opened.
     * Each method returns silently while no writer exists.
     */
    static class Logger
    {
        BufferedWriter m_writer = null;

        void openlog( File logFile )
            throws IOException
        {
            // A second openlog is ignored while a writer is set, so the first log file stays in
            // use.
            if ( m_writer != null ) return;
            m_writer = new BufferedWriter( new FileWriter( logFile ) );
        }

        void log( String logMessage ) throws IOException
        {
            if ( m_writer == null ) return;
            m_writer.write( logMessage );
            m_writer.newLine();
        }

        void flush() throws IOException
        {
            if ( m_writer == null ) return;
            m_writer.flush();
        }

        void close()
            throws IOException
        {
            if ( m_writer == null ) return;
            m_writer.close();
        }
    }

    /**
     * Constructor.
     * 
     */
    public DicomMediaCreator( String user,
                              TreeMap<String, StudySubSet> studies,
                              String mediaType,
                              String compression,
                              boolean addViewer,
                              IncludeReports includeReports )
    {
        // The session id is the current time in milliseconds joined to a counter with a dot, for
        // example "<millis>.42", so two sessions started in the same millisecond still get
        // distinct ids.
        super( "" + System.currentTimeMillis() + "." + Helper.getCounter() ); 
        // A null context marks a locally started creator; the RMI constructor receives a real one.
        m_context = null;
        m_user = user;
        m_studies = studies;
        m_addViewer = addViewer;
        m_includeReports = includeReports;
        m_mediaType = mediaType;
        m_compression = compression;
        m_profileUser = null;
        // Filled by start() and written to sessionparams before the background thread begins.
        m_sessionProperties = new IMProperties();
        m_logger = new Logger();
        m_coercionRules = null;
        m_coercionFile = null;
    }

    /**
     * Remote constructor for use by <CODE>RMISubstitute</CODE>.
     * 
     */
    protected DicomMediaCreator( RMIContext context,
                                 String mediaSessionID,
                                 TreeMap<String, StudySubSet> studies,
                                 IMProperties options )
    {
        // Built on the owner device from the options the master sent, so settings come from
        // property strings rather than typed arguments.
        super( context, mediaSessionID );
        m_sessionProperties = options;
        m_studies = studies;
        // Only the exact string "true" enables the viewer; a missing property leaves it off.
        m_addViewer = "true".equals( options.getProperty( "AddViewer" ) );
        m_includeReports = IncludeReports.AUTO;
        // valueOf throws for a null or unknown name, and the catch keeps AUTO in that case.
        try { m_includeReports = IncludeReports.valueOf( options.getProperty( "IncludeReports" ) ); } 
        catch ( Throwable e ) { }
        m_compression = options.getProperty( "Compression" );
        m_user = options.getProperty( "User" );
        m_profileUser = options.getProperty( "ProfileUser" );
        // Marks this session as a remote collection in the saved parameters.
        m_sessionProperties.setProperty( "Remote", "true" );

        // Save the properties so they will be available for collectLocalStudies.
        m_sessionProperties.recWrite( new File( m_sessionDir, "sessionparams" ).getAbsolutePath() );
        
        // Logger
        m_logger = new Logger();
    }
 
    public void setProfileUser( String user )
    {
      m_profileUser = user;
    }
    
    /**
     * Must be called before collectStudies, because collectLocalStudies turns the text into a file
     * at its start.
     */
    public void setCoercionRules( String coercionRules )
    {
        m_coercionRules = coercionRules;
    }

    /**
     * CF, MMC, SD and USB media get "zip"; every other type, including null or "CD", gets "iso".
     * start() stores the result as Extension.
     */
    public String getExtension()
    {       
        String extension = "iso";
        if ( "CF".equals( m_mediaType ) || "MMC".equals( m_mediaType ) || "SD".equals( m_mediaType ) || "USB".equals( m_mediaType ) )
            extension = "zip";
        return extension;
    }

    /**
     * Writes info.txt with one block of patient name, ID, modality, study date and accession
     * number per study. A study with no row in the study table produces no block and no error.
     */
    void createTextInfoFile( Session session )
        throws SQLException, IOException
    {
        File textInfoFile = new File( m_sessionDir, "info.txt" );
        // One prepared statement is reused for all studies; only argument 1 is rebound on each
        // pass.
        String qStudy = "SELECT PNAME,MODALITY,PID,STYDATETIME,ACCNO FROM " + IMEnvBase.getEnv( "STUDYTBL" ) + " WHERE STYIUID=?";
        try ( BufferedWriter bw = new BufferedWriter( new FileWriter( textInfoFile ) );
              SmartPreparedStatement stStudy = EPDBConnector.getCachedSps( qStudy ); )
        {
            bw.write( "DICOM CD content" );
            bw.newLine();
            bw.newLine();
            for ( String study : m_studies.keySet() )
            {
                stStudy.setStringArg( 1, study );
                try ( ResultSet resultStudy = stStudy.executeQuery();  )
                {
                    if ( resultStudy.next() )
                    {
                        String patientName = resultStudy.getString( "PNAME" );
                        // Name and date go through the session's display types, so the text
                        // follows the user's display settings rather than the raw database values.
                        String pn = IMType.getTypeFor( "PN" ).displayText( session, patientName );
                        String pid = resultStudy.getString( "PID" );
                        String moda = resultStudy.getString( "MODALITY" );
                        String styDate = IMType.getTypeFor( "Dt" ).displayText( session, resultStudy.getString( "STYDATETIME" ) );
                        String accno = resultStudy.getString( "ACCNO" );
                        bw.write( "Patient Name    : " );
                        bw.write( pn );
                        bw.newLine();
                        bw.write( "Patient ID      : " );
                        bw.write( pid );
                        bw.newLine();
                        bw.write( "Modality        : " );
                        bw.write( moda );
                        bw.newLine();
                        bw.write( "Study date      : " );
                        bw.write( styDate );
                        bw.newLine();
                        bw.write( "Accession number: " );
                        bw.write( accno );
                        bw.newLine();
                        bw.newLine();
                    }
                }
            }
        }
    }

    /**
     * Writes "ERROR: <message>" to cdimage.done unless that file already exists, so the first
     * recorded outcome, success or failure, is kept.
     */
    void checkAndCreateDoneFile( String errorMessage )
        throws IOException
    {
        File doneFile = new File( m_sessionDir, "cdimage.done" );
        if ( doneFile.exists() )
        {
            return;
        }
        try ( FileWriter f = new FileWriter( doneFile ) )
        {
            f.write( "ERROR: " + errorMessage + "\n");
        }
    }

    /**
     * Full media build for a locally started session: log header, study collection, viewer profile
     * and language, then createcd.sh. Every ending goes through cdimage.done: DONE on exit code 0,
     * an ERROR line otherwise.
     */
    void run( Session session )
        throws IOException, SQLException, InterruptedException, IMException
    {
        File logFile = new File( m_sessionDir, "session.log" );
        try ( FileWriter out = new FileWriter( logFile ) )
        {
            String dateTime = null;

            try
            {
                dateTime = Helper.longToDateTime( System.currentTimeMillis() );
                // Inserts an underscore after the eighth character before formatting. If any step
                // throws, for example on a string shorter than eight characters, the plain
                // separated form is used instead.
                dateTime = dateTime.substring( 0, 8 ) + "_" + dateTime.substring( 8 );
                dateTime = new IMTypeDA_TM().displayText( session, dateTime );
            }
            catch ( Throwable th )
            {
                dateTime = Helper.longToDateTimeSeparated( System.currentTimeMillis() );
            }

            out.write( "Burning CD for " + m_user + " at " + dateTime + "\n" );
            out.flush();
        
            out.write( "Collecting studies\n" );
            // Collects into the session directory, locally or from owner devices depending on this
            // server's role. On failure the build stops before createcd.sh runs.
            boolean collectResult = collectStudies();
            if ( !collectResult )
            {
                checkAndCreateDoneFile( "Collecting studies failed" );
                return;
            }
        
            // The profile user defaults to the requesting user, and the same choice decides whose
            // viewer profile and locale are used.
            String profUser = ( m_profileUser == null ) ? m_user : m_profileUser;
            String prof;
            try
            {
                UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
                String groupId = um.getUserByUserId( session.getEnvelope(), profUser ).getPrimaryGroup().getId();
                prof = XmlRoutines.getXml(profUser, groupId);
            }
            catch (Exception e)
            {
                // If the lookup fails, the exception message is what gets written to
                // tempProfile.xml; the build still continues.
                prof = e.getMessage();
                Helper.ERRORLOG( "DicomMediaCreator: " + e.getMessage() );
            }
            // The profile XML is written into the profile user's directory regardless of whether
            // the lookup succeeded.
            String xmlName = new UserDir( profUser ).getUserFile( "tempProfile.xml" ).toString();
            Helper.writeTextFile( xmlName, prof );
            String langFileName = null;
            String lang = null;
            // The locale postfix comes from the profile user when one is set, otherwise from the
            // requesting user.
            if ( m_profileUser != null )
                lang = LocalizedMessage.getUserLocaleAsNamePostfix( m_profileUser, session );
            else
                lang = LocalizedMessage.getUserLocaleAsNamePostfix( m_user, session );
            // An empty postfix or "_en_US" gives no language file. "_de_DE", for example, gives
            // <VIEWERDEFAULTS_HOME>/Viewer_de_DE.properties.
            if ( lang != null && lang.length() > 0 && !"_en_US".equals( lang ) )
            {
                langFileName = IMEnvBase.getEnv( "VIEWERDEFAULTS_HOME" ) + "/Viewer" + lang + ".properties";
                Helper.DEBUG( "Media language file name:" + langFileName );
            }
        
            String mediaID = CDBurnToolbox.genMediaID();
            Vector<String> cmd = new Vector<String>();
            // Arguments are passed to createcd.sh as -d session directory, -t media type, -c
            // compression, -u user and -i media id.
            cmd.add( IMEnvBase.getEnv( "HOME" ) + "/component/cd/createcd.sh" );
            cmd.add( "-d" );
            cmd.add( m_sessionDir.getAbsolutePath() );
            if ( m_addViewer )
            {
                cmd.add( "-v" );
                // -l is added only together with -v, so without the viewer the language file is
                // ignored.
                if ( langFileName != null )
                {
                    cmd.add( "-l" );
                    cmd.add( langFileName );
                }
            }
            cmd.add( "-t" );
            cmd.add( m_mediaType );
            cmd.add( "-c" );
            cmd.add( m_compression );
            cmd.add( "-u" );
            cmd.add( m_user );
            if ( m_profileUser != null )
            {
                // -U appears only when a separate profile user was set.
                cmd.add( "-U" );
                cmd.add( m_profileUser );
            }
            cmd.add( "-i" );
            cmd.add( mediaID );
            cmd.add( "-m" );
            cmd.add( "SECRET_PLACEHOLDER" );
            Helper.DEBUG( Helper.toString( cmd ) );
        
            Process p = Runtime.getRuntime().exec( cmd.toArray( new String[ 0 ] ) );
            // stderr is drained on its own thread while stdout is read here, so neither pipe can
            // fill up and stall the script.
            StreamRedirecter stderr = new StreamRedirecter( p.getErrorStream() );
            stderr.start();
            try ( InputStream in = p.getInputStream() )
            {
                int r = 0;
                byte[] buff = new byte[ 2048 ];
                // The script's stdout is appended to session.log in chunks of up to 2048 bytes and
                // flushed each time, so the log grows while the script runs.
                while ( -1 != ( r = in.read( buff ) ) )
                {
                    String str = new String( buff, 0, r );
                    out.write( str );
                    out.flush();
                }
            }
            catch ( Throwable th )
            {
                // A read failure kills the script and is rethrown. MediaCreatorThread then records
                // it in cdimage.done.
                p.destroy();
                throw new IOException("Error at DicomMediaCreator: " + Helper.throwable2String(th));
            }
        
            // Reached only after stdout hits end of stream; waitFor then returns the script's exit
            // code.
            int exitCode = p.waitFor();
            if ( exitCode == 0 )
            {
                Syslog.debugLog( "Creating DICOM media completed");
                File doneFile = new File( m_sessionDir, "cdimage.done" );
                // Success writes "DONE" directly, replacing any existing cdimage.done.
                try ( FileWriter fw = new FileWriter( doneFile ) ) { fw.write( "DONE\n" ); }
                catch ( IOException e ) { }
            }
            else
            {
                Syslog.debugLog( "Creating DICOM media failed");
                checkAndCreateDoneFile( "Creating DICOM media failed" );
            }        
            p.destroy();
        }
    }

    /**
     * Drops every whole-study entry whose UID is not in the study table and adds a "does not
     * exist" warning for it. Entries with a series or object subset are not checked.
     */
    public static void check
    (TreeMap<String, StudySubSet> studies, Vector<String> warnings) 
      throws SQLException {
      for(Iterator<String> it = studies.keySet().iterator(); it.hasNext(); ) {
        String study = it.next();
        StudySubSet subSet = studies.get(study);
        if (subSet.includeEntireStudy()) {
          // need to run query
          String query = "select STYIUID from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?";
          try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
                ResultSet rs = sps.executeQuery(); ) {
            if (!rs.next())
            {
              // this study does not exist, clean up
              warnings.add("Study " + study + " does not exist");
              // Removing through the iterator keeps the TreeMap key-set loop valid while entries
              // are deleted.
              it.remove();
            }
          }
        }
      }
    }

    /**
     * Prepares the session directory and parameters, then starts the build thread and returns.
     * Precondition: m_studies must not be empty, because substring(1) of an empty study list
     * throws.
     */
    public void start( Session session )
        throws IOException, SQLException
    {
        StringBuilder countQuery = new StringBuilder( 256 + m_studies.size() * 64 );
        countQuery.append( "select STYIUID, NUMOFOBJ from " )
            .append( IMEnvBase.getEnv( "STUDYTBL" ) ).append( " where STYIUID IN " )
            .append( SpsTools.createInClause( m_studies.size() ) );
        StringBuilder infoStudyList = new StringBuilder( m_studies.size() * 64 );
        for ( String study : m_studies.keySet() )
        {
            // Builds "|uid1|uid2"; the substring(1) further down drops the leading bar to give
            // "uid1|uid2".
            infoStudyList.append( "|" ).append( study );
        }

        // Create directories in the temp directory...
        if ( ! MEDIA_TEMP_DIR.exists() ) MEDIA_TEMP_DIR.mkdir();
        m_sessionDir.mkdir();

        // info.txt needs the session directory, so it is created only after the mkdir calls.
        createTextInfoFile( session );

        m_sessionProperties.setProperty( "Studies", infoStudyList.substring( 1 ) );
        m_sessionProperties.setProperty( "MediaType", m_mediaType );
        m_sessionProperties.setProperty( "Compression", m_compression );
        m_sessionProperties.setProperty( "Extension", getExtension() );
        m_sessionProperties.setProperty( "AddViewer", "" + m_addViewer );
        m_sessionProperties.setProperty( "IncludeReports", m_includeReports.name() );
        m_sessionProperties.setProperty( "User", m_user );
        
        long dt = System.currentTimeMillis();
        m_sessionProperties.setProperty( "Date", Helper.longToDate( dt ) );
        m_sessionProperties.setProperty( "Time", Helper.longToTime( dt ) );
        
        if ( m_profileUser != null )
            m_sessionProperties.setProperty( "ProfileUser", m_profileUser );

        // StudyCount counts the requested studies, while study_<uid> entries exist only for
        // studies found in the table.
        m_sessionProperties.setProperty( "StudyCount", "" + m_studies.size() );
        int allObjs = 0 ;
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( countQuery.toString(), m_studies.keySet() );
        	  ResultSet rs = sps.executeQuery(); )
        {
	        while ( rs.next() )
	        {
	        	String uid = rs.getString( "STYIUID" );
	        	int objCount = rs.getInt( "NUMOFOBJ" );
	            m_sessionProperties.setProperty( "study_" + uid, "" + objCount );
	            // ObjectCount is the sum of NUMOFOBJ over the found studies. For example, two
	            // studies with 120 and 35 objects give 155.
	            allObjs += objCount;
	        }
        }
        // Server names the initiating server; owner devices compare it with their own id to decide
        // whether to pack an upload archive.
        m_sessionProperties.setProperty( "Server", DotcomConfig.selfId() );
        m_sessionProperties.setProperty( "ObjectCount", "" + allObjs );

        // Written before the thread starts, so readers of sessionparams see every property set
        // above.
        m_sessionProperties.recWrite( m_sessionDir.getAbsolutePath() + "/sessionparams" );
        
        new MediaCreatorThread( this, session ).start();
    }

    /**
     * Sets up collect.log and picks the collection path from this device's role. Any throwable
     * becomes a false result with a logged stack trace, and the log is closed on every exit.
     */
    boolean collectStudies()
        throws IOException, IMException
    {
        if ( ! m_sessionDir.exists() )
        {
            if ( ! MEDIA_TEMP_DIR.exists() ) MEDIA_TEMP_DIR.mkdir();
            m_sessionDir.mkdir();
        }
        m_logger.openlog( new File( m_sessionDir, "collect.log" ) );
        try
        {
            // A device that holds study data converts its own studies; a DB-only device fetches
            // them from the owner devices.
            if ( ! DotcomConfig.selfDevice().isDbOnly() )
            {
                return collectLocalStudies();
            }
            // DB only case:
            // This system is a master for a number of slaves.
            return collectRemoteStudies();
        }
        catch ( Throwable th )
        {
            m_logger.log( "E: Exception cought" );
            m_logger.log( Helper.throwable2String( th ) );
            return false;
        }
        finally
        {
            m_logger.close();
        }
    }
    
    /**
     * Runs convertreport.sh -S <study>; only exit code 0 counts as success.
     */
    static boolean convertLegacyReports( String study )
    {
        String[] cmd = new String[3];
        cmd[0] = IMEnvBase.getEnv( "SR_HOME") + "/convertreport.sh";
        cmd[1] = "-S";
        cmd[2] = study;
        RunCommandResult res = Helper.runCommandEx( cmd, null );
        return( res.getExitCode() == 0 );
    }
    
    /**
     * Every argument gets a leading space, for example [convert, a, b] gives " convert a b"; used
     * only for log lines.
     */
    static String cmd2String( Vector<String> cmd )
    {
        StringBuilder buffer = new StringBuilder ( 1024 );
        for ( String arg : cmd )
        {
            buffer.append( " " ).append( arg );
        }
        return buffer.toString();
    }

    /**
     * Returns the file names of the study's attachments that the requesting user or the profile
     * user may not see in the thumbnail panel. Access is looked up once per document type and
     * cached in docTypeMap.
     */
    HashSet<String> getRestrictedAttachments( String study )
        throws SQLException, IOException
    {
        /* Document Type access information map: Document type -> allow access.
         */
        ObjectDB.mapObjectTable( study );
        HashSet<String> restrictedAttachments = new HashSet<String>();
        HashMap<String, AttachmentManager.ACCESS> docTypeMap = new HashMap<String, AttachmentManager.ACCESS>();
        // mapObjectTable must run first, because the query reads from the table it maps to
        // MAPPEDOBJTABLE.
        String isAttachmentClause = IMTypeATNM.isAttachmentClause();
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( "SELECT DISTINCT FNAME, DOCTYPE from " + ObjectDB.MAPPEDOBJTABLE +
                                                                                " WHERE STYIUID=? AND " + isAttachmentClause, study );
              ResultSet rsAtt = sps.executeQuery(); )
        {
            while ( rsAtt.next() )
            {
                String fname = rsAtt.getString( "FNAME" );
                String docType = rsAtt.getString( "DOCTYPE" );
                if (docType == null)
                {
                  // A null document type is treated as "", so all such attachments share one cache
                  // entry and one access lookup.
                  docType = "";
                }
                AttachmentManager.ACCESS access = docTypeMap.get( docType );
                if ( access == null )
                {
                    // The requesting user is checked first. The profile user is checked only if
                    // the requesting user has access and is a different user, so a denial for
                    // either blocks the file.
                    access = AttachmentManager.getAccess( docType, m_user, AttachmentManager.LOCATION.THUMBNAILPANEL );
                    if ( access == AttachmentManager.ACCESS.NO )
                    {
                        String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID( docType );
                        // If the type id has no display name, the name of type "0" is used in the
                        // log line.
                        if ( dispDocType == null ) dispDocType = AttachmentManager.getDoctypeDisplayNameFromID( "0" ); // default document type, named Unknown
                        m_logger.log( "User '" + m_user + "' has no access to document type '" + dispDocType + "' (" + docType + ")" );
                    }
                    else if ( m_profileUser != null && !m_profileUser.equals( m_user ) )
                    {
                        access = AttachmentManager.getAccess( docType, m_profileUser, AttachmentManager.LOCATION.THUMBNAILPANEL );
                        if ( access == AttachmentManager.ACCESS.NO )
                        {
                            String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID( docType );
                            if ( dispDocType == null ) dispDocType = AttachmentManager.getDoctypeDisplayNameFromID( "0" ); // default document type, named Unknown
                            m_logger.log( "User '" + m_profileUser + "' has no access to document type '" + dispDocType + "' (" + docType + ")" );
                        }
                    }
                    docTypeMap.put( docType, access );
                }
                if ( access == AttachmentManager.ACCESS.NO )
                {
                    // The set holds file names, which prepareStudyFiles compares against the plain
                    // names of the candidate files.
                    restrictedAttachments.add( fname );
                }
            }
        }
        for ( String att : restrictedAttachments ) m_logger.log( "No access to attachment file: " + att );
        return restrictedAttachments;
    }

    /**
     * Converts one study (or its subset) into numbered files in targetDir. Returns false when the
     * study location is unknown, legacy report conversion fails, the directory cannot be listed,
     * any file conversion fails, the report PDF fails, or the Study Open Information file can
     * neither be converted nor copied.
     */
    boolean prepareStudyFiles
        ( String study, StudySubSet subset, File targetDir )
        throws TimeoutException, IMException, SQLException, IOException, IMMultipleMountException
    {
        String studyDirPath = StudyRepositoryWrapper.getLocation( Repository.DICOM, study );
        m_logger.log( "Study Directory: " + studyDirPath );
        if ( studyDirPath == null )
        {
            m_logger.log( "E: " + study + " not found" );
            return false;
        }
        Collection<String> excludedAttachments = getRestrictedAttachments( study );
        ObjectDB.mapObjectTable( study );
        File pbrFile = null;
        String queryPbR = "select FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? AND SOPCLUID=?";
        // Only the first matching PbR row is used; with none, convert calls for this study get no
        // --pbr-file.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( queryPbR, study, PBR_CLASS_UID );
             ResultSet rs = sps.executeQuery(); )
        {
            if ( rs.next() )
            {
                String pbrName = rs.getString("FNAME");
                if (pbrName != null) pbrFile = new File( studyDirPath, pbrName );
            }
        }
        if ( pbrFile == null )
        {
            m_logger.log( "Has no PbR file" );
        }
        else
        {
            m_logger.log( "PbR: " + pbrFile.getName() );
        }
        // Legacy reports are converted before the file list is built, so the list reflects the
        // converted study directory.
        if ( ! convertLegacyReports( study ) )
        {
            m_logger.log( "E: Could not convert legacy report of " + study );
            return false;
        }

        // A TreeSet of files is ordered by path and drops duplicates, so an object selected both
        // through its series and by UID is converted once, and numbering follows path order.
        TreeSet<File> fileList = new TreeSet<>(); // Stores all files belonging to a study
        LinkedList<File> psgList = new LinkedList<>(); // Stores the PS files
        if ( subset.includeEntireStudy() )
        {
            try ( DirectoryStream<Path> ds = Helper.getDirectoryStream( studyDirPath ) )
            {
                if ( ds == null )
                {
                    m_logger.log( "E: Could not list study directory " + studyDirPath );
                    return false;
                }
                // In whole-study mode only regular files in the study directory are taken;
                // subdirectories and other entries are logged and skipped.
                for ( Path path : ds )
                {
                    Path fileNamePath = path.getFileName();
                    if ( !Files.isRegularFile( path ) )
                    {
                        m_logger.log( "Skipping " + ( ( fileNamePath == null ) ? path.toString() : fileNamePath.toString() ) );
                        continue;
                    }
                    // Files named PSg.* are set aside for conversion with convPS instead of being
                    // burned directly.
                    if ( fileNamePath.toString().startsWith( "PSg." ) )
                    {
                        psgList.add( path.toFile() );
                    }
                    else
                    {
                        fileList.add( path.toFile() );
                    }
                }
            }
        }
        else
        {
            if ( !subset.getSeries().isEmpty() )
            {
                String qSeries = "SELECT FNAME FROM " + ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID=? AND SERIUID=?";
                try ( SmartPreparedStatement stSeries = EPDBConnector.getCachedSps( qSeries ) )
                {
                    stSeries.setStringArg( 1, study );
                    for ( String ser : subset.getSeries() )
                    {
                        // One statement serves all series: argument 1 stays the study, and only
                        // argument 2 is rebound per series UID.
                        stSeries.setStringArg( 2, ser );
                        try ( ResultSet rs = stSeries.executeQuery();  )
                        {
                            while ( rs.next() )
                            {
                                String fname = rs.getString( "FNAME" );
                                if ( fname.startsWith( "PSg." ) )
                                {
                                    psgList.add( new File( studyDirPath, rs.getString( "FNAME" ) ) );
                                }
                                else
                                {
                                    fileList.add( new File( studyDirPath, rs.getString( "FNAME" ) ) );
                                }
                            }
                        }
                    }
                }
                
            }
            if ( !subset.getObjects().isEmpty() )
            {
                String qObject = "SELECT FNAME FROM " + ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID=? AND SOPIUID=?";
                try ( SmartPreparedStatement stObjects = EPDBConnector.getCachedSps( qObject ) )
                {
                    stObjects.setStringArg( 1, study );
                    for ( String obj : subset.getObjects() )
                    {
                        stObjects.setStringArg( 2, obj );
                        try ( ResultSet rs = stObjects.executeQuery(); )
                        {
                            while ( rs.next() )
                            {
                                String fname = rs.getString( "FNAME" );
                                if ( fname.startsWith( "PSg." ) )
                                {
                                    psgList.add( new File( studyDirPath, rs.getString( "FNAME" ) ) );
                                }
                                else
                                {
                                    fileList.add( new File( studyDirPath, rs.getString( "FNAME" ) ) );
                                }
                            }
                        }
                    }
                }
            }
            // Only TRUE adds the study's report objects to a partial study: files of the two
            // report SOP classes and files named SR*. They bypass the PSg split.
            if ( m_includeReports == IncludeReports.TRUE )
            {
                String qReports = "SELECT FNAME FROM " + ObjectDB.MAPPEDOBJTABLE + 
                    " WHERE STYIUID=? AND ( SOPCLUID IN ( ?, ? ) OR FNAME like 'SR%' )";
                try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams
                      ( qReports, study, IMEnvBase.getEnv( "PBREPORT_SOPCLASS"), IMEnvBase.getEnv( "PBDICTATION_SOPCLASS" ) );
                      ResultSet rs = sps.executeQuery(); )
                {
                    while ( rs.next() ) fileList.add( new File( studyDirPath, rs.getString( "FNAME") ) );
                }
            }
        }
        if ( ! psgList.isEmpty() )
        {
            // Each PSg file gets its own numbered output folder under psconv, starting at 1.
            File psDir = new File( m_sessionDir, "psconv" );
            psDir.mkdir();
            int counter = 1;
            for ( File psFile : psgList )
            {
                File outDir = new File( psDir, Integer.toString( counter++ ) );
                outDir.mkdir();
                String[] cmd = {
                    IMEnv.getEnv( "SR_HOME" ) + "/bin/convPS",
                    "-f", psFile.getAbsolutePath(),
                    "-o", outDir.getAbsolutePath() + "/",
                    "-i",
                    "-x" };
                RunCommandResult res = Helper.runCommandEx( cmd, null );
                boolean isOK = false;
                if ( res.getExitCode() == 0 )
                {
                    try ( DirectoryStream<Path> ds = Helper.getDirectoryStream( outDir.getAbsolutePath() ) )
                    {
                        if ( ds != null )
                        {
                            for ( Path path : ds )
                            {
                                if ( Files.isRegularFile( path ) )
                                {
                                    fileList.add( path.toFile() );
                                }
                            }
                            isOK = true;
                        }
                    }
                }
                // If convPS fails or its output folder cannot be listed, the original PSg file is
                // burned unchanged instead.
                if ( ! isOK )
                {
                    fileList.add( psFile );
                }
            }
        }
        boolean haveReport = false;
        // The counter advances only for files that are converted, so excluded attachments leave no
        // gaps in the numbering.
        int fileCounter = 1;
        for ( File f : fileList )
        {
        	String prefix = "O"; // default: regular object file
        	String fileName = f.getName();
        	if ( excludedAttachments.contains( fileName ) )
        	{
        	    m_logger.log( "Excluding File: " + fileName + " (user has no access to the attachment)" );
        	    continue;
        	}
        	// Names starting with "Pb" get prefix P, "SR" gets R (or S when reports are FALSE),
        	// and all others get O. The third converted file, if it is a report, becomes R0000003.
        	if ( fileName.startsWith( "Pb" ) )
            {
                prefix = "P";
            }
            else if ( fileName.startsWith( "SR" ) )
            {
                haveReport = true;
                prefix = ( m_includeReports == IncludeReports.FALSE ) ? "S" : "R";
            }
            String targetFileName = null;
            try ( Formatter formatter = new Formatter() )
            {
                formatter.format( "%s%07d", prefix, fileCounter++ );
                targetFileName = formatter.toString();
            }
            m_logger.log( "Preparing File: " + fileName + " -> " + targetFileName );
            Vector<String> convertCmd = new Vector<>();
            convertCmd.add( IMEnvBase.getEnv( "UTILS_HOME" ) + "/bin/convert" );
            // JPEG adds +tj +fbe, JP2K adds +tl +fbe, AsIs adds nothing, and any other value,
            // including "Uncompressed" or null, adds +te.
            if ( "JPEG".equals( m_compression ) )
            {
                convertCmd.add( "+tj" );
                convertCmd.add( "+fbe" );
            }
            else if ( "JP2K".equals( m_compression ) )
            {
                convertCmd.add( "+tl" );
                convertCmd.add( "+fbe" );
            }
            else if ( "AsIs".equals( m_compression ) )
            {
                // skip
            }
            else
            {
                convertCmd.add( "+te" );
            }
            if ( pbrFile != null )
            {
            	// The +s switch goes only to R files, while --pbr-file goes to every file of a
            	// study that has a PbR object.
            	if ( "R".equals(prefix) )  // only add stylesheet for report files
            	{
            	  convertCmd.add( "+s" );
            	}
                convertCmd.add( "--pbr-file" );
                convertCmd.add( pbrFile.getAbsolutePath() );
            }
            if ( m_coercionFile != null )
            {
                convertCmd.add( "--coerce" );
                convertCmd.add( m_coercionFile.getAbsolutePath() );
            }
            convertCmd.add( f.getAbsolutePath() );
            File targetFile = new File( targetDir, targetFileName ); 
            convertCmd.add( targetFile.getAbsolutePath() );
            m_logger.log( cmd2String( convertCmd ) );
            RunCommandResult res = Helper.runCommandEx( convertCmd.toArray( new String[ convertCmd.size() ] ), null );
            // The first failed conversion ends this study with false; files already written to
            // targetDir are left in place.
            if ( res.getExitCode() != 0 )
            {
                if ( res.getError() != null )
                {
                    m_logger.log( "E: " + res.getError() );
                }
                m_logger.log( "E: Could not convert : " + fileName );
                return false;
            }
            
            // Flushed after each file, so collect.log shows progress while a long study is being
            // converted.
            m_logger.flush();
        }
        if ( m_addViewer )
        {
            // _REPORT.PDF is generated only when reports are not FALSE and at least one SR file
            // was converted; failing to generate it fails the study.
            if ( ( m_includeReports != IncludeReports.FALSE ) && haveReport )
            {
                String[] cmd = {
                    IMEnv.getEnv( "CASES_HOME" ) + "/printrepTask.sh",
                    "-d", new File( targetDir, "_REPORT.PDF" ).getAbsolutePath(),
                    "-u", m_user,
                    study };
                RunCommandResult rcr = Helper.runCommandEx( cmd );
                if ( rcr.getExitCode() != 0 )
                {
                    m_logger.log( "E: Could not generate _REPORT.PDF" +
                                " (command " + Helper.toString( cmd ) + " returned " + rcr.getExitCode() + ")," +
                                " error: " + rcr.getError() );
                    return false;
                }
            }
            File srFile = new File( targetDir, "bluelineSR" );
            m_logger.log( "Start Generating Study Open Information for study " + study );
            TreeSet<String> objects = null;
            // A null object list means the whole study. Otherwise the list holds the source file
            // names that were selected, minus the excluded attachments.
            if ( ! subset.includeEntireStudy() || ! excludedAttachments.isEmpty() )
            {
                objects = new TreeSet<>();
                for ( File f : fileList )
                {
                    objects.add( f.getName() );
                }
                if ( ! excludedAttachments.isEmpty() ) objects.removeAll( excludedAttachments );
            }
            StudyToolbox.generateBlueLineSRs( study, objects, srFile, pbrFile, m_coercionFile );
            m_logger.log( "End Generating Study Open Information for study " + study );
            Vector<String> convertCmd = new Vector<>();
            convertCmd.add( IMEnvBase.getEnv( "UTILS_HOME" ) + "/bin/convert" );
            if ( pbrFile != null )
            {
                convertCmd.add( "--pbr-file" );
                convertCmd.add( pbrFile.getAbsolutePath() );
            }
            if ( m_coercionFile != null )
            {
                convertCmd.add( "--coerce" );
                convertCmd.add( m_coercionFile.getAbsolutePath() );
            }
            convertCmd.add( srFile.getAbsolutePath() );
            // The Study Open Information object is always stored as B0000001, separate from the
            // O/P/R/S numbering.
            File targetFile = new File( targetDir, "B0000001" );
            convertCmd.add( targetFile.getAbsolutePath() );
            m_logger.log( cmd2String( convertCmd ) );
            RunCommandResult res = Helper.runCommandEx( convertCmd.toArray( new String[ convertCmd.size() ] ), null );
            if ( res.getExitCode() != 0 )
            {
                m_logger.log( "E: Could not convert Study Open Information file; copying" );
                // If conversion fails, the raw generated file is copied instead. Only when the
                // copy also fails does the study fail.
                try { Files.copy( srFile.toPath(), targetFile.toPath() ); }
                catch ( IOException ioEx )
                {
                    m_logger.log( "E: Could not copy Study Open Information file; deleting" );
                    srFile.delete();
                    return false;
                }
            }
            // The temporary bluelineSR file is removed on every path that leaves this block.
            srFile.delete();
            m_logger.flush();
        }
        return true;
    }

    /**
     * Packs every study folder in contentDir into content_upload.tar.gz for the initiating server
     * to download. An existing archive is reused without repacking.
     */
    private boolean prepareUploadZip( File contentDir )
        throws IOException
    {
        m_logger.log( "Preparing ZIP file for upload" );
        File uploadFile = new File( m_sessionDir, "content_upload.tar.gz" );
        if ( ! uploadFile.exists() )
        {
            Vector<String> cmd = new Vector<>();
            cmd.add( "tar" );
            cmd.add( "czf" );
            cmd.add( uploadFile.getAbsolutePath() );
            cmd.add( "-C" );
            cmd.add( contentDir.getAbsolutePath() );
            // Only directories are added, as names relative to contentDir through -C, so the
            // archive unpacks straight into study folders.
            File studies[] = contentDir.listFiles();
            // listFiles returns null when the directory cannot be listed, which is treated like
            // empty content.
            if ( studies == null )
            {
                m_logger.log( "E: Media content directory is empty" );
                return false;
            }
            boolean hasStudy = false;
            for ( File study : studies )
            {
                if ( study.isDirectory() )
                {
                    hasStudy = true;
                    cmd.add( study.getName() );
                }
            }
            if ( ! hasStudy )
            {
                m_logger.log( "E: Media content directory contains no study directories" );
                return false;
            }
            m_logger.log( Helper.toString( cmd ) );
            RunCommandResult res = Helper.runCommandEx( cmd.toArray( new String[ cmd.size() ] ), null );
            if ( res.getExitCode() != 0 )
            {
                m_logger.log( "E: Packaging media content failed: " + res.getError() );
                return false;
            }
        }
        return true;
    }
    
    /**
     * Converts every requested study into studies/<UID>/ and reports the outcome in collect.done
     * as "DONE" or "ERROR: ". When collecting for another server, it also packs the result for
     * upload.
     */
    boolean collectLocalStudies()
        throws IOException
    {
        String initiatingServer = m_sessionProperties.getProperty( "Server" );
        // A request is remote when sessionparams carry a Server id different from this device's
        // own. A locally started session stores its own id and so is not remote.
        boolean remoteRequest = ( initiatingServer != null ) && ( !initiatingServer.equals( DotcomConfig.selfId() ) );
        if ( remoteRequest )
        {
            // Content collected for another server is kept as is instead of being uncompressed here
            if ( "Uncompressed".equals( m_compression ) ) m_compression = "AsIs";
            m_logger.log( "Collecting studies for " + initiatingServer + " (using compression: " + m_compression + ")" );
        }
        boolean result = true;

        File contentDir = new File( m_sessionDir, "studies" );
        if ( ! contentDir.exists() ) contentDir.mkdir();

        // dump coercion rules into a temp file for use by convert
        if ( m_coercionRules != null )
        {
            // The rules file lives in the session directory and is set before any
            // prepareStudyFiles call, so every convert call of the session sees it.
            m_coercionFile = new File( m_sessionDir, "coercion" );
            try ( FileWriter fw = new FileWriter( m_coercionFile ) ) { fw.write( m_coercionRules ); }
        }
        try
        {
            for ( String study : m_studies.keySet() )
            {
                File targetDir = new File( contentDir, study );
                if ( ! targetDir.exists() )
                {
                    targetDir.mkdir();
                }
                m_logger.log( "Start preparing study: " + study );
                // A failing study sets the result to false, but the loop still goes on to the
                // remaining studies.
                if ( ! prepareStudyFiles( study, m_studies.get( study ), targetDir ) )
                {
                    result = false;
                }
                m_logger.log( "End preparing study: " + study );
            }
            if ( remoteRequest )
            {
                result = prepareUploadZip( contentDir );
            }
        }
        catch ( TimeoutException | SQLException | IOException | IMException e )
        {
            result = false;
            m_logger.log( "E: " + e.getMessage() );
            m_logger.log( Helper.throwable2String( e ) );
        }

        File doneFile = new File( m_sessionDir, "collect.done" );

        // rmiGetCollectStatus treats only the trimmed text "DONE" as success.
        try ( FileWriter f = new FileWriter( doneFile ) )
        {
            if ( result )
            {
                f.write( "DONE\n" );
            }
            else
            {
                f.write( "ERROR: \n" );
            }
        }
        if ( remoteRequest )
        {
            // After a remote collection the files are already converted, so the compression is set
            // to AsIs from here on.
            m_compression = "AsIs";
            m_logger.log( "Studies have been prepared locally" );
        }
        return result;
    }

    /**
     * Master side of collection on a DB-only server: groups studies by owner device, writes
     * collectInfo, starts one RemoteStudyCollector per device, waits for all of them, and writes
     * collect.done.
     */
    boolean collectRemoteStudies()
        throws IMException, IOException
    {
        // Step 1.: Determine what to download from which slave hub
        HashMap<String, Vector<String>> remoteMaps = new HashMap<>();
        for ( String study : m_studies.keySet() )
        {
            // The owner device is read from the study's stored state. A study without an owner is
            // logged and skipped, so it is not collected and does not fail the result.
            StoreState st = new StoreState( study );
            st.load();
            String owner = st.getOwnerDevice();
            if ( owner == null ) 
            {
                Helper.ERRORLOG( "study " + study + " has no owner set in storestate.rec" );
                continue;
            }
            Vector<String> hubStudies = remoteMaps.get( owner );
            if ( hubStudies == null )
            {
                hubStudies = new Vector<>();
                remoteMaps.put( owner, hubStudies );
            }
            hubStudies.add( study );
        }
        
        // Per device, collectInfo gets hub_numstudies_<hub> and hub_studlist_<hub>. For example,
        // studies A and B owned by h1 give hubs=h1, hub_numstudies_h1=2 and hub_studlist_h1=A;B,
        // plus copied study_<uid> object counts.
        IMProperties hubInfo = new IMProperties();
        StringBuilder hubList = new StringBuilder();
        for ( String hub : remoteMaps.keySet() )
        {
            hubList.append( ";" ).append( hub );
            StringBuilder hubStudyList = new StringBuilder();
            Vector<String> hubStudies = remoteMaps.get( hub );
            for ( String study : hubStudies )
            {
                hubStudyList.append( ";" ).append( study );
                String objcount = m_sessionProperties.getProperty( "study_" + study );
                if ( objcount != null )
                {
                    hubInfo.setProperty( "study_" + study, objcount );
                }
            }
            hubInfo.setProperty( "hub_numstudies_" + hub, Integer.toString( hubStudies.size() ) );
            hubInfo.setProperty( "hub_studlist_" + hub, hubStudyList.substring( 1 ) );
        }
        // Requires at least one owned study; with none, substring(1) throws and collectStudies
        // turns that into a false result.
        hubInfo.setProperty( "hubs", hubList.substring( 1 ) );
        hubInfo.recWrite( new File( m_sessionDir, "collectInfo" ).getAbsolutePath() );

        // Step 2.: Send a RemoteStudyCollector for each slave hub and start
        Map<String, RemoteStudyCollector> threadMap = new HashMap<>();
        for ( String device : remoteMaps.keySet() )
        {
            Vector<String> hubStudies = remoteMaps.get( device );
            TreeMap<String, StudySubSet> studySet = new TreeMap<>();
            for ( String study : hubStudies )
            {
                studySet.put( study, m_studies.get( study ) );
            }
            // Every collector gets the full session properties, including Server, so each owner
            // device sees a remote request and packs an upload archive.
            RemoteStudyCollector remoteTask = new RemoteStudyCollector ( m_context, m_id, device, studySet, m_sessionProperties, m_coercionRules );
            threadMap.put( device, remoteTask );
            // All collectors are started before any join, so the devices work in parallel.
            remoteTask.start();
            
            m_logger.log( "Collecting the study/studies listed below from " + device + " started" );
            for ( String study : hubStudies )
            {
                m_logger.log( "     " + study );
            }
        }
        // Step 3.: Wait for all remote studies to collect
        boolean result = true;
        for ( String device : remoteMaps.keySet() )
        {
            RemoteStudyCollector remoteTask = threadMap.get( device );
            try
            {
                // Joining in turn costs no time, because every collector is already running; the
                // total wait is that of the slowest device.
                remoteTask.join();
                Result res = remoteTask.getResult();
                // A collector that ended without a result is logged and skipped.
                if ( res == null )
                {
                    m_logger.log( "E: Collecting studies from " + device + " failed - no result received" );
                    continue;
                }
                if ( res.isOK() )
                {
                    m_logger.log( "Collecting studies from " + device + " completed" );
                }
                else
                {
                    result = false;
                    m_logger.log( "E: Collecting studies from " + device + " failed" );
                    if ( res.getErrorMessage() != null )
                    {
                        m_logger.log( res.getErrorMessage() );
                    }
                }
                
            }
            catch ( InterruptedException e ) 
            {
                Helper.DEBUG( "collectRemoteStudies", Helper.throwable2String( e ) );
                result = false;
                m_logger.log( "E: Collecting studies from " + device + " interrupted" );
            }
        }
        String initiatingServer = m_sessionProperties.getProperty( "Server" );
        boolean remoteRequest = ( initiatingServer != null ) && ( !initiatingServer.equals( DotcomConfig.selfId() ) );
        // Applies when this server is itself collecting on behalf of another one: the unpacked
        // studies are repacked for upload, and that outcome replaces the result.
        if ( remoteRequest )
        {
            File contentDir = new File( m_sessionDir, "studies" );
            result = prepareUploadZip( contentDir );
        }

        File doneFile = new File( m_sessionDir, "collect.done" );
        try ( FileWriter fw = new FileWriter( doneFile ) )
        {
            // Written as "DONE" or "ERROR"; rmiGetCollectStatus counts anything but DONE as ERROR,
            // and a failed write is ignored.
            if ( result ) { fw.write( "DONE\n" ); }
            else { fw.write( "ERROR\n" ); }
        } 
        catch ( IOException e ) { }
        
        return result;
    }
}
