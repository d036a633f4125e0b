/*
 * Checks and evaluates the two-argument "less" comparison, mirroring "greater" with the operator
 * reversed. getResult accepts number and size in any mix, or two intervals, and returns a boolean
 * type; getSQL and getValue call it first. getSQL wraps the operands' SQL in a < comparison, and
 * getValue parses both values as integers and returns "1" or "0".
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionLess extends IMExpressionFunction {
    
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        // The count is checked before parameters are indexed, so too few arguments give this
        // message rather than an array index error.
        if (paramNum != 2) throw new IMException("Function 'less' called with "+paramNum+" parameters");
        String resultType = null;
        String leftType = parameters[0].getType();
        String rightType = parameters[1].getType();
        // Any pair outside these five, such as interval with number or a string operand, falls
        // through to the exception below.
        if ((leftType.equals("number") && rightType.equals("number")) ||
            (leftType.equals("number") && rightType.equals("size")) ||
            (leftType.equals("size") && rightType.equals("number")) ||
            (leftType.equals("size") && rightType.equals("size")) ||
            (leftType.equals("interval") && rightType.equals("interval"))) {
            resultType = "boolean";
        } else throw new IMException("Function 'less' called with illegal types: "+leftType+" and "+rightType);
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        // Used here for validation and the result type only.
        IMExpression resultExp = getResult(context, parameters);
        String leftSQL = parameters[0].getSQL();
        String rightSQL = parameters[1].getSQL();
        String resultSQL = " ( "+leftSQL+" < "+rightSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String leftValue = (String)parameters[0].getValue();
        String rightValue = (String)parameters[1].getValue();
        int leftInt = 0;
        int rightInt = 0;
        try {
            // Only whole decimal integers parse; "2.5", an empty string or null are caught and
            // reported with the offending text.
            leftInt = Integer.parseInt(leftValue);
        }
        catch(NumberFormatException e) {
            throw new IMException("Value is not valid:'"+leftValue+"'");
        }
        try {
            rightInt = Integer.parseInt(rightValue);
        }
        catch(NumberFormatException e) {
            throw new IMException("Value is not valid:'"+rightValue+"'");
        }
        // e.g. "3" and "10" give "1", while "10" and "10" give "0" because the test is strict.
        String resultValue = leftInt<rightInt ? "1" : "0";
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }

    
}
