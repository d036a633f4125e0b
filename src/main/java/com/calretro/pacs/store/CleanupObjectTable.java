/*
 * Runs as a task script that purges rows from the object table. It turns the ObjectCacheTimeout
 * setting into seconds and does nothing until object caching has been running at least that long.
 * It then takes a global lock over the registration database connection and purges entries older
 * than the timeout and, if MaxGhostsToPurge is positive, up to that many ghost entries. The return
 * code is 0, or 1 when the purge throws IMException or TimeoutException.
 */
package com.calretro.pacs.store;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.runonce.MarkObjectCachingStarted;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.Helper;
import mellevex.util.LockSimpleGlobal;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

/**
 * Purges old entries and ghost entries from the OBJECT table.
 *
 */
public class CleanupObjectTable extends IMScript implements Collapsible {

  private static Syslog m_genLogger = new Syslog("cleanupobjecttable", 0, 
    IMEnvBase.getEnv("LOG_FACILITY"));

  public TaskDuplicate getDuplicateID(Properties args) {
    // The key ignores the arguments, so every instance of this task has the same duplicate
    // identity and can be collapsed with another.
    return new TaskDuplicate("cleanupobjecttable", 0); // collapsible
    }

  protected boolean parseArguments(String[] argv, Properties prpArgs) {
    return true;
    }

  protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {

    long starttime = System.nanoTime();
    Helper.DEBUG("CleanupObjectTable started");
    int returnCode = 0;

    // Any parse failure below leaves this at zero, which makes the run return early.
    int objectCacheTimeout = 0; // fallback is zero, not null
    String strOCTFull = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec",
      "ObjectCacheTimeout", "10d");
    try {
      int multiplier = 1;
      String strOCT = strOCTFull;
      // An empty value throws here and is caught below, leaving the timeout at zero.
      char lastChar = strOCT.charAt(strOCT.length()-1);

      // optional unit suffix, converted to seconds
      if (!Character.isDigit(lastChar)) {
        // The cases fall through on purpose to build seconds: 'd' gives 24*60*60 = 86400, 'h'
        // 3600, 'm' 60 and 's' 1, so the default "10d" becomes 10*86400 = 864000.
        switch (lastChar) {
        case 'd': multiplier *= 24;
        case 'h': multiplier *= 60;
        case 'm': multiplier *= 60;
        case 's': break;
        default: Helper.ERRORLOG("invalid value for ObjectCacheTimeout property in self.rec: " + strOCT);
        }
        // The last character is removed even after the default branch logs an invalid unit, so the
        // number is then parsed with multiplier 1.
        strOCT = strOCT.substring(0, strOCT.length()-1);
        }
      objectCacheTimeout = Integer.parseInt(strOCT) * multiplier;
      Helper.DEBUG("objectCacheTimeout is \"" + strOCTFull + "\" -> " + objectCacheTimeout);
      }
    catch (Throwable th) {
    Helper.ERRORLOG("ObjectCacheTimeout \"" + strOCTFull + 
                 "\" caused the following exception:");
    Helper.defaultCatch(th);
      } 


  long ssocs = MarkObjectCachingStarted.getSecondsSinceObjectCachingStarted();

    // Skips the run while caching has run for less than one timeout period, so no entry can yet be
    // that old.
    if ((objectCacheTimeout == 0) || (ssocs < objectCacheTimeout))
      {
      Helper.DEBUG("CleanupObjectTable returning without processing"
                            + "processing (oct=" + objectCacheTimeout + ", ssocs=" + ssocs + ")");
      return 0;
      }

    int maxGhosts = 0;
    String strMXG = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec",
      "MaxGhostsToPurge");
    // A missing or unparsable value leaves maxGhosts at 0, which turns off ghost purging.
    if (strMXG != null) try {
      maxGhosts = Integer.parseInt(strMXG);
    } catch (Throwable th) { Helper.defaultCatch(th); }

    int old = 0;
    int ghost = 0;
    //            database try rdbc           global lock lsg
    try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance() ;
          LockSimpleGlobal lsg = new LockSimpleGlobal( rdbc, "CLEANUPOT", "CleanupObjectTable", 15000) )
      {
  
      Helper.DEBUG("CleanupObjectTable processing (old)");
      // A negative timeout passes the earlier check, so this guard stops it from being used as an
      // age.
      if (objectCacheTimeout > 0)
        old = rdbc.oDB().purgeEntriesOlderThan(objectCacheTimeout);

      Helper.DEBUG("CleanupObjectTable processing (ghost) max " + maxGhosts);
      if (maxGhosts > 0)
        ghost = rdbc.oDB().purgeGhostEntries(maxGhosts);

      } catch (IMException ime) { returnCode = 1;
        Helper.ERRORLOG("CleanupObjectTable exception: " + ime.toString()); }
      catch (TimeoutException te) { returnCode = 1; 
        Helper.ERRORLOG("CleanupObjectTable timeout: " + te.toString()); }
      
    // The counts stay 0 for any purge that failed or was skipped.
    Helper.INFOLOG("CleanupObjectTable finished (" + old + "," + ghost + ") result:" + returnCode + " duration[ms]" + ((System.nanoTime()-starttime)/1000000));
    return returnCode;
  }

  protected String getDisplayName(Properties args) {
    return "Swaps old entries from Object Table to Meta repository ";
    }
  
  protected String toPrintString(Properties args) {
    args.getProperty("study", "UNKNOWN_STUDY");
    return "Cleaning up Object Table";
    }
  
  protected List<String> getResources(Properties args) {
    ArrayList<String> resources = new ArrayList<String>();
    resources.add("System.DB");
    return resources;
    }

}
