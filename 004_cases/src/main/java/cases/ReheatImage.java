package cases;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dicom.DicomParser;
import mellevex.dicom.ImageDicomFile;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.BenchTimer;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Writes one image object of a study into the cache under this node's cook lock, then always
 * schedules a PrepStudy for the study.
 */
public class ReheatImage extends IMScript implements Collapsible
{
    /**
     * Registers the child task ids used by this task.
     */
    static void setChildIDs(IMScriptContext context)
    {
        // The fixed ids must be set before any child task is created in runCommand.
        context.setChildID("STUDY_SYNCHRONIZER", 1);
        context.setChildID("DCREG", 2);
    }

    @Override
    protected boolean parseArguments( String[] argv, Properties prpArgs )
    {
        if( argv == null ) {
            return false;
        }
        boolean bReturn = true;

        try {
            // "s:" and "f:" take values and "p" is a bare flag. Both -s and -f are required later
            // by runCommand.
            GetOpt go = new GetOpt( argv, "s:f:p" );
            String opt = null;
            while( (null != (opt = go.getNextOption())))  {
                if( "s".equals( opt )) {
                    prpArgs.setProperty( "study", go.getArgument() );
                } else if( "f".equals( opt )) {
                    prpArgs.setProperty( "file", go.getArgument() );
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
        Session session = null;
        
        try {
            // A session failure is only reported; the task continues without one.
            session = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException 
                | NoSuchAlgorithmException | CertificateException 
                | UnrecoverableEntryException | SignatureException | IOException e) {
            Helper.defaultCatch(e);
        }
        
        // Parse command line arguments.
        String parStudy = prpArgs.getProperty( "study" );
        String parFile = prpArgs.getProperty( "file" );
        boolean preserveTimes = "true".equals(prpArgs.getProperty( "preserveTimes" ));

        // Both study and file are needed to find the object, so return the bad-parameter code
        // before any lock is posted.
        if( parStudy == null || parFile == null ) {
            return -3; //bad parameter
        }

        setChildIDs( context );

        try( RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); )
        {
            // This key is the one PrepStudy purges for this node.
            String cookId = "COOK_" + parStudy + "_" + DotcomConfig.selfId();
            rdbc.lDB().postLock(cookId, cookId, "rhtimg", 0);
            // The lock is posted before parsing, so PrepStudy's count sees this node as cooking.
            rdbc.sDB().setPreparingStatus(parStudy, IMTypeps.PsValue.COOKING);

            DicomParser parser = null;
            try {
                // Write the image into the cache.
                parser = new DicomParser( parStudy, parFile, false );
                parser.forceCW4();
                parser.parse( true, "reheat" );
                ImageDicomFile seeker = new ImageDicomFile( parser, true );
                // The boolean false is passed as given to moveTemp2Processed.
                seeker.moveTemp2Processed(false);
            } catch( Exception e ) {
                Helper.defaultCatch( e );
                // Returning -1 selects the "FAILED" message in getWatsonMessage.
                returnCode = -1;
            } finally {
                if( parser != null ) {
                    // Runs whether parsing succeeded or threw.
                    parser.cleanup();
                }
            }
        } catch( IMException imExc ) {
            // Only logged; returnCode is not changed on this path.
            Helper.ERRORLOG("ReheatImage", "Failed to set processing status for study " + parStudy);
            imExc.printStackTrace();
        }

        Helper.DEBUG("Reheat spawning PrepStudy task");

        // PrepStudy is spawned even after a failure. This lets it purge this node's cook lock and
        // finalize the study.
        String cmd = "cases.PrepStudy -s \"" + parStudy + "\"" + (preserveTimes ? " -p" : "");
        context.createChildTask( "PREPSTUDY", cmd, TaskType.JavaClass, new TimeType( TimeType.TimeMode.future, 3 ), TaskCollapseType.Post );

        return returnCode;
    }

    /**
     * Cleans up after the current operation, regardless of
     * success/failure status
     * @param args Command arguments
     */
    @Override
    protected void cleanup( Properties args )
    {
        BenchTimer bt = new BenchTimer();

        String study = args.getProperty( "study" );
        String file = args.getProperty( "file" );
        // Without both values there is no reference key to remove, so skip silently.
        if( ( study == null) || ( file == null )) {
            return;
        }

        // Marks 1 and 2 bracket the reference removal, and their numbers are written into the log
        // line.
        bt.benchTime(1);
        try( RegistrationDBConnector rdbc = RegistrationDBConnector.instance(); )
        {
            // Remove the "dcreg" reference on the object file
            ReferenceCounter.removeReference( rdbc.nativeDB(), "OBJECTFILE", study + "/" + file, "dcreg" );
        }
        bt.benchTime(2);

        Helper.INFOLOG( "Dcreg cleanup " + study + " " + file + " times(nanosec): ;" + bt.getNumbers() );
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
        String file = args.getProperty( "file", "UNKNOWN_OBJECT" );
        return "Reheating " + study + "/" + file;
    }

    /**
     * Return a specific watson message for the returnCode or null if no
     * message is desired.
     * @param args         Command arguments
     * @param retry        Retry number
     * @param returnCode   Return error code as returned by runCommand().
     */
    @Override
    protected DrWatson getWatsonMessage( Properties args, int retry, int returnCode )
    {
        String study = args.getProperty( "study", "UNKNOWN_STUDY" );
        String file = args.getProperty( "file", "UNKNOWN_OBJECT" );

        String id = "ReheatImage" + "." + study + "." + file;
        String message = "Reheating " + study + "/" + file;

        // Retry messages appear only for positive codes, on retries 0, 10, 20 and so on. Other
        // codes produce no message.
        if( returnCode == -1 ) {
            // fail msg
            return new DrWatson( id + ".failed", 1, 0, "FAILED: " + message );
        } else if( returnCode > 0 && (retry % 10) == 0 ) {
            // retry msg
            return new DrWatson( id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]" );
        }

        return null; // no message
    }

    /**
     * Get the display name for this task
     * @param args Task arguments
     * @return A descriptive name.
     */
    @Override
    protected String getDisplayName( Properties args )
    {
        return "Creates cw4 files for image objects";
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

        // Unlike PrepStudy and ReheatStudy, which request System.DB, this task requests CPU and
        // disk.
        resources.add( "System.CPU" );
        resources.add( "System.DISK" );

        return resources;
    }

    /**
     * Create a task duplicate id for this task
     */
    @Override
    public TaskDuplicate getDuplicateID( Properties args )
    {
        String study = args.getProperty( "study" );
        String file = args.getProperty( "file" );
        // The id is unique per object, e.g. study S1 and file f2 give "reheatimage_S1_f2".
        return new TaskDuplicate( "reheatimage_" + study + "_" + file, 1 );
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
        return null;
    }
}
