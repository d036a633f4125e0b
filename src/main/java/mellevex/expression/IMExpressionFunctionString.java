/*
 * Retags a number parameter as a string without changing it. getResult requires exactly one
 * parameter and checks its type against the 'number' literal. getSQL and getValue then return the
 * operand's SQL or value text as is, with only the type set to string.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionString extends IMExpressionFunction {

    public IMExpressionFunctionString() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        if (paramNum != 1) throw new IMException("Function 'String' called with " + paramNum + " parameters"); 
        String resultType = "string"; 
        if (parameters[0].getType() != "number") 
            throw new IMException("Function 'String' called with illegal type: " + parameters[0].getType()); 
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        // No cast is added, so the database sees the same number expression. Only the expression's
        // declared type changes for later type checks.
        String actSQL = parameters[0].getSQL(); 
        return (new IMExpression(resultExp.getType(), actSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters); 
        String actValue = parameters[0].getValue(); 
        return (new IMExpression(resultExp.getType(), "", null, actValue)); 
    }

}
