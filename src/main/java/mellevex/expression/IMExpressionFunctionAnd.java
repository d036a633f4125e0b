/*
 * Implements the and function and the & operator for exactly two boolean parameters; getResult
 * checks them before getSQL or getValue builds a result.
 */
package mellevex.expression;

import mellevex.exception.IMException;

/**
 * IMExpressionFunctionAnd
 * Only works on boolean values
 * and(param1, param2) = 1, iff param1=1 and param2=1
 */
public class IMExpressionFunctionAnd extends IMExpressionFunction {

    public IMExpression getResult(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        int paramNum = parameters.length;
        if ((paramNum < 2) || (paramNum > 2)) {
            throw new IMException("Function 'And' called with " + paramNum + " parameters");
        }
        String resultType = null;
        String leftType = parameters[0].getType();
        String rightType = parameters[1].getType();
        // Both sides must be boolean; any other count or type is rejected with IMException.
        if (!leftType.equals("boolean") || !rightType.equals("boolean")) {
            throw new IMException("Function 'And' called with illegal types: " + leftType + " and " + rightType);
        }
        resultType = "boolean";
        return new IMExpression(resultType);
    }

    /**
     * getResult is called here only for its checks and for the result type.
     */
    public IMExpression getSQL(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        
        String leftSQL = parameters[0].getSQL();
        String rightSQL = parameters[1].getSQL();
        // The brackets keep the AND grouped when this result is nested into a larger SQL
        // expression.
        String resultSQL = " ( " + leftSQL + " AND " + rightSQL + " ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression parameters[]) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        
        String leftValue = parameters[0].getValue();
        String rightValue = parameters[1].getValue();
        // Only the exact string 1 counts as true, so 0, true or a null value on either side gives
        // 0.
        String resultValue = ("1".equals(leftValue) && "1".equals(rightValue)) ? "1" : "0";
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }
}
