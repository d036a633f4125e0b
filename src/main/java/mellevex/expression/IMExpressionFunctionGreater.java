/*
 * Checks and evaluates the two-argument "greater" comparison, both as generated SQL and as an
 * in-memory value. getResult validates the argument count and type pair and returns a
 * boolean-typed expression. getSQL and getValue each call it first, so bad arguments fail before
 * any operand is read. getSQL wraps the operands' SQL in a > comparison, while getValue parses
 * both operand values as integers and returns "1" or "0".
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionGreater extends IMExpressionFunction {
    
    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length;
        // The count is checked before any parameter is indexed, so a wrong count reports this
        // message instead of an array index error.
        if (paramNum != 2) throw new IMException("Function 'greater' called with "+paramNum+" parameters");
        String resultType = null;
        String leftType = parameters[0].getType();
        String rightType = parameters[1].getType();
        // The allowed pairs are number and size in any mix, or interval with interval; any other
        // pair, such as number with interval, is rejected.
        if ((leftType.equals("number") && rightType.equals("number")) ||
            (leftType.equals("size") && rightType.equals("size")) ||
            (leftType.equals("size") && rightType.equals("number")) ||
            (leftType.equals("number") && rightType.equals("size")) ||
            (leftType.equals("interval") && rightType.equals("interval"))) {
            resultType = "boolean";
        } else throw new IMException("Function 'greater' called with illegal types: "+leftType+" and "+rightType);
        return new IMExpression(resultType);
    }
    
    @Override
    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        // Used only for validation and the result type; the operands are read directly below.
        IMExpression resultExp = getResult(context, parameters);
        String leftSQL = parameters[0].getSQL();
        String rightSQL = parameters[1].getSQL();
        String resultSQL = " ( "+leftSQL+" > "+rightSQL+" ) ";
        return new IMExpression(resultExp.getType(), resultSQL);
    }
    
    @Override
    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        IMExpression resultExp = getResult(context, parameters);
        String leftValue = (String)parameters[0].getValue();
        String rightValue = (String)parameters[1].getValue();
        int leftInt = 0;
        int rightInt = 0;
        // Integer.parseInt accepts only whole decimal numbers, so "3.5", an empty string or a null
        // value lands in the catch and is reported as invalid rather than compared.
        try {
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
        // Booleans are carried as "1"/"0" strings; e.g. "12" and "7" give "1", while equal values
        // give "0" because the test is strict.
        String resultValue = leftInt>rightInt ? "1" : "0";
        return new IMExpression(resultExp.getType(), "", null, resultValue);
    }

    
}
