package mellevex.checkintegrity;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

/**
* A TaskDescriptorRule is a set of search parameters for finding tasks in the task queue that reference
* a particular object.
* The study, peer, script name and command filter may contain macros ($$STUDY$$, $$DEVICE$$, $$OBJECT$$ ...)
* which are replaced by createTaskDescriptorRule() for a specific search.
* The location of a rule decides on which device between the local server and the target device the
* rule is evaluated.
*/
class TaskDescriptorRule extends MacroHandler {

	private static final long serialVersionUID = 1721967537400749913L;
	/////////////////////////////////////////////////////////////////////////
    // * * * * * * * * * * STATIC LOCATION DESCRIPTORS  * * * * * * * * * * /
    // * * * * * * * * * * STARTING HERE              * * * * * * * * * * //
    /////////////////////////////////////////////////////////////////////////
    /**
    * LOCAL_ONLY indicates that the rule is only used when the search is started on the local server,
    * it is skipped when the search is called from a peer device.
    */
    public static final int LOCAL_ONLY = 0;
    /**
    * TARGET_DEVICE_ONLY indicates that the rule is only used on the server that is the target device.
    */
    public static final int TARGET_DEVICE_ONLY = 1;
    /**
    * REMOTE_DEVICE_TOWARD_TARGET indicates that the rule is only used when the search is called from
    * a peer device, i.e. on the remote servers toward the target device.
    */
    public static final int REMOTE_DEVICE_TOWARD_TARGET = 2;
    /**
    * ANY_DEVICE_TOWARD_TARGET indicates that the rule is used on the local server as well as on
    * the remote servers toward the target device.
    */
    public static final int ANY_DEVICE_TOWARD_TARGET = 3;
    /////////////////////////////////////////////////////////////////////////
    // * * * * * * * * * * STATIC LOCATION DESCRIPTORS  * * * * * * * * * * /
    // * * * * * * * * * * FINISHED HERE               * * * * * * * * * * //
    /////////////////////////////////////////////////////////////////////////  

    final int    m_location; // === Possible values: LOCAL_ONLY, TARGET_DEVICE_ONLY, REMOTE_DEVICE_TOWARD_TARGET, ANY_DEVICE_TOWARD_TARGET
    // All can be null. If null this parameter is ignored
    final String m_study;
    final String m_peer;
    final String m_scriptName;
    final String m_cmdFilter;
    
    /**
     * Resolved once when the class loads; every query built by runQuery() reads from this table.
     */
    public static final String QUEUE_TABLE    = IMEnvBase.getEnv("TASKQUEUETBL");
    // database column names of the task queue fields used in the search
    private static final String QSTU_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QSTU");
    private static final String QSCN_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QSCN");
    private static final String QPEE_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QPEE");
    private static final String QTCN_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QTCN");
    private static final String QQUE_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QQUE");
    private static final String QTNM_DBNAME = IMBaseFieldManagerImpl.staticGetDbName("QTNM");

    /**
     * Only gives debug text; an out-of-range location is not rejected here but turns into
     * "Unrecognized location".
     */
    static String location2String( int location ) {
        if ( location == TaskDescriptorRule.LOCAL_ONLY )                        // location == 0
            return "Local device only";
        else if ( location == TaskDescriptorRule.TARGET_DEVICE_ONLY )           // location == 1
            return "Target device only";
        else if ( location == TaskDescriptorRule.REMOTE_DEVICE_TOWARD_TARGET )  // location == 2
            return "Any remote device toward target device";
        else if ( location == TaskDescriptorRule.ANY_DEVICE_TOWARD_TARGET )     // location == 3
            return "Any device toward target device";
        else 
            return "Unrecognized location";
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // * * * * * * * * * * L I F E C Y C L E  * * * * * * * * * * /
    // * * * * * * * * * * MANAGMENT STARTING HERE                * * * * * * * * * * //
    ///////////////////////////////////////////////////////////////////////////////////////////// 
     public TaskDescriptorRule( int location, String study, String peer, String scriptName, String cmdFilter ) {
        m_location = location;
        m_study = study;
        m_peer = peer;
        m_scriptName = scriptName;
        m_cmdFilter = cmdFilter;
    }

    /**
    * Convenience constructors for rules searching tasks of the current study ($$STUDY$$)
    */
    public TaskDescriptorRule ( String scriptName ) {
        // Every convenience constructor restricts on the current study and leaves the peer
        // unfiltered; only the first two also force LOCAL_ONLY.
        this( TaskDescriptorRule.LOCAL_ONLY, "$$STUDY$$", null, scriptName, null );
    }
    
    public TaskDescriptorRule ( String scriptName, String cmdFilter ) {
        this( TaskDescriptorRule.LOCAL_ONLY, "$$STUDY$$", null, scriptName, cmdFilter );
    }
    
    
    public TaskDescriptorRule ( int location, String scriptName ) {
        this( location, "$$STUDY$$", null, scriptName, null );
    }

    public TaskDescriptorRule ( int location, String scriptName, String cmdFilter ) {
        this( location, "$$STUDY$$", null, scriptName, cmdFilter );
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // * * * * * * * * * * L I F E C Y C L E  * * * * * * * * * * /
    // * * * * * * * * * * MANAGMENT FINISHED HERE               * * * * * * * * * * //
    ///////////////////////////////////////////////////////////////////////////////////////////// 
    
    public boolean needRedirect( java.io.Writer debug, String targetDevice )
    throws java.io.IOException, IMException {
        // The Writer is used as given, so a null debug writer throws here before the location is
        // checked.
        debug.write("TaskDescriptorRule::needRedirect(): [Target Device: " + targetDevice + "]\n");
        
        // LOCAL_ONLY rules never need another device, so the target device is not checked for them
        // at all.
        if ( m_location == LOCAL_ONLY ) {
            debug.write("Search for local tasks only: return false\n");
            return false;
        } else {
            // Any location other than LOCAL_ONLY, including an unrecognized value, needs a target
            // device.
            if ( targetDevice == null ) {
                debug.write("No target device specified for searching remote tasks\n");
                throw new mellevex.exception.IMException( "No target device specified for searching remote tasks" );
            } else if ( targetDevice.equals( DotcomConfig.selfId()) ) {
                debug.write("current device is the target device: return false\n");
                return false;
            } else {
                debug.write("current device is not the target device: return true\n");
                return true;
            }
        }       
    }
    
    
    /**
     * Appends the matches to tasks and returns how many were added; any failure is logged and not
     * thrown, so a query error looks the same as zero matches.
     */
    int runQuery( java.io.Writer debug, java.util.Collection<Task> tasks ) {
            StringBuilder       __sbQuery       = new          StringBuilder();
            List<Object> 		__pars          = new           Vector<>();
            // tasks are only retrieved from the local queue table here
            __sbQuery.append("select * from " + QUEUE_TABLE );

            StringBuilder __wc          = new StringBuilder();
            // Each non-null field adds one "=?" clause and one parameter, in the same order, so
            // placeholders and __pars stay aligned.
            if ( m_study != null ) {
                __wc.append(" AND " + QSTU_DBNAME + "=?" );
                __pars.add( m_study );
            }
            if ( m_scriptName != null ) {
                __wc.append(" AND " + QSCN_DBNAME + "=?" );
                __pars.add( m_scriptName );
            }
            if ( m_peer != null ) {
                __wc.append(" AND " + QPEE_DBNAME + "=?" );
                __pars.add( m_peer );
            }
            // The command filter is appended as raw SQL after the column name, for example " like
            // ..." from TaskFinder; it adds no parameter, so any macro text in it has to be
            // escaped beforehand.
            if ( m_cmdFilter != null ) {
                __wc.append(" AND " + QTCN_DBNAME + m_cmdFilter );
            }
            // With every field null there is no where clause, and the whole queue table is
            // returned.
            if ( __wc.length() > 0 ) {
                // strip the leading " AND "
                __sbQuery.append(" where " + __wc.substring(5));
            }
        int res = 0;    
        try ( 
        	SmartPreparedStatement __pps = EPDBConnector.getLocalCachedSpsWithParams(__sbQuery.toString(), false, __pars);
        	ResultSet __rs = __pps.executeQuery();
        ) {
                while ( __rs.next() ) {
                    tasks.add(
                        new Task(
                            IMType.getValueFromRS( __rs, QSCN_DBNAME ), 
                            IMType.getValueFromRS( __rs, QQUE_DBNAME ),
                            IMType.getValueFromRS( __rs, QTNM_DBNAME ),
                            IMType.getValueFromRS( __rs, QTCN_DBNAME ),
                            DotcomConfig.selfId() 
                        )
                    );
                    res++;
                }
        } catch (Exception e) {
                Helper.ERRORLOG("NewTaskd.MySQLStorage", Helper.toString(e));
        }
        return res;
    }


    
    /**
     * Returns false when the rule does not apply at this position and the query is skipped;
     * returns true after the query, whether or not it found anything.
     */
    public boolean collectTasks(  java.io.Writer debug, String peer, String targetDevice, java.util.Collection<Task> tasks )
    throws java.io.IOException, IMException {
        debug.write("TaskDescriptorRule::collectTasks(): [Peer: " + peer + "; Target Device: " + targetDevice + "]\n");
        debug.write( this.toString() );
        
        // local tasks
        if ( peer == null ) {
            // A local search throws NullPointerException here if targetDevice is null and the rule
            // is TARGET_DEVICE_ONLY.
            if ( m_location == TaskDescriptorRule.TARGET_DEVICE_ONLY ) {
                if ( !targetDevice.equals( DotcomConfig.selfId() ) ) {
                    debug.write("current device is not the target device: skipped\n");
                    return false;
                }
            } else if ( m_location == TaskDescriptorRule.REMOTE_DEVICE_TOWARD_TARGET ) {
                // we are called locally, so this rule is skipped
                debug.write("called from local server: skipped\n");
                return false;
            }
        } else { // remote tasks
            if ( m_location == TaskDescriptorRule.LOCAL_ONLY ) {
                debug.write("called from peer device but no remote task needed: skipped\n");
                return false;
            } else if ( targetDevice == null ) {
                debug.write("No target device specified for searching remote tasks\n");
                throw new mellevex.exception.IMException( "No target device specified for searching remote tasks" );
            } else if ( m_location == TaskDescriptorRule.TARGET_DEVICE_ONLY && !targetDevice.equals( DotcomConfig.selfId()) ) {
                debug.write("current device is not the target device: skipped\n");
                return false;
            }
            
        }

        // The returned count is ignored; callers see results only through tasks.
        runQuery( debug, tasks );
                
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Search for tasks");
        sb.append(" at ").append(TaskDescriptorRule.location2String( m_location )).append(" using the following filters:\n");
        if ( m_study != null )      sb.append("          [study=").append( m_study ).append("]\n");
        if ( m_scriptName != null ) sb.append("          [scriptName=").append( m_scriptName ).append("]\n");
        if ( m_peer != null )       sb.append("          [peer=").append( m_peer ).append("]\n");
        if ( m_cmdFilter != null )  sb.append("          [cmdFilter=").append( m_cmdFilter ).append("]\n");
        return sb.toString();
    }


    /**
     * Builds a concrete rule from this template. The location is kept as is; null fields stay null
     * and stay ignored.
     */
    public TaskDescriptorRule createTaskDescriptorRule( java.util.Properties macroValues ) {
        return new TaskDescriptorRule(
            m_location,
            replaceMacros( m_study, macroValues ),
            replaceMacros( m_peer, macroValues ),
            replaceMacros( m_scriptName, macroValues ),
            replaceMacros( m_cmdFilter, quoteMacroValues( macroValues ) )
        );
    }

    /**
    * Returns a copy of the macro values escaped for use inside a quoted LIKE pattern of a command filter.
    */
    private static java.util.Properties quoteMacroValues( java.util.Properties macroValues ) {
        // Null stays null, so replaceMacros sees the same input it would see unescaped.
        if ( macroValues == null )
            return null;
        java.util.Properties quoted = new java.util.Properties();
        for ( String name : macroValues.stringPropertyNames() ) {
            String value = macroValues.getProperty( name );
            StringBuilder sb = new StringBuilder( value.length() );
            for ( char c : value.toCharArray() ) {
                switch ( c ) {
                    // One backslash becomes four: for example a\b becomes a\\\\b. The string
                    // literal escape gives two, and the LIKE pattern escape doubles that again.
                    case '\\': sb.append( "\\\\\\\\" ); break;
                    case '"':  sb.append( "\\\"" ); break;
                    case '\'': sb.append( "\\'" ); break;
                    case '\0': sb.append( "\\0" ); break;
                    default:   sb.append( c );
                }
            }
            quoted.setProperty( name, sb.toString() );
        }
        return quoted;
    }

}
