/*
 * Records failed logins and locks, unlocks and inspects user accounts in the access table. A
 * failed attempt is inserted into the failed-login table and copied to PCB peers, then counted
 * against a threshold. The threshold and the auto-unlock time are each resolved from the user row,
 * then the group row, then lockusers.conf. Once the count reaches the threshold, the user row gets
 * ULCK set to 'yes' plus lock times that getLockedTime later reads. Whether changes go to other
 * servers depends on isProliferateNeeded, which is true when this server has a parent or children.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.EntityEnum;
import com.calretro.pacs.entities.PreparedStatementBuilder;
import com.calretro.pacs.entities.SQLS;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityEnum;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateLockUser;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.Properties;

public class UserLockToolbox {

    private static final String LOG_IDENTIFICATION = "UserLock";
    /**
     * Static and shared by every call in the JVM, starting at 0 at each start. It is appended to
     * failed-login ids so that two failures in the same second still get distinct keys.
     */
    private static long m_counter = 0;



    /**
     * Returns true only if this attempt caused the lock. The failure row is inserted before
     * counting, so the count includes it. Example: with a threshold of 3 and two earlier rows,
     * this insert makes 3, and 3 >= 3 locks the user. Any exception goes to defaultCatch and the
     * current isLocked value is returned, so a failure after the lock update still reports true.
     */
    public static boolean logFailedAttemptAndLock(String userid, String callerIP, Session session) {
        // Unknown user ids leave no failure row and return false.
        if (!AccessEntity.MANAGER.exists(userid)) {
            return false;
        }
        String sessionid = session.getSessionId();
        //return "true" if user was locked
        boolean isLocked = false;
        try {
            long time = System.currentTimeMillis() / 1000;
            IMProperties serverProps = new IMProperties();
            // serverid.cfg is read again on every call.
            serverProps.recRead(IMEnvBase.getEnv("CONF") + "/serverid.cfg");
            String id = serverProps.getProperty("SELF_SERVER_ID");
            if (id == null) {
                id = "";
            }
            // Builds the key as server id, seconds and counter joined by dashes, e.g. "S1-5000-3".
            // A missing SELF_SERVER_ID gives "-5000-3".
            id = id + "-" + time + "-" + (m_counter++);
            String insert = "insert into " + IMEnvBase.getEnv("FAILEDLOGINTBL") + " (" + IMBaseFieldManagerImpl.staticGetDbName("FIID") + "," + IMBaseFieldManagerImpl.staticGetDbName("FEDT") + "," + IMBaseFieldManagerImpl.staticGetDbName("FUID") + "," + IMBaseFieldManagerImpl.staticGetDbName("FIPA") + ") values (?,?,?,?)";
            Helper.DEBUG("logFailedAttemptAndLock insert: " + insert);
            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(insert)) {
                ps.setString(1, id);
                ps.setLong(2, time);
                ps.setString(3, userid);
                ps.setString(4, callerIP);
                ps.execute();
            }
            // Reloads the row just inserted, by its id, so it can be proliferated to PCB peers.
            // This runs before the threshold check, so every recorded failure is sent, whether or
            // not it locks.
            DBLDSEntry entry = new DBLDSEntry(EntryLayoutFactory.getDefaultDBLDS("single_table_" + IMEnvBase.getEnv("FAILEDLOGINTBL"), session));
            entry.initFromExisting(id);
            ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
            pro.proliferateOnly(session);
            int failedLoginsMax = getFailedLoginsMax(userid);
            Helper.DEBUG("logFailedAttemptAndLock failedLoginsMax:" + failedLoginsMax);
            // A threshold of zero or less turns locking off; the failure is still recorded and
            // proliferated.
            if (failedLoginsMax > 0) {
                String query = "select count(*) from " + IMEnvBase.getEnv("FAILEDLOGINTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("FUID") + " = ?";
                Helper.DEBUG("logFailedAttemptAndLock query: " + query);
                int failednum = 0;
                try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query)) {
                    ps.setString(1, userid);
                    ResultSet rsQ = ps.executeQuery();
                    while (rsQ.next()) {
                        failednum = rsQ.getInt(1);
                    }
                }
                Helper.DEBUG("logFailedAttemptAndLock failed login event number:" + failednum);
                if (failednum >= failedLoginsMax) {
                    int newtime = getAutoUnlockTime(userid);
                    // UAU2 gets the auto-unlock minutes and ULCT the current seconds;
                    // getLockedTime combines these two. An auto-unlock value of 0 makes the lock
                    // permanent.
                    String update = "update " + IMEnvBase.getEnv("ACCESSTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("ULCK") + " ='yes', " + IMBaseFieldManagerImpl.staticGetDbName("UAU2") + "=" + newtime + ", " + IMBaseFieldManagerImpl.staticGetDbName("ULCT") + " =" + (System.currentTimeMillis() / 1000) + " where " + IMBaseFieldManagerImpl.staticGetDbName("USID") + " = ?";
                    Helper.DEBUG("logFailedAttemptAndLock update: " + update);
                    try (PreparedStatement ps = IMEnv.getDB().prepareStatement(update)) {
                        ps.setString(1, userid);
                        ps.execute();
                    }
                    isLocked = true;
                    // Proliferates the updated user to PCB peers.
                    MelviLorToolbox.proliferateUser(session, userid, false, RmiPeerType.PCB);
                }
            }


            if (isLocked) {
//            Log this event
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.LOCKEDLOGIN, userid, sessionid);
                event.setInformation(LocalizedMessage.getCompoundMessage("LOGIN_USERLOCKED_ATTEMPTS", new Format[]{null, null, null}, new Object[]{userid, failedLoginsMax, callerIP}, true));
                LogToolbox.sendEvent(event);
            }
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        return isLocked;
    }

    /**
     * Only the exact value "yes" counts as locked; null or any other value is treated as unlocked.
     */
    public static boolean isUserLocked(String userid) {
        String locked = MelviLorToolbox.getFieldForUser(userid, "ULCK");
        return "yes".equals(locked);
    }

    public static void logLoginIntoLocked(String userid, String callerIP, String sessionid) {
        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.LOCKED, userid, sessionid);
        event.setInformation(LocalizedMessage.getCompoundMessage("LOGIN_INTO_LOCKED", new Format[]{null, null}, new Object[]{userid, callerIP}, true));
        LogToolbox.sendEvent(event);
    }

    //if locked return time in minutes, if permanetly locked return -1, if not locked return 0, on error return -2
    public static int getLockedTime(String userid) {
        // A UAU2 of "0" returns -1 before the null check, so a permanent lock is reported even
        // when ULCT is missing.
        String actunlock = MelviLorToolbox.getFieldForUser(userid, "UAU2");
        if ("0".equals(actunlock)) {
            return -1;
        }
        String lockedsince = MelviLorToolbox.getFieldForUser(userid, "ULCT");
        if (lockedsince == null || actunlock == null) {
            Helper.ERRORLOG("null problem, lockedsince:" + lockedsince + " ,actunlock:" + actunlock);
            return -2;
        }
        long ltime = 0, atime = 0;
        try {
            ltime = Long.parseLong(lockedsince);
            atime = Long.parseLong(actunlock);
        } catch (NumberFormatException th) {
            Helper.defaultCatch(th);
            return -2;
        }
        long now = System.currentTimeMillis() / 1000;
        // UAU2 holds minutes and ULCT seconds, so the minutes are converted to seconds before
        // adding. The lock flag ULCK itself is not read here.
        atime = atime * 60;
        if (ltime + atime <= now) {
            return 0;
        }
        // Rounds the remaining seconds up to whole minutes. Example: ULCT 1000, UAU2 5 (300 s),
        // now 1100 gives 1000+300-1100 = 200 s, and (200+59)/60 = 4 minutes.
        int timeleft = (int) ((ltime + atime - now + 59) / 60);
        return timeleft;
    }

    /**
     * Resolves the failed-login threshold in order: the user's UFAI, then the group's GFAI, then
     * the failedlogins key in lockusers.conf. It falls back to 0, meaning no locking, when the key
     * is absent or unparsable or any exception occurs.
     */
    public static int getFailedLoginsMax(String userid) {
//     1 check db, user specific
        try {
            // -1 marks "not found". getInt returns 0 for SQL NULL, so a NULL user value returns 0
            // at once and the group is not consulted. Only a stored -1 or a missing row falls
            // through.
            int login = -1;
            String query = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName("UFAI") + " , " + IMBaseFieldManagerImpl.staticGetDbName("UGRP") + " from " + IMEnvBase.getEnv("ACCESSTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("USID") + " =?";
            Helper.DEBUG("getFailedLoginsMax query1: " + query);
            PreparedStatement st = IMEnv.getDB().prepareStatement(query);
            st.setString(1, userid);
            ResultSet rs = st.executeQuery();
            String group = null;
            while (rs.next()) {
                login = rs.getInt(1);
                group = rs.getString(2);
            }
            if (login != -1) {
                st.close();
                return login;
            }
//     2 if requested get group name and check groups table
            if (group != null) {
                String queryG = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName("GFAI") + " from " + IMEnvBase.getEnv("GROUPSTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("GRID") + " =?";
                Helper.DEBUG("getFailedLoginsMax query2: " + queryG);
                PreparedStatement stG = IMEnv.getDB().prepareStatement(queryG);
                stG.setString(1, group);
                ResultSet rsG = stG.executeQuery();
                while (rsG.next()) {
                    login = rsG.getInt(1);
                }
                stG.close();
            }
            st.close();
            if (login != -1) {
                return login;
            }
//     4 check lockusers.conf

            DualPropsConfigReader lockCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/lockusers.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/lockusers.conf");
            Properties lockProps = lockCfg.getProperties();
            // A missing key gives parseInt(null), which throws NumberFormatException, so the
            // result is 0.
            String loginStr = lockProps.getProperty("failedlogins");
            try {
                login = Integer.parseInt(loginStr);
            } catch (NumberFormatException nf) {
                Helper.defaultCatch(nf);
                login = 0;
            }
            return login;
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        return 0;
    }

    /**
     * Mirrors getFailedLoginsMax for the auto-unlock time, read from UAUL, then GAUL, then the
     * autounlock key in lockusers.conf. The result is in minutes, as getLockedTime multiplies the
     * stored value by 60. An explicit or fallback 0 leaves the lock permanent.
     */
    public static int getAutoUnlockTime(String userid) {
//     1 check db, user specific
        try {
            int unlock = -1;
            String query = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName("UAUL") + " , " + IMBaseFieldManagerImpl.staticGetDbName("UGRP") + " from " + IMEnvBase.getEnv("ACCESSTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("USID") + " =?";
            Helper.DEBUG("getAutoUnlockTime query1: " + query);
            PreparedStatement st = IMEnv.getDB().prepareStatement(query);
            st.setString(1, userid);
            ResultSet rs = st.executeQuery();
            String group = null;
            while (rs.next()) {
                unlock = rs.getInt(1);
                group = rs.getString(2);
            }
            // A NULL UAUL reads as 0 and is returned directly, without checking the group.
            if (unlock != -1) {
                st.close();
                return unlock;
            }
//     2 if requested, get group name and check groups table
            if (group != null) {
                String queryG = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName("GAUL") + " from " + IMEnvBase.getEnv("GROUPSTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("GRID") + " =?";
                Helper.DEBUG("getAutoUnlockTime query2: " + queryG);
                PreparedStatement stG = IMEnv.getDB().prepareStatement(queryG);
                stG.setString(1, group);
                ResultSet rsG = stG.executeQuery();
                while (rsG.next()) {
                    unlock = rsG.getInt(1);
                }
                stG.close();
            }
            st.close();
            if (unlock != -1) {
                return unlock;
            }
//     4 check lockusers.conf
            DualPropsConfigReader lockCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/lockusers.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/lockusers.conf");
            Properties lockProps = lockCfg.getProperties();
            String unlockStr = lockProps.getProperty("autounlock");
            try {
                unlock = Integer.parseInt(unlockStr);
            } catch (NumberFormatException nf) {
                Helper.defaultCatch(nf);
                unlock = 0;
            }
            return unlock;
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        return 0;
    }

//    an admin should call this method to unlock users
    public static void unlockUsers(String[] userids, Session session) {
        if (userids == null) {
            Helper.ERRORLOG("unlockUsers userids is null!");
            return;
        }
        try {
            String inClause = "";
            String params = "";
            for (int i = 0; i < userids.length; i++) {
                String user = userids[i];
                // inClause collects quoted ids only for the log message; the update binds the same
                // ids through the placeholders in params.
                inClause = inClause + ",'" + user + "'";
                params = params + ",?";
                deleteFailedLogins(user, session);
            }
            // An empty array leaves both strings empty, so nothing is updated, logged or
            // proliferated, although the loop above has already run for no users.
            if (inClause.length() > 0) {
                inClause = inClause.substring(1);
                // Strips the leading comma; e.g. two users give params "?,?" and inClause
                // "'a','b'".
                String update = "update " + IMEnvBase.getEnv("ACCESSTBL") + " set " + IMBaseFieldManagerImpl.staticGetDbName("ULCK") + "='no' where " + IMBaseFieldManagerImpl.staticGetDbName("USID") + " in ( " + params.substring(1) + " )";
                Helper.DEBUG("unlockUsers update: " + update);
                try (PreparedStatement ps = IMEnv.getDB().prepareStatement(update)) {
                    for (int i = 0; i < userids.length; i++) {
                        ps.setString(i + 1, userids[i]);
                    }
                    ps.execute();
                }
                // The event is attributed to the session's user, the one performing the unlock,
                // not to the unlocked accounts.
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.UNLOCK_USER, session.getUser().getUserId(), session.getSessionId());
                event.setInformation(LocalizedMessage.getCompoundMessage("LOGIN_USER_UNLOCK", new Format[]{null}, new Object[]{inClause}, true));
                LogToolbox.sendEvent(event);
                if (isProliferateNeeded()) {
                    //proliferate changes
                    for (int i = 0; i < userids.length; i++) {
                        String user = userids[i];
                        MelviLorToolbox.proliferateUser(session, user, false, RmiPeerType.PCB);
                    }
                }
            }
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * True when a configuration exists and this server has a parent or at least one child. A
     * missing configuration or an IMException means local-only changes.
     */
    public static boolean isProliferateNeeded() {
        try {
            DotcomConfig dcfg = DotcomConfig.getConfig();
            if (dcfg != null) {
                String[] ch = DotcomConfig.selfChildren();
                if (DotcomConfig.selfParent() != null || ch != null && ch.length > 0) {
                    Helper.DEBUG("proliferation needed");
                    return true;
                }
            }
        } catch (IMException e) {
            Helper.defaultCatch(e);
        }
        Helper.DEBUG("proliferation NOT needed");
        return false;
    }

    /**
     * When proliferating, the ids must be selected before the delete, because the rows are gone
     * afterwards. Each id is then passed in turn through one reused entry to PCB peers. Any
     * Throwable is passed to defaultCatch, so callers such as unlockUsers continue.
     */
    public static void deleteFailedLogins(String user, Session session) {
        try {
            ResultSet rs = null;
            // This check is repeated for every user when called from unlockUsers.
            boolean prolif = isProliferateNeeded();
            if (prolif) {
                String query = "select " + IMBaseFieldManagerImpl.staticGetDbName("FIID") + " from " + IMEnvBase.getEnv("FAILEDLOGINTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("FUID") + "=?";
                Helper.DEBUG("deleteFailedLogins query: " + query);
                PreparedStatement st = IMEnv.getDB().prepareStatement(query);
                st.setString(1, user);
                rs = st.executeQuery();
            }

            String delete = "delete from " + IMEnvBase.getEnv("FAILEDLOGINTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("FUID") + "=?";
            Helper.DEBUG("deleteFailedLogins delete: " + delete);
            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(delete)) {
                ps.setString(1, user);
                ps.execute();
            }
            if (prolif) {
                DBLDSEntry entry = new DBLDSEntry(EntryLayoutFactory.getDefaultDBLDS("single_table_" + IMEnvBase.getEnv("FAILEDLOGINTBL"), session));
                while (rs.next()) {
                    String id = rs.getString(1);
                    entry.initFromExisting(id);
                    ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
                    pro.proliferateOnly(session);
                    Helper.DEBUG("deleteFailedLogins proliferating id:" + id);
                }
            }
        } catch (Throwable th) {
            Helper.defaultCatch(th);
        }
    }

    /**
     * Without proliferation each user is locked directly in the local database. Otherwise each
     * user gets a ProliferateLockUser call run in a context built from the session, and
     * lockUserLocal is not called here.
     */
    public static void lockUsers(String[] userids, Session session) {
        if (userids == null) {
            Helper.ERRORLOG("lockUsers userids is null!");
            return;
        }
        if (!isProliferateNeeded()) {
            for (String userId : userids) {
                lockUserLocal(session, userId);
            }
        } else {
            for (String userId : userids) {
                new ProliferateLockUser(userId).run(RMISubstitute.createContext(session));
            }
        }
    }

    /**
     * Locks one user with userlockedsince set to 0; the auto-unlock column is not touched.
     * Afterwards the user's active sessions are logged out and a LOCK_USER event is sent. Returns
     * 0 on success and 1 on SQLException; other exceptions propagate to the caller.
     */
    public static int lockUserLocal(Session session, String userId) {
        try {
            String sql = SQLS.update(TableEnum.ACCESSTBL, new EntityEnum[]{AccessEntityEnum.userlocked, AccessEntityEnum.userlockedsince})
                    + " WHERE " + SQLS.equalsPar(AccessEntityEnum.userid);
            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(sql)) {
                PreparedStatementBuilder psb = new PreparedStatementBuilder(ps);
                // Values must be added in statement order: the two SET columns first, then the
                // user id for the WHERE placeholder.
                psb.add("yes");
                psb.add(0L);//time
                psb.add(userId);
                Helper.DEBUG("lockUserLocal update: " + psb.getStatementText(sql));
                ps.execute();
            }
            // Logout runs only after the update succeeds, so a failed update leaves sessions open
            // and returns 1.
            SessionToolbox.logoutAllActiveSessions(userId);
            LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.LOCK_USER, session.getUser().getUserId(), session.getSessionId());
            event.setInformation(LocalizedMessage.getCompoundMessage("LOGIN_USER_LOCK", new Format[]{null}, new Object[]{userId}, true));
            LogToolbox.sendEvent(event);
            return 0;
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            return 1;
        }
    }
}
