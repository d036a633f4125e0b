/*
 * Extracts the seconds part of a datetime parameter as a number. getResult requires exactly one
 * parameter and checks its type against the 'datetime' literal. getSQL applies the SQL SECOND
 * function, while getValue cuts the seconds out of the value string itself.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionSec extends IMExpressionFunction {

    public IMExpressionFunctionSec() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) throw new IMException("Function 'Sec' called with " + paramNum + " parameters"); 
        String resultType = "number"; 
        if (parameters[0].getType() != "datetime")
            throw new IMException("Function 'Sec' called with illegal type: " + parameters[0].getType()); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String actSQL = parameters[0].getSQL(); 
        String resultSQL = "";
        resultSQL = " SECOND( " + actSQL + " ) ";  
        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String actValue = parameters[0].getValue(); 
        int Sec = 0; 
        
        try {
            // The seconds are read from the two characters at indexes 13 and 14 of the value. A
            // null value, a string shorter than 15 characters or non-digit text all land in the
            // catch and become an IMException naming the value.
            Sec = Integer.parseInt(actValue.substring(13, 15));
        } catch (Throwable th) {
            throw new IMException("Invalid Sec value in:" + actValue);
        }
        String resValue = "" + Sec; 
        return (new IMExpression(resultExp.getType(), "", null, resValue)); 
    }

}
