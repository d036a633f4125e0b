/*
 * Keeps one administrator message per repository and state group, named state + "_" + repository
 * (for example "WARN_repo1"), in line with the state the task reports. runCommand takes the two
 * values stored by parseArguments and passes them to handleState. handleState first deletes the
 * messages for the other states in the same group. It then re-saves a hidden WARN or REMIND
 * message when the disk is no longer full. After that it either creates the message for a new
 * state or clears stale acknowledgements on the existing one.
 */
package mellevex.util;

import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class IMMessageWrapper extends IMScript
    {
    public static final String WARNING1_MESSAGE = "disk_space_warning1";
    public static final String WARNING1_MESSAGE_TEXT = "<center>Warning. This system's free disk space has dropped below REMIND_FREE_LIMIT. You may need to consider adding storage capacity.</center>";
    public static final String WARNING2_MESSAGE = "disk_space_warning2";
    public static final String WARNING2_MESSAGE_TEXT = "<center>Warning. This system's free disk space has dropped below SAFETY_FREE_LIMIT. You should consider adding storage capacity.</center>";
    public static final String ERROR_MESSAGE = "disk_space_error";
    public static final String ERROR_MESSAGE_TEXT = "<center>Error. This system's free disk space has dropped below SAFETY_FREE_LIMIT/2. The system will not accept any incoming data until disk space is freed.</center>";
    public static final String MISSING = "MISSING";    
    public static final String INCOMPLETE = "INCOMPLETE";    
    public static final String COMPLETE = "COMPLETE";
    public static final String FULL = "FULL";
    public static final String NONFULL = "NONFULL";
    public static final String WARN = "WARN";
    public static final String REMIND = "REMIND";
    public static final String NONE = "NONE";
    
    /**
     * Groups of states that cannot hold at the same time for one repository; a state string found
     * in no group deletes nothing.
     */
    private static final Set<Set<String>> STAT_GROUPS = new HashSet<>();
    /**
     * States that never get a message of their own; handleState returns before creating one for
     * them.
     */
    private static final Set<String> NO_MESSAGE_STATS;
    
    static 
        {
        Set<String> diskFullStats = new HashSet<>();
        diskFullStats.add(FULL);
        diskFullStats.add(NONFULL);
        STAT_GROUPS.add(diskFullStats);
        Set<String> limitStats = new HashSet<>();
        limitStats.add(WARN);
        limitStats.add(REMIND);
        limitStats.add(NONE);
        STAT_GROUPS.add(limitStats);
        Set<String> intactnessStats = new HashSet<>();
        intactnessStats.add(MISSING);
        intactnessStats.add(INCOMPLETE);
        intactnessStats.add(COMPLETE);
        STAT_GROUPS.add(intactnessStats);
        NO_MESSAGE_STATS = new HashSet();
        NO_MESSAGE_STATS.add(COMPLETE);
        NO_MESSAGE_STATS.add(NONE);
        NO_MESSAGE_STATS.add(NONFULL);
        }
    

    protected boolean parseArguments(String args[], Properties prpArgs)
        {
        // Exactly two arguments are expected, repository first and state second; any other count
        // sets no properties.
        if (args.length != 2)
            return false;
        prpArgs.setProperty("repository", args[0]);
        prpArgs.setProperty("stat", args[1]);
        return true;
        }

    public static void handleState(String stat, String repository, String disciplineSN)
        {
        // only one state of each group may have a message
        for (Set<String> group : STAT_GROUPS)
            {
            if (!group.contains(stat))
                continue;
            for (String otherStat : group)
                {
                if (otherStat.equals(stat))
                    continue;
                // For stat "WARN" and repository "r" this deletes "REMIND_r" and "NONE_r".
                IMMessage.delete(otherStat + "_" + repository);
                }
            // The groups share no member, so no later group can contain stat.
            break;
            }
            
        // While the disk was FULL, hideMessage saved the WARN and REMIND messages with lifetime 0.
        // This restores the long lifetime on WARN or, if WARN is absent, on REMIND.
        if (NONFULL.equals(stat))
            {
            IMMessage msg = null;
            if (IMMessage.exists(WARN + "_" + repository))
                msg = new IMMessage(WARN + "_" + repository);
            else if (IMMessage.exists(REMIND + "_" + repository))
                msg = new IMMessage(REMIND + "_" + repository);
            if (msg != null)
                {
                msg.setLifetime(60*24*365);
                msg.save();
                }
            }

        if (NO_MESSAGE_STATS.contains(stat))
            return;

        String msgName = stat + "_" + repository;

        // These two states drop any existing message of this name before the existence check
        // below.
        if (FULL.equals(stat) || MISSING.equals(stat))
            IMMessage.delete(msgName);        
        
        if (!IMMessage.exists(msgName))
            {
            IMMessage msg = new IMMessage();
            msg.setCreator("RepositoryHandler");
            // With a null disciplineSN, repository "r" and stat "WARN" the text is:
            // <center>Warning<br>The repository "r" is in the "WARN" state.</center>
            String content = "<center>Warning<br>";
            if (disciplineSN != null)
                content += disciplineSN;
            else
                content += "The repository \"" + repository + "\"";
            content += " is in the \"" + stat + "\" state.</center>";
            msg.setContent(new String[] {content});
            msg.setGroups(new String[] {"Admin", "Support", "support"});
            msg.setLifetime(60*24*365);
            msg.save(msgName);
            return;
            }

        // The acknowledgement window is the base unit times 7 for WARN, times 4 for REMIND and
        // times 1 for other states. Multiplying by 1000*60 treats that count as minutes and turns
        // it into milliseconds.
        long clAckTime = IMMessage.TIMEUNITMULTIPLIERS[2];
        if (WARN.equals(stat))
            clAckTime *= 7;
        if (REMIND.equals(stat))
            clAckTime *= 4;
        clAckTime *= 1000*60;
        long shouldClearPoint = System.currentTimeMillis() - clAckTime;
        IMMessage msg = new IMMessage(msgName);
        // users notified too long ago (or never) have to acknowledge again
        for (Iterator<String> users = msg.getNotifiedUsers().iterator(); users.hasNext(); )
            {
            String user = users.next();
            Long notTime = msg.whenNotified(user);
            // Users with no recorded notification time are cleared as well.
            if (notTime == null || notTime < shouldClearPoint)
                msg.clearAcknowledge(user);
            }
        msg.save();
        // While full, the lower-level warnings are hidden instead of deleted, so that NONFULL can
        // bring them back.
        if (FULL.equals(stat))
            {
            if (IMMessage.exists(WARN + "_" + repository))
                hideMessage(WARN + "_" + repository);
            if (IMMessage.exists(REMIND + "_" + repository))
                hideMessage(REMIND + "_" + repository);
            }
        return;
        }
    
    /**
     * Keeps the message but saves it with lifetime 0; the NONFULL branch of handleState reverses
     * this.
     */
    private final static void hideMessage(String msgName)
        {
        IMMessage msg = new IMMessage(msgName);
        msg.setLifetime(0);
        msg.save();
        }


    protected int runCommand(Properties prpArgs, int retry, IMScriptContext imsc)
        {
        Helper.DEBUG("IMMessageWrapper", "called with " + Helper.props2String(prpArgs));
        String repository = prpArgs.getProperty("repository");
        String stat = prpArgs.getProperty("stat");
        // A null disciplineSN makes the message text name the repository.
        handleState(stat, repository, null);        
        return 0;
        }

    protected String getDisplayName(Properties prpArgs)
        {
        return "Sets a message for system administrators when a repository is in a non-normal condition";
        }
    }
