/*
 * Negates exactly one boolean parameter, as SQL or as a value. getResult rejects any count other
 * than one and any type other than boolean. getSQL and getValue call it first, then wrap the
 * operand's SQL in NOT ( ... ) or flip its value string.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionNot extends IMExpressionFunction {

    public IMExpressionFunctionNot() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum < 1 || paramNum > 1) throw new IMException("Function 'Not' called with " + paramNum + " parameters"); 
        String resultType = null; 
        String leftType = parameters[0].getType(); 
        if (leftType.equals("boolean")) {
            resultType = "boolean";
        } else throw new IMException("Function 'Not' called with illegal type: " + leftType); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String leftSQL = parameters[0].getSQL(); 
        String resultSQL = " NOT ( " + leftSQL + " ) ";  
        
        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String leftValue = parameters[0].getValue(); 
        // Only the exact string '1' counts as true, so '0', null or any other text all yield '1'.
        String resultValue = "1".equals(leftValue) ? "0" : "1";  
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
