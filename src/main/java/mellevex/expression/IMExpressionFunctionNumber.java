/*
 * Retags a string or interval parameter as a number. getResult requires exactly one parameter,
 * checks its type against the 'string' and 'interval' literals and returns a number type. getSQL
 * and getValue call it first.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionNumber extends IMExpressionFunction {

    public IMExpressionFunctionNumber() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) throw new IMException("Function 'Number' called with " + paramNum + " parameters"); 
        String resultType = "number"; 
        if (parameters[0].getType() != "string" && parameters[0].getType() != "interval")
            throw new IMException("Function 'Number' called with illegal type: " + parameters[0].getType()); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        // In SQL the operand is cast to DECIMAL(20,6), that is up to 20 digits with 6 after the
        // decimal point.
        String actSQL = " CAST( " + parameters[0].getSQL() + " AS  DECIMAL(20,6)) ";  
        return (new IMExpression(resultExp.getType(), actSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        // The value string is passed through unchanged and only its type becomes number. No
        // parsing or rounding happens here, unlike the SQL cast.
        String actValue = parameters[0].getValue(); 
        return (new IMExpression(resultExp.getType(), "", null, actValue)); 
    }

}
