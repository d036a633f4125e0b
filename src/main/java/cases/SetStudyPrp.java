/*
 * Runs one study operation on a peer device as a queued network task. parseArguments turns the -s,
 * -o, -H, -t, -u and -c options into a Properties set, and runCommand reads those keys back to
 * send a nuke, obsolete, invalidate or owner-management call to the host named by hostid. After a
 * successful call with the unlock flag set, runCommand deletes the study's lock file and rewrites
 * its store state. The other methods build the task's log text, alert message, display properties,
 * required network resource and duplicate key from the same Properties.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.InvalidateCall;
import com.calretro.rmisubstitute.call.singlestudy.NukeCall;
import com.calretro.rmisubstitute.call.singlestudy.ObsoleteCall;
import com.calretro.rmisubstitute.call.singlestudy.OwnerMgmtCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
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
import java.util.Vector;

/**
 * The purpose of this process is to set property dotcom for another device.
 */

public class SetStudyPrp extends IMNetScript implements Collapsible
{
   /**
    * The peer is the -H value, or null when -H was not given.
    */
   protected String getPeer( Properties args )
   {
      return( args.getProperty( "hostid" ) );
   }

   protected boolean parseArguments( String[] argv, Properties prpArgs )
   {
      if (argv == null) return( false );

      boolean bReturn = true;

      try
      {
         // The option string follows getopt style: s, o, H and t each take a value, while c and u
         // are bare flags stored as the string true.
         GetOpt go = new GetOpt( argv, "cs:o:H:t:u" );
         String opt = null;

         while (null != (opt = go.getNextOption()))
         {
            // An option outside this set marks the parse as failed, but the loop keeps going, so
            // later options are still stored.
            if ("s".equals( opt )) prpArgs.setProperty( "study", go.getArgument() );
            else if ("o".equals( opt )) prpArgs.setProperty( "oper", go.getArgument() );
            else if ("H".equals( opt )) prpArgs.setProperty( "hostid", go.getArgument() );
            else if ("t".equals( opt )) prpArgs.setProperty( "timestamp", go.getArgument() );
            else if ("u".equals( opt )) prpArgs.setProperty( "unlock", "true" );
            else if ("c".equals( opt )) prpArgs.setProperty( "completed", "true" );
            else bReturn = false;
         }

         // A GetOpt error, such as an option missing its value, also fails the parse. Any
         // Throwable is caught below and becomes false rather than escaping.
         if (0 != go.getError()) bReturn = false;
      }
      catch (Throwable th) { bReturn = false; }

      return( bReturn );
   }

   /**
    * @return 0 - success, 1 - failed, -3 - missing arguments or unrecognized operation
    * Invoke the requested operation at 'hostid' for 'study'
    */
   protected int runCommand(Properties prpArgs, int retry, IMScriptContext context )
   {
      // Only study, oper and hostid are required; timestamp, unlock and completed are optional.
      String study = prpArgs.getProperty("study");
      String oper = prpArgs.getProperty("oper");
      String device = prpArgs.getProperty("hostid");
      boolean unlock = "true".equals(prpArgs.getProperty("unlock")) ? true : false;
      // This lookup runs before the dispatch so its value can also appear in the exception log. It
      // is only required when oper is not nuke, obsolete or invalidate.
      OwnerMgmtCall.Oper ownerOper = OwnerMgmtCall.Oper.forName(oper);

      // Returning -3 here happens before any remote work, so the unlock step is never reached.
      if ((study == null) || (oper == null) || (device == null))
      {
         Helper.ERRORLOG("SetStudyPrp", "Missing arguments: [" + study + "/" + oper
               + "/" + device + "]");
         return -3;
      }

      try
      {
         // One context is built from the taskd session and reused by whichever call is chosen
         // below.
         RMIContext rmiCtx = RMISubstitute.createContext( getTaskdSession() );
         if ("nuke".equals(oper))
         {
	     // completed is true only when -c was given.
	     boolean isCompleted = "true".equals(prpArgs.getProperty("completed"));
            NukeCall.Result result = (NukeCall.Result) RMISubstitute.invokeThere(rmiCtx, device, new NukeCall(study, isCompleted, context.toRmiSC()));
            if ((result == null) || NukeCall.Result.ERROR.equals(result))
            {
               Helper.ERRORLOG("SetStudyPrp", "Nuke " + study + " at " + device + " FAILED");
               return 1;
            }
            // A missing study at the peer counts as success. The child_<device> reference on
            // STUDYDIR is dropped (device P2 removes child_P2), and the method goes on to the
            // unlock step.
            if (NukeCall.Result.NO_SUCH_STUDY.equals(result))
            {
               Helper.INFOLOG("SetStudyPrp: Nuke " + study + " at " + device + " returned 'nosuchstudy'; removing child_"+device+" reference");
               ReferenceCounter.removeReference("STUDYDIR", study, "child_"+device);
            }
         }
         else if ("obsolete".equals(oper))
         {
            Boolean result = (Boolean) RMISubstitute.invokeThere( rmiCtx, device, new ObsoleteCall( study, context.toRmiSC()));
            if ((result == null) || (!result))
            {
               Helper.ERRORLOG("SetStudyPrp", "Obsolete " + study + " at " + device + " FAILED");
               return 1;
            }
         }
         else if ("invalidate".equals(oper))
         {
            // timestamp is null when -t was not given and is passed on unchanged.
            String timestamp = prpArgs.getProperty("timestamp");
            Boolean result = (Boolean) RMISubstitute.invokeThere( rmiCtx, device, new InvalidateCall( study, timestamp, context.toRmiSC()));
            if ((result == null) || (!result))
            {
               Helper.ERRORLOG("SetStudyPrp", "Invalidate " + study + " at " + device + " FAILED");
               return 1;
            }
         }
         else
         {
            // An oper that matches neither a named branch nor an owner-management operation gets
            // the same -3 as missing arguments.
            if (ownerOper == null)
            {
               Helper.ERRORLOG( "SetStudyPrp", "Unrecognized operation: "+oper );
               return -3;
            }

            Boolean result = (Boolean) RMISubstitute.invokeThere(rmiCtx, device, new OwnerMgmtCall( ownerOper, study, context.toRmiSC() ) );
            if ((result == null) || (!result))
            {
               Helper.ERRORLOG( "SetStudyPrp", ownerOper + "(" + oper + ") for " + study + " at " + device + " FAILED" );
               return 1;
            }
         }
      }
      catch (IMException | ClassNotFoundException | IOException | RMIException | InvalidKeyException
              | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException
              | UnrecoverableEntryException | SignatureException ex)
      {
         // Every listed exception is logged and mapped to 1, the same code as a remote refusal, so
         // the unlock step is skipped.
         Helper.ERRORLOG( "SetStudyPrp", "Invoking " + oper + "(" + ownerOper + ") for " + study + " at " + device + " failed. Exception: " + Helper.throwable2String(ex));
         return 1;
      }

      // This is reached only after the remote call succeeded.
      if (unlock)
      {
         // The lock file path is LOCK_VAR plus /r_<study>, for example .../r_S1. The result of
         // delete is ignored.
         File lockFile = new File( IMEnvBase.getEnv( "LOCK_VAR" ) + "/r_" + study );
         if (lockFile.exists()) lockFile.delete();

	 try
	 {
	     StoreState storestate = new StoreState(study);
	     storestate.load();

	     String[] dotcomDevices = storestate.getDotcomDevices();
	     // The owner change is written only when the store state lists at least one dotcom device.
	     // With none, nothing is modified and the method still returns 0.
	     if (dotcomDevices != null && dotcomDevices.length > 0)
	     {
		 Vector<String> mod = new Vector<String>();
		 mod.add("--owner"); mod.add("no");
		 
		 // setMode is called before modify, which receives the two-word argument list --owner no.
		 storestate.setMode(1);
		 storestate.modify(mod);
	     }
	 }
	 catch (mellevex.exception.IMException imEx)
	 {
	     // A store-state failure returns 1 even though the remote call and the lock removal have
	     // already taken effect.
	     Helper.ERRORLOG( "SetStudyPrp", "updating storestate.rec file for " + study + " FAILED" );
	     return 1;
	 }
      }
      return 0;
   }


   protected String toPrintString( Properties args )
   {
      String study = args.getProperty("study");
      String oper = args.getProperty("oper");
      String hostid = args.getProperty("hostid");
      boolean unlock = "true".equals( args.getProperty("unlock") ) ? true : false;
      OwnerMgmtCall.Oper ownerOper = OwnerMgmtCall.Oper.forName(oper);

      StringBuilder printString = new StringBuilder( 128 );
      // Study S1 with oper obsolete at P2 and unlock set gives "Invoking obsolete for S1 at P2
      // (with unlock)". The parenthesised owner operation appears only when forName finds a match.
      printString.append( "Invoking " ).append( oper );
      if (ownerOper != null) printString.append( "(" ).append(ownerOper).append(")");
      printString.append( " for " ).append( study ).append( " at " ).append( hostid );
      if (unlock) printString.append( " (with unlock)" );

      return( printString.toString() );
   }

   protected DrWatson getWatsonMessage( Properties args, int retry, int returnCode )
   {
      String study = args.getProperty("study");
      String oper = args.getProperty("oper");
      String hostid = args.getProperty("hostid");
      // The drWatsonId and drWatsonMessage arguments override the defaults. Study S1, oper nuke
      // and hostid P2 give the id setstudyprp.S1.nuke.P2.
      String id = args.getProperty("drWatsonId", "setstudyprp."+study+"."+oper+"."+hostid);
      String message = args.getProperty("drWatsonMessage", "Setting study dotcom property ["+oper+"] on "+hostid+" ("+study+")");

      // A return code of -1 yields a single alert with the suffix .failed.
      if (returnCode == -1)
         return( new DrWatson( id+".failed", 1, 0, "FAILED: "+message ) );

      // Positive codes raise an alert only on retries 0, 10, 20 and so on. Retry 7 gives null, as
      // do codes 0 and -3.
      if ((returnCode > 0) && ((retry%10) == 0))
         return( new DrWatson( id+"."+retry, 1, 0, "ERROR: "+message+" [Retry #"+retry+"]" ) );

      return( null );
   }


   /******************************************************************************************************
    *                                                                                                    *
    * Taskd-related methods                                                                              *
    *                                                                                                    *
    ******************************************************************************************************/

   protected String getDisplayName( Properties args )
   {
      return( "Setting dotcom property for study on peer" );
   }


   @Override
   protected String getProperty( String property, Properties args )
   {
      // These two property keys resolve to the study and the peer, with readable fallbacks when
      // either argument is absent.
      if ("1PST".equals( property )) return( args.getProperty("study", "Unknown study") );
      if ("1PPE".equals( property )) return( args.getProperty("hostid", "Unknown peer") );

      return( super.getProperty( property, args ) );
   }

   protected List<String> getResources( Properties args )
   {
      ArrayList<String> resources = new ArrayList<String>();

      String device = getPeer( args );

      // The task claims only this one resource. Without a hostid the string becomes
      // System.NET.Devices:null.HTTP.
      resources.add( "System.NET.Devices:" + device + ".HTTP" );

      return( resources );
   }

   /* Tasks are duplicates when study, oper, hostid and the unlock flag all match */
   public TaskDuplicate getDuplicateID( Properties args )
   {
      String study = args.getProperty( "study" );
      String oper = args.getProperty( "oper" );
      String hostid = args.getProperty( "hostid" );
      String unlock = args.getProperty( "unlock", "false" );

      // For -s S1 -o nuke -H P2 the key is S1_nuke_P2_false. timestamp and completed are not part
      // of the key.
      return( new TaskDuplicate( study+"_"+oper+"_"+hostid+"_"+unlock, 0 ) );
   }
}
