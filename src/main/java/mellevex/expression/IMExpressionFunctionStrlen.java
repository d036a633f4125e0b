/*
 * Gives the length of a single string parameter as a number. getResult rejects any count but one
 * and any type but string. getSQL wraps the operand in SQL LENGTH, and getValue measures the value
 * string in Java.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionStrlen extends IMExpressionFunction {

    public IMExpressionFunctionStrlen() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) throw new IMException("Function 'strlen' called with " + paramNum + " parameters"); 
        String resultType = null; 
        String type = parameters[0].getType(); 
        if (type.equals("string")) {
            resultType = "number";
        } else throw new IMException("Function 'strlen' called with illegal type: " + type); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String paramSQL = parameters[0].getSQL(); 
        String resultSQL = " LENGTH( " + paramSQL + " ) ";  
        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String paramValue = parameters[0].getValue(); 
        // Java length() counts UTF-16 code units, e.g. 'abc' gives '3'. A null value string throws
        // NullPointerException here rather than IMException.
        String resultValue = "" + paramValue.length();  
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
