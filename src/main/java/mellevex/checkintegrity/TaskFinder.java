/*
 * Finds queued tasks that still refer to a given object, study or directory reference, both on
 * this server and on the servers along the route to a target device. findTaskForReference takes
 * the first entry of the static m_knownTasks table whose pattern matches the reference and expands
 * its macros into concrete searches. It collects the matching local tasks into m_tasks and, when
 * the descriptor asks for it, sends the same request to the next server toward the target. On that
 * server the static collectTasks entry point builds a new finder that records the calling peer, so
 * the rules treat the search as remote, and that finder may forward it again. All results build up
 * in the one m_tasks list of the finder that started the search.
 */
package mellevex.checkintegrity;

import com.calretro.rmisubstitute.RMIContext;

import mellevex.dotcom.DotcomConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class TaskFinder {
    // command filters matching the object passed with "-f" or "-o"
    private final static String STANDARD_OBJECT_FILTER_F = " like \"%-f \\\"$$OBJECT$$\\\"%\"";
    /**
     * Both filters are appended straight after the command column name by
     * TaskDescriptorRule.runQuery, giving a LIKE pattern that matches any command containing -f
     * (or -o) followed by the object in escaped double quotes; quoteMacroValues escapes the object
     * value before it replaces $$OBJECT$$.
     */
    private final static String STANDARD_OBJECT_FILTER_O = " like \"%-o \\\"$$OBJECT$$\\\"%\"";

	/**
	 * Each entry pairs a reference type and a reference pattern, which may hold macros such as
	 * $$DEVICE$$, with the rules that search the queue. getTaskDescriptorFor scans the entries in
	 * order and takes the first match, so an earlier entry wins over a later one that also
	 * matches. The rules built with DotcomConfig.selfId() capture this server's id once, when the
	 * class is initialised, not for each search.
	 */
	static TaskDescriptor[] m_knownTasks = {
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * * *       StorescpReg      * * * * * * * * * *     
        new TaskDescriptor("OBJECTFILE", "storescp_reg"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( "cases.StorescpReg", TaskFinder.STANDARD_OBJECT_FILTER_F )
        })
        , 
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * * *       Archive          * * * * * * * * * *
        new TaskDescriptor("OBJECTFILE", "archive"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( "archive.Put", TaskFinder.STANDARD_OBJECT_FILTER_F )
        })
        , 
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * *      Forward       * * * * * * * * *
        new TaskDescriptor("OBJECTFILE", "forward_$$DEVICE$$"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY, "$$STUDY$$", "$$DEVICE$$", "cases.ObjectForward", TaskFinder.STANDARD_OBJECT_FILTER_O )
        })
        , 
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * * *       dcreg         * * * * * * * * * *     
        new TaskDescriptor("OBJECTFILE", "dcreg"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( "cases.Dcreg", TaskFinder.STANDARD_OBJECT_FILTER_F )
        })
        , 
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * * *       AutoRetrieve         * * * * * * * * * *                 
        new TaskDescriptor("STUDYDB", "autoretrieve"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY, "$$STUDY$$", null, "prior.AutoRetrieve", null )
        })
        ,
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * *      CommitChild       * * * * * * * * *     
        new TaskDescriptor("OBJECTFILE", "commit_$$DEVICE$$"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( TaskDescriptorRule.ANY_DEVICE_TOWARD_TARGET, "$$STUDY$$", null, "archive.Put", TaskFinder.STANDARD_OBJECT_FILTER_F )
            , new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "$$STUDY$$", DotcomConfig.selfId(), "cases.CommitChild", TaskFinder.STANDARD_OBJECT_FILTER_F )
            , new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "cases.CommitmentSender", TaskFinder.STANDARD_OBJECT_FILTER_O )
            
            , new TaskDescriptorRule( TaskDescriptorRule.ANY_DEVICE_TOWARD_TARGET, "cases.DcAutoForward", TaskFinder.STANDARD_OBJECT_FILTER_F )
            , new TaskDescriptorRule( TaskDescriptorRule.ANY_DEVICE_TOWARD_TARGET, "cases.ObjectForward", TaskFinder.STANDARD_OBJECT_FILTER_F )
            , new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "cases.ObjectForward", TaskFinder.STANDARD_OBJECT_FILTER_F )
        })
        ,
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * * *        get Archive       * * * * * * * * * *         
        new TaskDescriptor("STUDYDIR", "archive_get"
        , new TaskDescriptorRule[] {
            // remote tasks
            new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "archive.GetObject" )
            , new TaskDescriptorRule( TaskDescriptorRule.REMOTE_DEVICE_TOWARD_TARGET, "$$STUDY$$", DotcomConfig.selfId(), "cases.ObjectForward", null )
            // local tasks
            , new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY
                , "cases.StorescpReg"
                , TaskFinder.STANDARD_OBJECT_FILTER_F 
            )
        })
        ,
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * *     QR get Archive      * * * * * * * * *             
        new TaskDescriptor("STUDYDIR", "archive_$$QRDEV$$@$$DEVICE$$_get"
        , new TaskDescriptorRule[] {
            // remote tasks
            new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "$$STUDY$$", "$$DEVICE$$", "/qr/retrieve.sh", null )
            , new TaskDescriptorRule( TaskDescriptorRule.REMOTE_DEVICE_TOWARD_TARGET, "$$STUDY$$", "$$DEVICE$$", "cases.ObjectForward", null )
            
            // local tasks
            , new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY
                , "cases.StorescpReg"
                , TaskFinder.STANDARD_OBJECT_FILTER_F 
            )
        })
        ,
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * *         get Archive      * * * * * * * * *     
        new TaskDescriptor("STUDYDIR", "archive_$$DEVICE$$_get"
        , new TaskDescriptorRule[] {
            // remote tasks
            new TaskDescriptorRule( TaskDescriptorRule.TARGET_DEVICE_ONLY, "archive.GetObject" )
            , new TaskDescriptorRule( TaskDescriptorRule.REMOTE_DEVICE_TOWARD_TARGET, "$$STUDY$$", "$$DEVICE$$", "cases.ObjectForward", null )
            
            // local tasks
            , new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY, "cases.StorescpReg" )
        })
        ,
        ////////////////////////////////////////////////////////////////////////
        // * * * * * * * * *     Auto Forward      * * * * * * * * *             
        new TaskDescriptor("OBJECTFILE", "autofwd"
        , new TaskDescriptorRule[] {
            new TaskDescriptorRule( TaskDescriptorRule.LOCAL_ONLY, "cases.DcAutoForward", TaskFinder.STANDARD_OBJECT_FILTER_F )
        })
        ,
    };


    /**
     * Holds the results of every search run through this finder, local and remote alike; the list
     * is never cleared, so reusing an instance adds to the earlier results.
     */
    List<Task>    m_tasks;
    /**
     * When this is null or "", no route is computed and nextDevice stays "", so no remote
     * collection takes place.
     */
    String        m_targetDevice;
    /**
     * On the remote side this is a private StringWriter whose text is never sent back to the
     * caller.
     */
    java.io.Writer            m_debugOut;
/////////////////////////////////////////////////////////////////////////////////
    // the peer the search was requested from, null for a local search
    String        m_peer;
/////////////////////////////////////////////////////////////////////////////////

    public TaskFinder( java.io.Writer debugOut, String targetDevice ) {
        // fall back to a StringWriter so debug output can always be written
        m_debugOut = debugOut;
        // A null writer is replaced because DEBUG and the rules' debug.write calls write to it
        // without checking; text written there is then kept only in memory.
        if ( m_debugOut == null )
            m_debugOut = new java.io.StringWriter();
        
        m_targetDevice = targetDevice;
        m_tasks     = new LinkedList<Task>();
        m_peer = null;
    }

/////////////////////////////////////////////////////////////////////////////////
    public TaskFinder( java.io.Writer debugOut, String targetDevice, String peer ) {
        // The peer is set after delegating, which overrides the null set by the two-argument
        // constructor; a non-null peer makes TaskDescriptorRule.collectTasks treat the search as
        // coming from another server.
        this(debugOut, targetDevice);
        m_peer = peer;
    }
/////////////////////////////////////////////////////////////////////////////////

    void DEBUG( String msg )
    throws java.io.IOException {
        // Both constructors leave m_debugOut non-null, so this check only matters if the field is
        // reassigned later; each message is flushed at once so it is not lost if the search fails
        // afterwards.
        if ( m_debugOut != null ) {
            m_debugOut.write(msg);
            m_debugOut.write("\n");
            m_debugOut.flush();
        }
    }


    // Remote side of the tasks collection, invoked through invokeThere from collectRemoteTasks().
    public static java.util.List<Task> collectTasks( RMIContext context, String parType, String parReference, String parTargetDeviceID, Properties macros )
    throws java.io.IOException {
        // Type and reference are required, and a null for either raises a NullPointerException,
        // while a null target device or null macros are passed on unchanged.
        if ( (parType != null) && (parReference != null) )  {
        	// The caller from the RMI context becomes the peer, so LOCAL_ONLY rules are skipped
        	// here and TARGET_DEVICE_ONLY rules run only if this server is the target.
        	TaskFinder tf = new TaskFinder( null, parTargetDeviceID, context.getPeer() );
        	// This can return null when no table entry matches here or when macro replacement
        	// yields no descriptor.
        	return tf.findTaskForReference( parType, parReference, macros );
        } else {
        	throw new NullPointerException();
        }
    }

    /**
     * The original macro values are sent unexpanded, so the remote server matches and expands the
     * table entry itself; its tasks are appended after the local ones already in m_tasks.
     */
    void collectRemoteTasks(
        String            referenceType,
        String            reference,
        Properties        macroValues,
        String            device
    )
    throws Throwable {
        DEBUG("Collect Remote tasks");
        // findTaskForReference passes "" when there is no target and null when the route toward
        // the target resolves to this server; both mean there is nobody to ask.
        if (    device == null 
             || "".equals( device ) ) {

            DEBUG("device = null or \"\"");    
           
        } else {
            // The arguments are sent in the order the static collectTasks expects after its
            // RMIContext; the returned list is cast without a check, and any failure propagates to
            // findTaskForReference, which logs it.
            m_tasks.addAll(
                (List<Task>)mellevex.http.rmi.RMISubstitute.invokeThere(
                    null, device,
                    getClass(),
                    "collectTasks", // [static method]
                    new Object[] { 
                        referenceType, reference,
                        m_targetDevice 
                        , macroValues
                    }
                )
            );
            
        }
    }

    /**
     * Returns the first entry whose isReferenceMatching result is non-null, or null when none
     * match; the macro values that call returns are discarded, and the caller's values are used
     * for expansion instead.
     */
    TaskDescriptor getTaskDescriptorFor(String referenceType, String reference) {
        Properties macroValues;
        for ( int i=0 ; i < m_knownTasks.length ; i++ ) {

            macroValues = m_knownTasks[i].isReferenceMatching(referenceType, reference);
            if ( macroValues != null )
                return m_knownTasks[i];
        }
        return null;
    }


    /**
     * Returns m_tasks, which may be empty, or null when no descriptor matches or macro replacement
     * gives null. Any error during the search, including a failed remote call, is written to the
     * debug output and swallowed, so the tasks found before the failure are still returned.
     */
    public List<Task> findTaskForReference( String referenceType, String reference, Properties macroValues )
    throws java.io.IOException {
    	DEBUG( "findTaskForReference started" );

    	TaskDescriptor taskDescriptorTemplate = getTaskDescriptorFor( referenceType, reference );
    	DEBUG( "getTaskDescriptor finished" );

    	if ( taskDescriptorTemplate != null ) {
    		try {
    			// The matched table entry is a template; the concrete descriptor for this search
    			// is built by applying macroValues to it.
    			TaskDescriptor taskDescriptor = taskDescriptorTemplate.createTaskDescriptor( macroValues );
    			if ( taskDescriptor != null ) {
    				DEBUG( "target device ID = " + m_targetDevice );
    				// "" remains the next device when there is no target, and collectRemoteTasks
    				// treats that as nothing to forward.
    				String nextDevice = "";

    				if ( m_targetDevice != null && ! "".equals( m_targetDevice ) )
    				{
    					// This is the next hop on the route toward the target; when the route
    					// gives back this server's own id, null is used so the server never calls
    					// itself.
    					nextDevice = mellevex.dotcom.DotcomConfig.getConfig().getServerNameTowards( m_targetDevice );
    					if ( mellevex.dotcom.DotcomConfig.selfId().equals(nextDevice) )
    						nextDevice = null;

    					DEBUG( "Next device = " + nextDevice );
    				}
    				// Local tasks are collected first, with m_peer telling the rules whether this
    				// run started here or was requested by another server.
    				taskDescriptor.collectLocalTasks( m_debugOut, m_peer, m_targetDevice, m_tasks );

    				// The descriptor decides whether the next server must be asked; an exception
    				// thrown here ends the search with only the local tasks collected.
    				if ( taskDescriptor.needCollectRemoteTasks( m_debugOut, m_targetDevice ) ) {
    					DEBUG( "Collect remote task" );
    					collectRemoteTasks(
    							referenceType, reference,
    							macroValues,
    							nextDevice
    					);
    				}
    			} else {
    				DEBUG( "Task Descriptor is null after replacing macros!!!" );
    				return null;
    			}
    		} catch ( Throwable th ) {
    			// Every Throwable, checked or not, is logged and not rethrown; execution falls
    			// through to return whatever m_tasks holds.
    			DEBUG( mellevex.util.Helper.throwable2String(th) );
    		}
    	} else {
    		DEBUG( "getTaskDescriptorFor() returned null" );
    		return null;
    	}

    	// Both branches return the same list, so an empty list rather than null means the search
    	// ran but found nothing.
    	if ( m_tasks.isEmpty() ) {
    		DEBUG( "No task FOUND!!!!!" );
    		return m_tasks;
    	}

    	DEBUG( "Return tasks list" );
    	return m_tasks;
    }


}
