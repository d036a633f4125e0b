/*
 * Loads one user's password-expiry settings from the access table into four fields (a bit-flag
 * word, an expiry date, a limit and a login counter), reports whether the password is still
 * acceptable, and writes changed values back. The public constructor reads the row at once through
 * readSettings. passwordChanged, login and modifyFromAPI change the fields in memory and then call
 * writeSettings, which rebuilds the whole SET clause from them through getWriteSettingsSetPart. A
 * private constructor fills the same fields from a legacy pwsettings.rec file instead, and
 * convertLegacy returns that SET clause text without executing it. Column names are looked up from
 * the table broker on each call.
 */
package mellevex.util;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMPasswordExpiredException;
import mellevex.imsession.IMEnvBase;
import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * PasswordManager - class to hold and update password settings
 *                   in structured manner.
 *
 */
public class PasswordManager {

    /**
     * Expiry modes for callers; inside this class the mode is tracked through FLAG_DAYS and
     * FLAG_LOGINS instead.
     */
    public static final int PASSWORD_INVALIDATE_NEVER    = 0;
    public static final int PASSWORD_INVALIDATE_X_DAYS   = 1;
    public static final int PASSWORD_INVALIDATE_X_LOGINS = 2;

    /**
     * Results of getPasswordStatus; OK is returned both when no flag is set and when every check
     * passes.
     */
    public static final int PWSTATUS_OK = 0;
    public static final int PWSTATUS_INVALID_FIRST_TIME = 1;
    public static final int PWSTATUS_INVALID_DAYS = 2;
    public static final int PWSTATUS_INVALID_LOGINS = 3;

    // bit flags for the database values converted to numeric
    public static final int FLAG_NONE =  0;
    /**
     * DAYS and LOGINS select the expiry mode, EXPIRE means an expired password needs an
     * administrator, and FIRST means a change is due at next login; e.g. days plus admin plus
     * first is 0x1|0x40|0x80 = 0xC1.
     */
    public static final int FLAG_DAYS =  1;
    public static final int FLAG_LOGINS =  2;
    public static final int FLAG_EXPIRE = 0x40;
    public static final int FLAG_FIRST  = 0x80;

    /**
     * A long, so dbLimit * DAY_IN_MILLIS is computed in 64-bit arithmetic and large day counts do
     * not wrap around.
     */
    public static final long DAY_IN_MILLIS =  1000L*60*60*24;

    /**
     * OR of FLAG_ bits for the current settings; FLAG_NONE means no rule and makes
     * getPasswordStatus and passwordChanged return at once.
     */
    private int dbFlag;
    /**
     * Expiry date text from Helper.longToDate, compared as a string in getPasswordStatus; null
     * when the stored value is empty or absent.
     */
    private String dbDate;
    /**
     * Days or logins allowed, depending on the mode; keeps its previous value when the stored text
     * does not parse.
     */
    private int dbLimit;
    /**
     * Logins counted since the last reset; raised by login and reset to 0 on a password change in
     * logins mode or by modifyFromAPI.
     */
    private int dbLoginCounter;

    /**
     * Bound as the key in the WHERE clause of every read and update.
     */
    private final String userid;
    /**
     * Set only by the private legacy constructor; null for instances built from a user id.
     */
    private final UserFile legacyConfig;

    /**
     * Finds the legacy settings record in the user's directory, for use with convertLegacy.
     */
    public static UserFile getLegacyFile( UserDir userDir ) {
        return userDir.getUserFile( "pwsettings.rec" );
    }

    /**
     * Uses a short-lived instance so parsing and SQL generation share the same fields; no database
     * row is read or written.
     */
    public static String convertLegacy( UserFile legacyFile ) {
        return  new PasswordManager(legacyFile).convertLegacy();
    }

    /**
     * Fields start as "no rule", so if the query finds no row the instance reports PWSTATUS_OK.
     */
    public PasswordManager( String user) {
        userid = user;
        legacyConfig = null;
        dbFlag =  FLAG_NONE;
        dbDate = null;
        dbLimit = 0;
        dbLoginCounter = 0;

        // Must come after userid is assigned, because the query binds it.
        readSettings();
    }

    /**
     * Does not call readSettings; convertLegacy fills the fields from the file instead.
     */
    private PasswordManager( UserFile legacyConfig ) {
        dbFlag =  FLAG_NONE;
        dbDate = null;
        dbLimit = 0;
        dbLoginCounter = 0;
        this.legacyConfig = legacyConfig;
        userid = legacyConfig.getUserDir().getUserId();
    }


    /**
     * True only if every bit of flag is present; with FLAG_NONE it is always true, so callers pass
     * single bits.
     */
    private static boolean isSet( int flags, int flag ) {
        return (flags&flag) == flag;
    }

    /**
     * Maps one letter of the legacy flag string to its bit; any other letter adds nothing.
     */
    private static int convert( char flag ) {
        if ( 'F' == flag )
            return FLAG_FIRST;
        if ( 'D' == flag )
            return FLAG_DAYS;
        if ( 'L' == flag )
            return FLAG_LOGINS;
        if ( 'E' == flag )
            return FLAG_EXPIRE;
        return FLAG_NONE;
    }


    /**
     * ORs the bit of each letter, so "DE" gives 1|0x40 = 0x41 and repeated letters change nothing;
     * a null string throws inside the try and 0 is returned.
     */
    public static int stringToFlag( String flags ) {
        int flag = 0;
        try{
            for ( int i = 0; i < flags.length(); i++ )
                flag |= convert( flags.charAt(i) );
        } catch (Throwable e) {}

        return flag;
    }

    /**
     * setChangeOnFirstLogon - sets up flag for password change
     *                          on very first login
     *
     */
    public void setChangeOnFirstLogon() {
        // Updates the row directly rather than through dbFlag, so this instance's fields stay as
        // they were.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String userIDName = tb.getDbName("USID");
        String pwChangeName = tb.getDbName("UPMC");

        // The != 'yes' condition makes the update, VERSION increment included, happen only when
        // the flag is not already set, so repeated calls do not raise VERSION.
        String update = "Update " + IMEnvBase.getEnv("ACCESSTBL")
                            + " set "+pwChangeName+"='yes', VERSION=VERSION+1 where "
                            + userIDName + " =? AND " + pwChangeName + "!= 'yes'";

        try {
            EPDBConnector.executeCachedUpdate( update, userid);
        } catch (SQLException e) {
            Helper.defaultCatch( e);
        }

    }



    /** readSettings - reads settings for user
     *
     */
    private void readSettings() {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String userIDName = tb.getDbName("USID");
        String pwExpName = tb.getDbName("UPEX");
        String pwExpDaysName = tb.getDbName("UPXD");
        String pwRevalidName = tb.getDbName("UPRV");
        String pwChangeName = tb.getDbName("UPMC");
        String pwDateName = tb.getDbName("UDAT");
        String pwLoginCouName = tb.getDbName("ULOC");
        // Selects whole rows so that each mapped column can be read by name.
        String query =  "Select * from " + IMEnvBase.getEnv("ACCESSTBL")
                            + " where "
                            + userIDName + " =?";

        Helper.DEBUG("query:" + query );

        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( query, userid);
             ResultSet rs = sps.executeQuery() ) {
            // If several rows match, the last one's values remain; with no row the constructor
            // defaults stay.
            while (rs.next()) {
                String pwExp = rs.getString( pwExpName);
                String pwExpDays = rs.getString( pwExpDaysName);
                String pwRevalid = rs.getString( pwRevalidName);
                String pwChange = rs.getString( pwChangeName);
                String pwDate = rs.getString( pwDateName);
                String pwLoginCou = rs.getString( pwLoginCouName);

                // Reset for each row so that bits from an earlier row do not build up.
                dbFlag = FLAG_NONE;

                // Any value other than days or logins, null included, means no expiry mode.
                if ( "days".equals( pwExp) ) {
                    dbFlag |= FLAG_DAYS;
                } else if ( "logins".equals( pwExp) ) {
                    dbFlag |= FLAG_LOGINS;
                } else {
                    dbFlag |= FLAG_NONE;
                }

                if ( "admin".equals( pwRevalid) ) {
                    dbFlag |= FLAG_EXPIRE;
                }

                if ( "yes".equals( pwChange) ) {
                    dbFlag |= FLAG_FIRST;
                }

                // A null or non-numeric count is reported through Helper.defaultCatch and dbLimit
                // keeps its previous value.
                try {
                    dbLimit = Integer.parseInt( pwExpDays);
                } catch ( Throwable th ) {
                    Helper.defaultCatch(th);
                }

                // Empty text becomes null, which getWriteSettingsSetPart writes back as an empty
                // string.
                dbDate = "".equals(pwDate) ? null : pwDate;
                try {
                    dbLoginCounter = Integer.parseInt( pwLoginCou);
                } catch ( Throwable th ) {
                    Helper.defaultCatch( th );
                }

            }
        } catch (SQLException e) {
            Helper.defaultCatch( e );
        }
    }

    /**
     * convertLegacy - reads legacy settings that are stored in pwsettings.rec
     *                  and returns appropriate
     *                  UPDATE part for direct database execution
     *
     */

    private String convertLegacy() {
        // A missing file leaves prp empty, so the clause returned describes mode never,
        // revalidation change, no first-login demand, an empty date and zero counts.
        IMProperties prp =  new IMProperties( );
        if ( legacyConfig.exists() ) {
            prp.recRead( legacyConfig.toString() );
        }

        String flag = prp.getProperty("Flag", "");
        String date = prp.getProperty("Date", "");
        String limit = prp.getProperty("Limit");
        String loginCounter = prp.getProperty("LoginCounter");

        dbFlag = stringToFlag( flag );
        dbDate = "".equals(date) ? null : date;

        // An absent or unparsable number leaves the constructor's 0.
        try {
            dbLimit = Integer.parseInt( limit );
        } catch (Throwable th) { }
        try {
            dbLoginCounter = Integer.parseInt( loginCounter );
        } catch (Throwable th) { }

        return getWriteSettingsSetPart();
    }

    /**
     * Persists all fields together, so callers must set them in memory first.
     */
    private void writeSettings() {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String userIDName = tb.getDbName("USID");

        String update = "Update " + IMEnvBase.getEnv("ACCESSTBL")
                            + " set "+getWriteSettingsSetPart() +" where "
                            + userIDName + " =?";
        Helper.DEBUG("update:"+update);
        try {
            EPDBConnector.executeCachedUpdate( update, userid);
        } catch (SQLException e) {
            Helper.defaultCatch( e);
        }
    }

    /**
     * getWriteSettingsSetPart - method to get part of the Update string that sets password
     *                           expiration attributes.
     *
     */
    private String getWriteSettingsSetPart( ) {
        // Column names are looked up here too because convertLegacy calls this without
        // readSettings having run.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        String pwExpName = tb.getDbName("UPEX");
        String pwExpDaysName = tb.getDbName("UPXD");
        String pwRevalidName = tb.getDbName("UPRV");
        String pwChangeName = tb.getDbName("UPMC");
        String pwDateName = tb.getDbName("UDAT");
        String pwLoginCouName = tb.getDbName("ULOC");
        String pwExp = "never";

        // DAYS is tested first, so a flag holding both mode bits is written as days.
        if (( dbFlag&FLAG_DAYS ) != 0 ) {
            pwExp = "days";
        } else if (( dbFlag&FLAG_LOGINS ) != 0 ) {
            pwExp = "logins";
        }

        // Written as admin when FLAG_EXPIRE is set and as change otherwise; readSettings
        // recognises only admin when reading it back.
        String pwReval = (( dbFlag&FLAG_EXPIRE ) != 0) ? "admin"
                        : "change";
        String pwChange = ( (dbFlag&FLAG_FIRST) != 0 ) ? "yes" : "no";
        // the date is embedded in a quoted SQL literal, so single quotes are escaped
        String pwDate = dbDate == null ? "" : dbDate.replace("'", "''");

        // Numbers are unquoted and text is quoted, e.g. days mode, limit 30, admin revalidation
        // and counter 2 give exp='days',days=30,reval='admin',change='no',date='…',counter=2 under
        // the broker's column names.
        String setPart = pwExpName + "='" +   pwExp +"',"
                            + pwExpDaysName + "=" + dbLimit +","
                            + pwRevalidName + "='" + pwReval +"',"
                            + pwChangeName + "='" + pwChange +"',"
                            + pwDateName + "='" + pwDate + "'," +
                            pwLoginCouName + "=" + dbLoginCounter;
        return setPart;
    }

    /**
     * getPasswordStatus - method to get password status information
     *                     Can throw IMPasswordExpiredException
     *
     */
    public int getPasswordStatus()  throws IMPasswordExpiredException{
        // With no rule there is nothing that can expire.
        if ( dbFlag == FLAG_NONE )
            return PWSTATUS_OK;

        // A pending first-login change is reported before any expiry check and never throws.
        if ( isSet( dbFlag, FLAG_FIRST) ) {
            return PWSTATUS_INVALID_FIRST_TIME;
        }

        if ( isSet( dbFlag, FLAG_DAYS ) ) {
            // Dates are compared as strings, and the password counts as expired only when today
            // sorts strictly after dbDate.
            String today = Helper.longToDate(System.currentTimeMillis());
            if ( today.compareTo( dbDate ) > 0 ) {
                // With administrator revalidation the user cannot renew it alone, so an exception
                // replaces the status code.
                if ( isSet( dbFlag, FLAG_EXPIRE ) ) {
                    throw new IMPasswordExpiredException();
                }
                return PWSTATUS_INVALID_DAYS;
            }
        }

        if ( isSet( dbFlag, FLAG_LOGINS ) ) {
            // Strictly greater: with limit 3 the counter can reach 3 and still pass, and the
            // status changes at 4.
            if ( dbLimit < dbLoginCounter ) {
                if ( isSet( dbFlag, FLAG_EXPIRE ) ) {
                    throw new IMPasswordExpiredException();
                }
                return PWSTATUS_INVALID_LOGINS;
            }
        }

        return PWSTATUS_OK;
    }


    /**
     * passwordChanged - password management update method to change
     *                   password from user provided new.
     *
     * @param byAdmin - true if the password was changed by an administrator
     */
    public void passwordChanged( boolean byAdmin ) {
        // No rule means nothing to track, and the row is not written either.
        if ( dbFlag == FLAG_NONE )
            return;

        // The first-login demand is cleared because the password has just been changed.
        if ( isSet( dbFlag, FLAG_FIRST) ) {
            dbFlag &= (~FLAG_FIRST);
        }

        // With administrator revalidation only an administrator's change restarts the period; a
        // user's own change keeps the old date or counter but still saves the cleared first-login
        // bit.
        if ( byAdmin || !isSet( dbFlag, FLAG_EXPIRE ) ) {
            if ( isSet( dbFlag, FLAG_DAYS) ) {
                // e.g. limit 30 gives now plus 30 × 86,400,000 ms as the new expiry date.
                long modmsec = dbLimit * DAY_IN_MILLIS;
                long expmsec = System.currentTimeMillis() + modmsec;
                dbDate = Helper.longToDate( expmsec );
            } else if ( isSet( dbFlag, FLAG_LOGINS ) ) {
                dbLoginCounter = 0;
            }
        }
        writeSettings();
    }

    /**
     * login - password management update method - invoked on each login
     *
     */
    public void login() {
        // Only logins mode counts; in other modes a login neither changes the fields nor writes
        // the row.
        if ( isSet( dbFlag, FLAG_LOGINS ) ) {
            dbLoginCounter++;
            writeSettings();
        }
    }

    /**
     * modifyFromAPI - modifies status from passwords API
     *
     * @return null on success,
     *         error message on failure

     */
    public String modifyFromAPI(
                                String type,
                                String limit,
                                String first,
                                String revalidate) {
        // Splits the current flag into mode, first-login and admin-revalidation parts so each
        // argument can replace one part and a null argument keeps it.
        int origMode = FLAG_NONE;
        int origFirst = 0;
        int origExpires = 0;
        if ((dbFlag & FLAG_DAYS) == FLAG_DAYS) {origMode = FLAG_DAYS;}
        else if ((dbFlag & FLAG_LOGINS) == FLAG_LOGINS) {origMode = FLAG_LOGINS;}
        if ((dbFlag & FLAG_FIRST) == FLAG_FIRST) {origFirst = FLAG_FIRST;}
        if ((dbFlag & FLAG_EXPIRE) == FLAG_EXPIRE) {origExpires = FLAG_EXPIRE;}

        int newFlag = FLAG_NONE;
        String newDate = null;
        int newLimit = 0;
        boolean flagChanged = false;

        // A null type keeps the current mode; never leaves newFlag without a mode bit.
        if (type != null) {
            if ("never".equals(type)) {
                if (origMode != FLAG_NONE) {flagChanged |= true;} // mode changed
            }
            else if ("days".equals(type)) {
                if (origMode != FLAG_DAYS) {flagChanged |= true;} // mode changed
                newFlag |= FLAG_DAYS;
            }
            else if ("logins".equals(type)) {
                if (origMode != FLAG_LOGINS) {flagChanged |= true;} // mode changed
                newFlag |= FLAG_LOGINS;
            }
            else {return "Unrecognized expiration type";}
        }
        else {newFlag |= origMode;}

        // A limit is required whenever the resulting mode is days or logins, even if the call only
        // changes other settings.
        if (limit == null) {
            if ((newFlag & FLAG_DAYS) == FLAG_DAYS) {return "Count of days is not specified";}
            if ((newFlag & FLAG_LOGINS) == FLAG_LOGINS) {return "Count of logins is not specified";}
        }

        // For never the limit is ignored and newLimit stays 0; in days mode a new expiry date is
        // computed from now, e.g. limit 7 gives the date seven days ahead.
        if (newFlag != FLAG_NONE) {
            try {
                newLimit = Integer.parseInt(limit);
            }
            catch(NumberFormatException nfe) {return "Invalid count: "+limit;}
            if ((newFlag & FLAG_DAYS) == FLAG_DAYS) {
                long modmsec = newLimit * DAY_IN_MILLIS;
                long expmsec = System.currentTimeMillis() + modmsec;
                newDate = Helper.longToDate( expmsec );
            }
        }

        // Revalidation can only be given when a mode remains; user just leaves FLAG_EXPIRE off.
        if (revalidate != null) {
            if (newFlag == FLAG_NONE) {return "Password will not expire";}
            else if ("admin".equals(revalidate)) {
                if (origExpires != FLAG_EXPIRE) {flagChanged |= true;} // mode changed
                newFlag |= FLAG_EXPIRE;
            }
            else if ("user".equals(revalidate)) {
                if (origExpires == FLAG_EXPIRE) {flagChanged |= true;} // mode changed
            }
            else {return "Invalid value for revalidation setting: "+revalidate;}
        }
        else {newFlag |= origExpires;}

        // true adds FLAG_FIRST, false leaves it off, and null keeps the original bit.
        if (first != null) {
            if ("true".equals(first)) {
                if (origFirst != FLAG_FIRST) {flagChanged |= true;} // mode changed
                newFlag |= FLAG_FIRST;
            }
            else if ("false".equals(first)) {
                if (origFirst == FLAG_FIRST) {flagChanged |= true;} // mode changed
            }
            else {return "Invalid value for 'change password after first login' setting: "+first;}
        }
        else {newFlag |= origFirst;}

        // dbFlag is replaced only when some part differed. Every error return comes before this
        // point, so a rejected call changes neither the fields nor the row.
        boolean isChanged = false;
        if (flagChanged) {
            isChanged = true;
            dbFlag = newFlag;
        }
        // A changed positive limit also restarts the login counter.
        if (newLimit != dbLimit) {
            isChanged = true;
            dbLimit = newLimit;
            if (newLimit > 0) {dbLoginCounter = 0;}
        }
        // Null-aware date comparison; a new non-null date also resets the counter.
        if ((newDate == null && dbDate != null) || (newDate != null && !newDate.equals(dbDate))) {
            isChanged = true;
            dbDate = newDate;
            if (newDate != null) {dbLoginCounter = 0;}
        }
        // One write covers all changes, and nothing is written when nothing differed.
        if (isChanged) {writeSettings();}

        return null;
    }

    public int getLimit() {
        return dbLimit;
    }
}
