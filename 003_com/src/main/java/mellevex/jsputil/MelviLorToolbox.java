package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.proliferate.ProliferateGroupEntry;
import mellevex.dotcom.proliferate.ProliferateUserEntry;
import mellevex.exception.IMException;
import mellevex.exception.IMUserAdminException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.repohandler.Repository;
import mellevex.users.UserDir;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class MelviLorToolbox {

  protected static final boolean DEBUG = true;

  protected static Syslog m_logger = null;
  static Syslog m_operLogger = null;

  static {
    m_logger = new Syslog("MelviLorToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    m_operLogger = new Syslog("MelviLorToolBox", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
  }
  public static final String FORWARD_USER = "ForwardUser";
  public static final String SYSTEM_USER = "@system";
  /** endpoint authentication target */
  public static final String AUTH_EP = "EP";
  /** system authentication target */
  public static final String AUTH_SYS = "SYSTEM";
  /** group authentication target */
  public static final String AUTH_GRP = "GROUP";
  /** key in conf/auth.conf file for default system authentication */
  public static final String SYS_AUTH_TARGET = "SYS_AUTH_TARGET";

  /**
   * Configuration of authentication
   */
  private static final String AUTH_CONF = IMEnvBase.getEnv("CONF") + "/auth.conf";

  /**
   * @return a value of SYS_AUTH_TARGET
   */
  public static final String getSysAuthTarget() {
    // Defaults to EP when auth.conf has no SYS_AUTH_TARGET entry.
    return IMEnv.getConfigProperty(AUTH_CONF, SYS_AUTH_TARGET, AUTH_EP);
  }

  /**
   * Sets SYS_AUTH_TARGET value and proliferates auth.conf file.
   *
   * @param at - one of the EP, SYSTEM, GROUP
   */
  public static final void setSysAuthTarget(final String at) {
    IMProperties.setValueInFile(AUTH_CONF, SYS_AUTH_TARGET, at);
    // The file is rewritten locally first, then proliferated, so the peers receive the new value.
    DotcomToolbox.proliferateFile(AUTH_CONF);
  }

  /**
   * Function to recover authentication target stack from result set
   *
   * @param rs - of query <br/>
   *          "SELECT * FROM Access join Groups on Access.AGROUP=Groups.ID WHERE USERID='currentuser'" <br/>
   *          or <br/>
   *          "SELECT * FROM Groups WHERE ID='currentID'"
   * @param groupOnly -> true - returns only one record - group authentication
   *          level
   * @return see above
   * @throws SQLException is thrown if there is an exception while retrieving
   *           values from result set
   */
  private static List<String> getAuthTargets(final ResultSet rs, final boolean groupOnly) throws SQLException {
    // Builds the chain of targets from the most specific level down. A user value of GROUP, or an
    // empty or null one, defers to the group column. A group value of SYSTEM, or an empty or null
    // one, defers to the system setting from auth.conf. Example: user "" and group "SYSTEM" give
    // [GROUP, SYSTEM, <sys target>]. The last element is always the effective target, and the list
    // is never empty.
    List<String> res = new Vector<String>();
    // With groupOnly the user column is not read, so the chain starts at the group level. That
    // suits result sets that have no USRAUTHTARGET column.
    String at = AUTH_GRP;
    if (!groupOnly) {
      at = rs.getString("USRAUTHTARGET");
      if (at == null || at.length() == 0) {
        at = AUTH_GRP;
      }
      res.add(at);
    }
    if (AUTH_GRP.equals(at)) {
      at = rs.getString("GRPAUTHTARGET");
      if (at == null || at.length() == 0) {
        at = AUTH_SYS;
      }
      res.add(at);
    }
    if (AUTH_SYS.equals(at)) {
      at = getSysAuthTarget();
      res.add(at);
    }
    return res;
  }

  /**
   * Method to get Authentication targets by user name.
   *
   * @param user, not null
   * @return user targets from most important - i.e. user's to least important -
   *         system
   * @throws SQLException, in case of SQL error
   * @throws IMException
   */
  public static List<String> getAuthTargets(final String user) throws SQLException, IMException {
    // A leading "#" marks a group name, the same prefix used for group directories in
    // proliferateGroup. It is stripped, and only the group chain is resolved.
    if (user.startsWith("#")) {
      return getGroupAuthTargets(user.substring(1));
    } else {
      PreparedStatement ps = IMEnv.getDB()
          .prepareStatement("SELECT * FROM Access join Groups on Access.AGROUP=Groups.ID WHERE USERID=?");
      ps.setString(1, user);
      try (ResultSet rs = ps.executeQuery();) {
        // An unknown user or group is reported as an exception rather than an empty list, so
        // callers that take the last element never hit an empty list.
        if (!rs.next()) {
          throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_USER_ID_EXIST"));
        }
        return getAuthTargets(rs, false);
      }
    }
  }

  /**
   * Method to get Authentication target by user name.
   *
   * @param user, not null
   * @return user target
   * @throws SQLException, in case of SQL error
   * @throws IMException
   */
  public static String getAuthTarget(final String user) throws SQLException, IMException {
    List<String> res = getAuthTargets(user);
    // The last element is the resolved target, since getAuthTargets appends levels until one is
    // not a deferral.
    return res.get(res.size() - 1);
  }

  /**
   * Method to get Authentication target by group name.
   *
   * @param group name
   * @return default user target
   * @throws SQLException in case of SQL error
   * @throws IMException if not found
   */
  public static String getGroupAuthTarget(final String group) throws SQLException, IMException {
    List<String> res = getGroupAuthTargets(group);
    return res.get(res.size() - 1);
  }

  /**
   * Method to get Authentication target by group name.
   * 
   * @param group name
   * @return default user target for the group
   * @throws SQLException in case of SQL error
   * @throws IMException if not found
   */
  public static List<String> getGroupAuthTargets(final String group) throws SQLException, IMException {
    PreparedStatement ps = IMEnv.getDB()
        .prepareStatement("SELECT * FROM " + IMEnvBase.getEnv("GROUPSTBL") + " WHERE ID=?");
    ps.setString(1, group);
    try (ResultSet rs = ps.executeQuery();) {
      if (!rs.next()) {
        throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_USER_ID_EXIST"));
      }
      return getAuthTargets(rs, true);
    }
  } // end of getGroupAuthTargets

  protected static void DEBUG(String msg) {
    m_logger.syslog(7, msg);
  }

  /**
   * Collects request parameters whose name starts with pref, and stores them with the prefix
   * removed. Multiple values for a name are joined with no separator, and a null value array gives
   * "". Example: pref "u_" with u_name=["a","b"] gives name=ab.
   */
  public static Properties makeProp(Map<String, String[]> parameters, String pref) {
    Properties prp = new Properties();
    int l = pref.length();
    for (Iterator<String> i = parameters.keySet().iterator(); i.hasNext();) {
      String pname = (String) i.next();
      if (pname.startsWith(pref)) {
        String[] values = (String[]) parameters.get(pname);
        String value = "";
        if (values != null) {
          for (int j = 0; j < values.length; j++) {
            value = value + values[j];
          }
        }
        prp.setProperty(pname.substring(l), value);
      }
    }
    return prp;
  }

  public static String getUserGroup(String user) {
    String query = "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") +
        " WHERE USERID=?";
    Helper.DEBUG("query:" + query);
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, user);
      try (ResultSet gRes = ps.executeQuery();) {
        if (gRes.next()) {
          return gRes.getString("AGROUP");
        }
      }
    } catch (SQLException se) {
      Helper.ERRORLOG("MelviLorToolbox.getUserGroup", Helper.throwable2String(se));
    }
    return null;
  }

  /**
   * A utility function to compare count of potential users to count of real records in access table.
   * 
   * @throws java.sql.SQLException
   */
  public static void checkNewUserLicense() throws SQLException, IMException {
    int count = TabBean.checkLicense(true).getUserCount();

    // A user count of 0 from the license means no limit is enforced.
    if (count == 0) {
      return;
    }
    String qCount = "select COUNT(*) from " + IMEnvBase.getEnv("ACCESSTBL");
    int qsCnt = 0;
    try (ResultSet resultFld = IMEnv.getDB().prepareStatement(qCount).executeQuery();) {
      resultFld.next();
      String qsCount = resultFld.getString("COUNT(*)");
      try {
        qsCnt = Integer.parseInt(qsCount);
      } catch (Throwable thr) {
        // not an int
      }
    }
    // Creation is refused once the existing access rows reach the licensed count. Example: a
    // licence of 10 with 10 rows throws. If the count cannot be parsed it stays 0, so the check
    // passes.
    if (count <= qsCnt) {
      throw new IMUserAdminException("You have a license for only " + count + " users on your system!");
    }
  }

  /**
   * Returns "GroupID" values from the UserGroup table for the user specified by the user parameter.
   * 
   * @returns list of group ids for specified user. If the table has no such ids, the empty list is returned
   * @param user - user name
   **/

  public static List<String> getManangedGroupIDs(String user) {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    List<String> groupIDs = new ArrayList<>();
    // A null user yields an empty list instead of a query, so callers can always iterate the
    // result.
    if (user == null) {
      Helper.ERRORLOG("user is null!");
      return groupIDs;
    }
    String groupName = tb.getDbName("GRID");
    String userID = tb.getDbName("USID");
    String query = "select distinct " + groupName + " from Access natural join UserGroup where " + userID + "=?";
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, user);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        final String group = rs.getString(groupName);
        if (group != null) {
          groupIDs.add(group);
          Helper.DEBUG("managed group added:" + group);
        }
      }
    } catch (Throwable th) {
      Helper.defaultCatch(th);
    }
    return groupIDs;
  }

  /**
   * Returns "GroupID" values from the UserGroup table for the user specified by the user parameter. The method
   * returns a semicolon delimited string of IDs, example "gro1;grp2;grp3"
   * 
   * @returns ; delimited string if ids
   * @param user - user name
   **/

  public static String getManangedGroupIDsString(String user) {
    List<String> gid = getManangedGroupIDs(user);
    if (gid.size() == 0) {
      return "";
    }
    String col = "";
    for (int i = 0; i < gid.size(); i++) {
      col = col + ";" + ((String) gid.get(i));
    }
    // Every ID is prefixed with ";", so dropping the first character removes the leading
    // delimiter. Example: [a,b] becomes ";a;b" and then "a;b".
    return col.substring(1);
  }

  /**
   * A utility function to proliferate a user to all dest devices.
   * 
   * @param session Session
   * @param userID user ID
   * @throws java.lang.Exception
   * @throws IMUserAdminException
   */
  public static void proliferateUser(final Session session, final String userID)
      throws Exception, IMUserAdminException {
    proliferateUser(session, userID, (Set<RmiPeerType>) null);
  }

  /**
   * A utility function to proliferate a group to all dest devices.
   * 
   * @param session Session
   * @param groupID groups ID
   * @param isNew true for new records, false - to proliferate existing
   * @throws IMUserAdminException
   * @throws java.lang.Exception
   */
  public static void proliferateGroup(final Session session, final String groupID, boolean isNew)
      throws IMUserAdminException, Exception {
    proliferateGroup(session, groupID, isNew, (Set<RmiPeerType>) null);
  }

  /**
   * A utility function to proliferate a user to specified devices.
   * 
   * @param session Session
   * @param userID user ID
   * @param devTypesToCall a set of dev types or null
   * @throws java.lang.Exception
   * @throws IMUserAdminException
   */
  public static void proliferateUser(final Session session, final String userID, final Set<RmiPeerType> devTypesToCall)
      throws Exception, IMUserAdminException {
    proliferateUser(session, userID, false, devTypesToCall);
  }

  /**
   * Proliferates user and user directory if the 3rd parameter is true.
   * 
   * @param session Session
   * @param userID user ID
   * @param withDir true/false to proliferate user directory
   * @param devTypesToCall a set of dev types or null
   * @throws java.lang.Exception
   * @throws IMUserAdminException
   */
  public static void proliferateUser(final Session session, final String userID, boolean withDir,
      final Set<RmiPeerType> devTypesToCall)
      throws Exception, IMUserAdminException {
    List<String> rowIDs = new ArrayList<String>();
    rowIDs.add(userID);
    DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "user", rowIDs);
    // A null device set means the PCB default set.
    Set<RmiPeerType> set = devTypesToCall == null ? RmiPeerType.PCB : devTypesToCall;
    ProliferateUserEntry pro = new ProliferateUserEntry(entry, set);
    pro.proliferateOnly(session);
    // The user's directory and lists are proliferated only when asked for, and only after the user
    // row itself.
    if (withDir) {
      FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(
          Repository.USER.getEnvName(), userID);
      ProliferateFileResource proliferator = new ProliferateFileResource(resource, set,
          ProliferateFileResource.ProliferateMode.NORMAL);
      proliferator.proliferateOnly(RMISubstitute.createContext(session));
      ListDbToolbox.proliferateUserLists(session, userID);
    }
  }

  /**
   * A utility function to proliferate a group to specified devices.
   * 
   * @param session Session
   * @param groupID groups ID
   * @param isNew true for new records, false - to proliferate existing
   * @param devTypesToCall a set of dev types or null
   * @throws IMUserAdminException
   * @throws java.lang.Exception
   */
  public static void proliferateGroup(final Session session, final String groupID, boolean isNew,
      final Set<RmiPeerType> devTypesToCall) throws IMUserAdminException, Exception {
    List<String> rowIDs = new ArrayList<String>();
    rowIDs.add(groupID);
    DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "group", rowIDs);
    final Set<RmiPeerType> set = devTypesToCall == null ? RmiPeerType.PCB : devTypesToCall;
    ProliferateGroupEntry pro = new ProliferateGroupEntry(entry, set);
    pro.proliferateOnly(session);

    // Group files live in the user repository under "#" plus the group ID. Unlike users, they are
    // always proliferated.
    FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(Repository.USER.getEnvName(),
        "#" + groupID);
    ProliferateFileResource proliferator = new ProliferateFileResource(resource, set, ProliferateFileResource.ProliferateMode.NORMAL);
    proliferator.proliferateOnly(RMISubstitute.createContext(session));
  }

  public static void proliferateDatabaseRow(String table, String IDname, String IDvalue, String devTypesToCall,
      boolean isDelete) throws IMUserAdminException {
    String direction = null;
    // Builds the optional "-o" value from the letters in devTypesToCall: P and C together give
    // "all", C alone "down", P alone "up"; a B gives "backup", or appends "-backup" when P and C
    // were both present. Example: "PCB" gives "all-backup", "B" gives "backup", "PB" gives
    // "backup" with no up part. Any other letters are ignored, and a null or unmatched string
    // leaves direction null so no "-o" is passed.
    String directionForMsg = null;
    try {
      if (devTypesToCall != null) {
        boolean containsP = devTypesToCall.indexOf('P') > -1;
        boolean containsC = devTypesToCall.indexOf('C') > -1;
        boolean containsB = devTypesToCall.indexOf('B') > -1;
        if (containsP && containsC) {
          direction = "all";
        }

        if (containsB) {
          if (direction == null) {
            direction = "backup";
          } else {
            direction = direction + "-backup";
          }
        } else if (containsC && direction == null) {
          direction = "down";
        } else if (containsP && direction == null) {
          direction = "up";
        }
      }
      // The seven fixed arguments are the script path plus the -t, -i and -v pairs. A delete adds
      // one slot for "-d" and a direction adds two for "-o value". Example: delete with direction
      // "down" gives a 10-element array.
      int minLengthOfCmd = 7;
      int lengthOfCmd = minLengthOfCmd;
      if (isDelete) {
        lengthOfCmd++;
      }
      if (direction != null) {
        lengthOfCmd = lengthOfCmd + 2;
      }
      String[] cmd = new String[lengthOfCmd];
      String[] env = new String[1];
      cmd[0] = IMEnvBase.getEnv("MELVILOR_HOME") + "/proliferatedb.sh";
      cmd[1] = "-t";
      cmd[2] = table;
      cmd[3] = "-i";
      cmd[4] = IDname;
      cmd[5] = "-v";
      cmd[6] = IDvalue;

      // Fills the extra slots in a fixed order: "-d" first, then "-o" and its value. isDelete and
      // direction are cleared once written, which ends the loop; directionForMsg keeps the value
      // for the error text. The inner index++ consumes the second slot of the "-o" pair.
      for (int index = minLengthOfCmd; index < lengthOfCmd && (isDelete || direction != null); index++) {
        if (isDelete) {
          cmd[index] = "-d";
          isDelete = false;
        } else {
          cmd[index] = "-o";
          index++;
          cmd[index] = direction;
          directionForMsg = direction;
          direction = null;
        }
      }

      env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
      Helper.DEBUG("proliferate command:" + Helper.toString(cmd));
      RunCommandResult res = Helper.runCommandEx(cmd, env);
      // A non-zero exit code is turned into a Throwable so it reaches the single catch below.
      // Every failure, including one from building the command, leaves as IMUserAdminException
      // with the table, ID and direction in the message.
      if (res.getExitCode() != 0) {
        throw new Throwable(Helper.toString(res));
      }
    } catch (Throwable th) {
      throw new IMUserAdminException("An error occurred while proliferating database row [table:" + table + ", IDname:"
          + IDname + ", IDvalue:" + IDvalue + ", direction: "
          + (directionForMsg == null ? "default" : directionForMsg) + "] :" + th.getMessage());
    }
  }

  public static void removeUserDir(final Session session, final String user) {
    removeUserDir(session, user, true);
  }

  public static void removeUserDir(final Session session, final String user, boolean doProliferation) {
    // The local directory is removed before the delete is proliferated, even when proliferation is
    // skipped.
    new UserDir(user).delete();
    if (doProliferation) {
      FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(
          Repository.USER.getEnvName(), user);
      ProliferateFileResource proliferator = new ProliferateFileResource(resource, RmiPeerType.PCB,
          ProliferateFileResource.ProliferateMode.DELETE);
      proliferator.proliferateOnly(RMISubstitute.createContext(session));
    }
  }

  /**
   * A method to check if a user has acknowledged the given type.
   * 
   * @param user a user to check
   * @param type the acknowledgement type, mapped to an access table column
   * @return true if Acknowledged is set to "yes" or no row with "user" is found at all.
   * @throws java.sql.SQLException
   */

  public static boolean isAcknowledged(String user, AckType type) throws SQLException {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String query = "SELECT " + tb.getDbName(type.getColid()) + " FROM " + IMEnvBase.getEnv("ACCESSTBL") +
        " WHERE USERID=?";

    Helper.DEBUG("isAcknowledged query:" + query);
    PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
    ps.setString(1, user);
    ResultSet rs = ps.executeQuery();
    boolean userInDb = false;
    // Returns true as soon as any matching row holds "yes". The result is also true when no row
    // exists for the user, so unknown users count as acknowledged.
    while (rs.next()) {
      userInDb = true;
      String val = rs.getString(1);
      if ("yes".equals(val)) {
        return true;
      }
    } // end of while ()
    return !userInDb;
  } // end of isAcknowledged

  /**
   * A method to set Acknowledged 'yes' for a particular user in a database table.
   * 
   * @param session Session
   * @param user UserID
   * @param type the acknowledgement type, mapped to an access table column
   * @throws java.lang.Exception
   * @throws IMUserAdminException
   */

  public static void setAcknowledged(final Session session, final String user, final AckType type) throws Exception,
      IMUserAdminException {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    // VERSION is incremented together with the flag. The user is then proliferated so peers
    // receive the changed row.
    String rUpdate = "UPDATE " + IMEnvBase.getEnv("ACCESSTBL") + " SET " +
        tb.getDbName(type.getColid()) + " = 'yes',VERSION=VERSION+1 WHERE USERID=?";

    Helper.DEBUG("setAcknowledged update:" + rUpdate);
    PreparedStatement ps = IMEnv.getDB().prepareStatement(rUpdate);
    ps.setString(1, user);
    ps.executeUpdate();
    proliferateUser(session, user);
  } // end of setAcknowledged

  /**
   * Method to get forward targets for current user from session or logged user if current is null. The forward user can
   * be set to session as FORWARD_USER parameter.
   * 
   * @param context RMI context contains session or ForwardUser set by the context.setExtra() method
   * @return forward targets for user
   */
  public static HashSet<String> getForwardTargets(final RMIContext context) {
    // A ForwardUser extra in the context overrides the session's logged-in user.
    String user = (String) context.getExtra(FORWARD_USER);
    if (user == null) {
      user = context.getSession().getUser().getUserId();
    }
    return getForwardTargets(user);
  }

  /**
   * Method to get forward targets for specified user.
   * 
   * @param user, not null
   * @return forward targets for user
   */
  public static HashSet<String> getForwardTargets(final String user) {
    HashSet<String> ret = new HashSet<String>();
    // The system user is given ALLDEVS directly without a database lookup.
    if (SYSTEM_USER.equals(user)) {
      ret.add(EPTypeSharedfw.ALLDEVS);
      return ret;
    }

    String colid = "UDEV";
    final String table = IMEnvBase.getEnv("ACCESSTBL");
    final String IDcolid = "USID";

    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    boolean useGroup = false;

    final String query = "SELECT " + tb.getDbName(colid) + " FROM " + table +
        " WHERE " + tb.getDbName(IDcolid) + " = ?";
    Helper.DEBUG("query:" + query);
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, user);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String targets = rs.getString(1);
        if (targets != null) {
          // If a row contains the USEGROUP marker, the rest of that row is ignored and the primary
          // group's targets are added after all rows are read.
          if (targets.indexOf(EPTypeSharedfw.USEGROUP) != -1) {
            useGroup = true;
            continue;
          }

          // Targets are newline-separated and trimmed, and blank lines are skipped. An entry with
          // the category prefix expands to every device in that category; any other entry is added
          // as it stands.
          StringTokenizer st = new StringTokenizer(targets, "\n");
          while (st.hasMoreTokens()) {
            String target = st.nextToken().trim();
            if (target.length() > 0) {
              if (target.startsWith(EPTypeSharedfw.CATEGORY_PREFIX)) {
                target = target.substring(EPTypeSharedfw.CATEGORY_PREFIX.length());
                handleCategory(tb, ret, target);
              } else {
                ret.add(target);
                Helper.DEBUG("target added:'" + target + "'");
              }
            }
          }
        }
      }
      if (useGroup) {
        // Categories in the group list are always resolved here. The group targets are added into
        // the same set, so duplicates merge.
        ret = getGroupForwardTargets(user, ret, true);
      }
    } catch (SQLException e) {
      Helper.defaultCatch(e);
    }
    return ret;
  } // end of getForwardTargets

  /**
   * Method to add forward targets of the primary group of the specified user.
   * 
   * @param user
   * @param ret
   * @param resolveCategories
   * @return forward targets for user
   */
  public static HashSet<String> getGroupForwardTargets(final String user, HashSet<String> ret,
      final boolean resolveCategories) {
    // A null set is replaced by a new one, so callers may pass null. A user without a primary
    // group gets back the set unchanged.
    if (ret == null) {
      ret = new HashSet<String>();
    }
    final String gr = getUserGroup(user);
    if (gr == null) {
      Helper.ERRORLOG("Primary group not found for user:" + user);
    } else {
      TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
      final String query = "SELECT " + tb.getDbName("GDEV") +
          " FROM " + IMEnvBase.getEnv("GROUPSTBL") + " WHERE " + tb.getDbName("GRID") + " = ?";
      Helper.DEBUG("group query:" + query);
      try {
        PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
        ps.setString(1, gr);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          String targets = rs.getString(1);

          if (targets != null) {
            StringTokenizer st = new StringTokenizer(targets, "\n");
            while (st.hasMoreTokens()) {
              String target = st.nextToken().trim();
              if (target.length() > 0) {
                if (resolveCategories && target.startsWith(EPTypeSharedfw.CATEGORY_PREFIX)) {
                  target = target.substring(EPTypeSharedfw.CATEGORY_PREFIX.length());
                  handleCategory(tb, ret, target);
                } else {
                  ret.add(target);
                  Helper.DEBUG("group target added:'" + target + "'");
                }
              }
            }
          }
        }
      } catch (Throwable th) {
        Helper.defaultCatch(th);
      }
    }
    return ret;
  } // end of getGroupForwardTargets

  /**
   * Method to check if a dev is in the forward list.
   * 
   * @param user a user to check
   * @param target a target string
   * @return true if enabled
   */
  public static boolean isForwardTargetEnabled(final String user, final String target) {
    final HashSet<String> ft = getForwardTargets(user);
    // ALLDEVS in the set enables every target.
    return ft.contains(target) || ft.contains(EPTypeSharedfw.ALLDEVS);
  }

  /**
   * Method to add all devices of the given category.
   * 
   * @param tb
   * @param map
   * @param category
   */
  public static void handleCategory(TableBrokerFacade tb, HashSet<String> map, final String category) {
    // Adds the DVID of every device whose category column equals the given category. SQL errors
    // are logged and leave the set as it was.
    final String query = "SELECT " + tb.getDbName("DVID") + " FROM " +
        IMEnvBase.getEnv("TARGETTBL") + " WHERE " + tb.getDbName("DVCT") + " = ?";
    Helper.DEBUG("category query:" + query);
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, category);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String device = rs.getString(1);
        map.add(device);
        Helper.DEBUG("added by category:" + device);
      }
    } catch (SQLException e) {
      Helper.defaultCatch(e);
    }
  } // end of handleCategory

  public static void deleteWebViewerLayout(final String f, final Session session) {
    Helper.DEBUG("Proliferate call for deleting webviewer layout: " + f);
    FileResource.AbsoluteFileResource resource = new FileResource.AbsoluteFileResource(f);
    ProliferateFileResource proliferator = new ProliferateFileResource(resource, RmiPeerType.PCB,
        ProliferateFileResource.ProliferateMode.DELETE);
    proliferator.proliferateOnly(RMISubstitute.createContext(session));
  }

  public static void createWebViewerLayout(String file) {
    Helper.DEBUG("Proliferate call for creating webviewer layout: " + file);
    String[] cmd = new String[3];
    String[] env = new String[1];
    cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
    cmd[1] = "-f";
    cmd[2] = file;
    env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
    Helper.runCommand(cmd, env);
  }

  /**
   * A helper method to return the given field for a given user.
   * 
   * @param user
   * @param colid
   * @return value
   */
  
  public static String getFieldForUser(final String user, final String colid) {
    // Returns the first matching row's value, or null when no row exists, the value is null, or
    // the query fails.
    final String query = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName(colid) + " FROM "+IMEnvBase.getEnv("ACCESSTBL") +
    		" WHERE "+IMBaseFieldManagerImpl.staticGetDbName("USID") + "=?";
    Helper.DEBUG("query:"+query);
    try {
      PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, user);
      try (ResultSet gRes = ps.executeQuery();){
        if(gRes.next()) {
          return gRes.getString(1);
        }
      }
    } catch (SQLException se) {
      Helper.defaultCatch(se);
    }
    return null;
  }
}
