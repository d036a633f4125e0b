/*
 * Base resolver that turns a variable text into a type tag, an SQL fragment or a plain value.
 * getType, getSQL and getValue each trim the text and try literal forms in a fixed order: quoted
 * string, YYYYMMDD_HHMMSS datetime, integer followed by S as interval, then (for type and SQL
 * only) a code known to IMTypeos, then a float. A null result means the text is not a literal,
 * which subclasses take as the cue to resolve it as a field. getActualValues combines the table
 * broker with the subclass's getValue to query a calculation's stored values.
 */
package mellevex.expression;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.enumeration.IMTypeos;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

/**
 * For a given variable, IMExpressionContext must NOT return an IMExpressionResult for which getType() and
 * getSQL() or getActualValue() return conflicting results.
 * Variables (IDs) are case-sensitive.
 */
abstract public class IMExpressionContext {

    public static final int SECONDSPERMINUTE = 60;
    public static final int SECONDSPERHOUR = SECONDSPERMINUTE * 60;
    public static final int SECONDSPERDAY = SECONDSPERHOUR * 24;

    public static final String DATETIME_DEFVAL = "'0000-00-00 00:00:00'";

    protected boolean isDateTime(String variable) {
        // Only the shape is checked: 15 characters with an underscore at index 8, as in
        // YYYYMMDD_HHMMSS; the digits themselves are not verified.
        return variable.length() == 15 && variable.charAt(8) == '_';
    }
    protected boolean isString(String variable) {
        // Needs at least two characters so that a lone double quote is not taken as an empty
        // string.
        return variable.length() >= 2 && variable.startsWith("\"") && variable.endsWith("\"");
    }
    protected boolean isInterval(String variable) {
        // An integer count followed by S, e.g. 90S is an interval of 90; S alone leaves an empty
        // number, which fails to parse and is rejected.
        if (!variable.endsWith("S")) {
            return false;
        }
        variable = variable.substring(0, variable.length() - 1);
        try {
            Integer.parseInt(variable);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    public String getType(String variable) throws IMException {
        variable = variable.trim();
        
        // an empty variable has no type
        if(variable.length() == 0) return null;
        
        if (isString(variable)) {
            return IMExpression.TYPE_STRING;
        }
        if (isDateTime(variable)) { //YYYYMMDD_HHMMSS
            return IMExpression.TYPE_DATETIME;
        }
        if (isInterval(variable)) {
            return IMExpression.TYPE_INTERVAL;
        }
        // Checked after the datetime and interval tests, so a text of either shape never reaches
        // this lookup.
        String realValue = IMTypeos.getRealValue(variable);
        if (realValue != null) {
            return IMExpression.TYPE_STRING;
        }
        try {
            // Float.parseFloat also accepts forms such as 1e3, 2.5f or NaN, so these count as
            // numbers too.
            Float.parseFloat(variable);
            return IMExpression.TYPE_NUMBER;
        } catch (NumberFormatException e) {
        }
        return null;
    }
    public String getSQL(String variable) throws IMException {
        variable = variable.trim();
        if (variable.length() == 0) {
            return "";
        }
        if (isString(variable)) {
            // Strips the double quotes and doubles each single quote, so "it's" becomes 'it''s'.
            variable = variable.substring(1, variable.length() - 1);
            return "'" + variable.replace("'", "''") + "'";
        }
        if (isDateTime(variable)) { //YYYYMMDD_HHMMSS
            return IMTypeDA_TM.getMySQLClause("'" + variable.replace("'", "''") + "'");
        }
        if (isInterval(variable)) {
            // Drops the trailing S, so 90S becomes the bare number 90.
            return variable.substring(0, variable.length() - 1);
        }
        String realValue = IMTypeos.getRealValue(variable);
        if (realValue != null) {
            return "'" + realValue + "'";
        }
        try {
            Float.parseFloat(variable);
            return variable;
        } catch (NumberFormatException e) {
        }
        return null;
    }
    /**
     * Unlike getType and getSQL there is no IMTypeos lookup here, so such codes fall through to
     * the number test and normally to null, leaving them to subclasses.
     */
    public String getValue(Session session, String variable) throws IMException {
        variable = variable.trim();
        if (variable.length() == 0) {
            return "";
        }
        if (isString(variable)) {
            return variable.substring(1, variable.length() - 1);
        }
        if (isDateTime(variable)) { //YYYYMMDD_HHMMSS
            return variable;
        }
        if (isInterval(variable)) {
            return variable.substring(0, variable.length() - 1);
        }
        try {
            Float.parseFloat(variable);
            return variable;
        } catch (NumberFormatException e) {
        }
        return null;
    }

    
    public String getAggregateInnerSelectTail(String colid, String whereClausePart) throws IMException {
        // Only contexts that can build aggregate subqueries override this; here any call fails
        // with a RuntimeException.
        throw new RuntimeException("This method has not been implemented for " + getClass().getName());
    }

    public String getLayoutType() throws IMException {
        return null;
    }

    /**
     * Counts seconds from a fixed origin: year*365 plus the leap days of years 1 to year-1, plus
     * the day of year, times 86400, plus the time of day. Consecutive days give consecutive
     * counts, so differences are exact spans. Example for year 5, day 1, 00:00:00: 4/4-0+0 = 1
     * leap day, 1825+1+1 = 1827 days, 1827*86400 = 157852800.
     */
    public static BigInteger getSecondsFromCalendar(GregorianCalendar cal) {
        final int year = cal.get(GregorianCalendar.YEAR);
        int mod100 = (year - 1) / 100;
        int mod400 = (year - 1) / 400;
        int leapdays = (year - 1) / 4 - mod100 + mod400;
        int days = (year * 365) +  leapdays;
        // BigInteger holds the product, which would overflow an int for four-digit years.
        BigInteger result = new BigInteger(days + cal.get(GregorianCalendar.DAY_OF_YEAR) +"");
        result = result.multiply(new BigInteger(SECONDSPERDAY +""));
        result = result.add(new BigInteger((cal.get(GregorianCalendar.HOUR_OF_DAY) * SECONDSPERHOUR) +""));
        result = result.add(new BigInteger((cal.get(GregorianCalendar.MINUTE) * SECONDSPERMINUTE) +""));
        result = result.add(new BigInteger(cal.get(GregorianCalendar.SECOND) +""));
        return result;
    }
    
    /*
     * This method returns all the values for a calculation that are stored inside the database
     * with the given session and colid. The colid must be that of a calculation with a valid
     * SQL expression.
     */
    public String[] getActualValues( Session session, String calcColid) throws IMException, SQLException{

        // first get table name, DB fields, calculation to do
        final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        final String mainTable = (String) tb.getTableNames(calcColid).iterator().next();
        final String mainColid = (String) tb.getIDField(mainTable).get(0); // use first idField for the filter
        // The current ID value comes from the subclass's getValue, so this only works in contexts
        // that can resolve field IDs to values.
        final String mainIdValue = getValue(session, mainColid);
        final String whereClause = tb.getDefaultFieldManager().getFilterAndClause(session, mainIdValue, mainColid).substring(4); // remove "and "
        final String expr = tb.getSqlExpression(calcColid);

        // The stored SQL expression loses its first character, and the result column is aliased to
        // the calculation's DB name so it can be read back by that name below.
        final String sql = "select " + expr.substring(1) + " as " + tb.getDbName(calcColid) + " from " + mainTable + " where " + whereClause;

        final List<String> res = new Vector<String>();

        // Try-with-resources closes the result set and statement even when reading fails; each row
        // adds one value, so no rows give an empty array.
        try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql); ResultSet rs = sps.executeQuery()){
            while (rs.next()) {
                res.add(IMType.getValueFromRS(rs, tb.getDbName(calcColid)));
            }
        }

        return res.toArray(new String[res.size()]);

    }

    /*
     * Delegates to getActualValues and joins all values with a backslash.
     */
    public String getActualValue( Session session, String calcColid ) throws IMException, SQLException{
        return getActualValue(session, calcColid, "\\");
    }
    /*
     * Reminder, it is the responsibility of the call to adequately handle escaping if needed when
     * delim is also contained in a value.
     */
    public String getActualValue( Session session, String calcColid, String delim ) throws IMException, SQLException{
        final String vals[] = getActualValues(session, calcColid);

        final StringBuilder valBuilder = new StringBuilder();

        // Each value is prefixed with delim and the first delim is then cut off, so values a and b
        // with delim \ yield a\b, and no values yield an empty string.
        for(String v : vals){
            valBuilder.append(delim + v);
        }
        return valBuilder.length() > 0 ? valBuilder.substring(delim.length()).toString() : valBuilder.toString();
    }
}
