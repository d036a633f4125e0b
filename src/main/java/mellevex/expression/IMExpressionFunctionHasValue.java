/*
 * Decides whether a single operand holds a value, producing a boolean expression. getSQL tests the
 * operand's SQL for NULL and, for every type except datetime, also for the empty string. getValue
 * applies the same idea to an in-memory string and yields "1" or "0". Both start by calling
 * getResult, which accepts exactly one argument of any type.
 */
package mellevex.expression;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.util.Helper;

public class IMExpressionFunctionHasValue extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum != 1) throw new IMException("Function 'hasvalue' called with "+paramNum+" parameters");
        return new IMExpression("boolean");
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum != 1) throw new IMException("Function 'hasvalue' called with "+paramNum+" parameters");
		IMExpression resultExp = getResult(context, parameters);
		TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		String actSQL = parameters[0].getSQL();
		String resultSQL;
		// Datetime operands are tested only for NULL; the empty-string comparison is added for all
		// other types.
		if ("datetime".equals (parameters[0].getType())) {
			resultSQL = " NOT( ISNULL( "+actSQL+" ) ) ";
		} else {
			resultSQL = " NOT( ISNULL( "+actSQL+" ) OR ( "+actSQL+"='') ) ";
		}
		Helper.DEBUG ("hasvalue expression:" + resultSQL);
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String value = (String)parameters[0].getValue();
        String resultValue="1";
        Helper.DEBUG ("hasvalue value:" + value);
        // null, "" and the text NULL in any letter case all count as empty; e.g. "null" gives "0",
        // while a single space still gives "1".
        if (value==null || "NULL".equals(value.toUpperCase()) || "".equals(value)) {
        	resultValue = "0";
        }
        // For datetime operands the single character "_" also counts as no value, on top of the
        // checks above.
        if ("datetime".equals(parameters[0].getType())) {
			if ("_".equals (value)) {
				resultValue = "0";
			}
		}
		Helper.DEBUG ("hasvalue result:" + resultValue);
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }
    
}
