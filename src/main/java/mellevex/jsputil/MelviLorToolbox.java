/*
 * Static helpers for user and group administration: they read the access, group and target tables
 * through cached prepared statements, work out forward targets and authentication targets, and
 * push changed rows, directories and files to peer systems. Changes reach peers in two ways:
 * DBLDSEntry and FileResource objects handed to proliferation calls with the caller's Session, or
 * the proliferatedb.sh and proliferate.sh scripts run as child processes. Database column names
 * come from field IDs through the table broker, so the same field ID always maps to its configured
 * column. The static block must run first, because it builds the loggers and the auth.conf path
 * that later calls use.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource.ProliferateMode;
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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class MelviLorToolbox
{
	protected static final boolean DEBUG = true;
	protected static Syslog m_logger;
	static Syslog m_operLogger = null;
	public static final String AUTH_EP = "EP";
	public static final String AUTH_SYS = "SYSTEM";
	public static final String AUTH_GRP = "GROUP";
	public static final String SYS_AUTH_TARGET = "SYS_AUTH_TARGET";
	/**
	 * Full path of auth.conf in the CONF directory. It is set once in the static block, and only
	 * the SYS_AUTH_TARGET key in it is read or written here.
	 */
	private static final String AUTH_CONF;

	static 
	{
		// Two loggers with nearly the same name, one on LOG_FACILITY for debug output and one on
		// LOG_OPER_FACILITY for operator messages.
		m_logger = new Syslog("MelviLorToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		m_operLogger = new Syslog("MelviLorToolBox", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
		AUTH_CONF = IMEnvBase.getEnv("CONF") + "/auth.conf";
	}

	protected static void DEBUG( final String msg ) {
		// Level 7 is the syslog debug priority.
		m_logger.syslog( 7, msg );
	}

	/**
	 * Copies every request parameter whose name starts with pref into a Properties object, keyed
	 * by the name without the prefix. Several values are joined with no separator and a null value
	 * array becomes an empty string. For example, pref "p_" with parameter "p_name" = {"a","b"}
	 * gives property "name" = "ab", and an empty pref copies all parameters.
	 */
	public static Properties makeProp( final Map<String, String[]> parameters, final String pref ) {
		Properties prp = new Properties();
		int l = pref.length();
		for( String pname : parameters.keySet() ) {
			if( pname.startsWith( pref )) {
				String[] values = parameters.get( pname );
				String value = "";
				if( values != null ) {
					for( int i=0; i< values.length; i++ )
						value += values[ i ];
				}
				prp.setProperty( pname.substring( l ), value );
			}
		}
		return prp;
	}

	public static String getUserGroup( final String user ) {
		final String query = "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
		Helper.DEBUG("query:" + query);
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user);
        	ResultSet gRes = sps.executeQuery()) {
				// Only the first matching row counts. With no row, or after a logged SQLException,
				// the method returns null.
				if(gRes.next()) 
					return gRes.getString("AGROUP");
		} catch(SQLException se) {
			Helper.ERRORLOG("MelviLorToolbox.getUserGroup", Helper.throwable2String(se));
		}
		return null;
	}

	public static void checkNewUserLicense() throws SQLException, IMException {
		// A user count of 0 from the license means no limit, so the table is not queried.
		int count = TabBean.checkLicense(true).getUserCount();
		if (count == 0)
			return; // no user limit
		
		String qCount = "select COUNT(*) from " + IMEnvBase.getEnv("ACCESSTBL");
		int qsCnt = 0;
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(qCount);
			 ResultSet resultFld = sps.executeQuery()) {
			resultFld.next();
			String qsCount = resultFld.getString("COUNT(*)");
			try
			{
				qsCnt = Integer.parseInt(qsCount);
			}
			catch (Throwable e)
			{}
		}

		// Throws once the table already holds as many rows as the license allows, so the new user
		// would go over the limit. With a limit of 10, 10 rows throws and 9 passes. If the count
		// cannot be parsed, qsCnt stays 0 and the check passes.
		if (count <= qsCnt) {
			throw new IMUserAdminException("You have a license for only " + count + " users on your system!");
		}
	}

	// Returns the IDs of the groups linked to the given user.
	public static List<String> getManangedGroupIDs( final String user ) {
		// Group and user column names are resolved from the GRID and USID field IDs before the
		// query is built. A null user gives an empty list without a query.
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
		List<String> groupIDs = new ArrayList<String>();
		if( user == null ) {
			Helper.ERRORLOG("user is null!");
			return groupIDs;
		}
		String groupName = tb.getDbName( "GRID" );
		String userID = tb.getDbName("USID");
		String query =	"select distinct " + groupName +  " from Access natural join UserGroup where " + userID + "=?";		
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user);
				ResultSet rs = sps.executeQuery()) {
			// Null group values are skipped. Any Throwable goes to Helper.defaultCatch, so the
			// caller may get a partial or empty list and no exception.
			while(rs.next()) {
				String group = rs.getString( groupName );
				if( group != null ) {
					groupIDs.add( group );
					Helper.DEBUG("managed group added:"+group);
				}
			}
		} catch( Throwable th ) {
			Helper.defaultCatch( th );
		}
		return groupIDs;
	}

	public static String getManangedGroupIDsString( final String user ) {
		List<String> gid = getManangedGroupIDs( user );
		if( gid.size() == 0 ) return "";
		String col = "";
		// Builds ";g1;g2" and then drops the leading separator, so ["g1","g2"] gives "g1;g2".
		for( int i=0; i< gid.size(); i++ ) 	{
			col += ";" + (String) gid.get( i );
		}
		return col.substring( 1 );
	}

	public static void proliferateUser( Session session, final String userID )
	throws Exception, IMUserAdminException {
		// A null peer set is replaced by RmiPeerType.PCB in the four-argument overload.
		proliferateUser( session, userID, (Set<RmiPeerType>) null );
	}

	public static void proliferateGroup( Session session, final String groupID, boolean isNew )
	throws IMUserAdminException, Exception {
		proliferateGroup( session, groupID, isNew, (Set<RmiPeerType>) null );
	}

	public static void proliferateUser( Session session, final String userID, Set<RmiPeerType> devTypesToCall )
	throws Exception, IMUserAdminException {
		proliferateUser( session, userID, false, devTypesToCall );
	}

	public static void proliferateUser( Session session, final String userID, boolean withDir, Set<RmiPeerType> devTypesToCall )
	throws Exception, IMUserAdminException {
		List<String> rowIDs = new ArrayList<String>();
		rowIDs.add( userID );
		// Reads the user's current row from the database. Any update to the row must be committed
		// before this call, or peers receive the old values.
		DBLDSEntry entry = DBLDSEntry.createEntryFromDB( "user", rowIDs );
		if (devTypesToCall == null)
			devTypesToCall = RmiPeerType.PCB;
		ProliferateUserEntry pro = new ProliferateUserEntry( entry, devTypesToCall );
		pro.proliferateOnly( session );
		// Sends the user's repository directory and the user's lists only when withDir is set. The
		// row is always sent first.
		if (withDir) {
			FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(Repository.USER.getEnvName(),
				userID);

			ProliferateFileResource proliferator = new ProliferateFileResource(resource, devTypesToCall, ProliferateMode.NORMAL);
			proliferator.proliferateOnly( RMISubstitute.createContext(session) );

			ListDbToolbox.proliferateUserLists( session, userID );
		}
	}

	public static void proliferateGroup( 	Session session, final String groupID, boolean isNew, Set<RmiPeerType> devTypesToCall )
	throws IMUserAdminException, Exception {
		List<String> rowIDs = new ArrayList<String>();
		rowIDs.add( groupID );
		DBLDSEntry entry = DBLDSEntry.createEntryFromDB( "group", rowIDs );
		if (devTypesToCall == null)
			devTypesToCall = RmiPeerType.PCB;
		ProliferateGroupEntry pro = new ProliferateGroupEntry( entry, devTypesToCall );
		pro.proliferateOnly( session );

		// The group's directory is kept in the USER repository under "#" + groupID, the same
		// prefix getAuthTargets uses to tell a group from a user.
		FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(Repository.USER.getEnvName(),
			"#" + groupID);

		ProliferateFileResource proliferator = new ProliferateFileResource(resource, devTypesToCall, ProliferateMode.NORMAL);
			proliferator.proliferateOnly( RMISubstitute.createContext(session) );
	}

	public static void proliferateDatabaseRow( final String table, final String IDname, final String IDvalue, final String devTypesToCall, boolean isDelete )
	throws IMUserAdminException {
		String directionForMsg = null;
		try
		{
			String direction = null;
			// Turns the letters P, C and B into a direction: "PC" gives "all", "PCB" gives
			// "all-backup", "B" or "CB" gives "backup", "C" gives "down" and "P" gives "up". Null,
			// or none of these letters, leaves direction null, so no -o option is passed.
			if (devTypesToCall != null)
			{
				boolean containsP = devTypesToCall.indexOf('P') > -1;
				boolean containsC = devTypesToCall.indexOf('C') > -1;
				boolean containsB = devTypesToCall.indexOf('B') > -1;
				if (containsP && containsC)
					direction = "all";
				if (containsB)
				{
					if (direction == null)
						direction = "backup";
					else
						direction = direction + "-backup";
				}
				else if (containsC && (direction == null)) // don't set to "down" if direction is already set
					direction = "down";
				else if (containsP && (direction == null)) // don't set to "up" if direction is already set
					direction = "up";
			}

			// The script path plus three option/value pairs: -t table, -i ID column, -v ID value.
			int minLengthOfCmd = 7;
			int lengthOfCmd = minLengthOfCmd;

			// a deleted row needs the extra "-d" option
			if (isDelete)
				lengthOfCmd++;

			// a direction needs "-o" and its value
			if (direction != null)
				lengthOfCmd += 2;

			String cmd[] = new String[lengthOfCmd];
			String env[] = new String[1];
			
			cmd[ 0 ] = IMEnvBase.getEnv("MELVILOR_HOME") + "/proliferatedb.sh";
			cmd[ 1 ] = "-t";
			cmd[ 2 ] = table;
			cmd[ 3 ] = "-i";
			cmd[ 4 ] = IDname;
			cmd[ 5 ] = "-v";
			cmd[ 6 ] = IDvalue;

			// Fills the optional slots: -d first, then -o and its value. Clearing isDelete and
			// direction once each is written ends the loop. With isDelete and "up", length 10
			// gives cmd[7]="-d", cmd[8]="-o", cmd[9]="up".
			for (int index = minLengthOfCmd; (index < lengthOfCmd) && (isDelete || (direction != null)); index++)
			{
				if (isDelete)
				{
					cmd[ index ] = "-d";
					isDelete = false; // the delete option has been added
				}
				else
				{
					cmd[ index ] = "-o";
					index++;
					cmd[ index ] = direction;
					directionForMsg = direction; // remembered for the error message
					direction = null; // the direction option has been added
				}
			}

			// The child process gets only HOME in its environment.
			env[ 0 ] = "HOME=" + IMEnvBase.getEnv("HOME");
			
			Helper.DEBUG("proliferate command:" + Helper.toString(cmd) );
			RunCommandResult res = Helper.runCommandEx( cmd, env );
			// A non-zero exit is wrapped in a Throwable so the catch below turns it into an
			// IMUserAdminException that carries the command result. The message shows "default"
			// when no -o option was added.
			if( res.getExitCode() != 0 ) {
				throw new Throwable( Helper.toString( res ) );
			}
		} catch( Throwable th ) {
			throw new IMUserAdminException( "An error occurred while proliferating database row"
											+ " [table:" + table
											+ ", IDname:" + IDname
											+ ", IDvalue:" + IDvalue
											+ ", direction: " + ((directionForMsg == null) ? "default" : directionForMsg)
											+ "] :"
											+ th.getMessage());
		}
	}

    public static void removeUserDir( Session session, final String user ) {
       // By default the deletion is also sent to peers.
       removeUserDir( session, user, true );
    }

    public static void removeUserDir( Session session, final String user, boolean doProliferation ) {
        // Deletes the local directory first. Peers are then sent a DELETE for the same repository
        // path only when doProliferation is set.
        new UserDir( user ).delete();
        if (doProliferation) {
			FileResource.RepositoryFileResource resource = new FileResource.RepositoryFileResource(Repository.USER.getEnvName(),
				user);

			// TO-DO: check if PCB is right
			ProliferateFileResource proliferator = new ProliferateFileResource(resource, RmiPeerType.PCB, ProliferateMode.DELETE);
			proliferator.proliferateOnly( RMISubstitute.createContext(session) );
		}
    }

	public static boolean isAcknowledged( final String user, final AckType type )
	throws SQLException {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
		// The column comes from the acknowledgement type's field ID, so one query serves every
		// AckType.
		final String query = "SELECT " + tb.getDbName(type.getColid()) + " FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE USERID=?";
		Helper.DEBUG("isAcknowledged query:" + query);
		boolean userInDb = false;

		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user);
			
			ResultSet rs = sps.executeQuery()){
				// Returns true as soon as any row holds "yes".
				while( rs.next() ) {
					userInDb = true;
					final String val = rs.getString( 1 );
					if( "yes".equals(val) ) return true;
				}
		}
		// A user with no row counts as acknowledged. The result is false only when rows exist and
		// none holds "yes".
		if( !userInDb ) return true;
		return false;
	}

	public static void setAcknowledged( Session session, final String user, final AckType type ) 
	throws Exception, IMUserAdminException {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
		// Also increments VERSION so the changed row is seen as a new version.
		final String rUpdate = "UPDATE " + IMEnvBase.getEnv("ACCESSTBL") 
			+ " SET " + tb.getDbName(type.getColid())+ " = 'yes',VERSION=VERSION+1"
			+ " WHERE USERID=?";
		Helper.DEBUG("setAcknowledged update:" + rUpdate);
		EPDBConnector.executeCachedUpdate(rUpdate,user);
		// Runs after the update because proliferateUser reads the row back from the database and
		// sends it to the default peers.
		MelviLorToolbox.proliferateUser( session, user );
	}

	public static HashSet<String> getForwardTargets(final String user) {
		HashSet<String> ret = new HashSet<String>();
		String colid = "UDEV";
		String table = IMEnvBase.getEnv("ACCESSTBL");
		String IDcolid =  "USID";
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
		boolean useGroup = false;
	
		// Reads the user's UDEV field, a newline-separated list of targets.
		String query = "SELECT " + tb.getDbName(colid) + " FROM "+ table + " WHERE " + tb.getDbName(IDcolid) + "=?";
		Helper.DEBUG("query:" + query);
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user);
			 ResultSet rs = sps.executeQuery();) {
			while(rs.next()) {
				String targets = rs.getString( 1 );
				if( targets != null ) {
					// If the value contains the USEGROUP marker, the rest of it is ignored and the
					// group's targets are used instead.
					if( targets.indexOf( EPTypeSharedfw.USEGROUP ) != -1 ) {
						useGroup = true;
					} else {
						java.util.StringTokenizer st =
								new java.util.StringTokenizer( targets, "\n" );
						while( st.hasMoreTokens() ) {
							// Each entry is trimmed and blank entries are skipped, so "a\n\n b"
							// gives {"a","b"}. An entry with the category prefix is expanded into
							// the devices of that category.
							String target = st.nextToken().trim();
							if( target.length() > 0 ) {
								if (target.startsWith(EPTypeSharedfw.CATEGORY_PREFIX)) {
									target = target.substring(EPTypeSharedfw.CATEGORY_PREFIX.length());
									handleCategory(tb, ret, target);
								}
								else {
									ret.add( target );
									Helper.DEBUG("target added:'"+target+"'");
								}
							}
						}
					}
				}
			}
			if( useGroup ) {
				// Group targets are added to the same set, with categories resolved.
				ret = getGroupForwardTargets( user, ret, true );
			}
		}
		catch (SQLException  e) {
			Helper.defaultCatch(e);
		}
		
		return ret;
	}

	public static HashSet<String> getGroupForwardTargets(final String user, HashSet<String> ret, boolean resolveCategories) {
		// Adds to the caller's set, or to a new one if it is null, so results can be merged.
		if (ret == null) {
			ret = new HashSet<String>();
		}

		// Uses the user's primary group (AGROUP). If there is none, the error is logged and ret
		// comes back unchanged.
		String gr = getUserGroup(user);
		if( gr == null ) {
			Helper.ERRORLOG("Primary group not found for user:"+user);
		} else {
			final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
			final String query = "SELECT " + tb.getDbName("GDEV") + " FROM " 
				+ IMEnvBase.getEnv("GROUPSTBL") + " WHERE " + tb.getDbName("GRID") + "=?";
			Helper.DEBUG("group query:" + query);

			try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, gr);
				ResultSet rs = sps.executeQuery()) {
				while(rs.next()) {
					String targets = rs.getString( 1 );
					if( targets != null ) {
						java.util.StringTokenizer st =
								new java.util.StringTokenizer( targets, "\n" );
						while( st.hasMoreTokens() ) {
							String target = st.nextToken().trim();
							if( target.length() > 0 ) {
								// With resolveCategories false, category entries are kept as they
								// are, prefix included.
								if (resolveCategories && target.startsWith(EPTypeSharedfw.CATEGORY_PREFIX)) {
									target = target.substring(EPTypeSharedfw.CATEGORY_PREFIX.length());
									handleCategory(tb, ret, target);
								}
								else {
									ret.add( target );
									Helper.DEBUG("group target added:'"+target+"'");
								}
							}
						}
					}
				}
			} catch( Throwable th ) {
				Helper.defaultCatch( th );
			}
		}
		return ret;
	}

	/**
	* Returns true if the user should have access to the forward target, otherwise false. */
	public static boolean isForwardTargetEnabled(final String user, final String target)
	{
		// Builds the user's whole target set again on each call. An ALLDEVS entry allows every
		// target.
		HashSet<String> ft = getForwardTargets(user);
		return ft.contains(target) || ft.contains(EPTypeSharedfw.ALLDEVS);
	}
	
	public static void handleCategory(TableBrokerFacade tb, HashSet<String> map, String category) {
		// Adds every device in TARGETTBL whose category column equals the category. A SQLException
		// is handled by Helper.defaultCatch, leaving the devices already added.
		final String query = "SELECT " + tb.getDbName("DVID") + " FROM "
			+ IMEnvBase.getEnv("TARGETTBL") + " WHERE " + tb.getDbName("DVCT") + "=?";
		Helper.DEBUG("category query:" + query);
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, category);
            ResultSet rs = sps.executeQuery()) {
			while(rs.next()) {
				String device = rs.getString( 1 );
				map.add(device);
				Helper.DEBUG("added by category:"+device);
			}
		}
		catch (SQLException e) {
			Helper.defaultCatch(e);
		}
	}
	
	public final static String getSysAuthTarget()
	{
		// Returns AUTH_EP ("EP") when auth.conf has no SYS_AUTH_TARGET entry.
		return IMEnv.getConfigProperty(AUTH_CONF, SYS_AUTH_TARGET, AUTH_EP);
	}

	public final static void setSysAuthTarget(String at) {
		IMProperties.setValueInFile(AUTH_CONF, SYS_AUTH_TARGET, at);
		// auth.conf is sent to peers after writing so they use the same system target.
		DotcomToolbox.proliferateFile( AUTH_CONF );
    }

	private static List<String> getAuthTargets(final ResultSet rs, boolean groupOnly)
		throws java.sql.SQLException
	{
		// Builds the chain from the most specific level to the effective one, and the last entry
		// decides. A blank user target means GROUP, and a blank group target means SYSTEM, which
		// is then read from auth.conf. With both blank and no auth.conf entry, the result is
		// ["GROUP","SYSTEM","EP"]. A user target of "EP" gives just ["EP"].
		List<String> res = new Vector<String>();
		// With groupOnly, starting at AUTH_GRP makes the group step always run and leaves the user
		// level out of the list.
		String at = AUTH_GRP;
		if (!groupOnly)
		{
			at = rs.getString("USRAUTHTARGET");
			if ((at == null) || (at.length() == 0))
				at = AUTH_GRP;
			res.add(at);
		}
		if (AUTH_GRP.equals(at))
		{
			at = rs.getString("GRPAUTHTARGET");
			if ((at == null) || (at.length() == 0))
				at = AUTH_SYS;
			res.add(at);
		}
		if (AUTH_SYS.equals(at))
		{
			at = getSysAuthTarget();
			res.add(at);
		}
		
		return res;
	}

	public static List<String> getAuthTargets(final String user)
		throws java.sql.SQLException, IMException
	{
		// A leading "#" marks a group ID, matching how group directories are named.
		if (user.startsWith("#")) {
			return getGroupAuthTargets(user.substring(1));
		}
		// The join puts the user's USRAUTHTARGET and the group's GRPAUTHTARGET in one row. A
		// missing user raises an IMException with a localized message.
		try (SmartPreparedStatement sps =
				 EPDBConnector.getCachedSpsWithParams("SELECT * FROM Access join Groups on Access.AGROUP=Groups.ID WHERE USERID=?", user);
			 ResultSet rs = sps.executeQuery()) {
			if(rs.next()) {
				 return getAuthTargets(rs, false);
			} else
				throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_USER_ID_EXIST"));
		}
	}
	
	public static String getAuthTarget(final String user)
		throws java.sql.SQLException, IMException
	{
		List<String> res = getAuthTargets(user);
		// The last entry of the chain is the target that applies.
		return res.get(res.size()-1);
	}

	public static String getGroupAuthTarget(String group)
		throws java.sql.SQLException, IMException
	{
		List<String> res = getGroupAuthTargets(group);
		return res.get(res.size()-1);
	}

	public static List<String> getGroupAuthTargets(final String group)
		throws java.sql.SQLException, IMException
	{
		// Looks the group up by ID in GROUPSTBL and starts the chain at the group level.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("SELECT * FROM " + IMEnvBase.getEnv("GROUPSTBL")
			+ " WHERE ID=?", group);
	         ResultSet rs = sps.executeQuery()) {
			if(rs.next()) {
				return getAuthTargets(rs, true);
			} else
				throw new IMException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_USER_ID_EXIST"));
		}
	}

	/** After deleting file, proliferate it so others in farm do same. */
	public static void deleteWebViewerLayout( final String f, Session session )
	{
		// Sends only a DELETE for the absolute path to the PCB peers. The local file is not
		// touched here.
		Helper.DEBUG("Proliferate call for deleting webviewer layout: " + f);
		
		FileResource.AbsoluteFileResource resource = new FileResource.AbsoluteFileResource(f);
		ProliferateFileResource proliferator = new ProliferateFileResource(resource, RmiPeerType.PCB, ProliferateMode.DELETE);
		proliferator.proliferateOnly( RMISubstitute.createContext(session) );
	}

	/** After creating or updating layout, proliferate it so others in farm see result */
	public static void createWebViewerLayout( final String file ) 
	{
			Helper.DEBUG("Proliferate call for creating webviewer layout: " + file);

			// Runs proliferate.sh in DOTCOM_HOME with -f and the file path, and only HOME in the
			// environment.
			String cmd[] = new String[3];
			String env[] = new String[1];
			
			cmd[ 0 ] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
			cmd[ 1 ] = "-f";
			cmd[ 2 ] = file;
			env[ 0 ] = "HOME=" + IMEnvBase.getEnv("HOME");
			Helper.runCommand( cmd, env )	;
	}

	/*****************************************************
	 * getFieldForUser
	 *
	 * Get the specified column fom the user's record in
	 * the Access table.
	 *
	 * @param user The name of the user.
	 * @param colid The ColumnID of the field to get.
	 *
	 * @return The value or <code>null</code> if not present.
	 ****************************************************/
	public static String getFieldForUser( final String user, final String colid ) {
		// Column names are resolved through the static IMBaseFieldManagerImpl.staticGetDbName
		// rather than a table broker instance.
		final String query = "SELECT " + IMBaseFieldManagerImpl.staticGetDbName( colid )
			+ " FROM " + IMEnvBase.getEnv("ACCESSTBL")
			+ " WHERE " + IMBaseFieldManagerImpl.staticGetDbName( "USID" ) + "=?";

		Helper.DEBUG("query:" + query);
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, user);
        	ResultSet gRes = sps.executeQuery()) {
				// Only the first row counts. A missing row, a null column or a handled
				// SQLException all give null.
				if(gRes.next()) 
					return gRes.getString(1);
		} catch(SQLException se) {
			Helper.defaultCatch(se);
		}
		return null;
	}


}
