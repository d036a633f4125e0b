package mellevex.util;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMPasswordExpiredException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Managment functions for the password expiration feature.
 * Update: This handles modifications to the User table.
 */
public class PasswordManager {

	// how the expiration of password is handeled. 
	public static final int PASSWORD_INVALIDATE_NEVER		= 0;
	/**
	 * Mode values double as bits in dbFlag: X_DAYS equals FLAG_DAYS and X_LOGINS equals
	 * FLAG_LOGINS, so isSet works on either.
	 */
	public static final int PASSWORD_INVALIDATE_X_DAYS	= 1;
	public static final int	PASSWORD_INVALIDATE_X_LOGINS	= 2;

	// state of password:
	public static final int PWSTATUS_OK 						= 0;
	public static final int PWSTATUS_INVALID_FIRST_TIME 	= 1;
	public static final int PWSTATUS_INVALID_DAYS 			= 2;
	public static final int PWSTATUS_INVALID_LOGINS 		= 3;
		
	// flags encoding
	public static final int FLAG_NONE		= 0x00;
	public static final int FLAG_DAYS		= 0x01;
	public static final int FLAG_LOGINS		= 0x02;
	public static final int FLAG_EXPIRE		= 0x40;
	public static final int FLAG_FIRST		= 0x80;
	
	/**
	 * 86,400,000 fits in an int; it becomes long when multiplied by a day count below.
	 */
	public static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

	/** Encoded settings: how password expires. @see FLAG_* */
	private int dbFlag;
	/** if PASSWORD_INVALIDATE_X_DAYS, date when password will expire */
	private String dbDate;
	/** if PASSWORD_INVALIDATE_X_DAYS, how many days alloved; if PASSWORD_INVALIDATE_X_LOGINS, how many logins alloved */
	private int dbLimit;
	/** if PASSWORD_INVALIDATE_X_LOGINS, number of successful logins */
	private int dbLoginCounter;
	
	/** user id */
	private final String userid;
	private final UserFile legacyConfig;
	
	/** Return users pwsettings file. */
	public static UserFile getLegacyFile(final UserDir userDir) {
		// The legacy settings live in a per-user record file with this fixed name.
		return userDir.getUserFile("pwsettings.rec");
	}
	
	/** Reads old file format and converts it to the new format. 
	 * @return SQL fragment to be processed later (single SET part of UDPATE SQL)
	 */
	public static String convertLegacy(final UserFile legacyFile) {
		// The temporary instance never reads SQL; it only turns the file values into a SET
		// fragment.
		return new PasswordManager(legacyFile).convertLegacy();
	}

	/** Instantiates password manager for user 'userid' */
	public PasswordManager(final String userid) {
		this.userid = userid;
		this.legacyConfig = null;
		
		dbFlag 			= FLAG_NONE;
		dbDate			= null;
		dbLimit			= 0;
		dbLoginCounter	= 0;
		
		// Fields keep the defaults above when no row matches the user id.
		readSettings();
	}
	
	/** Instantiates password manager for user based on his legacy settings file */
	private PasswordManager(final UserFile legacyConfig) {
		dbFlag 			= FLAG_NONE;
		dbDate			= null;
		dbLimit			= 0;
		dbLoginCounter	= 0;
		
		this.legacyConfig	= legacyConfig;
		// The user id comes from the directory owning the legacy file.
		this.userid			= legacyConfig.getUserDir().getUserId();
	}
	
	/** Check if specific bit 'bit' is set in the 'flags' */
	private static boolean isSet(final int flags, final int bit) {
		// Every bit of 'bit' must be set, so a multi-bit mask needs all of them.
		return ((flags & bit) == bit);
	}
	/** (Internal method) converts a flag character to its numeric representation */
	private static int convert(final char flag) {
		if ('F' == flag)		return FLAG_FIRST;
		else if ('D' == flag)	return FLAG_DAYS;
		else if ('L' == flag)	return FLAG_LOGINS;
		else if ('E' == flag)	return FLAG_EXPIRE;
		// Unknown characters add no bit.
		return FLAG_NONE;
	}
		
	/**
	 * Old way:
	 * Converts character-based representation of flags into the numberic flag.
	 * Useful to advert old-style flags to the new.
	 * 'F' = FLAG_FIRST
	 * 'L' = FLAG_LOGINS
	 * 'D' = FLAG_DAYS
	 * 'E' = FLAG_EXPIRE
	 */
	public static int stringToFlag(final String flags) {
		// For example "FD" gives 0x80 | 0x01 = 0x81.
		int flag = 0; 
		// A null string throws inside the loop and is swallowed, giving FLAG_NONE.
		try {
			for (int i = 0; i < flags.length(); i++)
				flag |= convert( flags.charAt(i) );
		} catch (Throwable t) {
		}
		return flag; 
	}

	/** Forces user to change password on the next login 
	 * (by marking the password as to be changed) */
	public void setChangeOnFirstLogon ()
	{
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
			TableBrokerFacade.Caller);

		final String userIDName    	= tb.getDbName("USID");
		final String pwChangeName     = tb.getDbName("UPMC");

		// The != 'yes' guard leaves rows already marked untouched, so VERSION is only bumped on a
		// real change.
		final String update =
			"Update " + IMEnvBase.getEnv("ACCESSTBL") + " set " + pwChangeName 
			+ "='yes', VERSION=VERSION+1 where " + userIDName + " =? AND " + pwChangeName + "!= 'yes'";

		try {
			final PreparedStatement stmt = IMEnv.getDB().prepareStatement(update);
			stmt.setString(1, this.userid);
			stmt.execute();
		} catch (SQLException ex) {
			Helper.defaultCatch(ex);
		}
	}
	
	/** Reads the password settings of the user from SQL. */
	private void readSettings ()
	{
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
			TableBrokerFacade.Caller);

		final String userIDName    	= tb.getDbName("USID");
		final String pwExpName    	= tb.getDbName("UPEX");
		final String pwExpDaysName    = tb.getDbName("UPXD");
		final String pwRevalidName    = tb.getDbName("UPRV");
		final String pwChangeName     = tb.getDbName("UPMC");
		final String pwDateName       = tb.getDbName("UDAT");
		final String pwLoginCouName   = tb.getDbName("ULOC");

		final String query =
			"Select * from " + IMEnvBase.getEnv("ACCESSTBL") + " where " 
			+ userIDName + " =?";
		
		Helper.DEBUG("query:" + query);
		
		ResultSet rs;
		String pwExp;
		String pwExpDays;
		String pwRevalid;
		String pwChange;
		String pwDate;
		String pwLoginCou;

		try {
			final PreparedStatement stmt = IMEnv.getDB().prepareStatement(query);
			stmt.setString(1, this.userid);
			rs = stmt.executeQuery();
	
			// If several rows match, the last one wins; dbFlag is reset per row so bits do not
			// accumulate.
			while (rs.next())
			{
				pwExp			= rs.getString(pwExpName);
				pwExpDays	= rs.getString(pwExpDaysName);
				pwRevalid	= rs.getString(pwRevalidName);
				pwChange		= rs.getString(pwChangeName);
				pwDate		= rs.getString(pwDateName);
				pwLoginCou	= rs.getString(pwLoginCouName);
	
				dbFlag = FLAG_NONE;
				// Any text other than "days" or "logins", including null, means no expiration
				// mode.
				if( "days".equals(pwExp) )
					dbFlag |= PASSWORD_INVALIDATE_X_DAYS;
				else if( "logins".equals(pwExp) )
					dbFlag |= PASSWORD_INVALIDATE_X_LOGINS;
				else
					dbFlag |= PASSWORD_INVALIDATE_NEVER;
				
				if ( "admin".equals(pwRevalid) )
					dbFlag |= FLAG_EXPIRE;
				
				if( "yes".equals(pwChange) )
					dbFlag |= FLAG_FIRST;
					
				// On a missing or non-numeric value the previous limit is kept.
				try {
					this.dbLimit = Integer.parseInt(pwExpDays);
				} catch (Throwable t) {
					Helper.defaultCatch(t);
				}
				
				// An empty stored date is held as null; writing turns null back into "".
				this.dbDate = "".equals(pwDate) ? null : pwDate;
				
				try {
					this.dbLoginCounter = Integer.parseInt(pwLoginCou);
				} catch (Throwable t) {
					Helper.defaultCatch(t);
				}
			}
		} catch (SQLException sqle) {
			Helper.defaultCatch(sqle);
		}
	}

	/** Old way: reades password status from configuration file. 
	 * @return SQL fragment to be processed later (single SET part of UDPATE SQL)
	 */
	private String convertLegacy()
	{
		final IMProperties prp = new IMProperties();

		// A missing file yields all defaults: no flags, no date, limit and counter 0.
		if (legacyConfig.exists())
			prp.recRead(legacyConfig.toString());

		final String flag = prp.getProperty("Flag", "");
		final String date = prp.getProperty("Date", "");
		final String limit = prp.getProperty("Limit");
		final String loginCounter = prp.getProperty("LoginCounter");

		this.dbFlag = stringToFlag(flag);
		this.dbDate = "".equals(date) ? null : date;
		
		// A missing Limit makes parseInt throw; the value then stays 0.
		try {
			this.dbLimit = Integer.parseInt(limit);
		} catch(Throwable t) { }
		
		try {
			this.dbLoginCounter = Integer.parseInt(loginCounter);
		} catch(Throwable t) { }
		
		// Nothing is written here; the caller runs the returned fragment.
		return getWriteSettingsSetPart();
	}

	/** Stores changes into the SQL database */
	private void writeSettings ()
	{
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
			TableBrokerFacade.Caller);

		final String userIDName    	= tb.getDbName("USID");

		// Rewrites all six password columns from the in-memory state, not only changed ones.
		final String update =
			"Update " + IMEnvBase.getEnv("ACCESSTBL") + " set " 
			+ getWriteSettingsSetPart() + " where " 
			+ userIDName + " =?";
		
		Helper.DEBUG("update:" + update);
		
		try {
			final PreparedStatement stmt = IMEnv.getDB().prepareStatement(update);
			stmt.setString(1, this.userid);
			stmt.execute();
		} catch(SQLException sqle) {
			Helper.defaultCatch(sqle);
		}
	}
	
	/** Creates SET part of UPDATE statmeent for the User table */
	private String getWriteSettingsSetPart() {
		final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
			TableBrokerFacade.Caller);

		final String pwExpName		= tb.getDbName("UPEX");
		final String pwExpDaysName	= tb.getDbName("UPXD");
		final String pwRevalidName	= tb.getDbName("UPRV");
		final String pwChangeName	= tb.getDbName("UPMC");
		final String pwDateName		= tb.getDbName("UDAT");
		final String pwLoginCouName	= tb.getDbName("ULOC");
		
		// Days takes precedence if both mode bits are set.
		final String pwExp	= isSet(dbFlag, PASSWORD_INVALIDATE_X_DAYS)
			? "days" : (isSet(dbFlag, PASSWORD_INVALIDATE_X_LOGINS) ? "logins" : "never");
		final String pwReval = isSet(dbFlag, FLAG_EXPIRE) ? "admin" : "change";
		final String pwChange = isSet(dbFlag, FLAG_FIRST) ? "yes" : "no";
		final String pwDate = dbDate == null ? "" : dbDate;
		
		// prepare SET statement
		final String setPart =
			pwExpName     + "='" + pwExp                 + "'," +
			pwExpDaysName + "="  + dbLimit               + "," +
			pwRevalidName + "='" + pwReval               + "'," +
			pwChangeName  + "='" + pwChange              + "'," +
			pwDateName    + "='" + pwDate					  + "'," +
			pwLoginCouName+ "="  + dbLoginCounter;

		// Example: mode days, limit 30, no flags gives days, limit 30, 'change', 'no', the date
		// and the counter.
		return setPart;
	}

	/** Returns current password status */
	public int getPasswordStatus() throws IMPasswordExpiredException
	{
		// if not set, everything OK
		if ( dbFlag == PASSWORD_INVALIDATE_NEVER )
			return PWSTATUS_OK;

		// if unchanged from first login
		if ( isSet(dbFlag, FLAG_FIRST) )
			return PWSTATUS_INVALID_FIRST_TIME;

		// if days check, compare with current date
		if ( isSet(dbFlag, PASSWORD_INVALIDATE_X_DAYS) )
		{
			// The expiry check compares date strings, so it relies on longToDate producing text
			// whose string order matches date order.
			final String today = Helper.longToDate(System.currentTimeMillis());

			if ( today.compareTo(dbDate) > 0 )
			{
				// With admin revalidation the user cannot fix this alone, so it is raised as an
				// exception instead of a status.
				if ( isSet(dbFlag, FLAG_EXPIRE) )
					throw new IMPasswordExpiredException();
				return PWSTATUS_INVALID_DAYS;
			}
		}

		// if logins check, compare with counter
		if ( isSet(dbFlag, PASSWORD_INVALIDATE_X_LOGINS) && dbLimit < dbLoginCounter )
		{
			if ( isSet(dbFlag, FLAG_EXPIRE) )
				throw new IMPasswordExpiredException();
			return PWSTATUS_INVALID_LOGINS;
		}
		
		// else OK
		return PWSTATUS_OK;
	}

	/** Resets expiration timer */
	public void passwordChanged(final boolean byAdmin)
	{
		// if not set, nothing to do
		if ( dbFlag == PASSWORD_INVALIDATE_NEVER )
			return;

		// remove 'changed from first login' bit
		if ( isSet(dbFlag, FLAG_FIRST) )
			dbFlag &= 0x7f;

		// remove expired state
		if ( ! byAdmin && isSet(dbFlag, FLAG_EXPIRE) )
		{
			// but keep it if only the admin may revalidate the password and this change is not by the admin
		}
		else
		{
			// update date if the number of days is set
			if ( isSet(dbFlag, PASSWORD_INVALIDATE_X_DAYS) )
			{
				// prepare date for comparation
				final long modmsec = dbLimit * DAY_IN_MILLIS; 
				// Example: limit 90 moves the expiry 90 × 86,400,000 ms past now.
				final long expmsec = System.currentTimeMillis() + modmsec;

				// store formatted data
				dbDate = Helper.longToDate(expmsec);
			}

			// reset logins counter
			else if ( isSet(dbFlag, PASSWORD_INVALIDATE_X_LOGINS) )
				dbLoginCounter = 0;
		}
		// Saved even when only the first-login bit changed.
		writeSettings();
	}

	/** Increases counter of logins */
	public void login()
	{
		// if count of logins check is set (regardless if disabled or not), increase counter
		if ( isSet(dbFlag, PASSWORD_INVALIDATE_X_LOGINS) )
		{			
			// increase counter and save to DB
			dbLoginCounter++;
			// Every counted login is written at once so the counter survives restarts.
			writeSettings();
		}
	}
	
	/**
	 * Modifies the expiration settings from an API call and stores them if changed.
	 * A null parameter keeps the current value.
	 * @return error message, or null on success
	 */
	public String modifyFromAPI( String type, String limit, String first, String revalidate )
	{
		// Remember some original values:
		int origMode = PASSWORD_INVALIDATE_NEVER;
		// Original bits are captured first so each setting can be compared to its old value.
		int origFirst = 0;
		int origExpires = 0;
		if ((dbFlag & PASSWORD_INVALIDATE_X_DAYS) == PASSWORD_INVALIDATE_X_DAYS)
		{ origMode = PASSWORD_INVALIDATE_X_DAYS; }
		else if ((dbFlag & PASSWORD_INVALIDATE_X_LOGINS) == PASSWORD_INVALIDATE_X_LOGINS)
		{ origMode = PASSWORD_INVALIDATE_X_LOGINS; }
		if ((dbFlag & FLAG_FIRST) == FLAG_FIRST)
		{ origFirst = FLAG_FIRST ; }
		if ((dbFlag & FLAG_EXPIRE) == FLAG_EXPIRE)
		{ origExpires = FLAG_EXPIRE; }
		
		// Calculate new values:
		int 		newFlag 	= PASSWORD_INVALIDATE_NEVER;
		String	newDate		= null;
		int		newLimit	= 0;
		// Tracks mode and bit changes only; limit and date changes are detected separately below.
		boolean 	flagChanged = false;
		
		if ( type != null )
		{
			if ("never".equals(type))
			{
				if (origMode != PASSWORD_INVALIDATE_NEVER)
					flagChanged |= true;
			}
			else if ("days".equals(type))
			{
				if (origMode != PASSWORD_INVALIDATE_X_DAYS)
					flagChanged |= true;
				newFlag |= PASSWORD_INVALIDATE_X_DAYS;
			}
			else if ("logins".equals(type))
			{
				if (origMode != PASSWORD_INVALIDATE_X_LOGINS)
					flagChanged |= true;
				newFlag |= PASSWORD_INVALIDATE_X_LOGINS;
			}
			else
			{
				return "Unrecognized expiration type";
			}
		}
		else
		{
			// A null type keeps the current mode.
			newFlag |= origMode;  // use old mode:
		}
		
		// Every active mode needs a limit; only "never" may omit it.
		if ( limit == null )
		{
			if ((newFlag & PASSWORD_INVALIDATE_X_DAYS) == PASSWORD_INVALIDATE_X_DAYS)
				return "Count of days is not specified";
			if ((newFlag & PASSWORD_INVALIDATE_X_LOGINS) == PASSWORD_INVALIDATE_X_LOGINS)
				return "Count of logins is not specified";
		}
		
		// check the limit from the parameters
		if ( newFlag != PASSWORD_INVALIDATE_NEVER )
		{
			// A non-numeric limit fails here before anything is stored.
			try
			{
				newLimit = Integer.parseInt(limit);
			}
			catch (NumberFormatException nfe)
			{
				return "Invalid count: " + limit;
			}

			if ((newFlag & PASSWORD_INVALIDATE_X_DAYS) == PASSWORD_INVALIDATE_X_DAYS)
			{
				// calculate the new dbDate
				final long modmsec = newLimit * DAY_IN_MILLIS; 
				final long expmsec = System.currentTimeMillis() + modmsec;
				// Example: 30 days from now gives a date 2,592,000,000 ms ahead.
				newDate = Helper.longToDate(expmsec);
			}
		}
		
		if (revalidate != null)
		{
			// Revalidation is rejected when the resulting mode is never, whatever its value.
			if (newFlag == PASSWORD_INVALIDATE_NEVER)
				return "Password will not expire";

			if ("admin".equals(revalidate))
			{
				if (origExpires != FLAG_EXPIRE)
					flagChanged |= true;
				newFlag |= FLAG_EXPIRE;
			}
			else if ("user".equals(revalidate))
			{
				// "user" sets no bit; leaving out FLAG_EXPIRE is the change.
				if (origExpires == FLAG_EXPIRE)
					flagChanged |= true;
			}
			else
				return "Invalid value for revalidation setting: " + revalidate;
		}
		else
		{
			newFlag |= origExpires;  // use old revalidation
		}
		
		if (first != null)
		{
			// Only the exact strings "true" and "false" are accepted.
			if ("true".equals(first))
			{
				if (origFirst != FLAG_FIRST)
					flagChanged |= true;
				newFlag |= FLAG_FIRST;
			}
			else if ("false".equals(first))
			{
				if (origFirst == FLAG_FIRST)
					flagChanged |= true;
			}
			else
				return "Invalid value for 'change password after first login' setting: " + first;
		}
		else
		{
			newFlag |= origFirst;  // use old first
		}
		
		////// New value calculated - does it need to be updated ?
		boolean isChanged = false;
		
		if ( flagChanged )
		{
			isChanged = true;
			dbFlag = newFlag;
		}
		
		if ( newLimit != dbLimit )
		{
			isChanged = true;
			dbLimit = newLimit;
			// A new positive limit restarts login counting.
			if ( newLimit > 0 )
				dbLoginCounter = 0;
		}
		
		// Covers both directions: a date removed and a date added or changed.
		if ((newDate == null && dbDate != null) || (newDate != null && !newDate.equals(dbDate)))
		{
			isChanged = true;
			dbDate = newDate;
			if ( newDate != null )
				dbLoginCounter = 0;
		}
		
		// One write covers all three kinds of change; with no change the row is left alone.
		if ( isChanged )
			writeSettings();
		// null signals success even when nothing was written.
		return null;
	}
	
	public int getLimit() { return dbLimit; }
}
