/*
 * Captures before-and-after snapshots of one user's or group's database row for logging an admin
 * change. The constructor chooses the table, key column and column list. readCurrentState queries
 * those columns for the modified id and copies them into Properties. setOldState and setNewState
 * either store a caller-supplied snapshot or read the current row. A missing row clears the
 * matching existence flag rather than failing.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 *  Logger for Admin activities
 */
public class MelviLorLogger {

    private final String m_modUser; //modifying user

    private String m_mUser; //user whose info was modified

    /**
     * Both existence flags start true and are only cleared by readCurrentState when its query
     * finds no row.
     */
    private boolean m_wasExisting = true;

    private boolean m_isExisting  = true;

    private Properties m_oldState;

    private Properties m_newState;

    private final boolean m_isGroup;

    /**
     * These column names are both the SELECT list and the property keys of a user snapshot.
     */
    private final String[] USERROWS = {"USERID","PASSWD",
                              "USERNAME","EMAIL","ADDRESS",
                              "PHONE1","PHONE2",
                              "AGROUP","RIGHTS","USERPWEXP","USERPWDAY",
                              "USERPWREV","USERPWCHA","USERTIMEZONE",
                              "RADIOLOGISTID","USERFORWARDDEV",
                              "USERLOCNEEDED","RESTRICTSERVER",
                              "USRAUTHTARGET"};

    public static final String MANAGEDGROUPS = "Managed Groups";

    private final String[] GROUPROWS  = {"ID","GROUPSRIGHTS","HARDRIGHTS",
                                  "DEFSTARTPAGE","GROUPSLOCNEEDED",
                                  "GROUPSTIMEZONE","GRPAUTHTARGET"};

    private String m_table;

    private String m_tableID;

    private String[] m_row;

    private final Syslog operLogger;


    public static Syslog s_operLogger =
	    new Syslog("MelviLorLogger",0,IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    /**
     *  Set up administration operation logger.
     *  @param isGroup true if action is on group, false if action is user
     */
    public MelviLorLogger(String modifierUser,
                         String modifiedUser,
                         boolean isGroup) {
        m_modUser = modifierUser;
        m_mUser   = modifiedUser;
        // Only one leading '#' is removed, e.g. "#42" becomes "42", before the id is bound in the
        // WHERE clause; a null modifiedUser throws here.
        if (m_mUser.startsWith("#")) { m_mUser = m_mUser.substring(1); }
        m_oldState = new Properties();
        m_isGroup = isGroup;
        if (m_isGroup) {
            m_table   = IMEnvBase.getEnv("GROUPSTBL");
            m_row     = GROUPROWS;
            m_tableID = "ID";
        } else {
            m_table   = IMEnvBase.getEnv("ACCESSTBL");
            m_row     = USERROWS;
            m_tableID = "USERID";
        }
        operLogger = new Syslog("MelviLorLogger",0,
                                IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    }

    /**
     * Behaves like the three-argument constructor with isGroup false.
     */
    public MelviLorLogger(String modifierUser,
                         String modifiedUser) {
        m_modUser = modifierUser;
        m_mUser   = modifiedUser;
        if (m_mUser.startsWith("#")) { m_mUser = m_mUser.substring(1); }
        m_oldState = new Properties();
        m_isGroup = false;
        m_table   = IMEnvBase.getEnv("ACCESSTBL");
        m_tableID = "USERID";
        m_row     = USERROWS;
        operLogger = new Syslog("MelviLorLogger",0,
                                IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    }

    /**
     * Returns a snapshot keyed by column name, an empty one if no row matches, or null if the
     * query throws SQLException.
     */
    private Properties readCurrentState(boolean isNewState) {
        Properties state = new Properties();
        try {
           String rows = "";
           for (int i=0; i<m_row.length; i++) {
               rows += ", "+m_row[i];
           }
           // Drops the leading ", " left by the loop, e.g. {"ID","HARDRIGHTS"} gives "ID,
           // HARDRIGHTS"; both column arrays are non-empty, so this cannot go out of range.
           rows = rows.substring(2);
           String stmnt = "SELECT "+ rows +
                          " FROM "+m_table+
                          " WHERE " + m_tableID +"=?";
           // Table and column names are concatenated into the SQL; only the modified id is a bound
           // parameter.
           PreparedStatement ps = IMEnv.getDB().prepareStatement(stmnt);
           ps.setString(1, m_mUser);
           ResultSet rs = ps.executeQuery();
           // Only the first matching row is read.
           if (rs.next()){
               for (int i=0; i<m_row.length; i++) {
                   String sqlValue = rs.getString(m_row[i]);
                   // Properties cannot hold null values, so SQL NULL is stored as the marker
                   // "NULL_value".
                   sqlValue = (sqlValue==null) ? "NULL_value" : sqlValue;
                   state.setProperty(m_row[i],sqlValue);
               }
               //managed ids
               if (!m_isGroup) {
                   String mangroups =
			      MelviLorToolbox.getManangedGroupIDsString(m_mUser);
                   if (mangroups==null) { mangroups = "NULL_value"; }
                   state.setProperty(MANAGEDGROUPS,mangroups);
               }
           } else if (isNewState) {
               m_isExisting= false;
           } else {
               m_wasExisting = false;
           }
           return state;
        } catch (SQLException e) {
            // The existence flags stay unchanged on failure, and null is returned.
            Helper.defaultCatch(e);
        }
        return null;
    }

    public boolean setOldState(Properties state) {
        m_oldState = state;
        return true;
    }

    public boolean setOldState() {
        m_oldState = readCurrentState(false);
        // False only when the query failed; a missing row still gives true with an empty snapshot.
        if (m_oldState == null) { return false; }
        return true;
    }

    public boolean setNewState(Properties state) {
        m_newState = state;
        return true;
    }

    public boolean setNewState() {
        m_newState = readCurrentState(true);
        if (m_newState == null) { return false; }
        return true;
    }

}
