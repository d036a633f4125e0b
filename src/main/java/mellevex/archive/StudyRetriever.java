/*
 * Drives the retrieval of one study, keeping the study's storestate.rec and its STUDYDIR
 * references in step with how the request goes. initRetrieve locks, loads and backs up the record
 * and may take a get reference. peerDependentSettings and createOrUpdateStoreState then gather
 * option pairs in m_modStorestate and apply them, and createOrUpdateStoreState releases the lock.
 * The later steps forward from the owner device, start an archive or QR child task, or reindex and
 * forward the objects already stored, and each may set m_isCompleted. cleanup comes last: on error
 * it restores the backup and drops references unless the get was completed. When a target AE is
 * given, most steps return at once and only getFromLocalArchive uses it.
 */
package mellevex.archive;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.call.singlestudy.Forward2ParentCall;
import com.calretro.rmisubstitute.param.archive.ForceMode;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class StudyRetriever
{
    String m_study; // internal study id
    String m_device; // The device of origin
    String m_target; // Target AE to Send to
    String m_user; //the user that asked the study
    /**
     * Holds the study's storestate.rec. It is loaded and backed up in initRetrieve, changed by
     * createOrUpdateStoreState or handleDeletedAtCwl, and restored from the backup by cleanup when
     * an unfinished get fails.
     */
    StoreState m_storestate;
    /**
     * Holds "archive_<device>_get" only while this object owns that reference; null tells
     * removeGetReference there is nothing to remove.
     */
    String m_getReference; //() get reference during get
    /**
     * Flat list of option/value pairs handed to StoreState.modify, e.g. "--setstaged", "B". Filled
     * by peerDependentSettings and createOrUpdateStoreState, in that order.
     */
    Vector<String> m_modStorestate;
    /**
     * Set to "child_<callerDevice>" as a name only; the reference is created when the record is
     * modified and removed by cleanup on error.
     */
    String m_stagedReference; //() staged reference
    String m_ownerReference; //() owner reference: owner device has been contacted to lend the study
    boolean m_isStoreStateLocked; //() storestate.rec is locked
    /**
     * Set by several steps; once true, checkGetFromOwnerDevice does nothing and cleanup skips the
     * restore.
     */
    boolean m_isCompleted; //() get is finished

    /**
     * Get the study from its original device, or from the local archive
     *
     * @param    study
     *           the Internal Study ID
     * @param    device
     *           the device of origin
     * @param    target
     *           the target AE of the study
     * @param    user
     *           the user that asked the study
     **/
    StudyRetriever( String study, String device, String target, String user )
    {
        m_study = study;
        m_device = device;
        m_user = user;
        m_storestate = new StoreState(study);
        m_getReference = null;
        m_isStoreStateLocked = false;
        m_modStorestate = new Vector<String>();
        m_stagedReference = null;
        m_ownerReference = null;
        m_isCompleted = false;
        // A non-null target turns initRetrieve, peerDependentSettings, createOrUpdateStoreState,
        // checkGetFromOwnerDevice, reindexAndForwardExistingObjects and cleanup into no-ops, so a
        // targeted retrieval takes no lock and no reference.
        m_target = target;
    }


    String getStudy()
    {
        return m_study;
    }


    String getDevice()
    {
        return m_device;
    }


    /**
     * Initialize the study retrieving and create a reference to the study
     **/
    void initRetrieve() throws IMException
    {
        IMEnv.debugLog( "StudyRetriever:initRetrieve() Study: " + m_study + " Device: " + m_device );
        // Returning here means no lock is held, which is why cleanup also returns early for a
        // target.
        if ( m_target != null )
            return;
        /* lock storestate.rec */
        try
        {
            // A false result and any throwable from lock() end in the same exception key. The
            // IMException thrown inside the try is itself caught below and replaced by an equal
            // one.
            if ( !m_storestate.lock() )
            {
                IMEnv.debugLog( "StudyRetriever: storestate.rec file of study " + m_study + " cannot be locked" );
                throw new IMException( "EXCEPTION_COULD_NOT_GET_LOCK", new String[] {m_study} );
            }
            m_isStoreStateLocked = true;
        }
        catch( Throwable th )
        {
            IMEnv.debugLog( "StudyRetriever: storestate.rec file of study " + m_study + " cannot be locked" );
            throw new IMException( "EXCEPTION_COULD_NOT_GET_LOCK", new String[] {m_study} );
        }

        //back up storestate.rec, so that it can be restored if the get fails
        m_storestate.load();
        m_storestate.backup();
        // Only devices with an '@' take a get reference: "NODE" returns here, while "QR1@SITE" and
        // "@X" go on.
        if (m_device.indexOf('@') == -1)
        {
            return;
        }
        /* create reference that prevents the study being deleted */
        m_getReference = "archive_" + m_device + "_get";
        // When createReference reports false the name is cleared, so removeGetReference later
        // leaves that reference alone.
        if ( ReferenceCounter.createReference( "STUDYDIR", m_study, m_getReference ) )
        {
            IMEnv.debugLog( "createReference(\"STUDYDIR\"," + m_study +
                            ",\"" + m_getReference + "\") returned: true" );
        }
        else
        {
            IMEnv.debugLog( "createReference(\"STUDYDIR\"," + m_study +
                            ",\"" + m_getReference + "\") returned: false" );
            m_getReference = null;
        }
    }


    /**
     * If callerDevice is not the same as OwnerDevice in the
     * storestate.rec, mark the study as staged at callerDevice.
     *
     * @param    callerDevice
     *           caller device
     **/
    void peerDependentSettings( String callerDevice )
    {
        // Both a target and an unknown caller leave the staged settings untouched.
        if ( m_target != null )
            return;
        if ( callerDevice == null )
            return;

        IMEnv.debugLog( "StudyRetriever: Request from  " + callerDevice );

        // getAttribute returns the owner, or null when there is none, and a caller never equals
        // null. So with owner "A", caller "B" adds "--setstaged", "B", and caller "A" adds
        // nothing.
        if ( ! callerDevice.equals( m_storestate.getAttribute("OwnerDevice") ) )
        {
            m_modStorestate.add( "--setstaged" );
            m_modStorestate.add( callerDevice );

            DotcomDevice peerDevice = DotcomConfig.getConfig().getDevice( callerDevice );
            // A caller missing from the config, or a DB-only one, is still marked staged but gets
            // no staged reference name.
            if ( ( peerDevice != null ) && ( ! peerDevice.isDbOnly() ) )
            {
                m_stagedReference = "child_" + callerDevice;
            }
        }
    }


    /**
     * Create or update the storestate.rec
     *
     * @param    ownerDevice
     *           if null, own the study by the process and specify in
     *           the storestate.rec
     * @return true if the study has already been added 
    **/
    boolean createOrUpdateStoreState( String ownerDevice, ForceMode forceMode ) throws IMException
    {
        // With a target the caller is told the study is already added, and the record is never
        // touched.
        if ( m_target != null )
            return true;

        // The defaults "Deleted" and "None" make a record that lacks both attributes count as
        // absent, so a fresh study takes this branch.
        if (   ( "Deleted".equals( m_storestate.getAttribute("ProcessMode", "Deleted") ) )
            && ( "None".equals( m_storestate.getAttribute("StageState", "None") ) )
            )
        {
            IMEnv.debugLog( "StudyRetriever::createStoreState() The study isn't here and didn't get from archive yet" );

            // The process mode comes from self.rec under the CONF directory, falling back to
            // "Process".
            String processMode = IMEnv.getConfigProperty( IMEnvBase.getEnv("CONF") + "/self.rec",
                                                          "ProcessMode", "Process" );
            m_modStorestate.add( "--processmode" );
            m_modStorestate.add( processMode );

            m_modStorestate.add( "--stagestate" );
            m_modStorestate.add( "Staged" );

            IMEnv.debugLog( "StudyRetriever::createStoreState() OwnerDevice in the storestate.rec: ["+ m_storestate.getAttribute("OwnerDevice") + "]" );
            IMEnv.debugLog( "StudyRetriever::createStoreState() ownerDevice parameter: ["+ ownerDevice + "]" );
            // Ownership and the retrieved flag are only set when the record names no owner yet; an
            // existing owner is kept.
            if ( null == m_storestate.getAttribute("OwnerDevice") )
            {
                m_modStorestate.add( "--retrieved" );
                m_modStorestate.add( "yes" );
                if ( null == ownerDevice )
                {
                    /* take ownership of the study by this process */
                    m_modStorestate.add( "--owner" );
                    m_modStorestate.add( "yes" );
                }
                else
                {
                    /* set the owner device and keep a reference for it */
                    m_modStorestate.add( "--setowner" );
                    m_modStorestate.add( ownerDevice );
                    
                    // Only the name is kept here. checkGetFromOwnerDevice returns early when it is
                    // set, and cleanup removes the reference on error.
                    m_ownerReference = "child_" + ownerDevice;
                    IMEnv.debugLog( "StudyRetriever::createStoreState() ownerReference " +
                                    "has been set for " + m_study + " :: " + m_ownerReference );
                }
            }
            // Applies every pair gathered so far, including those from peerDependentSettings. The
            // staged reference is only created after the record has been modified.
            m_storestate.modify( m_modStorestate );
            if ( m_stagedReference != null )
            {
                ReferenceCounter.createReference( "STUDYDIR", m_study, m_stagedReference );
            }
            // The lock is released before the meta write. Clearing the flag stops cleanup from
            // unlocking a second time.
            m_storestate.unlock();
            m_isStoreStateLocked = false;

            // The requesting user is recorded only when the study's meta directory already exists.
            Meta meta = Meta.getMeta( m_study, false );
            if ( meta.exists() )
            {
                Helper.writeTextFile( meta.getLocation() + "/user", m_user );
            }

            // false tells the caller that the study still has to be fetched.
            return false;
        }
        else
        {
            /* either the study is here, or someone already asked for it */
            IMEnv.debugLog( "StudyRetriever::createStoreState() The study is here, or someone already asked for it ("+m_isCompleted+")" );

            /* If storestate.rec was explicitly modified, update. */
            if ( ! m_modStorestate.isEmpty() )
            {
                // In this branch the list can only hold pairs added by peerDependentSettings,
                // since the branch adds none itself.
                m_storestate.modify( m_modStorestate );
                if ( m_stagedReference != null )
                {
                    ReferenceCounter.createReference( "STUDYDIR", m_study, m_stagedReference );
                }
            }
            m_storestate.unlock();
            m_isStoreStateLocked = false;

            // With ForceMode.NONE the completion flag keeps its earlier value. Otherwise a
            // StageState of "Staged" gives false, and a missing or "None" value gives true.
            if ( forceMode != ForceMode.NONE )
            {
                //when a ForceMode is given, completion depends on the StageState
                m_isCompleted = "None".equals( m_storestate.getAttribute("StageState", "None") );
            }
            IMEnv.debugLog( "StudyRetriever::createStoreState() ForceMode: " + forceMode + "; Completed: " + m_isCompleted );

            return true;
        }
    }

    /**
     * Reads the study's STDE column from the STUDYTBL table, using the SYUI column as key. Any
     * value other than "no", null included, counts as deleted, while a missing row counts as not
     * deleted. A deleted study is first requested from its owner. If that fails, the record is
     * pointed at archiveOwner and marked Staged.
     */
    void handleDeletedAtCwl( String archiveOwner ) throws IMException
    {
        String tblStudy = IMEnv.getEnv( "STUDYTBL" );
        String fldSTDE = IMBaseFieldManagerImpl.staticGetDbName( "STDE" );
        String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName( "SYUI" );
        String query = "select " + fldSTDE + " from " + tblStudy + " where " + fldSYUI + "=?";
        IMEnv.debugLog( "StudyRetriever::handleDeletedAtCwl() query: " + query );

        boolean isDeleted = false;
        // Try-with-resources closes the statement and the result set even when the query throws.
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps( query ) )
        {
            sps.setStringArg( 1, m_study );
            try ( ResultSet rs = sps.executeQuery() )
            {
                if ( rs.next() )
                {
                    isDeleted = ! "no".equals( rs.getString( fldSTDE ) );
                }
            }
        }
        catch ( SQLException sqlEx )
        {
            Helper.ERRORLOG( "SQL error in StudyRetriever.handleDeletedAtCwl(): "
                             + sqlEx.getMessage() );
            // The get reference is released before the error is raised, so a failed query does not
            // leave it behind.
            removeGetReference();
            throw new IMException();
        }
        if ( ! isDeleted )
        {
            IMEnv.debugLog( "StudyRetriever::handleDeletedAtCwl() study is not Deleted " + m_study );
            return;
        }

        IMEnv.debugLog( "StudyRetriever::handleDeletedAtCwl() study is Deleted " + m_study +
                        "; try to get from owner device" );
        Boolean result = false;
        try
        {
            // An exception from rmiGetFromOwner is only logged, and result stays false, which
            // leads to the archive-owner fallback.
            result = ArchiveRetrieve.rmiGetFromOwner( null, m_study );
        }
        catch ( Exception e )
        {
            Helper.ERRORLOG( "StudyRetriever.handleDeletedAtCwl(): exception in " +
                             "rmiGetFromOwner for study " + m_study + ": " + e.getMessage() );
        }
        if ( result )
        {
            IMEnv.debugLog( "StudyRetriever::handleDeletedAtCwl() getting " + m_study +
                            " from owner device has started" );
            // A started get from the owner counts as completed, so cleanup will not restore the
            // record.
            m_isCompleted = true;
            removeGetReference();
            return;
        }

        IMEnv.debugLog( "StudyRetriever::handleDeletedAtCwl() could not get " + m_study +
                        " from owner device; setting owner to archive branch " + archiveOwner );
        // Without an archive owner there is no fallback, so the get reference is released and the
        // call fails.
        if ( archiveOwner == null )
        {
            Helper.ERRORLOG( "Archive device is null" );
            removeGetReference();
            throw new IMException();
        }

        // A fresh list keeps the pairs already applied from m_modStorestate from being applied
        // twice. Example: owner "A" and archiveOwner "ARC" give --setowner ARC --setstaged A
        // --stagestate Staged.
        Vector<String> modStorestate = new Vector<String>();
        modStorestate.add( "--setowner" );
        modStorestate.add( archiveOwner );
        String currentOwner = m_storestate.getAttribute( "OwnerDevice" );
        if ( currentOwner != null )
        {
            /* keep as staged at original owner device if any */
            modStorestate.add( "--setstaged" );
            modStorestate.add( currentOwner );
        }
        modStorestate.add( "--stagestate" );
        modStorestate.add( "Staged" );

        m_storestate.setMode( 1 );
        m_storestate.modify( modStorestate );
    }

    /**
     * Get the study from its owner device if it is different from the
     * local store
     **/
    void checkGetFromOwnerDevice( Session session, IMScriptContext context, String archiveOwner )
    throws IMException
    {
        if ( m_target != null )
            return;
        /* If previous retrieval has been completed successfully, don't try the get once again. */
        if ( m_isCompleted )
        {
            IMEnv.debugLog( "StudyRetriever::checkGetFromOwnerDevice() " +
                            m_study + " has already been completed " );
            return;
        }

        // A DB-only self device never makes the RMI call; the deleted-study handling decides
        // instead.
        if ( DotcomConfig.selfDevice().isDbOnly() )
        {
            handleDeletedAtCwl( archiveOwner );
            return;
        }

        IMEnv.debugLog( "StudyRetriever::checkGetFromOwnerDevice() ownerReference for " +
                        m_study + " is " + m_ownerReference );
        // A set owner reference means this run has just recorded the owner in
        // createOrUpdateStoreState, so no forward is asked for.
        if ( m_ownerReference != null )
        {
            return;
        }

        String ownerDevice = m_storestate.getAttribute( "OwnerDevice" );
        // With no owner in the record there is no one to forward from, and completion stays
        // unchanged.
        if ( ownerDevice == null )
        {
            return;
        }
        IMEnv.debugLog( "StudyRetriever::checkGetFromOwnerDevice() ownerDevice in storestate.rec is " + ownerDevice );

        try
        {
            // Asks the owner device, over the RMI substitute and with a context built from the
            // session, to forward the study.
            Forward2ParentCall.Result res =
                RMISubstitute.invokeThere( RMISubstitute.createContext( session ),
                                              ownerDevice,
                                              new Forward2ParentCall( m_study, context.toRmiSC() ) );
            
            // On failure the remote error, if any, goes through defaultCatch before the call fails
            // with the study and owner in the message.
            if ( ! res.m_succeeded )
            {
                if ( res.m_error != null )
                {
                    Helper.defaultCatch( res.m_error );
                }
                throw new IMException("EXCEPTION_FORWARDING_STUDY_FROM_OWNER",
                                      new String[] {m_study, ownerDevice });
            }
        }
        catch ( IMException imEx )
        {
            // An IMException passes through unchanged so its key survives, while any other
            // throwable is wrapped with its message.
            throw imEx;
        }
        catch ( Throwable th )
        {
            throw new IMException( "EXCEPTION_CHECKING_OWNER", new String[] {th.getMessage()} );
        }

        // Reached only after the owner reports success.
        m_isCompleted = true;
    }


    /**
     *
     * @return checks if the get process is complete or not. But if completed is false is there's no guarantee
     * we did not at least reindex and notify the owner.
     */
    boolean isCompleted()
    {
        return m_isCompleted;
    }

    void setCompleted( boolean isCompleted )
    {
        // Drops the reference name without removing the reference, so removeGetReference and
        // cleanup will then leave it in place.
        m_getReference = null;
        m_isCompleted = isCompleted;
    }


    /**
     * Retrieve the study from local or central Enterprise Archive
     **/
    void getFromLocalArchive( IMScriptContext context ) throws IMException
    {
        IMEnv.debugLog( "StudyRetriever::getFromLocalArchive()" );
        try
        {
            int pos = m_device.indexOf( "@" );
            // Without an '@' only a log entry is written and no task is created, yet the method
            // still ends by marking the get completed.
            if( pos == -1 )
            {
                Syslog.debugLog( "StudyRetriever::getFromLocalArchive()",
                                 "Retrieve from local Enterprise Archive to a child server" );
            }
            else if( pos == 0 )
            {
                // A leading '@', as in "@X", starts an ARCHIVE_GET_STUDY child task running
                // <ARCHIVE_HOME>.Get -s "<study>".
                StringBuffer cmd = new StringBuffer( 256 );
                cmd.append( Helper.convertPathForJavaTask( IMEnvBase.getEnv( "ARCHIVE_HOME" ) ) ).
                    append( ".Get" );
                cmd.append( " -s \"" ).append( m_study ).append( "\"" );
                context.createChildTask( "ARCHIVE_GET_STUDY", cmd.toString() );
            }
            else
            {
                // For "QR1@SITE" the QR device is "QR1", the part before the first '@'.
                String qrDevice = m_device.substring( 0, pos );
                if( "".equals( qrDevice ) )
                {
                    throw new IMException( "Invalid QR device ID" );
                }
                // The destination defaults to SELF; a target switches it to -a with the escaped AE
                // title.
                String targetOpt = " -d \"SELF\"";
                if ( m_target != null )
                {
                    targetOpt = " -a \"" + escapeForDoubleQuotes( m_target ) + "\"";
                }
                String cmd = IMEnvBase.getEnv( "QR_HOME" ) + "/retrieve.sh -n -h \"" +
                             escapeForDoubleQuotes( qrDevice ) + "\"" + targetOpt +
                             " -s \"" + escapeForDoubleQuotes( m_study ) + "\"";
                // A priority delta applies only when a user other than "autoretriever" asked. With
                // no user there is neither a -u option nor a delta. Example: retrieve.sh -n -h
                // "QR1" -d "SELF" -s "<study>" -u "<user>".
                String deltaPriority = null;
                if ( m_user != null )
                {
                    if ( ! "autoretriever".equals( m_user ) )
                    {
                        deltaPriority = "DELTA_QR_RETRIEVE_PRIOR";
                    }
                    cmd += " -u \"" + escapeForDoubleQuotes( m_user ) + "\"";
                }
                context.createChildTask( "QR_RETRIEVE", cmd, TaskType.ShellScript,
                                         new TimeType (TimeType.TimeMode.normal),
                                         TaskCollapseType.Normal, deltaPriority );
            }
        }
        catch ( Throwable th )
        {
            // Any failure, including the invalid device check, is wrapped into
            // EXCEPTION_GETTING_STUDY_FROM_ARCHIVE, so the fields below stay unchanged.
            IMEnv.debugLog( "StudyRetriever::getFromLocalArchive() " +
                            "Error when getting study from archive [" + th.getMessage() + "]" );
            throw new IMException( "EXCEPTION_GETTING_STUDY_FROM_ARCHIVE",
                                   new String[] {th.getMessage()} );
        }
        // Clears the name without removing the reference, so neither cleanup nor
        // removeGetReference will drop it afterwards.
        m_getReference = null;
        m_isCompleted = true;
    }


    /**
     * Escape the characters that keep a special meaning inside a
     * double-quoted shell word
     **/
    private static String escapeForDoubleQuotes( String value )
    {
        // value must not be null. Example: a"b$c becomes a\"b\$c, and every other character is
        // copied unchanged.
        StringBuilder sb = new StringBuilder( value.length() + 8 );
        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            if ( c == '\\' || c == '"' || c == '$' || c == '`' )
            {
                sb.append( '\\' );
            }
            sb.append( c );
        }
        return sb.toString();
    }


    void reindexAndForwardExistingObjects( Session session, IMScriptContext context,
                                           String callerDevice, ForceMode forceMode )
    throws IMException
    {
        if ( m_target != null )
            return;

        /* check whether existing objects need to be reindexed */
        String studyDirName = StudyRepositoryWrapper.getLocation( Repository.DICOM, m_study );
        int numFiles = 0;
        boolean needReindex = false;
        // Names starting with '.' are skipped. A file that has neither a "database" nor a "dcreg"
        // referrer in its OBJECTFILE counter calls for a reindex, and a null listing leaves
        // numFiles at 0.
        String[] files = Helper.getDirectoryContentAsStringArray( studyDirName );
        if ( files != null )
        {
            for ( int i=0; i<files.length; i++ )
            {
                if ( ! files[i].startsWith( "." ) )
                {
                    numFiles++;
                    ReferenceCounter rc = new ReferenceCounter( "OBJECTFILE",
                                                                m_study+"/"+files[i] );
                    rc.load();
                    if ( ! rc.containsReferrer( "database" ) &&
                         ! rc.containsReferrer( "dcreg" ) )
                    {
                        needReindex = true;
                    }
                }
            }
        }

        // Example: not local-forced, 3 files, all referenced gives true. An empty directory gives
        // false even though no reindex is needed.
        final boolean isSupposedOK = ( ! forceMode.isLocalForced() &&
                                       numFiles > 0 &&
                                       ! needReindex );
        // When the study is not OK but needs no reindex (empty directory or local force), neither
        // branch runs and the get reference is kept.
        if ( isSupposedOK )
        {
            /* Remove get reference, no more needed at this point. */
            removeGetReference();
        }
        else
        if ( needReindex )
        {
            try
            {
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Reindex existing objects of " + m_study);
                // Runs reindexStudy.sh -b -m -e <study> from CASES_HOME, with HOME as its only
                // environment entry.
                String[] cmd = new String[5];
                String[] env = new String[1];
                cmd[0] = IMEnvBase.getEnv("CASES_HOME") + "/reindexStudy.sh";
                cmd[1] = "-b";
                cmd[2] = "-m";
                cmd[3] = "-e";
                cmd[4] = m_study;
                env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() start reindexing " + m_study + " in the background");

                Helper.runCommand(cmd, env);

                // Remove get reference, no more needed.
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() reindex returned");
                removeGetReference();
            }
            catch (Throwable th)
            {
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Error when reindexing existing objects [" + th.getMessage() + "]" );
                throw new IMException("EXCEPTION_REINDEX_OBJECTS", new String[]
                {th.getMessage()});
            }
        }

        // Existing objects are not forwarded to a DB-only caller. Completion is then set only when
        // this device is DB-only as well, and otherwise left as it was.
        if ( callerDevice != null )
        {
            /* forward existing objects to callerDevice */
            if ( DotcomConfig.getConfig().getDevice( callerDevice ).isDbOnly() )
            {
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Retrieve is initiated from CWL parent; do not forward existing objects of " + m_study + " to " + callerDevice);
                if ( DotcomConfig.selfDevice().isDbOnly() )
                {
                    IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Set is Completed to " + isSupposedOK);
                    m_isCompleted = isSupposedOK;
                }
                return;
            }

            try
            {
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Forward existing objects of " + m_study + " to " + callerDevice);

                // Deletes the prp.<callerDevice> file from the meta directory, if there is one,
                // before forwarding.
                Meta meta = Meta.getMeta( m_study, false );
                if ( meta.exists() )
                {
                    File attributesFile = new File( meta.getLocation() + "/prp." + callerDevice );
                    if ( attributesFile.exists() )
                    {
                        attributesFile.delete();
                    }
                }

                // The description is "retrieve", or "retrieve/<user>" when a user is known.
                mellevex.dcprocessing.StudyForwarder.forwardStudy(
                    session,
                    context,
                    m_study,
                    callerDevice,
                    "retrieve" + ( m_user==null ? "" : "/" + m_user ),
                    false,
                    null,
                    true );

                IMEnv.debugLog("StudyRetriever: forward returned");
            }
            catch (Throwable th)
            {
                IMEnv.debugLog("StudyRetriever::reindexAndForwardExistingObjects() Error when forward study to " + callerDevice + " [" + th.getMessage() + "]" );
                // The caller device and the cause's message both go into the exception.
                throw new IMException( "EXCEPTION_FORWARD_STUDY", new String[] {callerDevice, th.getMessage() } );
            }
        }
        // After a reindex or an empty directory this is false even when forwarding succeeded.
        m_isCompleted = isSupposedOK;
    }

    /**
     * Remove the reference file of the study
     **/
    void removeGetReference()
    {
        // Clearing the name makes a second call a no-op.
        if ( m_getReference != null )
        {
            IMEnv.debugLog( "removeReference(\"STUDYDIR\"," + m_study +
                            ",\"" + m_getReference + "\")" );
            ReferenceCounter.removeReference( "STUDYDIR", m_study, m_getReference );
            m_getReference = null;
        }
    }


    void cleanup( boolean isError )
    {
        if ( m_target != null )
            return;

        // The record goes back to the backup made in initRetrieve. Staged and owner references are
        // removed only when their names were set.
        if ( isError && ! m_isCompleted )
        {
            m_storestate.restore();
            if ( m_stagedReference != null )
            {
                ReferenceCounter.removeReference( "STUDYDIR", m_study, m_stagedReference );
            }
            if ( m_ownerReference != null )
            {
                ReferenceCounter.removeReference( "STUDYDIR", m_study, m_ownerReference );
            }
            removeGetReference();
        }
        // Still locked only when createOrUpdateStoreState never reached its unlock.
        if ( m_isStoreStateLocked )
        {
            m_storestate.unlock();
        }
    }
}
