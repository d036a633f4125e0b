/*
 * Multiplies two or more typed expression parameters, either as SQL text or as a computed value.
 * getResult checks the operand types and works out the result type. getSQL and getValue both call
 * it first, so a bad type combination throws IMException before any SQL or value is built. The
 * returned expression carries the type that getResult chose.
 */
package mellevex.expression;

import mellevex.exception.IMException;

public class IMExpressionFunctionMul extends IMExpressionFunction {

    public IMExpressionFunctionMul() {
    }

    @Override
    public IMExpression getResult(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        // Arity is checked in two steps. Zero is rejected before parameters[0] is read, and one is
        // rejected just after, so Mul always needs at least two operands.
        if (paramNum == 0) throw new IMException("Function 'Mul' called with 0 parameters"); 
        String resultType = parameters[0].getType(); 
        if (paramNum == 1) throw new IMException("Function 'Mul' called with 1 parameter"); 
        // The result type starts as the first operand's type and is updated pair by pair. Equal
        // types pass only for number or interval, number with interval gives interval, number with
        // size gives size, and anything else throws. Example: the types number, size, number
        // become size at i=1 and stay size at i=2.
        for (int i = 1; i < paramNum; i++) {
            String actType = parameters[i].getType(); 
            if (resultType.equals(actType)) {
                if (actType.equals("number") || actType.equals("interval"))
                    continue;
                throw new IMException("Function 'Mul' called with illegal types: " + resultType + " and " + actType); 
            }
            if (actType.equals("interval") && resultType.equals("number") ||
                actType.equals("number") && resultType.equals("interval")) { 
                resultType = "interval";
                continue;
            }
            if (actType.equals("size") && resultType.equals("number") ||
                actType.equals("number") && resultType.equals("size")) {
                resultType = "size";
                continue;
            }
            throw new IMException("Function 'Mul' called with illegal types: " + resultType + " and " + actType);
        }
        return (new IMExpression(resultType)); 
    }

    public IMExpression getSQL(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        IMExpression resultExp = getResult(context, parameters); 
        String actSQL = parameters[0].getSQL(); 
        String resultSQL = " ( " + actSQL; 
        // Produces a single parenthesized product; e.g. three operands a, b, c give ' ( a * b * c
        // ) '.
        for (int i = 1; i < paramNum; i++) {
            actSQL = parameters[i].getSQL(); 
            resultSQL = resultSQL + " * " + actSQL; 
        }
        resultSQL = resultSQL + " ) ";  
        return (new IMExpression(resultExp.getType(), resultSQL)); 
    }

    public IMExpression getValue(IMExpressionContext context, IMExpression[] parameters) throws IMException {
        int paramNum = parameters.length; 
        IMExpression resultExp = getResult(context, parameters); 
        String actValue = parameters[0].getValue(); 
        String resultValue = null; 
        int resultValueInt = 0;
        // Each value is parsed as an int, so a decimal string raises NumberFormatException rather
        // than IMException. A product beyond the int range wraps around.
        resultValueInt = Integer.parseInt(actValue);  
        for (int i = 1; i < paramNum; i++) {
            actValue = parameters[i].getValue(); 
            resultValueInt = resultValueInt * Integer.parseInt(actValue); 
        }
        resultValue = "" + resultValueInt; 
        return (new IMExpression(resultExp.getType(), "", null, resultValue)); 
    }

}
