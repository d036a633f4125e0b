/*
 * Context with no data source that accepts literals plus the single extra variable 0ZSS, typed as
 * datetime and rendered as the MySQL form of a date and a time column joined by '_'; any other
 * variable raises IMException, and values exist for literals only.
 */
package mellevex.expression;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA_TM;

public class IMExpressionContextTest extends IMExpressionContext {

    public String getType(String variable) throws IMException {
        String type = super.getType(variable);
        if (type == null) {
            // 0ZSS is not taken as an interval by the base class, since 0ZS is not an integer.
            if ("0ZSS".equals(variable)) {
                return IMExpression.TYPE_DATETIME;
            }
            throw new IMException("Illegal variable: " + variable);
        }
        return type;
    }

    public String getSQL(String variable) throws IMException {
        String SQL = super.getSQL(variable);
        if (SQL == null) {
            if ("0ZSS".equals(variable)) {
                return IMTypeDA_TM.getMySQLClause("CONCAT(SCHSTARTDATE,'_',SCHSTARTTIME)");
            }
            throw new IMException("Illegal variable: " + variable);
        }
        return SQL;
    }

    public String getValue(Session session, String variable) throws IMException {
        String value = super.getValue(session, variable);
        if (value == null) {
            throw new IMException("Illegal variable: " + variable);
        }
        return value;
    }
}
