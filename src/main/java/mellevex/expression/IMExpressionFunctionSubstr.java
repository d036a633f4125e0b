/*
 * Takes a substring from a string parameter, with a zero-based start and an optional length, as
 * SQL or as a value. getResult accepts two or three parameters: a string, a number start and, if
 * present, a number length. getSQL and getValue call it first and use the same counting, so both
 * forms give the same substring.
 */
package mellevex.expression;

import mellevex.exception.IMException;
import mellevex.util.Helper;

public class IMExpressionFunctionSubstr extends IMExpressionFunction {

    public IMExpressionFunctionSubstr() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 2 && paramNum != 3) 
            throw new IMException("Function 'Substr' called with " + paramNum + " parameters"); 
        String resultType = null; 
        if (parameters[0].getType().equals("string") && parameters[1].getType().equals("number")
            && (paramNum == 2 
                || parameters[2].getType().equals("number"))) {
            resultType = "string";
        } else throw new IMException("Function 'Substr' called with illegal types: " + parameters[0].getType() +
            " and " + parameters[1].getType() + (paramNum == 2 ? "" : (" and " + parameters[2].getType()))); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        int paramNum = parameters.length; 
        String stringSQL = parameters[0].getSQL(); 
        String startSQL = parameters[1].getSQL(); 
        // SQL SUBSTRING counts from 1, so the floored start gets +1. For example, start 2 and
        // length 3 on 'abcdef' give SUBSTRING(s, 3, 3) = 'cde'.
        String resultSQL = " SUBSTRING( " + stringSQL + " , FLOOR( " + startSQL + " ) + 1 ";  
        if (paramNum == 3) {
            String lenSQL = parameters[2].getSQL(); 
            resultSQL = resultSQL + ", FLOOR( " + lenSQL + " ) ) ";
        } else resultSQL = resultSQL + " ) ";  

        Helper.DEBUG("substring sql:" + resultSQL); 

        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String stringValue = parameters[0].getValue(); 
        String startValue = parameters[1].getValue(); 
        int startInt = IMExpressionHelper.floatToInt(startValue); 
        String resultValue;
        // With a length, the end index is clamped to the string length. A start beyond the length,
        // or a negative start or length, makes substring throw StringIndexOutOfBoundsException.
        // For example, 'abcdef' with start 2 and length 3 gives substring(2, 5) = 'cde'.
        if (parameters.length > 2) {
            String lenValue = parameters[2].getValue(); 
            int lenInt = IMExpressionHelper.floatToInt(lenValue); 
            // third parameter is a length, as in the SQL form
            resultValue = stringValue.substring(startInt, Math.min(stringValue.length(), startInt + lenInt)); 
        } else resultValue = stringValue.substring(startInt); 
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
