package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reheats a study by spawning one ReheatImage task per image object. A study below COLD is sent to
 * ReindexStudy instead.
 */
public class ReheatStudy extends IMScript implements Collapsible
{

    /**
     * Logs under the same "prepstudy" name as PrepStudy.
     */
    private static Syslog m_genLogger = new Syslog( "prepstudy", 0, IMEnvBase.getEnv( "LOG_FACILITY" ) );

    /**
     * Return a duplicate ID for this task
     * @param args Task arguments
     * @return A suitable duplicate ID or null.
     */
    @Override
    public TaskDuplicate getDuplicateID( Properties args )
    {
        String study = args.getProperty( "study" );
        // A missing study gives the id "reheatstudy_null".
        return new TaskDuplicate( "reheatstudy_" + study, 0 );
    }

    @Override
    protected boolean parseArguments( String[] argv, Properties prpArgs )
    {
        if( argv == null ) {
            return false;
        }
        boolean bReturn = true;

        try {
            // "s:" takes a value and "p" is a bare flag. A repeated -s overwrites the earlier
            // study.
            GetOpt go = new GetOpt( argv, "s:p" );
            String opt = null;
            while( (null != (opt = go.getNextOption())))  {
                if( "s".equals( opt )) {
                    prpArgs.setProperty( "study", go.getArgument() );
                } else if( "p".equals( opt )) {
                    prpArgs.setProperty( "preserveTimes", "true" );
                } else {
                    bReturn = false;    // syntax error
                }
            }
            if( 0 != go.getError() ) {
                // had an error
                bReturn = false;
            }
        } catch( Throwable th ) {
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Runs the task operation
     * @param   prpArgs         Command arguments
     * @param   retry           The nth successive retry
     * @param   context         Context, set child ids here
     * @return The return code for this task operation
     */
    @Override
    protected int runCommand( Properties prpArgs, int retry, IMScriptContext context  )
    {
        int returnCode = 0;

        Helper.DEBUG( "ReheatStudy started" );

        // Parse command line arguments.
        String parStudy = prpArgs.getProperty( "study" );
        boolean preserveTimes = "true".equals(prpArgs.getProperty( "preserveTimes" ));

        if( parStudy == null ) {
            m_genLogger.syslog( 3, "Missing arguments: [study]" );
            return -3;   // bad parameter
        }

        // Process images
        try( RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); )
        {
            // Statuses are compared by their database values. Anything below COLD is reindexed,
            // not reheated, and the command is built without -p.
            if( rdbc.sDB().getPreparingStatus( parStudy ).getDbValue() < IMTypeps.PsValue.COLD.getDbValue() ) {
                Helper.INFOLOG( "ReheatStudy spawning ReindexStudy for frozen study" );
                String cmd = "cases.ReindexStudy -s \"" + parStudy + "\"";
                context.createChildTask( "STORESCPREG", cmd );
                return returnCode;
            }

            List<String> imgObjects = rdbc.oDB().enumerateImageFilenames( parStudy );

            // With no images, no cook lock is posted and the status is left as it was.
            if( imgObjects.isEmpty() ) {
                Helper.INFOLOG( "ReheatStudy no images to reheat, exiting" );
                return 0;
            }

            // Mark the status of the study
            String cookId = "COOK_" + parStudy + "_" + DotcomConfig.selfId();
            // The lock and COOKING status are set before any ReheatImage is spawned. This way
            // PrepStudy cannot see the study as idle in between.
            rdbc.lDB().postLock(cookId, cookId, "rhtsty", 0);
            rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.COOKING);

            for( String fileName : imgObjects ) {
                Helper.DEBUG( "Spawning ReheatImage task" );
                // Study and file names are quoted in the command, and -p is passed on to each
                // image task.
                String cmd = "cases.ReheatImage -s \""+ parStudy + "\" -f \"" + fileName + "\"" + (preserveTimes ? " -p" : "");
                context.createChildTask( "REHEAT", cmd, TaskType.JavaClass );
            }
        } catch( Exception e ) {
            // Any failure returns 1. Children spawned before it are not withdrawn here.
            Helper.defaultCatch( e );
            returnCode = 1;
        }
        return returnCode;
    }

    /**
     * Get the display name for this task
     * @param args Task arguments
     * @return A descriptive name.
     */
    @Override
    protected String getDisplayName( Properties args )
    {
        return "Recreates image cache for study";
    }

    /**
     * Return a printable string describing this task
     * @param args Command arguments
     * @return A string (always)
     */
    @Override
    protected String toPrintString( Properties args )
    {
        String study = args.getProperty( "study", "UNKNOWN_STUDY" );
        return "Reheating study " + study;
    }

    /**
     * Get a tagged property for this task
     * @param args Task arguments
     * @return A property string.
     */
    @Override
    protected String getProperty( String property, Properties args )
    {
        if( "1PST".equals( property )) {
            return args.getProperty( "study", "Unknown study" );
        }

        return super.getProperty( property, args );
    }

    /**
     * Returns the resources this task needs.
     *
     * @param args Task arguments
     * @return A List of resource id strings.
     */
    @Override
    protected List<String> getResources( Properties args )
    {
        ArrayList<String> resources = new ArrayList<>();

        resources.add( "System.DB" );

        return resources;
    }

    /**
     * Collapse/merge this task instance with another instance
     *
     * @param argRemains  Arguments for the task that "wins"
     * @param argDies     Arguments for the task that "dies"
     * @return the arguments for the winning task
     */
    @Override
    public String[] getCollapsedArguments( String[] argRemains, String[] argDies )
    {
        if( argRemains == null ) {
            return argDies;
        }

        if( argDies == null ) {
            return argRemains;
        }

        //
        // search for "-r" argument pair
        //
        for( int iFnameR = 0; iFnameR < argRemains.length - 1; iFnameR++ ) {
            // A "-r" counts only when a value can follow it. The survivor's list wins if it has
            // one, then the dying task's list, else the survivor's by default.
            if( "-r".equals( argRemains[iFnameR] )) {
                Helper.DEBUG( "collapsed arguments, result:" + Helper.toString( argRemains ));
                return argRemains;
            }
        }

        for( int iFnameD = 0; iFnameD < argDies.length - 1; iFnameD++ ) {
            if( "-r".equals( argDies[iFnameD] )) {
                Helper.DEBUG( "collapsed arguments, result:" + Helper.toString( argDies ));
                return argDies;
            }
        }

        Helper.DEBUG( "collapsed arguments, result:" + Helper.toString( argRemains ));
        return argRemains;
    }
}
