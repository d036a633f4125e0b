/*
 * Finds the zero-based position of the second string argument inside the first. getResult requires
 * two string arguments. getSQL maps the call to SQL LOCATE and getValue to String.indexOf, and
 * both start from getResult.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

public class IMExpressionFunctionIndexof extends IMExpressionFunction {

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        if (paramNum != 2) throw new IMException("Function 'indexof' called with "+paramNum+" parameters");
        String resultType = null;
        if (parameters[0].getType().equals("string") &&
            parameters[1].getType().equals("string")) {
            resultType = "number";
        } else throw new IMException("Function 'indexof' called with illegal types: "+parameters[0].getType()+" and "+parameters[1].getType());
        return new IMExpression(resultType);        
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
		// indexOf in Java starts with index 0, but in mySQL it starts with 1, so minus 1
        String stringSQL = parameters[0].getSQL();
        String subSQL = parameters[1].getSQL();
        // LOCATE takes the text being searched for first, hence the swapped order. LOCATE yields 0
        // when nothing is found, so the result becomes -1, matching indexOf; e.g. "abc" and "c"
        // give LOCATE 3 and a result of 2.
        String resultSQL = " LOCATE( "+subSQL+" , "+stringSQL+" ) - 1";
        Helper.DEBUG ("indexof sql:"+ resultSQL);
        return new IMExpression(resultExp.getType(), resultSQL);
    }

    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String stringValue = parameters[0].getValue();
        String subValue = parameters[1].getValue();
        // e.g. "abc" searched for "x" gives "-1", and an empty search string gives "0".
        String resultValue = ""+stringValue.indexOf(subValue);
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }

    
}
