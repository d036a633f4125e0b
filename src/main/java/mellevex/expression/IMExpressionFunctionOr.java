/*
 * Computes the logical OR of exactly two boolean parameters, as SQL text or as a computed value.
 * getResult enforces the count of two and the boolean type of both. getSQL and getValue call it
 * before reading parameters[0] and parameters[1], so both indexes are known to exist.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionOr extends IMExpressionFunction {

    public IMExpressionFunctionOr() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum < 2 || paramNum > 2) throw new IMException("Function 'Or' called with " + paramNum + " parameters"); 
        String resultType = null; 
        String leftType = parameters[0].getType(); 
        String rightType = parameters[1].getType(); 
        if (leftType.equals("boolean") && rightType.equals("boolean")) {
            resultType = "boolean";
        } else throw new IMException("Function 'Or' called with illegal types: " + leftType + " and " + rightType); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String leftSQL = parameters[0].getSQL(); 
        String rightSQL = parameters[1].getSQL(); 
        // The parentheses keep the OR grouped as one operand when this SQL is embedded in a larger
        // expression.
        String resultSQL = " ( " + leftSQL + " OR " + rightSQL + " ) ";  
        
        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String leftValue = parameters[0].getValue(); 
        String rightValue = parameters[1].getValue(); 
        
        // Only the exact string '1' counts as true. '1' with null gives '1', while '0' with null,
        // or two unrecognised strings, give '0'.
        String resultValue = ("1".equals(leftValue) || "1".equals(rightValue)) ? "1" : "0"; 
        
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
